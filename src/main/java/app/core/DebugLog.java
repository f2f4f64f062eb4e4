/*
 * Process-wide logger reached through getInstance that prints tagged or plain messages while
 * enabled. The mode field picks where output goes: 0, the default, writes to standard output, 1 to
 * standard error and 2 to a debug_messages.txt file under the current storage location read from
 * SettingsManager. The file connection and its output stream are opened lazily by the first
 * file-mode log call or eagerly by enableFileOutput. Both log overloads then reuse them until
 * close releases them.
 */
package app.core;

import fileio.FileUtil;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DebugLog {
	private boolean enabled;
	/**
	 * Sink selector: 1 means standard error, 2 means the debug file, and any other value falls to
	 * standard output in the default branch.
	 */
	private int mode;
	private static DebugLog instance;

	/**
	 * Null until file mode first needs them; once set, every later write reuses them.
	 */
	private FileConnection debugFile;
	private OutputStream debugStream;

	private DebugLog() {
		enabled = true;
		mode = 0;
	}

	public static DebugLog getInstance() {
		if (instance == null) {
			instance = new DebugLog();
		}

		return instance;
	}

	public final void log(String tag, String message) {
		if (enabled){
			switch (mode) {
				case 1 :
					System.err.println((new StringBuffer()).append(tag).append(": ")
							.append(message).toString());
					break;
				case 2 :
					// Opening the file reads the storage location from SettingsManager, so that
					// singleton is created here if it does not exist yet.
					if (debugFile == null) {
							try {
								debugFile = FileUtil.openConnection((new StringBuffer())
										.append(SettingsManager.getInstance()
										.getSettingsData().getCurrentStorageLocation()).append("debug_messages.txt")
										.toString(), true, Connector.READ_WRITE);
								debugStream = debugFile.openOutputStream();
							} catch (Exception exception) {
								System.out
										.println((new StringBuffer())
												.append("Exception while trying to create debug file: ")
												.append(exception).toString());
							}
					}
	
					// If opening failed and debugStream is still null, the write throws and the
					// catch prints the message to standard output instead.
					try {
						debugStream.write((new StringBuffer()).append(tag)
								.append(": ").append(message).append("\n").toString()
								.getBytes());
					} catch (Exception exception1) {
						System.out
								.println((new StringBuffer())
								.append(
								"Exception while trying to write debug message: ")
								.append(tag).append(": ").append(message).append(
								" into debug file: ").append(exception1)
								.toString());
					}
					break;
				default :
					System.out.println((new StringBuffer()).append(tag).append(": ")
							.append(message).toString());
					break;
			}
		}	
	}

	public final void log(String message) {
		if (enabled)
		{
			switch (mode) {
				case 1 :
					System.err.println(message);
					break;
				case 2 :
					if (debugFile == null) {
							try {
								debugFile = FileUtil.openConnection((new StringBuffer())
										.append(SettingsManager.getInstance()
										.getSettingsData().getCurrentStorageLocation()).append("debug_messages.txt")
										.toString(), true, Connector.READ_WRITE);
								debugStream = debugFile.openOutputStream();
							} catch (Exception exception) { 
								System.out
										.println((new StringBuffer())
												.append("Exception while trying to create debug file: ")
												.append(exception).toString());
							}
					}
	
					try {
						// Text is encoded with the platform default charset, and each message ends
						// with a newline.
						debugStream.write((new StringBuffer()).append(message).append("\n").toString().getBytes());
					} catch (Exception exception1) {
						System.out
								.println((new StringBuffer())
								.append(
								"Exception while trying to write debug message: ")
								.append(message).append(" into debug file: ").append(exception1)
								.toString());
					}
					break;
				default :
					System.out.println(message);
					break;
			}
		}	
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	
	
	/**
	 * Closes the stream before its connection, ignoring any failure from either.
	 */
	public final void close() {
		if (debugStream != null){
			try{
				debugStream.close();
			} catch (Exception exception) {
			    }
		}
		
		if (debugFile != null){
			try{
				debugFile.close();
			} catch (Exception exception) {
			    }
		}	
	}
	
	public final void enableFileOutput(int mode) {
		// The requested mode is ignored; output always goes to the debug file.
		this.mode = 2;
		// Opens the file now so it exists before the first message is logged.
		if (debugFile == null) {
				try {
					debugFile = FileUtil.openConnection((new StringBuffer())
							.append(SettingsManager.getInstance()
							.getSettingsData().getCurrentStorageLocation()).append("debug_messages.txt")
							.toString(), true, Connector.READ_WRITE);
					debugStream = debugFile.openOutputStream();
				} catch (Exception exception) {
					System.out
							.println((new StringBuffer())
									.append("Exception while trying to create debug file: ")
									.append(exception).toString());
				}
		}	
	}
}
