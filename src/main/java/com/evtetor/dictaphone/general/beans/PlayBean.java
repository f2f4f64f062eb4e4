/*
 * Plays one recording chosen from the settings' sorted media list and keeps a progress bar and the
 * elapsed and remaining times in step with it. A PollingWorker calls onTimeout once a second
 * during play. While a direction key is held it ticks every 125 ms, and onTimeout then steps the
 * bar instead of reading the player; releasing the key seeks to the bar's percentage. playState
 * (-1 stopped, 0 playing, 1 paused) drives updateControls and the play/pause toggle. The last
 * position is kept in savedPosition and written into the recording on release (marked selected,
 * duration set to that position), which load uses to resume.
 */
package com.evtetor.dictaphone.general.beans;

import app.core.DebugLog;
import app.core.PollingWorker;
import app.core.TimeoutListener;
import app.util.DurationFormatter;
import audio2.AudioPlayer;
import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.ProgressBarScreenElement;
import com.evtetor.dictaphone.general.ui.UIController;
import fileio.FileUtil;

import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.lcdui.Canvas;

/**
 * Provides the backend functionality of a UI which is used to
 * play media files to the user.
 */

public class PlayBean extends UiBean implements TimeoutListener, PlayerListener
{
	private AudioPlayer player;
	/**
	 * Length in milliseconds, rounded to whole seconds in load; the divisor for all percentage and
	 * seek arithmetic.
	 */
	private long mediaDuration;
	/**
	 * Starts at -1. It becomes 0 when load starts playback or when toggling into play, 1 on pause,
	 * and -1 again at end of media.
	 */
	private int playState;
	private PollingWorker progressTimer;
	private boolean prepared;
	/**
	 * 0 while no seek key is held; -1 or 1 while left or right is held, which switches onTimeout
	 * into stepping mode.
	 */
	private int seekDirection;
	/**
	 * Target position in percent (0 to 100). It is seeded from the bar on key press and advanced
	 * by each stepping tick.
	 */
	private int seekPosition;
	private Recording clip;
	/**
	 * Latest player position recorded by onTimeout (reset to 0 at end of media); stored into the
	 * clip as its resume point on release.
	 */
	private long savedPosition;
	
	public PlayBean()
	{
		super();
		
		this.prepared=false;
		this.setType(1);
		this.playState = -1;
		this.progressTimer = new PollingWorker(this, 1000);
		this.mediaDuration = 0;
		
		this.seekDirection = 0;
		this.seekPosition = 0;
		savedPosition=0;
	}
	
	/**
	 * Package-private accessors for other classes in this package.
	 */
	AudioPlayer getPlayer()
	{
		return player;
	}
	
	long getSavedPosition()
	{
		return savedPosition;
	}
	
	public final void load() throws Exception
	{
		// The body runs once per bean; later calls return at once.
		if(prepared)
		{
			return;
		}
		prepared=true;
		clip=(Recording)settings.getSortedMediaFiles().elementAt(((Integer)values.get(MainBean.mediaItemIndexKey)).intValue());
		
		screen.setTitle(clip.getBaseName());
		
		// The full path is the description followed by the path. A missing file shows an error and
		// aborts the load by throwing.
		if (!FileUtil.exists(clip.getDescription()+clip.getPath()))
        {
            showInformation("MSG_MEDIA_NOT_FOUND");
            throw new Exception("File not found");
        }
		
		try
        {
            // Create the audio player
            player = new AudioPlayer(clip.getDescription()+clip.getPath());
            player.addListener(this);
            // Rounded to whole seconds with halves going down: 61499 and 61500 ms both give 61000,
            // and 61501 gives 62000.
            mediaDuration = player.getDuration();
            
            //round to the nearest second
            mediaDuration=(long)(Math.ceil(((double)mediaDuration/1000.0)-0.5))*1000;
            
            // Update screen elements
            ((ProgressBarScreenElement)screen.findElement("time")).setValue(0);
            screen.findElement("elapsed_value").setText(app.util.DurationFormatter.formatDuration(0));
            // Here and in every other call in this class, formatDuration receives milliseconds
            // multiplied by 1000.
            screen.findElement("left_value").setText(app.util.DurationFormatter.formatDuration(mediaDuration*1000));
            screen.findElement("comment").setText(clip.getTitle());
            
            // A selected clip carries its resume point in getDuration, written by
            // releaseResources; onTimeout then shows that position at once.
            if(clip.isSelected())
            {
            	savedPosition=clip.getDuration();
                player.playFrom(clip.getDuration());
                onTimeout();
            } 
            else
            {
            	player.play();
            }
            // Starts the once-a-second ticks that drive onTimeout.
            progressTimer.beginWaiting();
            
            playState = 0;
            
            updateControls();
        }
        catch (Exception exc)
        {
            DebugLog.getInstance().log(getClass().getName(),
                "Unexpected exception has been thrown while trying to start the media player: " + exc);
            showInformation("MSG_PLAY_MEDIA_CORRUPT");
            throw exc;
        }
		
	}
	
	private void updateControls()
	{
	    switch (playState)
        {
	        case 0: // Play state
	            screen.findElement("pause_key").setVisible(true);
	            screen.findElement("play_key").setVisible(false);
	            screen.setFooterText("center", "SOFTKEY_PAUSE");
	            screen.findElement("forward_key").setVisible(true);
	            screen.findElement("backword_key").setVisible(true);
	            break;
	        case 1: // Pause state
	            screen.findElement("pause_key").setVisible(false);
	            screen.findElement("play_key").setVisible(true);
	            screen.setFooterText("center", "SOFTKEY_PLAY");
	            screen.findElement("forward_key").setVisible(true);
	            screen.findElement("backword_key").setVisible(true);
	            screenManager.redrawCanvas();
	            break;
	        // Stopped: resets both times and the bar and hides the seek keys; onCommand and onKey
	        // also ignore left and right in this state.
	        case -1: // (Re)Stop state
	            screen.findElement("pause_key").setVisible(false);
	            screen.findElement("play_key").setVisible(true);
	            screen.setFooterText("center", "SOFTKEY_PLAY");
	            
	            screen.findElement("elapsed_value").setText(app.util.DurationFormatter.formatDuration(0));
	            screen.findElement("left_value").setText(app.util.DurationFormatter.formatDuration(mediaDuration*1000));
	            screen.findElement("forward_key").setVisible(false);
	            screen.findElement("backword_key").setVisible(false);
	            ((ProgressBarScreenElement)screen.findElement("time")).setValue(0);
	            
	            screenManager.redrawCanvas();
	            break;
        }
	}
	
	
	public final void onShow()
    {
		// Pauses only when playing, so a stopped or paused clip keeps its state; the screen saver
		// setting is then set to "0".
		if(player!=null&&playState==0)//playing, so pause
			togglePlayPause();
        BeanFactory.getInstance().getBean("screenSaverBean").onSetting("screenSaverDisabled", "0");
        
    }
	
	
	public final void onHide()
    {
		// Only a paused player leads to a PlayerResetThread, which is started with this bean.
		if(player!=null&&playState==1)
			new PlayerResetThread(this).start();
        BeanFactory.getInstance().getBean("screenSaverBean").onSetting("screenSaverDisabled", "1");
        
    }
	
	/**
	 * Stopped and paused both start playback, while playing pauses the timer and stops the player.
	 * Each branch resets the interval to 1000 ms, which ends any fast stepping.
	 */
	private void togglePlayPause()
	{
		try
		{
			switch(playState)
			{
				case -1:
					this.progressTimer.setInterval(1000);
					progressTimer.beginWaiting();
					player.play();
					playState=0;
					updateControls();
					break;
					
				case 0:
					this.progressTimer.setInterval(1000);
					progressTimer.pause();
					player.stop();
					playState=1;
					updateControls();
					break;

				case 1:
					this.progressTimer.setInterval(1000);
					progressTimer.beginWaiting();
					player.play();
					playState=0;
					updateControls();
					break;
					
			}
		} 
		catch (Exception e)
		{
		    DebugLog.getInstance().log(getClass().getName(),
	                "Unexpected exception has been thrown while trying to manage the audio player: " + e);
            showInformation("MSG_PLAY_MEDIA_CORRUPT");
		}
		
			
	}
	
	public final boolean onCommand(int keyCode,int gameAction)
	{
		switch (keyCode) 
		{
			// Back releases the player, storing the resume point, and returns to screen type 1.
			case -7:
				releaseResources();
				screenManager.showScreen(getType());
				return true;
			default:
				break;
		}
			
		switch (gameAction)
		{			
			case Canvas.LEFT:
				// Seek keys do nothing while stopped.
				if (playState == -1)
                {
                    return false;
                }
                // Starts the timer if its state is not 1, so stepping ticks also arrive while
                // paused.
                if (progressTimer.getState() != 1)
                {
                    progressTimer.beginWaiting();
                }
                seekDirection = -1;
                // A release before the first step jumps to where the bar is, not to an old target.
                seekPosition = ((ProgressBarScreenElement)screen.findElement("time")).getValue();
                // At 125 ms, onTimeout moves the bar one step eight times a second while the key
                // is held.
                progressTimer.setInterval(125);
				return true;
			case Canvas.RIGHT:
				if (playState == -1)
                {
                    return false;
                }
                if (progressTimer.getState() != 1)
                {
                    progressTimer.beginWaiting();
                }
                seekDirection = 1;
                seekPosition = ((ProgressBarScreenElement)screen.findElement("time")).getValue();
                progressTimer.setInterval(125);
                return true;
			case Canvas.FIRE:
				togglePlayPause();
				screenManager.redrawCanvas();
			    return true;
			default:
				break;
		}
		return false;
	}
	
	public final boolean onKey(int key)
	{
		// Ends a seek begun in onCommand. Playing restores the one-second tick; paused stops the
		// timer again. Then it seeks to seekPosition percent.
		switch (key)
		{			
			case Canvas.LEFT:
			case Canvas.RIGHT:
			    try
		        {
			        if (playState == -1)
			        {
			            return false;
			        }
		            if (playState == 0)
		            {
		                progressTimer.setInterval(1000);
		            }
		            else
		            {
		                progressTimer.pause();
		            }
		            
	                // Percent to milliseconds: 40 percent of a 75000 ms clip seeks to 30000.
	                player.seekTo((seekPosition*mediaDuration)/100);
		        }
		        catch (Exception exc)
		        {
		            DebugLog.getInstance().log(getClass().getName(),
		                "Unexpected exception has been thrown while trying to set the media time: " + exc);
		            showInformation("MSG_PLAY_SET_TIME_FAILED");
		            return true;
		        }
		        finally
		        {
		            // Cleared even when seeking fails, so the next tick reads the player again.
		            seekDirection = 0;
		        }
			    // Shows the new position and takes it as the resume point, also while paused.
			    onTimeout();
			    return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Each tick either reads the player (no seek key held) or steps the bar by one second's worth
	 * of percent. In both cases it refreshes the times from the player position and flashes the
	 * backlight.
	 */
	public final void onTimeout()
	{
	    try
        {
	        int newValue = 0;
	        
	        int position = ((ProgressBarScreenElement)screen.findElement("time")).getValue();

	        switch (seekDirection)
            {
	            // Bar value from the player position, rounded up: 30500 ms of 75000 gives 40.67,
	            // shown as 41.
	            case 0:
	                // Update the time and progress bar values
                    newValue = (int)Math.ceil((player.getPosition()*100.0)/mediaDuration);	
	                break;
                
	            case 1:
	                // One step equals one second in percent, rounded up: a 75000 ms clip steps 2
	                // percent per tick, clamped at 100.
	                if ((position+Math.ceil(100000.0/mediaDuration)) <= 100)
	                {
	                    newValue = position + (int)Math.ceil(100000.0/mediaDuration);	    
	                }
	                else
	                {
	                    newValue = 100;	                    
	                }
	                seekPosition = newValue;
	                break;
                    
	            case -1:
	                // The same step backwards, clamped at 0.
	                if ((position-Math.ceil(100000.0/mediaDuration)) >= 0)
                    {
                        newValue = position - (int)Math.ceil(100000.0/mediaDuration);
                    }
                    else
                    {
                        newValue = 0;
                    }
                    seekPosition = newValue;
	                break;
            }
	        
	        // Recorded on every tick, including during seeking, as the resume point.
	        savedPosition=player.getPosition();
	        
            // Update time text
            screen.findElement("elapsed_value").setText(app.util.DurationFormatter.formatDuration((long)Math.ceil((((double)player.getPosition()/1000)-0.5))*1000*1000));
            // Remaining time is the rounded length minus the player position, rounded to seconds
            // like the elapsed text. During stepping, only the bar moves until the seek on
            // release.
            screen.findElement("left_value").setText(app.util.DurationFormatter.formatDuration((long)Math.ceil(((double)(mediaDuration-player.getPosition())/1000)-0.5)*1000*1000));
            
            // Update progress bar position
            ((ProgressBarScreenElement)screen.findElement("time")).setValue(newValue);
            screenManager.redrawCanvas();
        }
        catch (Exception exc)
        {
            DebugLog.getInstance().log(getClass().getName(),
                "Unexpected exception has been thrown while trying to set the media time: " + exc);
            showInformation("MSG_PLAY_SET_TIME_FAILED");
            return;
        }
        finally
        {
            // The backlight flashes on every tick, also when the update failed.
            UIController.flashBacklight();
        }

	}
	
	private void showInformation(String message)
    {
        try
        {
            UiBean informationBean = (UiBean)BeanFactory.getInstance().getBean("informationBean");
            // Information screen 11 leads back to type 1.
            informationBean.setType(1);
            
            Hashtable values = new Hashtable();
            values.put("message_0", message);
            
            informationBean.setValues(values);
            
            screenManager.showScreen(11);
        }
        catch (Exception exc)
        {
            DebugLog.getInstance().log(getClass().getName(),
                "Unexpected exception has been thrown while trying to show an information screen: " + exc);
        }
    }

	public void playerUpdate(Player player,String event,Object eventData) 
	{
		// At end of media the clip counts as stopped and its resume point as 0, so the next
		// release stores the start.
		if(event.equalsIgnoreCase(PlayerListener.END_OF_MEDIA))
		{
			playState=-1;
			savedPosition=0;
			progressTimer.pause();
			updateControls();
		}
	}

	
	public final void releaseResources()
    {
        try
        {
            // The null checks make a second release skip whatever the first one already closed.
            if (progressTimer != null)
            {
                progressTimer.stop();
                progressTimer = null;
            }
            
            if (player != null)
            {
            	// The resume point goes into the clip before the player is closed: selected marks
            	// the clip for resuming, and the duration field carries the position.
            	clip.setSelected(true);
            	clip.setDuration(savedPosition);
            	settings.setCurrentMedia(clip);
                player.close();
                player = null;
            }
        }
        catch (Exception exc)
        {
            DebugLog.getInstance().log(getClass().getName(), 
                "Unexpected exception has been thrown while trying to do clean up operations: " + exc);
        }
    }
}
