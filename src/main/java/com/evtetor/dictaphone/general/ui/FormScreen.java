package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import ui.input.Screen;

/**
 * A wrapper over the {@link Form} class, that is compatible with the {@link Screen} interface.
 */
public final class FormScreen extends Form implements Screen {
    
    /** Creates a new screen.
     * 
     * @param title - the screen title
     */
    public FormScreen(String title) {
        // The native Form draws and handles itself, so the Screen callbacks below do nothing.
        super(title);
    }
    
    /** Releases all associated resources and caches.
     * <p/>
     * This is a dummy method, the underlying {@link Form} has no associated resources.
     */
    public void release() {
        // do nothing
    }

    /** {@inheritDoc}
     */
    public void onHide() {
        // do nothing
    }

    /** {@inheritDoc}
     */
    public void onKeyPressed(int keyCode, int gameAction) {
        // do nothing
    }

    /** {@inheritDoc}
     */
    public void onKeyReleased(int keyCode, int gameAction) {
        // do nothing
    }

    /** {@inheritDoc}
     */
    public int getOrder() {
        // Every form screen reports this same fixed order value.
        return 7;
    }

    /** Refreshes the screen elements. 
     */
    public void refresh() {
        // do nothing
    }

    /** {@inheritDoc}
     */
    public void onShow() {
        // do nothing
    }

    /** Paints the screen using the specified graphics context.
     * <p/>
     * The {@link Form} paints itself, no need to do it ourselves here.
     * 
     * @param g - the graphics context to paint into
     */
    public void paint(Graphics g) {
        // do nothing.
    }
}
