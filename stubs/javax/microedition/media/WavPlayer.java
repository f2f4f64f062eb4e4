/*
 * Stand-in for a JSR-135 WAV player with StopTimeControl (MicroEmulator 2.0.4's needs an audio
 * device, and this machine has none). It walks the RIFF chunks for the byte rate and the data
 * length; its media time follows the clock while STARTED. No sound is made.
 * Posts "endOfMedia" at the end and "stoppedAtTime" at the stop time, nothing else.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.StopTimeControl;

final class WavPlayer extends BasePlayer implements StopTimeControl {

	/** JSR-135's StopTimeControl.RESET: no stop time. */
	private static final long RESET = Long.MAX_VALUE;

	/** Length in microseconds. */
	private final long duration;
	/** Media time (µs) when stopped; while STARTED, the media time at startedAt. */
	private long base;
	/** System.nanoTime() when base was taken while STARTED. */
	private long startedAt;
	private long stopTime = RESET;
	/** Changes when the running clock thread has to quit. */
	private int run;

	WavPlayer(InputStream in) throws IOException, MediaException {
		duration = readDuration(in);
	}

	/** Reads the whole stream: fmt gives the byte rate, data the length (as far as it goes). */
	private static long readDuration(InputStream in) throws IOException, MediaException {
		byte[] b = new byte[16];
		byte[] buf = new byte[8192];
		if (read(in, b, 12) < 12 || !id(b).equals("RIFF") || !new String(b, 8, 4, "ISO-8859-1").equals("WAVE")) {
			throw new MediaException("Not a RIFF WAVE stream");
		}
		long byteRate = 0;
		long data = -1;
		while (read(in, b, 8) == 8) {
			String id = id(b);
			long size = le(b, 4, 4);
			long left = size + (size & 1);
			if (id.equals("fmt ") && size >= 16) {
				if (read(in, b, 16) < 16) {
					break;
				}
				byteRate = le(b, 8, 4);
				left -= 16;
			}
			long got = 0;
			for (int n; got < left && (n = in.read(buf, 0, (int) Math.min(buf.length, left - got))) > 0;) {
				got += n;
			}
			if (id.equals("data") && data < 0) {
				data = Math.min(size, got);
			}
			if (got < left) {
				break;
			}
		}
		if (byteRate <= 0 || data < 0) {
			throw new MediaException("WAVE stream without fmt or data chunk");
		}
		return data * 1000000 / byteRate;
	}

	private static int read(InputStream in, byte[] b, int len) throws IOException {
		int got = 0;
		for (int n; got < len && (n = in.read(b, got, len - got)) > 0;) {
			got += n;
		}
		return got;
	}

	private static String id(byte[] b) throws IOException {
		return new String(b, 0, 4, "ISO-8859-1");
	}

	private static long le(byte[] b, int off, int len) {
		long v = 0;
		for (int i = len - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	Control control() {
		return this;
	}

	String controlName() {
		return "StopTimeControl";
	}

	/** Media time now; while STARTED it does not pass the end or a stop time still ahead. */
	private long now() {
		if (state != STARTED) {
			return base;
		}
		long t = base + (System.nanoTime() - startedAt) / 1000;
		return Math.min(t, stopTime >= base && stopTime < duration ? stopTime : duration);
	}

	public synchronized void start() throws MediaException {
		checkClosed();
		if (state == STARTED) {
			return;
		}
		prefetch();
		// After the end, a new start plays from the beginning.
		if (base >= duration) {
			base = 0;
		}
		state = STARTED;
		startedAt = System.nanoTime();
		final int myRun = ++run;
		Thread t = new Thread(new Runnable() {
			public void run() {
				clock(myRun);
			}
		}, "WavPlayer clock");
		t.setDaemon(true);
		t.start();
	}

	/** Sleeps until the stop time or the end, then stops there and tells the listeners. */
	private synchronized void clock(int myRun) {
		while (state == STARTED && run == myRun) {
			long t = now();
			if (stopTime < duration && t >= stopTime) {
				base = t;
				state = PREFETCHED;
				stopTime = RESET;
				run++;
				post("stoppedAtTime", Long.valueOf(t));
				return;
			}
			if (t >= duration) {
				base = duration;
				state = PREFETCHED;
				run++;
				post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
				return;
			}
			try {
				wait(((stopTime < duration ? stopTime : duration) - t) / 1000 + 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void halt() {
		base = now();
		run++;
		notifyAll();
	}

	void release() {
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkRealized();
		base = Math.max(0, Math.min(now, duration));
		if (state == STARTED) {
			startedAt = System.nanoTime();
			notifyAll();
		}
		return base;
	}

	public synchronized long getMediaTime() {
		checkClosed();
		return now();
	}

	public synchronized long getDuration() {
		checkClosed();
		return duration;
	}

	public synchronized void setStopTime(long time) {
		checkClosed();
		if (state == STARTED) {
			if (stopTime != RESET) {
				throw new IllegalStateException("A stop time is already set");
			}
			base = now();
			startedAt = System.nanoTime();
		}
		stopTime = time;
		notifyAll();
	}
}
