/*
 * Checks that the DebugLog instance, once disabled, prints nothing, by capturing System.out in a
 * buffer around both log calls.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DebugLogTest {

	/** Turned off, the log prints nothing. */
	@Test
	public void printsNothingWhenDisabled() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			DebugLog.getInstance().setEnabled(false);
			DebugLog.getInstance().log("tag", "message");
			DebugLog.getInstance().log("message");
		} finally {
			// Restored even if a call throws, so later tests print normally.
			System.setOut(out);
		}
		assertEquals("", printed.toString());
	}
}
