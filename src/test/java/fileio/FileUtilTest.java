/*
 * Runs FileUtil.readFile against a file written straight into the emulator's c root. The test
 * first swaps the emulator's file: connector for one that wraps each connection in a proxy. That
 * proxy replaces only openInputStream, handing back a stream that reports zero bytes available and
 * records its own close. The original connector is registered again afterwards.
 */
package fileio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

import com.evtetor.dictaphone.general.Emulator;

public class FileUtilTest {

	/**
	 * Set only by the wrapped stream's close and never reset here.
	 */
	private static boolean closed;

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	/**
	 * A phone whose file streams report no bytes available, as a stream may: readFile still
	 * reads the whole file, and closes the stream it opened.
	 */
	@Test
	public void readFileReadsWholeFileAndClosesStream() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(Emulator.c, "id.txt"));
		out.write("12345".getBytes());
		out.close();
		// The emulator's own file: connector; the wrapper delegates every open to it.
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
		ConnectorDelegate phone = new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				final Connection fc = files.open(name, mode, timeouts);
				// A dynamic proxy implementing FileConnection passes every other method through
				// unchanged to the real connection.
				return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
						new Class[] { FileConnection.class }, new InvocationHandler() {
							public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
								if (!m.getName().equals("openInputStream")) {
									return m.invoke(fc, args);
								}
								return new FilterInputStream((InputStream) m.invoke(fc, args)) {
									public int available() {
										return 0;
									}

									public void close() throws IOException {
										closed = true;
										super.close();
									}
								};
							}
						});
			}
		};
		// Swapped before the call under test and restored in finally, so a failed assertion does
		// not leave later tests with the wrapper.
		ImplFactory.unregistedGCF("file", files);
		ImplFactory.registerGCF("file", phone);
		try {
			assertEquals("12345", FileUtil.readFile("file:///c/id.txt"));
			assertTrue(closed);
		} finally {
			ImplFactory.unregistedGCF("file", phone);
			ImplFactory.registerGCF("file", files);
		}
	}
}
