package com.evtetor.dictaphone.general.ui;

import com.evtetor.dictaphone.general.Dictaphone;
import ui.input.Screen;

import javax.microedition.lcdui.Display;

/**
 * The controller for everything that has to do with the UI.
 * <p/>
 * In order to start the controller, you must first call the {@link #init} method.
 * In order to access the UIController use the {@link #getInstance()} method.
 * <p/>
 * This class is a singleton.
 */
public final class UIController {

	/**
	 * The instance of the controller.
	 * <p/>
	 * We keep a singleton reference to the controller.
	 */
	private static UIController instance;
    
    /**
     * The display of the midlet.
     */
    private static Display display;
	
    /**
     * The midlet for this application.
     * <p/>
     * This can be used to close the midlet.
     */
	private static Dictaphone midlet;
	
	/**
	 * The screen factory that will handle all the screens.
	 * <p/>
	 * This factory is used to activate and reactivate the screens.
	 */
	private final ScreenFactory screenFactory;
    
    /** The canvas that will host the screens. */
    private final ScreenCanvas canvas;
	
    /**
     * Prevents direct instantiation of this class.
     * <p/>
     * The class acts as a singleton.
     */
	private UIController() {
        // display must have been set by init; getInstance only calls this constructor in that
        // case.
        canvas = new ScreenCanvas(display);
        canvas.setFullScreenMode(true);
		screenFactory = new ScreenFactory(canvas);
		// The canvas becomes visible as soon as the controller is first obtained.
		display.setCurrent(canvas);
	}
	
	/**
	 * Gets the single instance of this class.
	 * <p/>
	 * The controller must be initialized by using the {@link #init} method.
	 * 
	 * @return the single instance of this class
	 */
	public static UIController getInstance() {
		// The controller is created on the first call made after init.
		if(instance == null) {
			if(display == null)
				throw new IllegalStateException("The UIController has been not initialized correctly. Please use the method init.");
			else
				instance = new UIController();
		}
		
		return instance;
	}
	
	/**
     * Initializes the UI controller.
     * <p/>
     * This method must be called before calling the {@link #getInstance()} method.
	 * 
	 * @param parent - the midlet to which the UI belongs to
	 */
	public static void init(final Dictaphone parent){
		// init only stores the references. Calling it again after the controller exists changes
		// the display used by flashBacklight, but not the one held by the canvas.
		midlet = parent;
		display = Display.getDisplay(midlet);
	}

	/** Refreshes the current screen, if there is one.
	 */
	public void closePopup() {
		// This only refreshes the current screen. Unlike refreshPopup, it does not release it.
		if(canvas.getScreen() != null) {
			canvas.getScreen().refresh();
		}
	}

    /**
     * Activates the screen with the specified <code>index</code>.
     * 
     * @param index - the index of the screen to activate
     */
    public void showScreen(final int index){
        // refresh the previous screen
        if(canvas.getScreen() != null) {
            canvas.getScreen().refresh();
        }
        // createScreen returns null when a screen cannot be built, and that null is passed on as
        // is.
        Screen nextScreen = screenFactory.createScreen(index);
        canvas.setScreen(nextScreen);
    }
    
    /**
     * Exits the application using the {@link Dictaphone#destroyApp(boolean)} method.
     * <p/>
     * The <i>unconditional</i> flag is always set to <b>true</b>.
     * 
     * @see #midlet
     */
    public static void exit() {
        // midlet is set only by init, so init must have run first.
        midlet.destroyApp(true);
    }

    /**
     * Refresh the current popup shown to the user.
     * <p/>
     * This method releases the current screen used by the application and redraws it.
     */
    public void refreshPopup() {
        canvas.getScreen().release();
        canvas.refresh();
    }

    /**
     * Redraws the canvas.
     * <p/>
     * This method is used to refresh a screen element.
     */
    public void redrawCanvas() {
        canvas.refresh();
    }

    /**
     * Explicitly invokes the repaint method on the canvas.
     * <p/>
     * This method repaints without going through the refresh method of the canvas.
     * It is used by the tasks associated with {@link ScreenElement} objects.
     */
    public void repaint() {
        canvas.repaint();
    }

    /**
     * Invokes the repaint method on the canvas and requests an update of the specified region on the screen.
     * 
     * @param x - the x-coordinate of the upper-left corner of the region to repaint
     * @param y - the y-coordinate of the upper-left corner of the region to repaint
     * @param width - the width of the region to repaint
     * @param height - the height of the region to repaint
     */
    public void repaintRegion(int x, int y, int width, int height) {
        canvas.repaint(x, y, width, height);
    }

    /**
     * Flashes the backlight once.
     */
    public static void flashBacklight() {
        // A duration of 0 stops the flashing started by the first call, so only a 1 ms flash is
        // requested.
        display.flashBacklight(1);
        display.flashBacklight(0);
    }
}
