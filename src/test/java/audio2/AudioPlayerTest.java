package audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.evtetor.dictaphone.general.Emulator;
import com.evtetor.dictaphone.general.Phone;

public class AudioPlayerTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	/** How many players the phone holds open. */
	static int openPlayers() throws Exception {
		Field players = MIDletBridge.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((List) players.get(null)).size();
	}

	/** A seek answers with the position set in milliseconds, as the rest of the class counts. */
	@Test
	public void seekToAnswersInMilliseconds() throws Exception {
		Phone.writeWav(new File(Emulator.c, "seek.wav"), 2000);
		AudioPlayer player = new AudioPlayer("file:///c/seek.wav");
		assertEquals(1500, player.seekTo(1500));
		player.close();
	}

	/** The length of a player that does not know it stays unknown instead of passing for 0 ms. */
	@Test
	public void anUnknownLengthStaysUnknown() {
		AudioPlayer player = new AudioPlayer("capture://audio");
		assertEquals(Player.TIME_UNKNOWN, player.getDuration());
		player.close();
	}

	/** A player without the stop time control that a stop time needs is closed before the failure reaches the caller. */
	@Test
	public void aPlayerThatFailsToOpenIsClosed() throws Exception {
		int open = openPlayers();
		try {
			new AudioPlayer("capture://audio", 3000);
			fail("opened");
		} catch (Exception expected) {
		}
		assertEquals(open, openPlayers());
	}
}
