package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Display;

import ui.input.Screen;

/**
 * A custom implementation of the {@link ui.input.ScreenCanvas input.ScreenCanvas}.
 * <p/>
 * This implementation takes care of showing {@link FormScreen} instances when they are needed and otherwise handles the rest of the {@link Screen} classes.
 */
public final class ScreenCanvas extends ui.input.ScreenCanvas {
    
    /** The display that holds this canvas.
     * <p/>
     * The display is required to switch to the {@link FormScreen}s.
     */
    private Display display;
    
    /** Creates a new screen canvas
     * 
     * @param display - the {@link Display} that owns this canvas, used to draw the {@link FormScreen} instances
     */
    public ScreenCanvas(Display display) {
        this.display = display;
    }
    
    /** Sets the currently active screen element.
     * 
     * @param screen - the new screen element to activate
     */
    public void setScreen(Screen screen) {
        // A FormScreen is a native Form, so it is shown directly on the display. The base canvas
        // keeps its previous screen.
        if (screen instanceof FormScreen) {
            display.setCurrent((FormScreen)screen);
        } else {
            // The canvas must be current again before it takes the screen, for example after a
            // form was shown; made current again while it is, it would be told it was hidden.
            if (display.getCurrent() != this) display.setCurrent(this);
            super.setScreen(screen);
        }
    }
}
