package com.evtetor.dictaphone.general.ui;

import java.util.TimerTask;

/**
 * A task that advances the content of a {@link TickerScreenElement} and then repaints the UI.
 */
public final class TickerTask extends TimerTask {
    
    /** The ticker element that we control. */
	private final TickerScreenElement ticker;
    
    /**
     * Creates a new ticker task.
     * 
     * @param ticker - the element which owns this task
     */
    public TickerTask(TickerScreenElement ticker) {
        this.ticker = ticker;
    }
    
    /** Runs the task.
     */
    public void run() {
    	// The ticker advances before the repaint, so the repaint shows the next row.
    	ticker.advance();
    	// This repaints the canvas without going through its refresh.
    	UIController.getInstance().repaint();
    }
}
