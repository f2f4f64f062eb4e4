/*
 * Static helpers over JSR-75 FileConnection URLs for free space, existence, directory creation,
 * deletion, renaming, listing, timestamps and reading whole files. Every helper that opens a
 * connection closes it in a finally block through closeQuietly, except openConnection, which
 * returns it open to the caller. Most helpers report failure through their return value (-1, false
 * or null); openConnection, listFiles and lastModified let IOException through, and renameFile
 * throws on bad arguments.
 */
package fileio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileUtil {
	private FileUtil() {
	}

	public static long getAvailableSize(String file) {
		// Stays -1 if opening the connection or querying the size fails.
		long size = -1;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(file);
			size = fc.availableSize();
		} catch (Exception ignore) {
		} finally {
			closeQuietly(fc);
		}
		return size;
	}

	public static boolean createDirectory(String dirName) {
		boolean success = true;
		// Get the parent checking the last slash (or taking into account the ending)
		int index = dirName.lastIndexOf('/');
		if (dirName.endsWith("/")) {
			index = dirName.lastIndexOf('/', dirName.length() - 2);
		}
		String parent = dirName.substring(0, index + 1);
		// Recurses up one parent at a time until rootAhead matches a root; a failure anywhere up
		// the chain returns false without attempting dirName.
		if (!rootAhead(parent) && !createDirectory(parent)) {
			return false;
		}
		FileConnection dir = null;
		try {
			dir = (FileConnection) Connector.open(dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception ignore) {
			success = false;
		} finally {
			closeQuietly(dir);
		}
		return success;
	}

	private static boolean rootAhead(final String dirName) {
		boolean ahead = false;
		if (dirName != null) {
			Enumeration en = FileSystemRegistry.listRoots();
			while (en.hasMoreElements()) {
				String root = (String) en.nextElement();
				if (root != null) {
					// Roots listed without the scheme get it prefixed so that they compare against
					// full URLs.
					if (root.indexOf("file:///") == -1) {
						root = "file:///" + root;
					}
					if (root.startsWith(dirName)) {
						ahead = true;
						break;
					}
				}
			}
		}
		return ahead;
	}

	public static void closeQuietly(FileConnection fc) {
		if (fc != null) {
			try {
				fc.close();
			} catch (Exception ignore) {
			}
		}
	}

	public static boolean deleteFile(String file) {
		boolean success = true;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(file);
			if (fc.exists()) {
				fc.delete();
			}
		} catch (Exception ignore) {
			success = false;
		} finally {
			closeQuietly(fc);
		}
		return success;
	}

	public static boolean exists(String fileName) {
		boolean success = true;
		if (fileName == null) {
			success = false;
		} else {
			FileConnection fc = null;
			try {
				// create is false, so checking for a file never creates it.
				fc = openConnection(fileName, false, Connector.READ);
				success = fc.exists();
			} catch (Exception e) {
				success = false;
			} finally {
				closeQuietly(fc);
			}
		}
		return success;
	}

	public static FileConnection openConnection(String fileName, boolean create, int mode) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("No filename, but null passed!");
		}
		FileConnection out = (FileConnection) Connector.open(fileName, mode);
		// With create true, a missing file is created empty; an existing file is opened as it is.
		if (!out.exists() && create) { // does file exist and if it isn't expected, create one
			out.create();
		}
		return out;
	}

	public static boolean renameFile(String currentFileName, String newFileName) {
		if (currentFileName == null) {
			throw new NullPointerException("No currentName, but null passed");
		}
		if (newFileName == null) {
			throw new NullPointerException("No newName, but null passed");
		}
		if (!exists(currentFileName)) {
			throw new IllegalArgumentException(currentFileName + " does not exist.");
		}
		if (exists(currentFileName.substring(0, currentFileName.lastIndexOf('/') + 1) + newFileName)) {
			throw new IllegalArgumentException(currentFileName + " exists already.");
		}
		if (newFileName.startsWith("file://")) {
			throw new IllegalArgumentException("new name contains path specification");
		}
		boolean success = true;
		FileConnection out = null;
		try {
			out = openConnection(currentFileName, false, Connector.READ_WRITE);
			out.rename(newFileName);
		} catch (Exception e) {
			success = false;
		} finally {
			if (out != null) {
				closeQuietly(out);
			}
		}
		return success;
	}

	public static Enumeration listFiles(String directoryName, String filter, boolean files) throws IOException {
		FileConnection dir = null;
		try {
			dir = openConnection(directoryName, false, Connector.READ);
			// The second argument, false, leaves hidden files out of the listing.
			return dir.list(filter, false);
		} finally {
			closeQuietly(dir);
		}
	}

	public static long lastModified(String fileName) throws IOException {
		FileConnection file = null;
		try {
			file = openConnection(fileName, false, Connector.READ);
			return file.lastModified();
		} finally {
			closeQuietly(file);
		}
	}

	public static String readFile(String fileName) {
		// If the parent directory is missing, it is created and null is returned without creating
		// the file, so only a second call creates the file and reads it.
		if (fileName.indexOf('/') != -1) {
			if (!exists(fileName.substring(0, fileName.lastIndexOf('/')))) {
				createDirectory(fileName.substring(0, fileName.lastIndexOf('/')));
				return null;
			}
		}
		String ret = null;
		FileConnection uc = null;
		InputStream is = null;
		byte[] b = new byte[0];
		try {
			// create is true, so a missing file in an existing directory is created empty and read
			// back as "" (fileSize 0 gives a zero-length array).
			uc = openConnection(fileName, true, Connector.READ_WRITE);
			is = uc.openInputStream();
			// Reads the whole file, as many bytes as fileSize reports, however many reads that takes.
			b = new byte[(int) uc.fileSize()];
			new DataInputStream(is).readFully(b);
			// Bytes are decoded with the platform default encoding.
			ret = new String(b);
		} catch (Exception ignore) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
			closeQuietly(uc);
		}
		return ret;
	}

}
