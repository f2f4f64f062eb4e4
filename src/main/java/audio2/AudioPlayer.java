/*
 * Wraps one MMAPI Player built from a locator string, optionally capped by a stop time, and
 * exposes seeking, position and duration in milliseconds while the Player itself counts
 * microseconds. Both constructors run open, which realizes and prefetches the player. close
 * releases the player, the stop-time control and any resource stream, and reopen runs close then
 * open with the same locator and stop time. Methods that use the player call checkPlayer first, so
 * after close or a failed open they throw NullPointerException until a reopen succeeds.
 */
package audio2;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;

public final class AudioPlayer {

	private String locator;
	private Player player;
	private InputStream stream;
	/**
	 * Stop time in milliseconds; 0 or less sets no limit, and the value is kept so that reopen
	 * applies it again.
	 */
	private long stopTime;
	/**
	 * Only non-null after open ran with a positive stopTime, so setStopTime changes a live player
	 * only in that case.
	 */
	private StopTimeControl stopTimeControl;

	public AudioPlayer(String locator) {
		this.locator = locator;
		stopTime = 0;
		open();
	}

	public AudioPlayer(String locator, long stopTime) {
		this.locator = locator;
		this.stopTime = stopTime;
		open();
	}

	/**
	 * Resource locators are read as a stream and need a content type taken from the extension;
	 * other locators go straight to Manager. Any failure closes what was opened and is rethrown
	 * unchecked, so the constructors and reopen declare nothing.
	 */
	private void open() {
		try {
			if (locator.startsWith("resource:")) {
				// Strips the scheme, so "resource:/a.wav" passes "/a.wav" to getResourceAsStream.
				String loc = locator.substring(locator.indexOf(':') + 1);
				stream = getClass().getResourceAsStream(loc);
				String contentType = null;
				// The content type is chosen from the locator's ending and is case-sensitive, so
				// "x.WAV" reaches the exception branch.
				if (locator.endsWith("wav")) {
					contentType = "audio/x-wav";
				} else if (locator.endsWith("mid")) {
					contentType = "audio/midi";
				} else if (locator.endsWith("amr")) {
					contentType = "audio/amr";
				} else {
					throw new Exception("Unknown content type of the locator: " + locator);
				}
				player = Manager.createPlayer(stream, contentType);
			} else {
				player = Manager.createPlayer(locator);
			}
			if (player == null) {
				throw new NullPointerException("The created player is null.");
			}
			// Resources are acquired here so that start does not have to acquire them on the first
			// play.
			player.realize();
			player.prefetch();
			if (stopTime > 0) {
				stopTimeControl = (StopTimeControl) ((Controllable) player).getControl("StopTimeControl");
				// StopTimeControl takes microseconds, so a stop time of 2500 ms is set as 2500000.
				stopTimeControl.setStopTime(stopTime * 1000);
			}
		} catch (Throwable e) {
			// Releases the stream and any half-built player and leaves player null, so later calls
			// fail in checkPlayer.
			close();
			throw sneakyThrow(e);
		}
	}

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original Throwable propagates unchanged; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}

	private void checkPlayer() {
		if (player == null) {
			throw new NullPointerException("Operation could not be performed. The internal player is equal null.");
		}
	}
	
	public final void play() throws MediaException {
		checkPlayer();
		player.start();
	}

	public final void playFrom(long time) throws MediaException {
		checkPlayer();
		// Milliseconds to microseconds, so playFrom(1500) seeks to 1500000 before starting.
		player.setMediaTime(time * 1000);
		player.start();
	}

	public final long seekTo(long time) throws MediaException {
		checkPlayer();
		// The media time actually set, back in milliseconds.
		return player.setMediaTime(time * 1000) / 1000;
	}

	public final long getPosition() {
		checkPlayer();
		// Microseconds to milliseconds, truncated: 1999999 becomes 1999.
		return player.getMediaTime() / 1000;
	}
	
	public final void close() {
		if (player != null) {
			try {
				// deallocate and close are tried separately so that a failure in one still lets
				// the other run; errors are dropped because close also serves as open's failure
				// path.
				player.deallocate();
			} catch (Exception ignore) {
			}
			try {
				player.close();
			} catch (Exception ignore) {
			}
			player = null;
			stopTimeControl = null;
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ignore) {
			}
			stream = null;
		}
	}
	
	public final void reopen() {
		close();
		open();
	}
	
	public final void addListener(PlayerListener playerListener) {
		checkPlayer();
		player.addPlayerListener(playerListener);
	}

	public final void stop() throws MediaException {
		checkPlayer();
		player.stop();
	}
	
	public final long getDuration() {
		checkPlayer();
		long duration = player.getDuration();
		// An unknown length stays Player.TIME_UNKNOWN rather than being divided to 0.
		return duration == Player.TIME_UNKNOWN ? duration : duration / 1000;
	}
	
	public final int getState() {
		checkPlayer();
		return player.getState();
	}
	
	public final void setStopTime(long stopTime) {
		// The value is stored even without a control, and it takes effect at the next reopen only
		// if it is positive.
		this.stopTime = stopTime;
		if (stopTimeControl != null) {
			stopTimeControl.setStopTime(stopTime * 1000);
		}
	}

}
