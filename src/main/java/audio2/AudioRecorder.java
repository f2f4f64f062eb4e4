/*
 * Records from a capture locator into a record location through the capture player's
 * RecordControl, optionally playing an indication sound before recording and again after commit,
 * depending on settings. startRecording hands off to a RecordingThread, which calls
 * startRecordingNow; that method plays the indication, blocks on lock until playerUpdate reports
 * the indication ended, closes it, then starts capture and recording. A take ends with
 * stopRecording followed by commit, and close releases both players. The lock and the
 * monitorStarted and monitorEnded flags are shared between the caller's thread, the recording
 * thread and the player event thread.
 */
package audio2;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import app.core.SettingsManager;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;

public final class AudioRecorder implements PlayerListener {

	private final DictaphoneSettings settings;
	private String captureLocator, recordLocation;
	private Player player;
	private RecordControl recordControl;
	private AudioPlayer playbackMonitor;
	/**
	 * Created only after the capture player is set up, so a constructor that fails never reaches
	 * it; notifyListeners reports errors to its entries.
	 */
	private Vector listeners;
	private final Object lock;
	/**
	 * Once true, later calls to startRecordingNow skip the indication.
	 */
	private boolean monitorStarted;
	/** Set by the indication player's last event, so a wait that starts after it does not block. */
	private boolean monitorEnded;

	public AudioRecorder(String captureLocator, String recordLocation) throws IOException, MediaException {
		this.player = null;
		this.recordControl = null;
		this.playbackMonitor = null;
		this.lock = new Object();
		this.monitorStarted = false;
		this.captureLocator = captureLocator;
		this.recordLocation = recordLocation;
		settings = SettingsManager.getInstance().getSettingsData();
		if (settings.isRecordIndication()) {
			monitorStarted = false;
			// The indication player opens first, so if its locator fails the constructor throws
			// before any capture player exists.
			playbackMonitor = new AudioPlayer(settings.getRecordIndicationPeepLocation());
			playbackMonitor.addListener(this);
		}
		try {
			player = Manager.createPlayer(captureLocator);
			if (player == null) {
				throw new NullPointerException("The created recorder is null.");
			}
			player.realize();
			player.prefetch();
			// This recorder also listens to the capture player; playerUpdate ignores those events
			// by comparing the source with this.player.
			player.addPlayerListener(this);
			recordControl = (RecordControl) ((Controllable) player).getControl("RecordControl");
			recordControl.setRecordLocation(recordLocation);
		} catch (Exception e) {
			// The caller gets no recorder to close, so the players opened so far are closed here.
			close();
			throw e;
		}
		listeners = new Vector();
	}
	
	public final void startRecording() {
		(new RecordingThread(this)).start();
	}

	static void startRecordingNow(AudioRecorder recorder) throws MediaException {
		// The indication plays at most once per recorder; recording starts after it has ended.
		if (!recorder.monitorStarted && recorder.settings.isRecordIndication() && recorder.playbackMonitor != null) {
			// Set before playing so that a later call does not replay the indication.
			recorder.monitorStarted = true;
			// Cleared before play so that an end event arriving before the wait begins still lets
			// the loop exit immediately.
			recorder.monitorEnded = false;
			recorder.playbackMonitor.play();
			synchronized (recorder.lock) {
				try {
					while (!recorder.monitorEnded) {
						recorder.lock.wait();
					}
				} catch (Exception ignore) {
				}
			}
			// Closed after the start cue; commit reopens it when playback monitoring is requested.
			recorder.playbackMonitor.close();
		}
		recorder.player.start();
		recorder.recordControl.startRecord();
	}

	private void checkState() {
		if (player == null) {
			throw new NullPointerException(
					"Operation could not be performed. The internal player for recording is equal null.");
		}
		if (recordControl == null) {
			throw new NullPointerException(
					"Operation could not be performed. The internal controler for recording is equal null.");
		}
	}

	public final void stopRecording() throws MediaException {
		checkState();
		// Recording stops before the capture player; commit must follow for the take to be written
		// out.
		recordControl.stopRecord();
		player.stop();
	}

	/**
	 * Wakes a thread blocked in startRecordingNow or commit once the indication player has ended,
	 * failed or closed; its other events and those of the capture player leave it waiting.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (settings.isRecordIndication() && playbackMonitor != null && player != this.player
				&& (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)
						|| PlayerListener.CLOSED.equals(event))) {
			synchronized (lock) {
				try {
					monitorEnded = true;
					lock.notify();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Commits and closes the capture player; with playbackMonitoring, replays the indication and
	 * blocks until it has ended. Errors from the indication are ignored.
	 */
	public final void commit(boolean playbackMonitoring) throws IOException {
		checkState();
		recordControl.commit();
		player.getMediaTime();
		player.close();
		if (playbackMonitoring && playbackMonitor != null) {
			try {
				// reopen builds a new Player without listeners, so this recorder has to register
				// again before play or the wait below would never be woken.
				playbackMonitor.reopen();
				playbackMonitor.addListener(this);
				monitorEnded = false;
				playbackMonitor.play();
				synchronized (lock) {
					try {
						while (!monitorEnded) {
							lock.wait();
						}
					} catch (Exception ignore) {
					}
				}
			} catch (Exception ignore) {
			}
		}
	}

	public final void addListener(PlayerListener playerListener) {
		checkState();
		player.addPlayerListener(playerListener);
		// Also kept in the list so that notifyListeners can deliver "recordError" from the
		// recording thread.
		listeners.addElement(playerListener);
	}

	public final void close() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception ignore) {
			}
			player = null;
			recordControl = null;
		}
		if (playbackMonitor != null) {
			playbackMonitor.close();
			playbackMonitor = null;
		}
	}

	public final void reset() {
		if (recordControl != null) {
			try {
				recordControl.reset();
			} catch (Exception ignore) {
			}
			// With recordControl null, checkState makes stopRecording, commit, addListener and
			// getPosition throw from now on.
			recordControl = null;
		}
	}
	
	public final long getPosition() {
		checkState();
		// Microseconds to milliseconds, truncated.
		return player.getMediaTime() / 1000;
	}
	
	public final boolean isSamePlayer(Player player) {
		return this.player.equals(player);
	}
	
	static final void notifyListeners(AudioRecorder recorder, String event, String eventData) {
		for (int i = 0; i < recorder.listeners.size(); i++) {
			((PlayerListener) recorder.listeners.elementAt(i)).playerUpdate(recorder.player, event, eventData);
		}
	}

}
