package com.evtetor.dictaphone.general.beans;

import audio.WaveEditor;
import callback.ValueListener;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.ProgressBarScreenElement;
import com.evtetor.dictaphone.general.ui.UIController;
import app.core.DebugLog;
import app.core.PollingWorker;
import app.core.TimeoutListener;
import fileio.FileUtil;
import audio2.AudioRecorder;
import audio2.CodecFactory;
import app.util.DurationFormatter;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Bean behind the record screen. The state field runs from 0 (ready) to 1 (recording) to 2
 * (paused) to 3 (finished). The timer polls the recorder position, player events confirm a start,
 * and onValue receives the save confirmation.
 */
public class RecordBean extends UiBean implements TimeoutListener, ValueListener, PlayerListener {

   /**
    * Indicates whether the screen is showed the first time.
    */
   private boolean started = false;

   /**
    * The maximal length of the recording.
    */
   private long maxMillis;

   /**
    * The file name of the recording.
    */
   private String clipFileName;

   /**
    * Helper object that manages recording of the clip.
    */
   private AudioRecorder recorder;

   /**
    * A descriptor of the new recording file.
    */
   private Recording clip;

   /**
    * A timer that updates the progress bar according to the duration of the recording.
    */
   private PollingWorker timer;

   /**
    * The state of the buttons in the bottom line of the record screen.
    */
   private int state;

   /**
    * The software key labels used in the screen.
    */
   private final String[] softkeyNames = {
      "SOFTKEY_RECORD", "SOFTKEY_PAUSE", "SOFTKEY_RESUME"
   };

   /*********************************************************************************************
    * Constructor
    *********************************************************************************************/
   public RecordBean() {
      super();
      // Screen 1 is where this bean returns after a save, a cancel or a failure.
      setType(1);
      /* initially there is one softkey on the screen -> center button (soft2) */
      this.state = 0;
      // A maximum of zero would make the check time >= maxMillis in onTimeout true on the first
      // tick, so another setting replaces it.
      this.maxMillis = super.settings.getMaxRecordingLength();
      if (maxMillis == 0) {
         maxMillis = super.settings.getMediaIndex();
      }
      // Drives onTimeout. toggleRecording starts it, and pausing, saving, cancelling or a failure
      // pauses it.
      this.timer = new PollingWorker(this, 950);
   }

   /**
    * The screen is formatted only on the first load; later loads keep whatever state is on screen.
    */
   public final void load() {
      if (!started) {
         started = true;
         this.updateScreen();
      }
   }

   /*********************************************************************************************
    * Formats the text on the screen.
    *********************************************************************************************/
   private void updateScreen() {
      // softkeyNames is indexed by state, so only states 0 to 2 may read it; case 3 does not.
      switch (state) {
         case 0:
            /* the timer (progress bar) is at point 0 */
            ((ProgressBarScreenElement)super.screen.findElement("time")).setValue(0);
            /* set text of the label describing the time progress */
            super.screen.findElement("elapsed_value").setText(
               DurationFormatter.formatDuration(0));
            super.screen.findElement("left_value").setText(
               DurationFormatter.formatDuration((maxMillis * 1000)));
            // onCommand tests this footer text to decide whether FIRE starts a recording, so the
            // label also serves as the state check.
            super.screen.setFooterText("center", softkeyNames[state]);
            super.screen.setFooterText("left", "");
            break;
         // In states 1 and 2 the left footer holds the pause or resume label. The soft1 branch in
         // onCommand acts only while that label matches softkeyNames[state].
         case 1:
            /* the timer is running, save button accessible */
            super.screen.setFooterText("center", "SOFTKEY_SAVE");
            super.screen.setFooterText("left", softkeyNames[state]);
            break;
         case 2:
            /* save button accessible, the timer is paused */
            super.screen.setFooterText("center", "SOFTKEY_SAVE");
            super.screen.setFooterText("left", softkeyNames[state]);
            break;
         // Clearing both footers makes neither the FIRE nor the soft1 branch match after the
         // recording has ended.
         case 3:
            /* recording finished, no softkeys shown */
            ((ProgressBarScreenElement)super.screen.findElement("time")).setValue(0);
            /* set text of the label describing the time progress */
            super.screen.findElement("elapsed_value").setText(
                  DurationFormatter.formatDuration(0));
            super.screen.findElement("left_value").setText(
                  DurationFormatter.formatDuration((maxMillis * 1000)));
            super.screen.setFooterText("center", "");
            super.screen.setFooterText("left", "");
            break;
         default:
            break;
      }
      super.screenManager.redrawCanvas();
   }

   public final void onShow() {
      // Hiding the screen while recording pauses the recording (state 1 becomes 2).
      if (recorder != null && state == 1) {
         toggleRecording();
      }
      super.screen.setFooterText("left", "");
      (BeanFactory.getInstance().getBean("screenSaverBean")).onSetting(
            "screenSaverDisabled", "0");
   }

   public final void onHide() {
      // Showing the screen again brings back the resume label that onShow cleared.
      if (state == 2) {
         super.screen.setFooterText("left", softkeyNames[state]);
      }
      (BeanFactory.getInstance().getBean("screenSaverBean")).onSetting(
            "screenSaverDisabled", "1");
   }

   /*********************************************************************************************
    * Starts, pauses or resumes the recording depending on the current state.
    *********************************************************************************************/
   private void toggleRecording() {
      try {
         switch (state) {
            /* ready to record */
            case 0:
               // Each start from state 0 creates a new file name under the working path.
               this.clipFileName = super.settings.generateRecordingName(
                     DictaphoneSettings.FORMAT_WAVE);
               recorder = new AudioRecorder("capture://audio?encoding=pcm",
                     super.settings.getWorkingFilePath() + clipFileName);
               recorder.addListener(this);
               /* reset recording indicators */
               ((ProgressBarScreenElement)super.screen.findElement("time")).setValue(0);
               // The name is shown without its extension. A name without '.' makes indexOf return
               // -1, so substring throws and the catch below reports MSG_RECORD_FAILED.
               super.screen.findElement("record_clip_name").setText(
                     this.clipFileName.substring(0, this.clipFileName.indexOf('.')));
               super.screen.findElement("elapsed_value").setText(
                     DurationFormatter.formatDuration(0));
               super.screen.findElement("left_value").setText(
                     DurationFormatter.formatDuration(maxMillis * 1000));
               // The center key stays blank and state stays 0 until playerUpdate receives
               // "recordStarted" and sets state 1, so FIRE does nothing in between.
               super.screen.setFooterText("center", "");
               timer.beginWaiting();
               recorder.startRecording();
               break;
            /* recording in progress */
            case 1:
               /* set the new button state and change labels */
               state = 2;
               // updateScreen must run after the state change so the left footer shows the resume
               // label.
               this.updateScreen();
               /* stop timer and pause recording */
               timer.pause();
               recorder.stopRecording();
               break;
            /* paused */
            case 2:
               // State stays 2 here. It returns to 1 only when the recorder reports
               // "recordStarted" again.
               this.updateScreen();
               /* start timer and resume recording */
               timer.beginWaiting();
               recorder.startRecording();
               break;
            default:
               break;
         }
      } catch (Exception ex) {
         /* log the exception */
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying to manage the recorder: " + ex);
         /* inform the user about the failure */
         this.showInformation("MSG_RECORD_FAILED");
      }
   }

   public final boolean onCommand(int keyCode, int gameAction) {
      switch (gameAction) {
         case Canvas.FIRE:
            if (super.screen.getFooterText("center") != null && "SOFTKEY_RECORD".equals(
                  super.screen.getFooterText("center"))) {
               /* soft2 (center button record) pressed while the record button is available */
               this.toggleRecording();
               return true;
            } else if ("SOFTKEY_SAVE".equals(super.screen.getFooterText("center"))) {
               /* soft2 (center button store) pressed while the store button is available */
               if (this.state == 1 || this.state == 2) {
                  try {
                     // State 3 is set first so updateScreen clears the footers and further key
                     // presses match no branch.
                     state = 3;
                     /* stop the timer, update the screen and stop recording */
                     timer.pause();
                     this.updateScreen();
                     // The recorder has to be stopped before saveClip commits and closes it.
                     recorder.stopRecording();
                     this.saveClip(true);
                     // While waiting for the answer the bean is busy, so releaseResources keeps
                     // the recorder and timer. The return skips showing screen 1 because the
                     // confirmation screen is shown instead.
                     if (super.settings.isAskBeforeSaving()) {
                        super.setBusy(true);
                        this.showSaveConfirmation();
                        return true;
                     } else {
                        // Without confirmation the clip is registered and passed to the main
                        // screen right away.
                        this.updateMainScreen();
                        super.settings.addMediaFile(this.clip, true);
                     }
                  } catch (Exception ex) {
                     /* log the exception */
                     DebugLog.getInstance().log(this.getClass().getName(),
                        "Unexpected exception has been thrown while trying "
                           + "to commit the audio recorder: " + ex);
                     /* inform the user about the failure */
                     this.showInformation("MSG_RECORD_FAILED");
                     return true;
                  }
                  // Reached after a direct save only; the confirmation and failure paths have
                  // already returned.
                  super.screenManager.showScreen(super.getType());
                  return true;
               }
               // Leaves the switch and continues with the key code checks below.
               break;
            }
            return false;
         default:
            break;
      }
      switch (keyCode) {
         // The back key discards the clip. The file is deleted whatever the state, and screen 1 is
         // shown.
         case -7:
            if (this.state == 1 || this.state == 2) {
               try {
                  state = 3;
                  /* stop recording */
                  timer.pause();
                  recorder.stopRecording();
                  recorder.reset();
                  // Has no effect while the bean is busy.
                  this.releaseResources();
               } catch (Exception ex) {
                  /* log the exception */
                  DebugLog.getInstance().log(this.getClass().getName(),
                     "Unexpected exception has been thrown while trying "
                        + "to commit the audio recorder: " + ex);
               }
            }
            /* delete the current clip file from the file system */
            FileUtil.deleteFile(super.settings.getWorkingFilePath() + this.clipFileName);
            super.screenManager.showScreen(1);
            return true;
         case -6:
            // Matches only in states 1 and 2, because state 0 leaves the left footer empty.
            if (softkeyNames[state].equals(super.screen.getFooterText("left"))) {
               /* soft1 pressed while pause/resume available */
               this.toggleRecording();
               return true;
            }
            break;
         default:
            break;
      }
      return false;
   }

   /**
    * The Recording fields are filled as follows: path is the file name, description the directory,
    * timestamp the duration reported by WaveEditor, and size the creation time in ms.
    * RenameClipBean and SelectionBean read them the same way.
    */
   private void saveClip(boolean warningEnabled) throws Exception {
      this.clip = new Recording();
      // Commit and close must finish before the duration is read from the file below.
      recorder.commit(true);
      recorder.close();
      /* create a recording descriptor */
      this.clip.setPath(this.clipFileName);
      this.clip.setDescription(super.settings.getWorkingFilePath());
      WaveEditor editor = CodecFactory.createEncoder("WAVE");
      this.clip.setTimestamp(editor.getDuration(super.settings.getWorkingFilePath()
         + this.clipFileName));
      // The title starts empty; RenameClipBean edits it as the clip comment.
      this.clip.setTitle(new String());
      this.clip.setSize(new Date().getTime());
   }

   public final boolean onKey(int keyCode) {
      return false;
   }

   /*********************************************************************************************
    * The player notifies about a system event registered. The bean reacts on the events
    * "recordStarted", "error" and "recordError". In the first case the buttons of the screen are
    * changed, in the other cases the resources are released, the clip file is deleted and an
    * informational message is shown.
    *
    * @param player - the player
    * @param event - a string that describes the event registered
    * @param eventData - additional information about the event
    * @see PlayerListener
    *********************************************************************************************/
   public void playerUpdate(Player player, String event, Object eventData) {
      // Events from any other player are ignored.
      if (recorder != null && recorder.isSamePlayer(player)) {
         if (event.equalsIgnoreCase("recordStarted")) {
            /* the recorder notifies that the record has been started, update the screen */
            this.state = 1;
            this.updateScreen();
         } else if (event.equalsIgnoreCase("error") || event.equalsIgnoreCase("recordError")) {
            // While the bean is busy nothing is released, but the file is still deleted.
            this.releaseResources();
            FileUtil.deleteFile(super.settings.getWorkingFilePath() + clipFileName);
            DebugLog.getInstance().log(this.getClass().getName(),
               "Unexpected error occurred while recording: " + eventData);
            this.showInformation("MSG_RECORD_FAILED");
         }
      }
   }

   /*********************************************************************************************
    * Updates the timer (progress bar) and the labels showing the time elapsed in the current
    * recording and how much time is left. If the recording has reached the maximal length allowed,
    * the state of the screen buttons is changed and the clip is saved.
    *
    * @see TimeoutListener
    *********************************************************************************************/
   public final void onTimeout() {
      try {
         // getPosition is compared directly with maxMillis, so both must be in the same unit.
         long time = 0;
         /* calculate how long the clip is */
         time = this.recorder.getPosition();
         // Reaching the limit follows the same steps as pressing Save.
         if (time >= maxMillis) {
            /* reached maximum length, stop the timer and update the screen */
            state = 3;
            timer.pause();
            this.updateScreen();
            /* stop recording, save the clip */
            recorder.stopRecording();
            this.saveClip(true);
            if (super.settings.isAskBeforeSaving()) {
               super.setBusy(true);
               this.showSaveConfirmation();
            } else {
               /* add clip reference to settings */
               super.settings.addMediaFile(this.clip, true);
               /* update the main screen */
               this.updateMainScreen();
               super.screenManager.showScreen(super.getType());
            }
         } else {
            /* update timer */
            ((ProgressBarScreenElement)super.screen.findElement("time")).setValue((int)Math.ceil(
                  (100 * recorder.getPosition()) / (double)maxMillis));
            /* update labels */
            super.screen.findElement("elapsed_value").setText(
                  DurationFormatter.formatDuration((time * 1000) + 1000000));
            // Remaining time scaled by 1000, e.g. max 300 and position 45 give 255000. The
            // progress bar above rounds up: 45 of 300 gives 15, and 1 of 300 gives 1.
            super.screen.findElement("left_value").setText(
                  DurationFormatter.formatDuration((maxMillis - time) * 1000));
            super.screenManager.redrawCanvas();
         }
      } catch (Exception ex) {
         // On any failure polling stops and the recorder is closed before the user is told.
         timer.pause();
         /* close the recorder */
         recorder.close();
         /* log the exception */
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
            + "to update the time progress bar: " + ex);
         /* inform the user about the failure */
         this.showInformation("MSG_RECORD_FAILED");
      } finally {
         // Runs on every tick, including ticks that fail.
         UIController.flashBacklight();
      }
   }

   /*********************************************************************************************
    * Invokes the main screen to update itself using the parameters of the new clip.
    *********************************************************************************************/
   private void updateMainScreen() {
      // Hands the new clip to the main bean under newMediaItemKey. Failures are only logged.
      try {
         /* prepare data for reloading the main screen */
         Hashtable screenProperties = new Hashtable();
         UiBean mainBean = (UiBean)BeanFactory.getInstance().getBean("mainBean");
         screenProperties.put(MainBean.newMediaItemKey, this.clip);
         mainBean.setValues(screenProperties);
      } catch (Exception ex) {
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
            + "to set elements values of the main screen: " + ex);
      }
   }

   /*********************************************************************************************
    * Invokes the bean that provides information screens. Loads the string with the message and
    * invokes the screen to show it.
    * @param infoText the message to be shown to the user
    *********************************************************************************************/
   private void showInformation(String infoText) {
      try {
         /* prepare data for the information screen */
         Hashtable screenProperties = new Hashtable();
         UiBean infoBean = (UiBean)BeanFactory.getInstance().getBean("informationBean");
         // Type 1 makes the information screen return to screen 1.
         infoBean.setType(1);
         screenProperties.put("message_0", infoText);
         infoBean.setValues(screenProperties);
         super.screenManager.showScreen(11);
      } catch (Exception ex) {
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
            + "to show an information screen: " + ex);
         /* try once to inform the user about the problem */
         if (!"MSG_RECORD_FAILED".equals(infoText)) {
            this.showInformation("MSG_RECORD_FAILED");
         }
      }
   }

   /*********************************************************************************************
    * Invokes the bean that provides confirmation screens, registers this bean as the listener for
    * the user's answer and sets the question and the softkey labels to be shown.
    *********************************************************************************************/
   private void showSaveConfirmation() {
      // The confirmation screen calls onValue on this bean. "center_button" means yes, anything
      // else means no.
      try {
         /* prepare data for the confirmation screen */
         Hashtable screenProperties = new Hashtable();
         UiBean confirmationBean = (UiBean)BeanFactory.getInstance().getBean(
               "confirmationBean");
         confirmationBean.setId(1);
         confirmationBean.setType(1);
         /* receive the answer of the user */
         confirmationBean.addListener(this);
         screenProperties.put("message", "MSG_SAVE_CONFIRM");
         screenProperties.put("center_button", "SOFTKEY_YES");
         screenProperties.put("right_button", "SOFTKEY_NO");
         confirmationBean.setValues(screenProperties);
         super.screenManager.showScreen(6);
      } catch (Exception ex) {
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
            + "to show an confirmation screen: " + ex);
        /* try to inform the user about the problem */
        this.showInformation("MSG_RECORD_FAILED");
      }
   }

   public final void releaseResources() {
      // Nothing is released while a save confirmation is pending; onValue clears busy before
      // calling this.
      if (!super.isBusy()) {
         if (timer != null) {
            timer.stop();
            timer = null;
         }
         if (recorder != null) {
            recorder.close();
            recorder = null;
         }
      }
   }

   /*********************************************************************************************
    * The user's response about the action registered is notified. If the user considers saving the
    * new file appropriate than the new file is added to the table of the recordings, otherwise
    * the file is deleted.
    * @param value The control should be "center_button": yes or "right_button": no.
    *
    * @see ValueListener
    *********************************************************************************************/
   public final void onValue(String value) {
      // A null value throws inside the try and is only logged.
      try {
         if (value.equalsIgnoreCase("center_button")) {
            /* user wants to save the new recording */
            super.settings.addMediaFile(this.clip, true);
            /* update the main screen */
            this.updateMainScreen();
         } else {
            // Any answer other than "center_button" deletes the file.
            FileUtil.deleteFile(super.settings.getWorkingFilePath() + this.clip.getPath());
         }
         /* the bean no longer waits for the answer */
         super.setBusy(false);
         /* notify the bean factory to release the record bean */
         BeanFactory.getInstance().releaseBean("recordBean");
         /* release audio resources */
         this.releaseResources();
      } catch (Exception ex) {
         /* log the exception */
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown in confirmAction: " + ex);
      }
   }
}
