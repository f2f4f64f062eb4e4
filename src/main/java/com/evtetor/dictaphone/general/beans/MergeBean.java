/*
 * Backs the merge screen. Two slots hold indices into the settings' sorted media list: slot 0 is
 * filled from the caller's chosen item, and either slot can be set through a selection screen that
 * writes back via setClipIndex. On the -6 command it checks free space, shows a progress screen
 * with this bean as its listener and starts a MergeTask. While the merge runs, the progress screen
 * reads joined seconds from getIndex and calls isEnabled on cancel, which stops the join through
 * the shared worker and the synchronized merging flag.
 */
package com.evtetor.dictaphone.general.beans;

import app.core.DebugLog;
import audio.WaveEditor;
import audio2.CodecFactory;
import callback.Selectable;
import com.evtetor.dictaphone.general.data.Recording;
import fileio.FileUtil;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;

/**
 * The backend functionality of the merge ui.
 */

public class MergeBean extends UiBean implements Selectable
{
	/**
	 * Slot (0 or 1) that the next setClipIndex call writes, chosen by which clip field had focus
	 * on FIRE.
	 */
	private int selectedSlot;
	/**
	 * Indices into settings.getSortedMediaFiles() for the two clips; -1 marks an empty slot, and a
	 * merge needs both slots filled.
	 */
	private int[] clipIndices;
	private boolean initialized;
	private WaveEditor mergeWorker;
	/**
	 * Read and written only through the synchronized setMerging; isEnabled cancels the worker only
	 * when this flag goes from true to false.
	 */
	private boolean merging;
	
	public MergeBean()
	{
		super();
	    selectedSlot = 0;
	    clipIndices = new int[2];
	    initialized = false;
	    
	    this.merging = false;
	    
	    setBusy(true);
		// Type 2 is the screen that the back command (-7) returns to through getType().
		setType(2);
		
		// Both slots start empty; the first load fills slot 0.
		clipIndices[0] = -1;
		clipIndices[1] = -1;
	}
	
	public final void load()
	{
		screen.findElement("clip_name_1").setFocused(true);
		screen.findElement("clip_name_2").setFocused(true);
		
		// Later calls only refresh the names from the stored indices; the second name is written
		// only once slot 1 is no longer -1.
		if (initialized)
	    {
			screen.findElement("clip_name_1").setText(((Recording)settings.getSortedMediaFiles().elementAt(clipIndices[0])).getBaseName());
			if(clipIndices[1]>=0)
			screen.findElement("clip_name_2").setText(((Recording)settings.getSortedMediaFiles().elementAt(clipIndices[1])).getBaseName());
	    }
	    else
        {
            initialized = true;

            // First call: the caller's chosen item, passed under MainBean.mediaItemIndexKey,
            // becomes the first clip.
            clipIndices[0] = (Integer)values.get(MainBean.mediaItemIndexKey);
            screen.findElement("clip_name_1").setText(((Recording)settings.getSortedMediaFiles().elementAt(clipIndices[0])).getBaseName());
        }
	}
	
	public final boolean onKey(int key)
	{
		return false;
	}
	
	public final boolean onCommand(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
		// Back: leaves without merging and returns to screen type 2.
		case -7:
			setBusy(false);
			screenManager.showScreen(getType());
			
			return true;
		case -6:
	    // Both slots must be filled; otherwise control drops to the invalid-amount message below.
	    if((clipIndices[0]!=-1)&&(clipIndices[1]!=-1))
	    {
	    Recording recording0 = (Recording)settings.getSortedMediaFiles().elementAt(clipIndices[0]);
	    Recording recording1 = (Recording)settings.getSortedMediaFiles().elementAt(clipIndices[1]);
	    
		        // Show the progress screen
    	            
    	            try
    	            {
    	                UiBean progressBean = (UiBean)BeanFactory.getInstance().getBean("progressBean");
    	                progressBean.addListener(this);
    	                progressBean.setType(9);
    	                Hashtable values = new Hashtable();
    	                // Progress maximum in whole seconds: the sum of both getTimestamp values
    	                // divided by 1000, so 30000 and 45000 give 75, the same unit getIndex
    	                // reports.
    	                values.put("max_progress_id",
    	                 new Integer((int)((recording0.getTimestamp()+
    	                         recording1.getTimestamp())/
    	                         1000)));
    	                 
    	                values.put("screenTitle", "TITLE_MERGE_PROGRESS");
    	                progressBean.setValues(values);
    	                setBusy(true);
    	                screenManager.showScreen(13);
    	                
    	                // The free space has to hold 32000 bytes per second of both clips plus a 44 byte header
    	                long freeSpace = FileUtil.getAvailableSize(settings.getWorkingFilePath());
    	                CodecFactory.createFormat("WAVE");
    	                // Integer division drops partial seconds before scaling: 30000 + 45500
    	                // gives 75, so 75 * 32000 + 44 = 2400044 bytes are required.
    	                if (freeSpace < (recording0.getTimestamp()+recording1.getTimestamp())/1000*32000+44)
    	                {
    	                    setBusy(false);
    	                    // On too little space the merge bean is released and an error is shown
    	                    // that returns to screen 2.
    	                    BeanFactory.getInstance().releaseBean("mergeBean");
    	                    showInformation("MSG_ERROR_EDIT_MEMORY", null, 2);
    	                }
    	                else
    	                {
    	                    // Starts the merge with both recordings; progress is then read back
    	                    // through getIndex and cancellation goes through isEnabled.
    	                    new MergeTask(this, recording0,recording1).start();
    	                }
    	                return true;
    	            }
    	            catch (Exception exc)
    	            {
    	                DebugLog.getInstance().log(getClass().getName(), 
    	                    "Unexpected exception has been thrown while trying to show a progress screen: " + exc);
    	                setBusy(false);
    	                BeanFactory.getInstance().releaseBean("mergeBean");
    	                showInformation("MSG_MERGE_FAILED", null, 2);
    	                return true;
    	            }
	    }
	    // The break below leaves only the key code switch, so the game action switch still runs afterwards.
	    showInformation("MSG_MERGE_INVALID_AMOUNT", null, 9);
	    break;
		}
		
		switch (gameAction)
		{
		case Canvas.FIRE:
			// Any focused element other than clip_name_1 selects slot 1.
			if (screen.getCurrentElement().getId().equalsIgnoreCase("clip_name_1"))
			{
				selectedSlot=0;
			}
			else
			{
				selectedSlot=1;
			}
			 try
	            {
	                // Opens the selection screen (10) with this bean as listener; setClipIndex
	                // then writes into the slot chosen above.
	                UiBean selectionBean = (UiBean)BeanFactory.getInstance().getBean("selectionBean");
	                selectionBean.setType(9);
	                selectionBean.setId(9);
	                selectionBean.addListener(this);
	                
	                screenManager.showScreen(10);
	                return true;
	            }
	            catch (Exception exc)
	            {
	                DebugLog.getInstance().log(getClass().getName(),
	                    "Unexpected exception has been thrown while trying to create the selection bean: " + exc);
	            }
	    	break;
		}
		
		return false;
	}
	
	
	
	/**
	 * Sets the flag and returns true only when the value actually changes, so two synchronized
	 * callers cannot both observe the same transition.
	 */
	synchronized boolean setMerging(boolean merging)
	{
		if (this.merging != merging)
		{
			this.merging = merging;
			
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * Shows information screen 11 with message_0 and an optional message_1; returnScreen becomes
	 * the information bean's type.
	 */
	void showInformation(String message, String secondLine, int returnScreen)
    {
        try
        {
            UiBean informationBean = (UiBean)BeanFactory.getInstance().getBean("informationBean");
            informationBean.setType(returnScreen);
            
            Hashtable values = new Hashtable();
            values.put("message_0", message);
            
            if (secondLine != null)
            {
                values.put("message_1", secondLine);
            }
            
            informationBean.setValues(values);
            screenManager.showScreen(11);
        }
        catch (Exception exc)
        {
            DebugLog.getInstance().log(getClass().getName(),
                "Unexpected exception has been thrown while trying to show an information screen: " + exc);
        }
    }

	WaveEditor getMergeWorker()
	{
		return mergeWorker;
	}

	void setMergeWorker(WaveEditor mergeWorker)
	{
		this.mergeWorker = mergeWorker;
	}

	public final void setClipIndex(int index)
	{
		this.clipIndices[selectedSlot] = index;
	}

	/**
	 * Seconds joined so far by the worker, measured against the maximum sent to the progress
	 * screen.
	 */
	public final int getIndex() 
	{
		 return (int)(mergeWorker.getJoinedMillis()/1000);
	}

	/**
	 * Cancel hook for the progress screen. It returns true only if a merge was running, and then
	 * cancels the join. A false result keeps the progress screen up.
	 */
	public final boolean isEnabled() 
	{
		if (setMerging(false))
		{
			
			mergeWorker.cancelJoin();
			return true;
		}
		
		
		
		return false;
	}
}
