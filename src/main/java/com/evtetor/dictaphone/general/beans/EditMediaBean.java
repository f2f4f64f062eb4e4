/*
 * Drives a multi-stage screen for trimming or altering one recording. The user moves a start
 * offset, then an end offset, in 1 s or 125 ms steps, picks one of up to three resulting parts,
 * and either cuts it out or applies pitch and tempo steps to it. onCommand moves between the
 * set-start, make-selection, choose-part and adjust-effects stages and changes
 * startOffset/endOffset; refreshScreen redraws each stage after computeEndPoints turns the two
 * offsets into the part lengths startPoint, endPoint and remainder. computeSelection maps the
 * focused part label to an absolute millisecond range, which resizeMedia and convertMedia read to
 * write a TEMP_ file, replace the original and update the stored length. jobRunning, cleared
 * through the synchronized clearBusy, is shared by those jobs and isEnabled, so a cancel and a
 * finishing job cannot both act on the result.
 */
package com.evtetor.dictaphone.general.beans;

import audio2.AudioPlayer;
import audio2.CodecFactory;
import callback.Selectable;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.ProgressBarScreenElement;
import app.core.DebugLog;
import audio.WaveEditor;
import fileio.FileUtil;
import app.util.DurationFormatter;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.lcdui.Canvas;

/**
 * All offsets and lengths below are in milliseconds; values handed to DurationFormatter are those
 * milliseconds multiplied by 1000.
 */
public class EditMediaBean extends UiBean implements Selectable {

    /**
     * Step in milliseconds for each LEFT/RIGHT press while zoomed; refreshScreen shows it as the
     * text 125ms, so the two must change together.
     */
    private static final int ZOOM_INTERVAL  = 125;
    /**
     * Step in milliseconds when not zoomed, shown on screen as 1s.
     */
    private static final int UNZOOM_INTERVAL = 1000;
    /**
     * First stage, where the user moves startOffset; FIRE advances through -1, 0, 1, 2 and key
     * code -7 steps back one stage.
     */
    private static final int STAGE_SET_START_POINT = -1;
    /**
     * Second stage, where the user moves endOffset, which counts back from the end of the
     * recording.
     */
    private static final int STAGE_MAKE_SELECTION = 0;
    /**
     * Third stage, where focus on one of the part labels A, B or C picks the part to delete or to
     * adjust.
     */
    private static final int STAGE_APPLY_EFFECTS = 1;
    /**
     * Fourth stage, where the pitch and tempo sliders are adjusted for the chosen part before
     * applying.
     */
    private static final int STAGE_APPLY_RANGE = 2;
    /**
     * Scale for percentages on the progress bars; the sliders start at PROGRESS_FACTOR / 2, which
     * progressToSteps reads as zero steps.
     */
    private static final int PROGRESS_FACTOR = 100;
    private Recording mediaItem;
	private int stage;
    private long totalLength;
    /**
     * Absolute [from, to] range in milliseconds of the chosen part, filled by computeSelection and
     * read by the edit jobs.
     */
    private long[] selection = new long[2];
    private boolean zoomed;
    /**
     * Length of the part before the selection; assigned only in computeEndPoints, from
     * startOffset.
     */
    private long startPoint = 0;
    /**
     * Despite the name, this is the length of the selected middle part, not a position:
     * totalLength minus both offsets.
     */
    private long endPoint = 0;
    /**
     * Length of the part after the selection when the recording splits into three parts, otherwise
     * 0.
     */
    private long remainder = 0;
    /**
     * Encoder for the cut and effect jobs; created on the first job and kept for later jobs and
     * for getIndex and isEnabled.
     */
    private WaveEditor playback;
    /**
     * Signed step counts passed to applyEffect; convertMedia fills them from the sliders with
     * multipliers 5 for tempo and 2 for pitch.
     */
    private int tempoChange = 0;
    private int pitchChange = 0;
    /**
     * Preview player opened in load; onKey plays snippets of up to three seconds through it.
     */
    private AudioPlayer player;
    /**
     * Milliseconds cut off at the start; moved only in whole steps from stepMillis.
     */
    private double startOffset = 0;
    /**
     * Milliseconds cut off at the end, counted back from totalLength; the key handlers keep
     * startOffset + endOffset at or below totalLength.
     */
    private double endOffset = 0;
    /**
     * True while a cut or effect job runs; clearBusy resets it so either the job or a cancel, but
     * not both, acts on the outcome.
     */
    private boolean jobRunning = false;
    /**
     * Set at the start of load's setup, so only the first call does any work, even when that call
     * fails.
     */
    private boolean started = false;

    /**
     * Starts at the start-point stage, unzoomed, with a zero length until load reads the real
     * duration.
     */
    public EditMediaBean() {
        super();
        setType(1);
        stage = STAGE_SET_START_POINT;
        totalLength = 0;
        zoomed = false;
    }

    /**
     * The recording is found by the Integer stored under MainBean.mediaItemIndexKey in values,
     * used as an index into the sorted media list, so that list's order must match the one the
     * index came from.
     */
    public final void load() {
        if (!started) {
            try {
                started = true;
                Integer item = (Integer) values.get(MainBean.mediaItemIndexKey);
                mediaItem = (Recording) settings.getSortedMediaFiles().elementAt(item.intValue());
                screen.findElement("clip_name").setText(mediaItem.getBaseName());
                // The description string serves as the directory prefix for every file path in
                // this bean.
                player = new AudioPlayer(mediaItem.getDescription() + mediaItem.getPath(), 3000L);
                totalLength = player.getDuration();
                // Round the length to whole seconds.
                totalLength = (long) Math.ceil(totalLength / 1000.0 - 0.5) * 1000L;
                // Both arrows start hidden; refreshScreen shows the one that matches the stage.
                screen.findElement("arrow_left").setFocused(false);
                screen.findElement("arrow_left").setVisible(false);
                screen.findElement("arrow_right").setFocused(false);
                screen.findElement("arrow_right").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("progress")).setPrimaryValue(0);
                ((ProgressBarScreenElement)screen.findElement("progress")).setSecondaryValue(0);
                // The effects panel starts hidden; only the adjust-effects stage shows it.
                screen.findElement("effects_frame").setVisible(false);
                screen.findElement("frame_label").setVisible(false);
                screen.findElement("frame_label_min").setVisible(false);
                screen.findElement("frame_label_min").setText("-100%");
                screen.findElement("frame_label_zero").setVisible(false);
                screen.findElement("frame_label_zero").setText("0");
                screen.findElement("frame_label_max").setVisible(false);
                screen.findElement("frame_label_max").setText("100%");
                // The pitch and tempo sliders are reset to their centre, 50 of 100, which
                // progressToSteps reads as no change.
                screen.findElement("pitch_label").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setFocused(true);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setPrimaryValue(PROGRESS_FACTOR / 2);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setSecondaryValue(PROGRESS_FACTOR / 2);
                screen.findElement("tempo_label").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setFocused(true);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setPrimaryValue(PROGRESS_FACTOR / 2);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setSecondaryValue(PROGRESS_FACTOR / 2);
                screen.findElement("length_part_a_label").setFocused(true);
                screen.findElement("length_part_b_label").setFocused(true);
                screen.findElement("length_part_c_label").setFocused(true);
                // Draws the start-point stage set by the constructor.
                refreshScreen();
            } catch (Exception exc) {
                DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been "
                        + "thrown while trying to start the audio player: " + exc);
                // The failure is logged, shown to the user with the corrupt-media message, and
                // then rethrown to the caller.
                showInformation("MSG_PLAY_MEDIA_CORRUPT", null, 2);
                throw exc;
            }
        }
    }

    /**
     * Redraws the elements for the current stage and ends with a repaint, so callers only change
     * state and then call this. The first three stage branches call computeEndPoints before
     * showing any length, so the part lengths always follow the latest offsets.
     */
    private void refreshScreen() {
        switch (stage) {
            case STAGE_MAKE_SELECTION: {
                // Show appropriate message.
                screen.findElement("message").setText("LBL_SET_END_POINT");
                // Here part_length shows endPoint, the length of the current selection.
                computeEndPoints();
                screen.findElement("part_length").setVisible(true);
                screen.findElement("part_length").setText(DurationFormatter.formatDuration(endPoint * 1000));
                screen.findElement("total_length_label").setVisible(true);
                screen.findElement("total_length_value").setVisible(true);
                screen.findElement("total_length_value").setText(DurationFormatter.formatDuration(
                        totalLength * 1000));
                screen.findElement("arrow_left").setVisible(false);
                screen.findElement("arrow_right").setVisible(true);
                ((ProgressBarScreenElement)screen.findElement("progress")).setValueMode(1);
                screen.findElement("to_start_point_label").setVisible(true);
                screen.findElement("to_start_point_value").setVisible(true);
                screen.findElement("to_start_point_value").setText(DurationFormatter.formatDuration(
                        startPoint * 1000));
                screen.findElement("to_end_point_label").setVisible(true);
                screen.findElement("to_end_point_value").setVisible(true);
                screen.findElement("to_end_point_value").setText(DurationFormatter.formatDuration(endPoint * 1000));
                screen.findElement("interval_label").setVisible(true);
                screen.findElement("interval_value").setVisible(true);                
                screen.findElement("length_part_a_label").setVisible(false);
                screen.findElement("length_part_a_value").setVisible(false);
                screen.findElement("length_part_b_label").setVisible(false);
                screen.findElement("length_part_b_value").setVisible(false);
                screen.findElement("length_part_c_label").setVisible(false);
                screen.findElement("length_part_c_value").setVisible(false);
                // Zoom only changes the step from stepMillis; these labels must match
                // ZOOM_INTERVAL and UNZOOM_INTERVAL.
                if (zoomed) {
                    screen.setFooterText("left", "SOFTKEY_UNZOOM");
                    screen.findElement("interval_value").setText("125ms");
                    screen.findElement("interval_icon").setVisible(true);                    
                } else {
                    screen.setFooterText("left", "SOFTKEY_ZOOM");
                    screen.findElement("interval_value").setText("1s");
                    screen.findElement("interval_icon").setVisible(false);                    
                }
                screen.setFooterText("center", "SOFTKEY_SET");
                break;
            }
            // Same layout as the selection stage, except that part_length shows the time before
            // the start point and the left arrow is shown instead of the right.
            case STAGE_SET_START_POINT: {
                screen.findElement("message").setText("LBL_SET_START_POINT");
                computeEndPoints();
                screen.findElement("part_length").setVisible(true);
                screen.findElement("part_length").setText(DurationFormatter.formatDuration(startPoint * 1000));
                screen.findElement("total_length_label").setVisible(true);
                screen.findElement("total_length_value").setVisible(true);
                screen.findElement("total_length_value").setText(DurationFormatter.formatDuration(totalLength * 1000));
                screen.findElement("arrow_left").setVisible(true);
                screen.findElement("arrow_right").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("progress")).setValueMode(0);
                screen.findElement("to_start_point_label").setVisible(true);
                screen.findElement("to_start_point_value").setVisible(true);
                screen.findElement("to_start_point_value").setText(DurationFormatter.formatDuration(startPoint * 1000));
                screen.findElement("to_end_point_label").setVisible(true);
                screen.findElement("to_end_point_value").setVisible(true);
                screen.findElement("to_end_point_value").setText(DurationFormatter.formatDuration(endPoint * 1000));
                screen.findElement("interval_label").setVisible(true);
                screen.findElement("interval_value").setVisible(true);
                screen.findElement("length_part_a_label").setVisible(false);
                screen.findElement("length_part_a_value").setVisible(false);
                screen.findElement("length_part_b_label").setVisible(false);
                screen.findElement("length_part_b_value").setVisible(false);
                screen.findElement("length_part_c_label").setVisible(false);
                screen.findElement("length_part_c_value").setVisible(false);
                if (zoomed) {
                    screen.setFooterText("left", "SOFTKEY_UNZOOM");
                    screen.findElement("interval_value").setText("125ms");
                    screen.findElement("interval_icon").setVisible(true);
                } else {
                    screen.setFooterText("left", "SOFTKEY_ZOOM");
                    screen.findElement("interval_value").setText("1s");
                    screen.findElement("interval_icon").setVisible(false);                    
                }
                screen.setFooterText("center", "SOFTKEY_SET");
                break;
            }
            // The effects panel is hidden again for the case of returning from stage 2 with key
            // -7.
            case STAGE_APPLY_EFFECTS: {
                screen.findElement("effects_frame").setVisible(false);
                screen.findElement("frame_label").setVisible(false);
                screen.findElement("frame_label_min").setVisible(false);
                screen.findElement("frame_label_zero").setVisible(false);
                screen.findElement("frame_label_max").setVisible(false);
                screen.findElement("pitch_label").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setVisible(false);
                screen.findElement("tempo_label").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setVisible(false); 
                // Show appropriate message.
                screen.findElement("message").setText("LBL_SELECT_PART_TO_MODIFY");
                computeEndPoints();
                screen.findElement("part_length").setVisible(false);
                screen.findElement("total_length_label").setVisible(true);
                screen.findElement("total_length_value").setVisible(true);
                screen.findElement("total_length_value").setText(DurationFormatter.formatDuration(
                        totalLength * 1000));
                screen.findElement("arrow_left").setVisible(false);
                screen.findElement("interval_icon").setVisible(false);
                screen.findElement("arrow_right").setVisible(false);
                ((ProgressBarScreenElement)screen.findElement("progress")).setVisible(true);
                screen.findElement("to_start_point_label").setVisible(false);
                screen.findElement("to_start_point_value").setVisible(false);
                screen.findElement("to_end_point_label").setVisible(false);
                screen.findElement("to_end_point_value").setVisible(false);
                screen.findElement("interval_label").setVisible(false);
                screen.findElement("interval_value").setVisible(false);
                // A single part: the end offset covers the whole recording, nothing is cut at
                // either end, or the start offset covers it all. Example: totalLength 10000,
                // startOffset 0, endOffset 10000 gives startPoint 0 and endPoint 0.
                if ((startPoint == 0l && endPoint == 0l) || (startPoint == 0l
                        && endPoint == totalLength) || (startPoint == totalLength && endPoint == 0l)) {
                    screen.findElement("length_part_a_label").setVisible(true);
                    screen.findElement("length_part_a_value").setVisible(true);
                    screen.findElement("length_part_a_value").setText(DurationFormatter.formatDuration(
                            totalLength * 1000));
                    screen.findElement("length_part_b_value").setVisible(false);
                    screen.findElement("length_part_c_value").setVisible(false);
                } else if (remainder == 0) {
                    long partA = 0;
                    long partB = 0;
                    if (startPoint == 0l) {
                        partA = endPoint;
                        partB = totalLength - endPoint;
                    } else if (endPoint == 0l) {
                        partA = startPoint;
                        partB = totalLength - startPoint;
                    } else {
                        partA = startPoint;
                        partB = endPoint;
                    }
                    screen.findElement("length_part_a_label").setVisible(true);
                    screen.findElement("length_part_a_value").setVisible(true);
                    screen.findElement("length_part_a_value").setText(DurationFormatter.formatDuration(
                            partA * 1000));
                    screen.findElement("length_part_b_label").setVisible(true);
                    screen.findElement("length_part_b_value").setVisible(true);
                    screen.findElement("length_part_b_value").setText(DurationFormatter.formatDuration(
                            partB * 1000));
                    screen.findElement("length_part_c_label").setVisible(false);
                    screen.findElement("length_part_c_value").setVisible(false);
                } else {
                    screen.findElement("length_part_a_label").setVisible(true);
                    screen.findElement("length_part_a_value").setVisible(true);
                    screen.findElement("length_part_a_value").setText(DurationFormatter.formatDuration(
                            startPoint * 1000));
                    screen.findElement("length_part_b_label").setVisible(true);
                    screen.findElement("length_part_b_value").setVisible(true);
                    screen.findElement("length_part_b_value").setText(DurationFormatter.formatDuration(
                            endPoint * 1000));
                    screen.findElement("length_part_c_label").setVisible(true);
                    screen.findElement("length_part_c_value").setVisible(true);
                    screen.findElement("length_part_c_value").setText(DurationFormatter.formatDuration(
                            remainder * 1000));
                }
                // In this stage key code -6 deletes the focused part, and FIRE moves on to the
                // effects stage.
                screen.setFooterText("left", "SOFTKEY_DELETE");
                screen.setFooterText("center", "SOFTKEY_EFFECTS");
                break;
            }
            // part_length shows the span that computeSelection stored when FIRE entered this
            // stage.
            case STAGE_APPLY_RANGE: {
                screen.findElement("total_length_label").setVisible(false);
                screen.findElement("total_length_value").setVisible(false);
                screen.findElement("length_part_a_label").setVisible(false);
                screen.findElement("length_part_a_value").setVisible(false);
                screen.findElement("length_part_b_label").setVisible(false);
                screen.findElement("length_part_b_value").setVisible(false);
                screen.findElement("length_part_c_label").setVisible(false);
                screen.findElement("length_part_c_value").setVisible(false);
                screen.findElement("message").setText("LBL_ADJUST_EFFECTS");
                screen.findElement("part_length").setVisible(true);
                screen.findElement("part_length").setText(DurationFormatter.formatDuration((selection[1]
                        - selection[0]) * 1000));
                screen.findElement("effects_frame").setVisible(true);
                screen.findElement("frame_label").setVisible(true);
                screen.findElement("frame_label_min").setVisible(true);
                screen.findElement("frame_label_zero").setVisible(true);
                screen.findElement("frame_label_max").setVisible(true);
                screen.findElement("pitch_label").setVisible(true);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setVisible(true);
                ((ProgressBarScreenElement)screen.findElement("pitch_progress")).setFocused(true);
                screen.findElement("tempo_label").setVisible(true);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setVisible(true);
                ((ProgressBarScreenElement)screen.findElement("tempo_progress")).setFocused(true);
                // No left softkey label here, since key -6 has no case for this stage.
                screen.setFooterText("left", "");
                screen.setFooterText("center", "SOFTKEY_APPLY");
                break;
            }
        }
        screenManager.repaint();
    }

    /**
     * Turns the two offsets into part lengths. Example: totalLength 10000, startOffset 2000,
     * endOffset 3000 gives startPoint 2000, endPoint 5000 and remainder 3000; with endOffset 0 the
     * sum equals totalLength and remainder is 0.
     */
    private void computeEndPoints() {
        startPoint = (long) startOffset;
        endPoint = (long) (totalLength - startOffset - endOffset);
        // remainder is nonzero only when all three parts have a length.
        if ((startPoint == 0 || endPoint == 0)
                || (startPoint + endPoint == totalLength)) {
            remainder = 0;
        } else {
            remainder = totalLength - (endPoint + startPoint);
        }
    }

    /**
     * Handles softkeys by key code first, then game actions, and returns true when it consumed the
     * event. Key -7 steps the stage back and leaves through screen 2 from the first stage; key -6
     * toggles zoom in the first two stages and starts a worker thread in the choose-part stage.
     * Key codes with no case here fall through to the action switch.
     */
    public final boolean onCommand(int keyCode, int action) {
        switch (keyCode) {
            case -7: {
                switch (stage) {
                    case STAGE_APPLY_RANGE: {
                        // Focus returns to part A, as when the choose-part stage is entered
                        // through FIRE.
                        this.screen.setFocus("length_part_a_label");
                        stage = STAGE_APPLY_EFFECTS;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_APPLY_EFFECTS: {
                        stage = STAGE_MAKE_SELECTION;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        stage = STAGE_SET_START_POINT;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_SET_START_POINT: {
                        screenManager.showScreen(2);
                        return true;
                    }
                }
                break;
            }
            case -6: {
                switch (stage) {
                    case STAGE_SET_START_POINT: {
                        zoomed = !zoomed;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        zoomed = !zoomed;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_APPLY_EFFECTS: {
                        // Matches the SOFTKEY_DELETE label; the work runs on a new thread, so this
                        // handler returns at once.
                        new EditMediaBeanInitThread(this).start();
                        return true;
                    }
                }
                break;
            }
        }
        switch (action) {
            case Canvas.FIRE: {
                switch (stage) {
                    case STAGE_SET_START_POINT: {
                        // Any preview still playing is stopped before the stage changes.
                        playDemoSoundStop();
                        stage = STAGE_MAKE_SELECTION;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        playDemoSoundStop();
                        // Part A gets focus, because computeSelection picks the part from the
                        // focused element.
                        this.screen.setFocus("length_part_a_label");
                        stage = STAGE_APPLY_EFFECTS;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_APPLY_EFFECTS: {
                        // The selection must be computed here, while a part label still has focus;
                        // the next line moves focus to the pitch slider.
                        computeSelection();
                        this.screen.setFocus("pitch_progress");
                        stage = STAGE_APPLY_RANGE;
                        refreshScreen();
                        return true;
                    }
                    case STAGE_APPLY_RANGE: {
                        // Matches the SOFTKEY_APPLY label; the work runs on a new thread.
                        new EditMediaBeanRefreshThread(this).start();
                        return true;
                    }
                }
                break;
            }
            case Canvas.LEFT: {
                switch (stage) {
                    case STAGE_SET_START_POINT: {
                        // Moves the start left by one step, clamped at 0; the bar shows
                        // startOffset as a percentage of totalLength.
                        if (startOffset - stepMillis(true) >= 0) {
                            startOffset -= stepMillis(true);
                        } else {
                            startOffset = 0;
                        }
                        ((ProgressBarScreenElement)screen.findElement("progress"))
                                .setValue((int) ((startOffset * PROGRESS_FACTOR) / totalLength));
                        refreshScreen();
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        // Moves the end of the selection left by growing endOffset while the
                        // selection keeps a positive length; otherwise endOffset is clamped so the
                        // selection is empty.
                        if ((endOffset + stepMillis(true)) < (totalLength - startOffset)) {
                            endOffset += stepMillis(true);
                            ((ProgressBarScreenElement)screen.findElement("progress")).setValue(
                                    (int) ((endOffset * PROGRESS_FACTOR) / totalLength));
                        } else {
                            // After the clamp, the two truncated percentages may not add up to
                            // 100; the bar is then set to 100 minus the start percentage, because
                            // the abs term equals their sum. Example: totalLength 3000,
                            // startOffset 1000 gives 33 and endOffset 2000 gives 66, so the sum is
                            // 99 and the bar is set to 100 + 66 - 99 = 67.
                            int interval = (int) ((startOffset * PROGRESS_FACTOR) / totalLength);
                            endOffset = totalLength - startOffset;
                            if (interval + (int) ((endOffset * PROGRESS_FACTOR) / totalLength) != 100) {
                                ((ProgressBarScreenElement)screen.findElement("progress")).setValue(PROGRESS_FACTOR
                                        + ((int) ((endOffset * PROGRESS_FACTOR) / totalLength))
                                        - Math.abs(interval
                                        + ((int) ((endOffset * PROGRESS_FACTOR) / totalLength))));
                            } else {
                                ((ProgressBarScreenElement)screen.findElement("progress")).setValue(
                                        (int) ((endOffset * PROGRESS_FACTOR) / totalLength));
                            }
                        }
                        refreshScreen();
                        return true;
                    }
                    // Moves the focused slider down by 9, the same 9 that progressToSteps divides
                    // by; with neither slider focused the event is not consumed.
                    case STAGE_APPLY_RANGE: {
                        if (screen.getCurrentElement().getId().equalsIgnoreCase("pitch_progress")) {
                            ((ProgressBarScreenElement)screen.findElement("pitch_progress"))
                                    .advance(-9, 0, 50, PROGRESS_FACTOR - 1, true);
                            refreshScreen();
                            return true;
                        } else if (screen.getCurrentElement().getId().equalsIgnoreCase("tempo_progress")) {
                            ((ProgressBarScreenElement)screen.findElement("tempo_progress"))
                                    .advance(-9, 0, 50, PROGRESS_FACTOR - 1, true);
                                    refreshScreen();
                            return true;
                        }
                    }
                }
                break;
            }
            case Canvas.RIGHT: {
                switch (stage) {
                    case STAGE_SET_START_POINT: {
                        // Mirrors LEFT in the selection stage: the start moves right while it
                        // stays before the end of the selection, otherwise it is clamped there and
                        // the bar is corrected the same way.
                        if ((startOffset + stepMillis(true)) < (totalLength - endOffset)) {
                            startOffset += stepMillis(true);
                            ((ProgressBarScreenElement)screen.findElement("progress")).setValue(
                                    (int) ((startOffset * PROGRESS_FACTOR) / totalLength));
                        } else {
                            // Example: totalLength 3000, endOffset 1000 gives an interval of 33;
                            // startOffset clamps to 2000, which is 66, so the sum is 99 and the
                            // bar is set to 67.
                            startOffset = totalLength - endOffset;
                            int interval = (int) ((endOffset * PROGRESS_FACTOR) / totalLength);
                            if (((int) ((startOffset * PROGRESS_FACTOR) / totalLength)) + interval != 100) {
                                ((ProgressBarScreenElement)screen.findElement("progress")).setValue(PROGRESS_FACTOR
                                        + ((int) ((startOffset * PROGRESS_FACTOR) / totalLength))
                                        - Math.abs(((int) ((startOffset * PROGRESS_FACTOR)
                                        / totalLength)) + interval));
                            } else {
                                ((ProgressBarScreenElement)screen.findElement("progress")).setValue(
                                        (int) ((startOffset * PROGRESS_FACTOR) / totalLength));
                            }
                        }
                        refreshScreen();
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        // Moves the end of the selection right, clamped so that endOffset never
                        // goes below 0.
                        if (endOffset - stepMillis(true) >= 0) {
                            endOffset -= stepMillis(true);
                        } else {
                            endOffset = 0;
                        }
                        ((ProgressBarScreenElement)screen.findElement("progress")).setValue((int) ((endOffset
                                * PROGRESS_FACTOR) / totalLength));
                        refreshScreen();
                        return true;
                    }
                    case STAGE_APPLY_RANGE: {
                        // Moves the focused slider up by 9, with the same remaining arguments as
                        // for LEFT.
                        if (screen.getCurrentElement().getId().equalsIgnoreCase("pitch_progress")) {
                            ((ProgressBarScreenElement)screen.findElement("pitch_progress"))
                                    .advance(9, 0, 50, PROGRESS_FACTOR - 1, true);
                            refreshScreen();
                            return true;
                        } else if (screen.getCurrentElement().getId().equalsIgnoreCase("tempo_progress")) {
                            ((ProgressBarScreenElement)screen.findElement("tempo_progress"))
                                    .advance(9, 0, 50, PROGRESS_FACTOR - 1, true);
                                    refreshScreen();
                            return true;
                        }
                    }
                }
                break;
            }
        }
        // Key codes and actions handled by no case are reported as not consumed.
        return false;
    }

    /**
     * Maps the focused part label to an absolute range, following the cases refreshScreen uses for
     * the part lengths. Example: totalLength 10000, startOffset 2000, endOffset 3000 gives A = [0,
     * 2000], B = [2000, 7000] and C = [7000, 10000]. If no part label has focus, selection keeps
     * its previous values.
     */
    private void computeSelection() {
        if (screen.getCurrentElement().getId().equalsIgnoreCase("length_part_a_label")) {
            selection[0] = 0;
            if (startPoint != 0) {
                selection[1] = startPoint;
            } else {
                if (endPoint == 0) {
                    // startPoint and endPoint both 0 means endOffset took the whole recording, so
                    // part A is all of it.
                    selection[1] = totalLength;
                    return;
                } else if ((startPoint == 0) && (endPoint != totalLength)) {
                    selection[1] = endPoint;
                } else if ((startPoint == 0) && (endPoint == totalLength)) {
                    selection[1] = totalLength;
                }
            }
        } else if (screen.getCurrentElement().getId().equalsIgnoreCase("length_part_b_label")) {
            // With no cut at the start, part B is what follows the selection: [endPoint,
            // totalLength].
            if (startPoint == 0) {
                selection[0] = endPoint;
                selection[1] = totalLength;
            } else if ((endPoint == totalLength) || (endPoint == 0)) {
                selection[0] = startPoint;
                selection[1] = totalLength;
            } else {
                // Otherwise part B is the selection, from startPoint for endPoint ms; for example
                // 2000 and 5000 give [2000, 7000].
                selection[0] = startPoint;
                selection[1] = startPoint + endPoint;
            }
        } else if (screen.getCurrentElement().getId().equalsIgnoreCase("length_part_c_label")) {
            // Part C exists only with three parts and is what follows the selection.
            selection[0] = startPoint + endPoint;
            selection[1] = totalLength;
        }
    }

    // Turns the slider's distance from its centre into a signed step count.
    private int progressToSteps(String id, int multiplier) {
        // A primary value below 50 gives a negative count; otherwise a secondary value below 50
        // gives a positive one. Counts lie between -5 and 5 before scaling. Examples: primary 41
        // gives 4 - 5 = -1, primary 5 gives -5, secondary 41 gives 5 - 4 = 1, and both at the
        // starting 50 give 0.
        int steps = 0;
        int primary = 0;
        int secondary = 0;
        primary = ((ProgressBarScreenElement)screen.findElement(id)).getPrimaryValue();
        secondary = ((ProgressBarScreenElement)screen.findElement(id)).getSecondaryValue();
        if (primary < 50) {
            steps = (primary / 9) - 5;
        } else if (secondary < 50) {
            steps = 5 - (secondary / 9);
        } else {
            steps = 0;
        }
        return steps * multiplier;
    }

    /**
     * Step for one LEFT/RIGHT press: 125 ms when zoomed, 1000 ms otherwise.
     */
    private int stepMillis(boolean progress) {
        return zoomed ? ZOOM_INTERVAL : UNZOOM_INTERVAL;
    }

    /**
     * On LEFT or RIGHT in the first two stages, plays a preview around the point being moved,
     * using startPoint and endPoint as last set by computeEndPoints; other keys and stages return
     * false.
     */
    public final boolean onKey(int key) {
        switch (key) {
            case Canvas.RIGHT : 
            case Canvas.LEFT : {
                switch (stage) {
                    case STAGE_SET_START_POINT: {
                        // Plays the three seconds ending at the start point, or everything before
                        // it if that is shorter. Example: startPoint 2000 plays 0 to 2000, and
                        // startPoint 5000 plays 2000 to 5000.
                        if ((startPoint - 3000) >= 0) {
                            playDemoSound(startPoint - 3000, 3000);
                        } else {
                            playDemoSound(0, startPoint);
                        }
                        return true;
                    }
                    case STAGE_MAKE_SELECTION: {
                        // Plays the three seconds after the end of the selection, cut short at
                        // totalLength. Example: on 10000, an end at 8500 plays 1500 ms, from 8500
                        // to 10000.
                        if ((startPoint + endPoint + 3000) <= totalLength) {
                            playDemoSound(startPoint + endPoint, 3000);
                        } else {
                            playDemoSound(startPoint + endPoint,
                                    totalLength - (startPoint + endPoint));
                        }
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Stops a running preview; failures are only logged, so a stage change never fails because of
     * the player.
     */
    private void playDemoSoundStop() {
        try {
            // 400 is the started state of the player.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception exc) {
            DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been "
                    + "thrown while trying to stop demo sound: " + exc);
        }
    }

    /**
     * Plays duration ms from start. A running player is stopped and reopened before seeking, and
     * the stop time bounds the snippet. On any failure it tries to reopen the player and closes it
     * if that fails too; nothing is thrown to the caller.
     */
    private void playDemoSound(long start, long duration) {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
                player.reopen();
            }
            player.seekTo(start);
            player.setStopTime(start + duration);
            player.play();
        } catch (Exception exc) {
            DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been "
                    + "thrown while trying to play demo sound: " + exc);
            try {
                player.reopen();
            } catch (Exception exc2) {
                player.close();
                DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been "
                        + "thrown while trying to recreate play demo sound: " + exc2);
            }
        }
    }

    /**
     * Puts the message under the key message_0 on the information bean, passes the type through
     * and shows screen 11. Errors are logged and swallowed, so callers carry on after a failed
     * display.
     */
    private void showInformation(String message, String title, int type) {
        try {
            UiBean informationBean = (UiBean) BeanFactory.getInstance().getBean("informationBean");
            informationBean.setType(type);
            Hashtable values = new Hashtable();
            values.put("message_" + 0, message);
            informationBean.setValues(values);
            screenManager.showScreen(11);
        } catch (Exception exc) {
            DebugLog.getInstance().log(getClass().getName(),
                    "Unexpected exception has been thrown while trying to show an information "
                    + "screen: " + exc);
        }
    }

    /**
     * Reports job progress in whole seconds, the unit of the max_progress_id given to the progress
     * bean: the cut position in the choose-part stage, the effect position in the adjust-effects
     * stage and 0 otherwise. Example: 4500 ms done gives 4.
     */
    public final int getIndex() {
        switch (stage) {
            case STAGE_APPLY_EFFECTS: {
                return (int) (playback.getCutMillis() / 1000);
            }
            case STAGE_APPLY_RANGE: {
                return (int) (playback.getEffectProgressMillis() / 1000);
            }
        }
        return 0;
    }

    /**
     * Synchronized test-and-clear on jobRunning: only the first caller after a job starts gets
     * true. The job calls it when its work returns and isEnabled calls it to cancel, so only one
     * of them acts.
     */
    private synchronized boolean clearBusy(boolean success) {
        if (jobRunning) {
            jobRunning = false;
            return true;
        }
        return false;
    }

    /**
     * While a job runs, claims it through clearBusy, cancels the cut or effect that matches the
     * stage and returns true; with no job running it returns false. A job that then gets false
     * from clearBusy deletes its temp file instead of replacing the recording.
     */
    public final boolean isEnabled() {
        if (clearBusy(false)) {
            switch (stage) {
                case STAGE_APPLY_EFFECTS: {
                    playback.cancelCut();
                    break;
                }
                case STAGE_APPLY_RANGE: {
                    playback.cancelEffect();
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the preview player if load created one.
     */
    public final void releaseResources() {
        if (player != null) {
            player.close();
        }
    }

    /**
     * Removes the selected part. It checks free space, shows progress screen 13, cuts the source
     * into a TEMP_ file beside it, then swaps that file in and shortens the stored length.
     * jobRunning is set before the cut so isEnabled can cancel it, and reset in finally on every
     * path.
     */
    static void resizeMedia(EditMediaBean bean) {
        try {
            // Recomputed from the current focus, so a part label must still have focus when this
            // runs.
            bean.computeSelection();
            // Example for the space check below: totalLength 13000 with a 5000 ms selection leaves
            // 8000, so 8 * 32000 + 44 = 256044 bytes are needed; integer division drops partial
            // seconds.
            long available = FileUtil.getAvailableSize(bean.mediaItem.getDescription());
            CodecFactory.createFormat("WAVE");
            // Needed space: 32000 bytes per second of the result plus a 44-byte header.
            if (available < (bean.totalLength - (bean.selection[1]
                    - bean.selection[0])) / 1000L * 32000 + 44) {
                bean.showInformation("MSG_ERROR_EDIT_MEMORY", null, 1);
            } else {
                UiBean progressBean = (UiBean) BeanFactory.getInstance().getBean("progressBean");
                progressBean.addListener(bean);
                progressBean.setType(1);
                Hashtable values = new Hashtable();
                // The progress maximum is the remaining length in whole seconds, the unit getIndex
                // reports.
                values.put("max_progress_id", new Integer((int) (bean.totalLength
                        - (bean.selection[1] - bean.selection[0])) / 1000));
                values.put("screenTitle", "TITLE_RESIZE_PROGRESS");
                progressBean.setValues(values);
                bean.screenManager.showScreen(13);                                     
                // The temp file sits in the same directory as the original, so the rename below
                // keeps the recording where it was.
                String tempFile = new String("TEMP_" + bean.mediaItem.getPath());
                if (bean.playback == null) {
                    bean.playback = CodecFactory.createEncoder("WAVE");
                }
                // Set before the cut starts, so isEnabled can cancel while it runs.
                bean.jobRunning = true;
                // totalLength is rounded to whole seconds and may exceed the stored length (12600
                // ms reads as 13000), so an end at or past the stored length is clamped to
                // getTimestamp().
                if (bean.selection[1] > bean.mediaItem.getTimestamp()) {
                    bean.playback.cut(bean.mediaItem.getDescription() + bean.mediaItem.getPath(),
                            bean.mediaItem.getDescription() + tempFile, bean.selection[0],
                            bean.mediaItem.getTimestamp(), false);
                } else {
                    bean.playback.cut(bean.mediaItem.getDescription()
                            + bean.mediaItem.getPath(), bean.mediaItem.getDescription() + tempFile,
                            bean.selection[0], bean.selection[1], false);
                }
                // clearBusy returns false if isEnabled already cancelled the job; in that case, or
                // when no temp file was written, the temp file is deleted and the original stays.
                if (bean.clearBusy(false)
                        && FileUtil.exists(bean.mediaItem.getDescription() + tempFile)) {
                    // The original is deleted first because the temp file takes its name.
                    FileUtil.deleteFile(bean.mediaItem.getDescription() + bean.mediaItem.getPath());
                    FileUtil.renameFile(bean.mediaItem.getDescription() + tempFile, bean.mediaItem.getPath());
                    // The removed span is capped at the stored length. Example: stored 12600 with
                    // selection [5000, 13000] removes 12600 - 5000 = 7600, leaving 5000.
                    bean.mediaItem.setTimestamp(bean.mediaItem.getTimestamp()
                            - (Math.min(bean.selection[1], bean.mediaItem.getTimestamp()) - bean.selection[0]));
                    bean.mediaItem.setSize(new Date().getTime());
                    // Re-sorting keeps getSortedMediaFiles in step with the new length, and load
                    // relies on that list when it looks a recording up by index.
                    if (bean.settings.getSortOption().equalsIgnoreCase(DictaphoneSettings.FILE_LENGTH_KEY)
                            || bean.settings.getSortOption().equalsIgnoreCase(
                            DictaphoneSettings.FILE_DATE_KEY)) {
                        bean.settings.sortMediaFiles(bean.settings.getSortOption());
                    }
                    bean.showInformation("MSG_RESIZE_SUCCESS", null, 1);
                } else {
                    FileUtil.deleteFile(bean.mediaItem.getDescription() + tempFile);
                }
            }
        } catch (Exception exc) {
            // Any failure, including one in the file swap, is logged and shown as a failed resize.
            DebugLog.getInstance().log(bean.getClass().getName(),
                    "Unexpected exception has been thrown while trying to start the resize "
                            + "process: " + exc);
            bean.showInformation("MSG_RESIZE_FAILED", null, 1);
        } finally {
            // Cleared on every exit, so a later isEnabled call does not cancel a finished job.
            bean.jobRunning = false;
        }
    }

    /**
     * Applies pitch and tempo steps to the selected part. It checks free space, shows progress
     * screen 13, reads the sliders, writes a TEMP_ file with applyEffect, swaps it in and stores
     * the length applyEffect returns. As in resizeMedia, clearBusy decides whether a cancel from
     * isEnabled or the job acts on the result.
     */
    static void convertMedia(EditMediaBean bean) {
        try {
            // In the adjust-effects stage focus is on a slider rather than a part label, so this
            // keeps the range stored when FIRE entered that stage.
            bean.computeSelection();
            long available = FileUtil.getAvailableSize(bean.mediaItem.getDescription());
            CodecFactory.createFormat("WAVE");
            // Shift binds looser than +, so this reads as (seconds * 32000 + 44) * 2. Example:
            // totalLength 13000 needs (416000 + 44) * 2 = 832088 bytes.
            if (available < bean.totalLength / 1000L * 32000 + 44 << 1) {
                bean.showInformation("MSG_ERROR_EDIT_MEMORY", null, 1);
            } else {
                UiBean progressBean = (UiBean) BeanFactory.getInstance().getBean("progressBean");
                progressBean.addListener(bean);
                progressBean.setType(1);
                Hashtable values = new Hashtable();
                // The progress maximum is the whole length in seconds.
                values.put("max_progress_id", new Integer(
                        (int) (bean.totalLength / 1000L)));
                values.put("screenTitle", "TITLE_CONVERT_PROGRESS");
                progressBean.setValues(values);
                bean.screenManager.showScreen(13);                                     
                String tempFile = new String("TEMP_" + bean.mediaItem.getPath());
                if (bean.playback == null) {
                    bean.playback = CodecFactory.createEncoder("WAVE");
                }
                // With counts between -5 and 5, pitch ranges over -10..10 in steps of 2 and tempo
                // over -25..25 in steps of 5.
                bean.pitchChange = bean.progressToSteps("pitch_progress", 2);
                bean.tempoChange = bean.progressToSteps("tempo_progress", 5);
                // With both sliders centred there is nothing to apply, so the job is skipped and
                // jobRunning stays false.
                if ((bean.tempoChange == 0) && (bean.pitchChange == 0)) {
                    bean.showInformation("MSG_CONVERT_INVALID_VALUES", null, 1);
                } else {
                    bean.jobRunning = true;
                    // The returned milliseconds become the recording's stored length below.
                    long millis = bean.playback.applyEffect(bean.mediaItem.getDescription()
                            + bean.mediaItem.getPath(), bean.mediaItem.getDescription() + tempFile,
                            bean.selection[0], bean.selection[1], bean.tempoChange, bean.pitchChange);
                    // A cancel from isEnabled or a missing temp file leaves the original in place
                    // and removes the temp file.
                    if (bean.clearBusy(false)
                            && FileUtil.exists(bean.mediaItem.getDescription() + tempFile)) {
                        FileUtil.deleteFile(bean.mediaItem.getDescription() + bean.mediaItem.getPath());
                        FileUtil.renameFile(bean.mediaItem.getDescription() + tempFile, bean.mediaItem.getPath());
                        bean.mediaItem.setTimestamp(millis);
                        bean.mediaItem.setSize(new Date().getTime());
                        if (bean.settings.getSortOption().equalsIgnoreCase(
                                DictaphoneSettings.FILE_LENGTH_KEY) || bean.settings.getSortOption()
                                .equalsIgnoreCase(DictaphoneSettings.FILE_DATE_KEY)) {
                            bean.settings.sortMediaFiles(bean.settings.getSortOption());
                        }
                        bean.showInformation("MSG_CONVERT_SUCCESS", null, 1);
                    } else {
                        FileUtil.deleteFile(bean.mediaItem.getDescription() + tempFile);
                    }
                }
            }
        } catch (Exception exc) {
            // Any failure, including one in the file swap, is logged and shown as a failed
            // conversion.
            DebugLog.getInstance().log(bean.getClass().getName(),
                    "Unexpected exception has been thrown while trying to start the convertion "
                            + "process: " + exc);
            bean.showInformation("MSG_CONVERT_FAILED", null, 1);
        } finally {
            // Cleared on every exit, also when the job was skipped.
            bean.jobRunning = false;
        }
    }
}
