/*
 * Callback contract for one screen shown inside ScreenCanvas: show and hide notices, key presses
 * and releases with their game action, painting, refresh, release and an int order value.
 */
package ui.input;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	
	public abstract void onShow() ;
	
	public abstract void onHide();
	
	public abstract void onKeyPressed(int keyCode, int action);
	
	public abstract void onKeyReleased(int keyCode, int action);
	
	public abstract void paint(Graphics g);
	
	public abstract void refresh();
	
	public abstract void release();
	
	public abstract int getOrder();

}
