/*
 * Drives the app through the Phone helper to check playback. One test writes an 8000 ms WAV clip,
 * plays it with FIRE, pauses it, seeks with a held right key, stores the point with the right soft
 * key and restarts to see playback resume there. The other deletes the clip file after the list is
 * built and expects the information screen. waitScreen takes the id of the screen to wait for: 12
 * the player, 1 the clip list, 11 information.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Play a clip: FIRE on a row plays it, FIRE pauses, the right soft key stores the resume point. */
public class PlayTest {

	private static Object clip(Phone phone) throws Exception {
		return Phone.call(Phone.call(phone.settings(), "getSortedMediaFiles"), "elementAt", 0);
	}

	private static long position(Phone phone) {
		return (Long) Phone.call(Phone.field(phone.bean(), "player"), "getPosition");
	}

	@Test
	public void pausedAndSeekedClipResumesThereAfterARestart() throws Exception {
		Phone phone = new Phone();
		Phone.writeWav(new File(phone.clips(), "Memo.wav"), 8000);
		phone.start();

		phone.press(Phone.FIRE);
		phone.waitScreen(12);
		Object title = Phone.call(Phone.call(Phone.field(phone.screen(), "styleSpec"), "getFooter"), "findElement", "screenTitle");
		assertEquals("Memo", Phone.call(title, "getText"));
		Thread.sleep(1300);
		phone.press(Phone.FIRE);
		assertEquals("SOFTKEY_PLAY", Phone.call(phone.screen(), "getFooterText", "center"));
		long paused = position(phone);
		assertTrue("" + paused, paused >= 1000 && paused < 2500);
		Thread.sleep(500);
		// An unchanged position after 500 ms shows that the player is paused.
		assertEquals(paused, position(phone));

		// Each 125 ms step is one second of this clip, 13 % of the bar.
		phone.hold(Phone.RIGHT, 500);
		long seeked = position(phone);
		// The bar is a percentage of the 8000 ms clip, so one step is 80 ms: a bar of 50 means a
		// position of 4000.
		int bar = (Integer) Phone.call(phone.element("time"), "getValue");
		assertTrue(paused + " to " + seeked, seeked > paused + 500);
		assertEquals(bar * 80, seeked);
		// Elapsed rounds to the nearest second: 4000 + 499 gives 4, shown as 0:04.
		assertEquals("0:0" + (seeked + 499) / 1000, phone.text("elapsed_value"));

		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(1);
		assertEquals(true, Phone.call(clip(phone), "isSelected"));
		// The resume point is read back through getDuration, the getter the settings fill from
		// last_media_time.
		assertEquals(seeked, Phone.call(clip(phone), "getDuration"));

		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();
		phone.start();
		phone.press(Phone.FIRE);
		phone.waitScreen(12);
		long start = position(phone);
		assertTrue(start + " from " + seeked, start >= seeked && start < seeked + 500);
	}

	@Test
	public void clipRemovedAfterTheListWasBuiltIsReported() throws Exception {
		Phone phone = new Phone();
		File file = new File(phone.clips(), "Gone.wav");
		Phone.writeWav(file, 2000);
		phone.start();
		file.delete();

		phone.press(Phone.FIRE);
		phone.waitScreen(11);
		assertEquals("The clip was not found.", phone.text("message_0"));
		phone.press(Phone.FIRE);
		phone.waitScreen(1);
	}
}
