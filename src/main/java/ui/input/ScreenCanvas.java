/*
 * A Canvas that forwards painting, key events and visibility changes to one current Screen, and
 * does nothing for them while no screen is set. setScreen hides the old screen before showing the
 * new one, and repeated keys arrive at the screen as further presses.
 */
package ui.input;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {

	private Screen screen;
	private boolean ready = false;

	public void paint ( Graphics g ) {
		if ( screen != null ) {
			screen.paint ( g );
		}
	}

	public final void refresh () {
		// serviceRepaints blocks until the pending paint has run, so refresh returns only after
		// screen.paint.
		repaint();
		serviceRepaints();
	}

	public void setScreen ( Screen screen ) {
		if ( screen != null ) {
			if ( this.screen != null ) {
				// Setting the same screen again sends no onHide or onShow; a null argument keeps
				// the current screen but still repaints.
				if ( this.screen != screen ) {
					this.screen.onHide();
					this.screen = screen;
					this.screen.onShow();
				}
			} else {
				this.screen = screen;
				this.screen.onShow();
			}
		}
		repaint();
	}
	
	public void keyRepeated ( int keyCode ) {
		// Repeats become extra onKeyPressed calls with no release between them.
		keyPressed(keyCode);
	}

	public void keyPressed ( int keyCode ) {
		if ( screen != null ) {
			int action = -1;
			try {
				// getGameAction throws for invalid key codes, and the action then stays -1.
				action = getGameAction( keyCode );
			} catch (IllegalArgumentException iae) {
			}
			screen.onKeyPressed( keyCode, action );
		}
	}

	public void keyReleased ( int keyCode ) {
		if ( screen != null ) {
			int action = -1;
			try {
				action = getGameAction( keyCode );
			} catch (IllegalArgumentException iae) {
			}
			screen.onKeyReleased( keyCode, action );
		}
	}
	
	public final Screen getScreen() {
		return screen;
	}
	
	public void setFullScreenMode(boolean mode){
		super.setFullScreenMode(mode);
	}

    public void hideNotify() {
        // Canvas visibility changes go to the current screen, so a screen can receive onShow from
        // both setScreen and showNotify.
        if ( screen != null ) {
            screen.onHide();
        }
    }

    public void showNotify() {
        if ( screen != null ) {
            screen.onShow();
        }
    }

}
