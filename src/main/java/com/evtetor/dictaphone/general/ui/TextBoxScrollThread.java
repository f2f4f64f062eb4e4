package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A task to handle scrolling of text boxes. 
 *
 */
final class TextBoxScrollThread extends Thread {
    
    /** The textbox to control. */
    private TextBoxScreenElement textBox;
    
    /** The multipliers of the step size for each scroll step. */
    private int[] steps = { 1, 2, 4, 2, 1 };

    /** The step size. */
    private int stepSize;
    
    /** The current step. */
    private int stepIndex;
    
    /** The scrolling mode. */
    private int mode;
    
    /**
     * Creates a new textbox scrolling thread.
     * 
     * @param textbox - the textbox to control
     * @param mode - the scrolling mode (up or down)
     */
    public TextBoxScrollThread(TextBoxScreenElement textbox, int mode) {
        this.textBox = textbox;
        this.mode = mode;
        // Example: a height of 116 gives (116 - 16) / 10 = 10 px per unit step.
        stepSize = (this.textBox.getHeight() - 16) / 10;
        stepIndex = 0;
    }

    /** Sets the scroll step size.
     * @param screenHeight - the height from which the step size is derived
     */
    public void setStepSize(int screenHeight) {
        
        // The remainder is added on top. For example, 125 gives 12 + 5 = 17.
        stepSize = screenHeight / 10;
        
        if (screenHeight % 10 != 0) {
            stepSize += screenHeight % 10;
        }
    }

    /** {@inheritDoc}
     */
    public void run() {
        // The threads of one text box scroll one at a time, so a quick second press waits for
        // the first one's page step instead of sharing its distance.
        synchronized (textBox) {
            textBox.startScroll();
            // This runs up to five steps with multipliers 1, 2, 4, 2, 1 and stops as soon as a
            // scroll call returns false. Canvas.UP scrolls up and Canvas.DOWN down; any other
            // mode scrolls nothing. With a step size of 10 the full run moves 100 px.
            while ((stepIndex < steps.length)
                    && ((mode == Canvas.UP)
                            ? textBox.scrollUp(steps[stepIndex] * stepSize)
                            : ((mode == Canvas.DOWN)
                                    ? textBox.scrollDown(steps[stepIndex] * stepSize)
                                    : false))) {
                ++stepIndex;
            }
            // This runs after every pass, including one that stopped early.
            textBox.resetScroll();
        }
    }

}
