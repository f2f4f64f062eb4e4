package audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;
import com.evtetor.dictaphone.general.Phone;

/** With the bundled settings: the record indication is on. */
public class AudioRecorderTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	private static boolean waitingForTheIndication() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RecordingThread && t.getState() == Thread.State.WAITING) {
				return true;
			}
		}
		return false;
	}

	/** The recording starts only once the indication has ended, not at the first event it posts (STARTED on phones). */
	@Test
	public void recordingStartsWhenTheIndicationHasEnded() throws Exception {
		AudioRecorder recorder = new AudioRecorder("capture://audio", "file:///c/indicated.wav");
		final long[] recordStarted = { 0 };
		recorder.addListener(new PlayerListener() {
			public void playerUpdate(Player player, String event, Object eventData) {
				if ("recordStarted".equals(event)) {
					recordStarted[0] = System.currentTimeMillis();
				}
			}
		});
		AudioPlayer indication = (AudioPlayer) Phone.field(recorder, "playbackMonitor");
		long length = indication.getDuration();
		long started = System.currentTimeMillis();
		recorder.startRecording();
		while (!waitingForTheIndication() && recordStarted[0] == 0) {
			Thread.sleep(1);
		}
		recorder.playerUpdate((Player) Phone.field(indication, "player"), PlayerListener.STARTED, null);
		while (recordStarted[0] == 0 && System.currentTimeMillis() < started + 5000) {
			Thread.sleep(10);
		}
		recorder.close();
		assertTrue("recording started " + (recordStarted[0] - started) + " ms after an indication of " + length + " ms",
				recordStarted[0] - started >= length);
	}

	/** A recorder that cannot record to the location given closes the players it opened before the failure reaches the caller. */
	@Test
	public void aRecorderThatFailsToOpenClosesItsPlayers() throws Exception {
		int open = AudioPlayerTest.openPlayers();
		try {
			new AudioRecorder("capture://audio", "clip.wav");
			fail("opened");
		} catch (MediaException expected) {
		}
		assertEquals(open, AudioPlayerTest.openPlayers());
	}
}
