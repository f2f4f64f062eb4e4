/*
 * Stand-in for a JSR-135 "capture://audio" player with RecordControl (MicroEmulator 2.0.4 has
 * none, and this machine has no microphone). While STARTED and recording, a thread appends
 * 16-bit signed little-endian mono PCM at 16000 Hz (32000 bytes/s) of silence, paced by the
 * clock, to a temp file; commit writes a canonical 44-byte WAV header and the data to the
 * record location through JSR-75 in one pass. Posts "recordStarted" and "recordError" only.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.RecordControl;

final class CapturePlayer extends BasePlayer implements RecordControl {

	private static final int SAMPLE_RATE = 16000;
	private static final int BYTE_RATE = 32000;

	private String location;
	private boolean recording;
	/** startRecord was called and neither commit nor reset since. */
	private boolean pending;
	private File tempFile;
	private RandomAccessFile data;
	/** Bytes of PCM recorded so far. */
	private long recorded;
	/** System.nanoTime() and recorded when the appending last (re)started. */
	private long segmentStart;
	private long segmentBytes;
	/** Changes when the running appending thread has to quit. */
	private int run;
	private final byte[] silence = new byte[3200];

	Control control() {
		return this;
	}

	String controlName() {
		return "RecordControl";
	}

	/** Starts the appending thread when the player runs and records. */
	private void resume() {
		if (state != STARTED || !recording) {
			return;
		}
		segmentStart = System.nanoTime();
		segmentBytes = recorded;
		final int myRun = ++run;
		Thread t = new Thread(new Runnable() {
			public void run() {
				append(myRun);
			}
		}, "CapturePlayer recording");
		t.setDaemon(true);
		t.start();
	}

	/** Records up to now and stops the appending thread. */
	private void pause() {
		if (state == STARTED && recording) {
			catchUp();
		}
		run++;
		notifyAll();
	}

	private synchronized void append(int myRun) {
		while (run == myRun) {
			catchUp();
			try {
				wait(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Appends the silence due since the segment started; a failure ends the recording. */
	private void catchUp() {
		long due = segmentBytes + ((System.nanoTime() - segmentStart) * BYTE_RATE / 1000000000L & ~1L);
		try {
			data.seek(recorded);
			while (recorded < due) {
				int n = (int) Math.min(silence.length, due - recorded);
				data.write(silence, 0, n);
				recorded += n;
			}
		} catch (IOException e) {
			recording = false;
			run++;
			post("recordError", "Writing the recording failed: " + e);
		}
	}

	public synchronized void start() throws MediaException {
		checkClosed();
		if (state == STARTED) {
			return;
		}
		prefetch();
		state = STARTED;
		resume();
	}

	void halt() {
		pause();
	}

	void release() {
		drop();
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkRealized();
		throw new MediaException("A capture player cannot seek");
	}

	public synchronized long getMediaTime() {
		checkClosed();
		if (state == STARTED && recording) {
			catchUp();
		}
		return recorded * 1000000 / BYTE_RATE;
	}

	public synchronized long getDuration() {
		checkClosed();
		return TIME_UNKNOWN;
	}

	public synchronized void setRecordLocation(String locator) throws IOException, MediaException {
		checkClosed();
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (pending) {
			throw new IllegalStateException("Recording in progress; commit or reset first");
		}
		if (!locator.startsWith("file://")) {
			throw new MediaException("Only file:// record locations are supported: " + locator);
		}
		location = locator;
	}

	public synchronized void startRecord() {
		checkClosed();
		if (location == null) {
			throw new IllegalStateException("No record location");
		}
		if (recording) {
			return;
		}
		try {
			if (data == null) {
				tempFile = File.createTempFile("capture", ".pcm");
				tempFile.deleteOnExit();
				data = new RandomAccessFile(tempFile, "rw");
			}
		} catch (IOException e) {
			post("recordError", "Cannot keep the recording: " + e);
			return;
		}
		recording = true;
		pending = true;
		resume();
		post("recordStarted", Long.valueOf(recorded * 1000000 / BYTE_RATE));
	}

	public synchronized void stopRecord() {
		checkClosed();
		if (recording) {
			pause();
			recording = false;
		}
	}

	public synchronized void commit() throws IOException {
		checkClosed();
		if (location == null) {
			throw new IllegalStateException("No record location");
		}
		stopRecord();
		try {
			FileConnection fc = (FileConnection) Connector.open(location, Connector.READ_WRITE);
			try {
				if (fc.exists()) {
					fc.truncate(0);
				} else {
					fc.create();
				}
				OutputStream out = fc.openOutputStream();
				try {
					out.write(header(recorded));
					byte[] buf = new byte[8192];
					for (long done = 0; done < recorded;) {
						data.seek(done);
						int n = data.read(buf, 0, (int) Math.min(buf.length, recorded - done));
						if (n < 0) {
							throw new IOException("Recording is shorter than expected");
						}
						out.write(buf, 0, n);
						done += n;
					}
				} finally {
					out.close();
				}
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			post("recordError", "Writing " + location + " failed: " + e);
			throw e;
		} finally {
			// The recording is over either way; a new one needs a new record location.
			location = null;
			drop();
		}
	}

	public synchronized void reset() throws IOException {
		checkClosed();
		stopRecord();
		if (data != null) {
			data.setLength(0);
		}
		recorded = 0;
		pending = false;
	}

	/** Forgets the data and removes the temp file. */
	private void drop() {
		recording = false;
		pending = false;
		recorded = 0;
		run++;
		if (data != null) {
			try {
				data.close();
			} catch (IOException ignore) {
			}
			tempFile.delete();
			data = null;
			tempFile = null;
		}
	}

	/** The canonical 44-byte header of n bytes of 16-bit mono PCM at 16000 Hz. */
	private static byte[] header(long n) {
		byte[] h = new byte[44];
		ascii(h, 0, "RIFF");
		le(h, 4, 36 + n, 4);
		ascii(h, 8, "WAVE");
		ascii(h, 12, "fmt ");
		le(h, 16, 16, 4);
		le(h, 20, 1, 2);
		le(h, 22, 1, 2);
		le(h, 24, SAMPLE_RATE, 4);
		le(h, 28, BYTE_RATE, 4);
		le(h, 32, 2, 2);
		le(h, 34, 16, 2);
		ascii(h, 36, "data");
		le(h, 40, n, 4);
		return h;
	}

	private static void ascii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void le(byte[] b, int off, long v, int len) {
		for (int i = 0; i < len; i++) {
			b[off + i] = (byte) (v >>> (8 * i));
		}
	}
}
