package com.evtetor.dictaphone.general;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Test helper: runs the dictaphone MIDlet in MicroEmulator in this JVM, as the emulator's
 * headless launcher does, presses its keys and reads its screens by reflection (the MIDlet's
 * classes live in the emulator's class loader). One emulator per JVM: surefire forks per class.
 */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	/** The file-system extension that the program is run with (stubs/). */
	public static final String FILE_SYSTEM = "org.microemu.cldc.file2.OverwritingFileSystem";

	public final File home;

	private Thread launcher;

	public Phone() throws IOException {
		home = Files.createTempDirectory("dictaphone").toFile();
		System.setProperty("user.home", home.getPath());
		storage("c").mkdirs();
		storage("e").mkdirs();
	}

	/** A JSR-75 root, file:///root/ on the phone. */
	public File storage(String root) {
		return new File(home, ".microemulator/filesystem/" + root);
	}

	/** The working folder of the internal storage that the bundled settings name. */
	public File clips() {
		File f = new File(storage("c"), "Dictaphone");
		f.mkdirs();
		return f;
	}

	/** Starts the MIDlet and waits until the splash has given way to another screen. */
	public void start() throws Exception {
		final Object previous = displayable();
		launcher = new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--logCallLocation", "false", "--rms", "file", "--impl",
						FILE_SYSTEM, Dictaphone.class.getName() });
			}
		});
		launcher.start();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Object d = displayable();
			if (d != null && d != previous && d.getClass().getName().endsWith("ScreenCanvas") && screenId() > 0) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet did not get past its splash screen");
	}

	private static Object displayable() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
		return da == null ? null : da.getCurrent();
	}

	/** Presses and releases a key, then lets the MIDlet's threads run. */
	public void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
			da.keyPressed(key);
			da.keyReleased(key);
			Thread.sleep(150);
		}
	}

	/** Holds a key down for this many milliseconds, then releases it. */
	public void hold(int key, long millis) throws InterruptedException {
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		da.keyPressed(key);
		Thread.sleep(millis);
		da.keyReleased(key);
		Thread.sleep(150);
	}

	/** The ScreenView on the canvas, or a FormScreen for screen 5. */
	public Object screen() {
		Object d = displayable();
		return d.getClass().getName().endsWith("ScreenCanvas") ? call(d, "getScreen") : d;
	}

	/** The ScreenFactory id of the screen shown, -1 when none is. */
	public int screenId() {
		Object s = screen();
		return s == null ? -1 : ((Integer) call(s, "getOrder")).intValue();
	}

	/** Waits until the screen with this id is shown. */
	public void waitScreen(int id) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (screenId() != id) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + id + " expected, " + screenId() + " shown");
			}
			Thread.sleep(50);
		}
	}

	/** Waits until a native Form (screen 5) is shown and returns it. */
	public Object form() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!(displayable() instanceof javax.microedition.lcdui.Form)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("a form expected, " + displayable() + " shown");
			}
			Thread.sleep(50);
		}
		return displayable();
	}

	/** Chooses the command with this label on the Form or Canvas shown, as its soft key would. */
	public void command(String label) throws InterruptedException {
		Object d = displayable();
		for (Object c : (java.util.Vector) call(d, "getCommands")) {
			if (label.equals(call(c, "getLabel"))) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
						(javax.microedition.lcdui.Command) c, (javax.microedition.lcdui.Displayable) d);
				Thread.sleep(150);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The bean behind the screen shown. */
	public Object bean() {
		return field(screen(), "controller");
	}

	/** A body element of the screen shown. */
	public Object element(String id) {
		return call(screen(), "findElement", id);
	}

	public String text(String id) {
		return (String) call(element(id), "getText");
	}

	/** Calls a method by name on an object of the MIDlet, or on a class when o is a Class. */
	public static Object call(Object o, String name, Object... args) {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(o instanceof Class ? null : o, args);
					} catch (Exception e) {
						throw new RuntimeException(name, e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name);
	}

	public static Object field(Object o, String name) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	/** A class of the running MIDlet, from the emulator's class loader. */
	public Class midletClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, displayable().getClass().getClassLoader());
	}

	/** The settings object of the running MIDlet. */
	public Object settings() throws ClassNotFoundException {
		return call(call(midletClass("app.core.SettingsManager"), "getInstance"), "getSettingsData");
	}

	/**
	 * Deletes the record stores that earlier starts in this JVM left: the emulator keeps them under
	 * the user.home of its first start, so only then does the next start find no stored settings.
	 */
	public static void forgetSettings() {
		for (File suite : org.microemu.app.Config.getConfigPath().listFiles()) {
			if (suite.getName().startsWith("suite-")) {
				for (File store : suite.listFiles()) {
					store.delete();
				}
			}
		}
	}

	/** A text key as the running MIDlet shows it, in its current language. */
	public String shown(String key) throws ClassNotFoundException {
		return (String) call(midletClass("i18n.LanguageList"), "translate", key);
	}

	/** The title of the screen shown, in the current language. */
	public String title() throws ClassNotFoundException {
		Object footer = call(field(screen(), "styleSpec"), "getFooter");
		return shown((String) call(call(footer, "findElement", "screenTitle"), "getText"));
	}

	/** Waits until the MIDlet has ended. */
	public void waitExit() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getMIDletAccess() != null && displayable() != null
				&& displayable().getClass().getName().endsWith("ScreenCanvas")) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not end");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Makes the phone's file system report this many bytes free, as a full storage would;
	 * the returned task puts the file system back.
	 */
	public static Runnable limitFreeSpace(final long bytes) {
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
		final ConnectorDelegate small = new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				final Connection fc = files.open(name, mode, timeouts);
				return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
						new Class[] { FileConnection.class }, new InvocationHandler() {
							public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
								return m.getName().equals("availableSize") ? Long.valueOf(bytes) : m.invoke(fc, args);
							}
						});
			}
		};
		ImplFactory.unregistedGCF("file", files);
		ImplFactory.registerGCF("file", small);
		return new Runnable() {
			public void run() {
				ImplFactory.unregistedGCF("file", small);
				ImplFactory.registerGCF("file", files);
			}
		};
	}

	/** Writes a canonical 16-bit mono PCM WAV of 16 kHz whose samples are (i % 100). */
	public static void writeWav(File file, int millis) throws IOException {
		int n = millis * 32;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(16000));
		out.writeInt(Integer.reverseBytes(32000));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n / 2; i++) {
			out.writeShort(Short.reverseBytes((short) (i % 100)));
		}
		out.close();
	}

	/** The length in milliseconds that a canonical WAV file's header gives. */
	public static long wavMillis(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			f.seek(28);
			int byteRate = Integer.reverseBytes(f.readInt());
			f.seek(40);
			return Integer.reverseBytes(f.readInt()) * 1000L / byteRate;
		} finally {
			f.close();
		}
	}
}
