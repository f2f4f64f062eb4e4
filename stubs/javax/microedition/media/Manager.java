/*
 * Stand-in for JSR-135's Manager, replacing MicroEmulator 2.0.4's (whose createPlayer(String)
 * returns null and whose WAV player needs an audio device). Must come before
 * microemu-midp-2.0.4.jar on the JVM classpath. Only the members the dictaphone calls:
 * "capture://audio" gives a CapturePlayer, "file://" and "audio/x-wav" streams a WavPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (locator.equals("capture://audio") || locator.startsWith("capture://audio?")) {
			return new CapturePlayer();
		}
		if (locator.startsWith("file://")) {
			// Read through the emulator's JSR-75 connection (its root mapping applies) and close
			// it at once, so no handle stays open while the file is renamed or deleted.
			FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
			try {
				if (!fc.exists() || fc.isDirectory()) {
					throw new IOException("No such file: " + locator);
				}
				InputStream in = fc.openInputStream();
				try {
					return new WavPlayer(in);
				} finally {
					in.close();
				}
			} finally {
				fc.close();
			}
		}
		throw new MediaException("Cannot create a player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		if (!"audio/x-wav".equals(type)) {
			throw new MediaException("Unsupported content type: " + type);
		}
		return new WavPlayer(stream);
	}
}
