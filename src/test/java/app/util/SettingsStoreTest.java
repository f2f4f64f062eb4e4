package app.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.evtetor.dictaphone.general.Emulator;

public class SettingsStoreTest {

	/** A key not stored is read from the MIDlet's properties, and one found nowhere gives the default. */
	@Test
	public void readsMidletPropertyElseDefault() throws Exception {
		Emulator.start();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		SettingsStore store = SettingsStore.getInstance(midlet, "SettingsStoreTest");
		assertEquals(midlet.getAppProperty("microedition.locale"), store.getString("microedition.locale", "none"));
		assertEquals("none", store.getString("no_such_setting", "none"));
	}
}
