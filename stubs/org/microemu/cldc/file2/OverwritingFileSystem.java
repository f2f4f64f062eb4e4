/*
 * Stand-in for MicroEmulator 2.0.4's JSR-75 extension org.microemu.cldc.file.FileSystem: the
 * same roots, registry and file connections, except that openOutputStream() writes from the
 * start of the file and overwrites in place, as JSR-75 says, where the emulator's truncates.
 * Pass it as "--impl org.microemu.cldc.file2.OverwritingFileSystem", or name it as the
 * extension in config2.xml; it takes the same "fsRoot"/"fsSingle" properties.
 */
package org.microemu.cldc.file2;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationUnloadable;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class OverwritingFileSystem extends FileSystem {

	public void registerImplementation(Map parameters) {
		super.registerImplementation(parameters);
		// Take the emulator's "file" connector out without unloading it (registerGCF would
		// unload it, and with it the FileSystemRegistry), then put a wrapper over it in its place.
		ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
		ImplFactory.unregistedGCF("file", files);
		ImplFactory.registerGCF("file", new Connector(files, (String) parameters.get(fsRootConfigProperty)));
	}

	static final class Connector extends ConnectorAdapter implements ImplementationUnloadable {

		private final ConnectorDelegate files;
		private final String fsRoot;

		Connector(ConnectorDelegate files, String fsRoot) {
			this.files = files;
			this.fsRoot = fsRoot;
		}

		public Connection open(String name, int mode, boolean timeouts) throws IOException {
			return new OverwritingFileConnection((FileConnection) files.open(name, mode, timeouts), fsRoot);
		}

		public void unregisterImplementation() {
			ImplFactory.unregistedGCF("file", this);
			if (files instanceof ImplementationUnloadable) {
				((ImplementationUnloadable) files).unregisterImplementation();
			}
		}
	}
}
