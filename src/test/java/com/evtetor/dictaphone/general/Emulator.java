package com.evtetor.dictaphone.general;

import java.io.File;

import com.evtetor.dictaphone.general.ui.UIController;

/**
 * Test support for unit tests: starts MicroEmulator in this JVM with a MIDlet that only
 * initialises the UIController, loaded by the system class loader, so tests reach the program's
 * classes directly and find the device (fonts, canvas), RMS and JSR-75 files set up.
 */
public final class Emulator {

	/** The MIDlet the emulator runs: a Dictaphone that does nothing but hand itself to the UI. */
	public static final class Host extends Dictaphone {
		static volatile boolean started;

		public void startApp() {
			UIController.init(this);
			started = true;
		}
	}

	/** JSR-75 roots: file:///c/ and file:///e/. */
	public static File c, e;

	private Emulator() {
	}

	public static synchronized void start() throws Exception {
		if (Host.started) {
			return;
		}
		Phone phone = new Phone();
		c = phone.storage("c");
		e = phone.storage("e");
		new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--logCallLocation", "false", "--appclassloader", "system",
						"--impl", Phone.FILE_SYSTEM, Host.class.getName() });
			}
		}).start();
		long end = System.currentTimeMillis() + 20000;
		while (!Host.started) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the emulator did not start");
			}
			Thread.sleep(20);
		}
	}
}
