/*
 * Shows a progress bar whose value comes from the first Selectable listener: each PollingWorker
 * tick turns its getIndex into a percentage of max_progress_id. The caller supplies the title and
 * maximum in values and registers itself as listener. The back command leaves only when every
 * Selectable listener's isEnabled returns true.
 */
package com.evtetor.dictaphone.general.beans;

import app.core.PollingWorker;
import app.core.TimeoutListener;
import callback.Selectable;
import com.evtetor.dictaphone.general.ui.ProgressBarScreenElement;

/**
 * A UiBean designed to show progress for processes which take an as estimated
 * duration.
 *
 */

public class ProgressBean extends UiBean implements TimeoutListener
{
	private PollingWorker progressTimer;
	private int maxProgress;
	
	public ProgressBean()
	{
	    this.progressTimer = new PollingWorker(this, 1000);
	}
	
	public final void load() throws Exception
	{
	    try
	    {
	        screen.setTitle((String)values.get("screenTitle"));
	        
	        ((ProgressBarScreenElement)screen.findElement("progress")).setValue(0);
    		
    		// Must be at least 1, since onTimeout divides by it.
    		maxProgress = ((Integer)values.get("max_progress_id")).intValue();
    		
    		if (maxProgress < 1)
    		{
    		    throw new Exception("Invalid max progress value: "+maxProgress);
    		}
	    }
	    catch (Exception exc)
	    {
	        throw exc;
	    }
	}

	public final boolean onKey(int key) 
	{
		return false;
	}

	public final boolean onCommand(int keyCode, int gameAction) 
	{
	    boolean flag;
		switch (keyCode)
		{
			case -7:			    
			    flag = true;
			    
			    // Any Selectable that answers false keeps this screen shown and makes the command
			    // return false.
			    for (int i=0; i<listeners.size(); ++i)
                {
			        if (listeners.elementAt(i) instanceof Selectable)
			        {
			            if (!((Selectable)listeners.elementAt(i)).isEnabled())
			            {
			                flag = false;
			                break;
			            }
			        }
                }
			    
			    if (flag)
                {
			        screenManager.showScreen(getType());
                }
                return flag;
		}
		
		return false;
	}
	
	public final void onTimeout()
	{
	    for (int i=0; i<listeners.size(); ++i)
        {
            // Only the first Selectable drives the bar: index 30 with a maximum of 75 shows 40.
            if (listeners.elementAt(i) instanceof Selectable)
            {
                    ((ProgressBarScreenElement)screen.findElement("progress")).setValue((((Selectable)listeners.elementAt(i)).getIndex()*100)/maxProgress);
                    break;
            }
        }
		    
	    screenManager.redrawCanvas();
	}

	public final void onHide()
	{
	    // Polling runs from onHide until onShow or releaseResources.
	    progressTimer.beginWaiting();
	}
	
	public final void onShow()
	{
	    progressTimer.pause();
	}
	
	public final void releaseResources() 
	{
	    progressTimer.stop();
	}
}
