/*
 * Stand-in for MicroEmulator 2.0.4's JSR-75 FileSystemFileConnection: wraps it and hands every
 * call to it, except the output streams. Those write in place through a RandomAccessFile, as
 * JSR-75 says: openOutputStream() from the start and openOutputStream(offset) from the offset,
 * overwriting and then appending, never truncating.
 */
package org.microemu.cldc.file2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystemFileConnection;

final class OverwritingFileConnection implements FileConnection {

	private final FileConnection fc;
	private final String fsRoot;
	private OutputStream output;

	OverwritingFileConnection(FileConnection fc, String fsRoot) {
		this.fc = fc;
		this.fsRoot = fsRoot;
	}

	public OutputStream openOutputStream() throws IOException {
		return openOutputStream(0);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Unlike JSR-75, which throws IllegalModeException on a connection opened for reading only and
	 * IOException when the file does not exist yet, this stub checks neither the mode nor
	 * existence, and opening the RandomAccessFile in rw mode creates a missing file.
	 */
	public synchronized OutputStream openOutputStream(long byteOffset) throws IOException {
		if (byteOffset < 0) {
			throw new IllegalArgumentException("Negative offset");
		}
		// getPath throws ConnectionClosedException once the connection is closed.
		String path = fc.getPath();
		if (fc.isDirectory()) {
			throw new IOException("Can't open a directory for output");
		}
		if (output != null) {
			throw new IOException("OutputStream already opened");
		}
		// The same file the emulator's connection maps the URL to: <root>/<path><name>.
		File file = new File(FileSystemFileConnection.getRoot(fsRoot), path.substring(1) + fc.getName());
		final RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(Math.min(byteOffset, raf.length()));
		output = new OutputStream() {
			public void write(int b) throws IOException {
				raf.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}

			public void close() throws IOException {
				synchronized (OverwritingFileConnection.this) {
					if (output == this) {
						output = null;
					}
				}
				raf.close();
			}
		};
		return output;
	}

	public boolean isOpen() {
		return fc.isOpen();
	}

	public InputStream openInputStream() throws IOException {
		return fc.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return fc.openDataInputStream();
	}

	public long totalSize() {
		return fc.totalSize();
	}

	public long availableSize() {
		return fc.availableSize();
	}

	public long usedSize() {
		return fc.usedSize();
	}

	public long directorySize(boolean includeSubDirs) throws IOException {
		return fc.directorySize(includeSubDirs);
	}

	public long fileSize() throws IOException {
		return fc.fileSize();
	}

	public boolean canRead() {
		return fc.canRead();
	}

	public boolean canWrite() {
		return fc.canWrite();
	}

	public boolean isHidden() {
		return fc.isHidden();
	}

	public void setReadable(boolean readable) throws IOException {
		fc.setReadable(readable);
	}

	public void setWritable(boolean writable) throws IOException {
		fc.setWritable(writable);
	}

	public void setHidden(boolean hidden) throws IOException {
		fc.setHidden(hidden);
	}

	public Enumeration list() throws IOException {
		return fc.list();
	}

	/** The emulator's list ignores part of the filter; JSR-75 lists only the names that match it. */
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		Vector names = new Vector();
		for (Enumeration e = fc.list(filter, includeHidden); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (matches(filter, 0, name, 0)) {
				names.addElement(name);
			}
		}
		return names.elements();
	}

	/** JSR-75 wildcard match: '*' stands for any run of characters; a directory's trailing '/' is ignored. */
	private static boolean matches(String filter, int f, String name, int n) {
		if (f == filter.length()) {
			return n == name.length() || name.substring(n).equals("/");
		}
		if (filter.charAt(f) == '*') {
			return matches(filter, f + 1, name, n) || (n < name.length() && matches(filter, f, name, n + 1));
		}
		return n < name.length() && filter.charAt(f) == name.charAt(n) && matches(filter, f + 1, name, n + 1);
	}

	public void create() throws IOException {
		fc.create();
	}

	public void mkdir() throws IOException {
		fc.mkdir();
	}

	public boolean exists() {
		return fc.exists();
	}

	public boolean isDirectory() {
		return fc.isDirectory();
	}

	public void delete() throws IOException {
		fc.delete();
	}

	public void rename(String newName) throws IOException {
		fc.rename(newName);
	}

	public void truncate(long byteOffset) throws IOException {
		fc.truncate(byteOffset);
	}

	public void setFileConnection(String fileName) throws IOException {
		fc.setFileConnection(fileName);
	}

	public String getName() {
		return fc.getName();
	}

	public String getPath() {
		return fc.getPath();
	}

	public String getURL() {
		return fc.getURL();
	}

	public long lastModified() {
		return fc.lastModified();
	}

	public void close() throws IOException {
		fc.close();
	}
}
