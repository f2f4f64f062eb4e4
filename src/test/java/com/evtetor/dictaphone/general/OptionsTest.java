/*
 * Checks the options screen and the first-start language selection by pressing keys in the running
 * MIDlet and reading titles, settings and stored files. firstStart clears stored settings and sets
 * the JVM default locale for the launch, so each test sees a first start; openOptions then brings
 * up screen 7 from the clip list. Titles are compared in their translated form through waitTitle,
 * because a language change keeps the screen id while its text changes. Several tests exit and
 * start again to prove a setting was stored rather than only shown.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/** Options (screen 7) and the language selection that a first start may show (screen 15). */
public class OptionsTest {

	/** From the clip list: the menu, DOWN to "options", FIRE. */
	private static void openOptions(Phone phone) throws Exception {
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		// Six DOWNs from the top of the menu reach the options entry.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(7);
	}

	/** Waits until the screen with this id shows this title. */
	private static void waitTitle(Phone phone, int id, String title) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Both id and title must match: after a language change the same screen id shows the old
		// title until it is drawn again.
		while (phone.screenId() != id || !title.equals(phone.title())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(title + " expected, " + phone.title() + " shown on " + phone.screenId());
			}
			Thread.sleep(50);
		}
	}

	/** A first start (nothing stored yet) on a device with this locale. */
	private static Phone firstStart(Locale deviceLocale) throws Exception {
		Phone phone = new Phone();
		// Without this, stored settings from an earlier start in the JVM would skip the
		// first-start path.
		Phone.forgetSettings();
		Locale locale = Locale.getDefault();
		// The locale is changed only while start() runs, which returns once the splash is gone;
		// the finally restores it even if start fails.
		Locale.setDefault(deviceLocale);
		try {
			phone.start();
		} finally {
			Locale.setDefault(locale);
		}
		return phone;
	}

	@Test
	public void languageChosenInOptionsIsShownEverywhereAndKept() throws Exception {
		Phone phone = firstStart(Locale.ENGLISH);
		openOptions(phone);
		assertEquals("Options", phone.title());

		// FIRE on the first row, the language, moves from English to German, so the options title
		// becomes Einstellungen.
		phone.press(Phone.FIRE);
		waitTitle(phone, 7, "Einstellungen");
		assertEquals("Sprache: ", Phone.field(phone.element("language"), "label"));
		assertEquals(Arrays.asList("Ein", "Aus"), Arrays.asList((Object[]) Phone.field(phone.element("record_indication"), "items")));
		phone.press(Phone.RIGHT_SOFT);
		waitTitle(phone, 2, "Men\u00fc");
		phone.press(Phone.RIGHT_SOFT);
		waitTitle(phone, 1, "Diktierger\u00e4t");
		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();

		// Started again without forgetSettings, the list comes up in German, so the language was
		// stored.
		phone.start();
		waitTitle(phone, 1, "Diktierger\u00e4t");
		assertEquals("German", Phone.call(phone.settings(), "getCurrentLanguage"));
	}

	@Test
	public void eachToggleCyclesAndTakesEffect() throws Exception {
		Phone phone = firstStart(Locale.ENGLISH);
		openOptions(phone);
		// The card's working folder is removed so that the storage toggle must create it again.
		File card = new File(phone.storage("e"), "Dictaphone");
		for (File f : card.listFiles()) {
			f.delete();
		}
		card.delete();

		phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		Object settings = phone.settings();
		assertEquals(false, Phone.call(settings, "isRecordIndication"));
		assertEquals(true, Phone.call(settings, "isAskBeforeSaving"));
		assertEquals("file:///e/", Phone.call(settings, "getCurrentStorageLocation"));
		assertTrue(card.isDirectory());

		// A new recording lands on the card, after the question before saving.
		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(2);
		// Four DOWNs from the menu's top open recording (screen 8); FIRE starts, FIRE a second
		// later stops, and with ask before saving on, screen 6 asks before FIRE saves.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(8);
		phone.press(Phone.FIRE);
		Thread.sleep(1000);
		phone.press(Phone.FIRE);
		phone.waitScreen(6);
		phone.press(Phone.FIRE);
		phone.waitScreen(1);
		assertTrue(new File(card, "Record_001.wav").exists());
		assertTrue(((Vector) Phone.field(phone.element("mediaItems"), "rowData")).contains("Record_001"));
		// The comment set here must survive the restart, showing the card's clip is matched to its
		// stored entry.
		Phone.call(((Vector) Phone.call(settings, "getSortedMediaFiles")).elementAt(0), "setTitle", "on the card");

		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();
		phone.start();
		settings = phone.settings();
		assertEquals(false, Phone.call(settings, "isRecordIndication"));
		assertEquals(true, Phone.call(settings, "isAskBeforeSaving"));
		assertEquals("file:///e/Dictaphone/", Phone.call(settings, "getWorkingFilePath"));
		// The clip on the card is found again as the stored entry, with its comment.
		assertEquals("on the card", Phone.call(((Vector) Phone.call(settings, "getSortedMediaFiles")).elementAt(0), "getTitle"));
	}

	@Test
	public void maximumLengthTypedInMinutesIsStoredInMilliseconds() throws Exception {
		Phone phone = firstStart(Locale.ENGLISH);
		openOptions(phone);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// CLEARs empty the field and 12 is typed; 12 minutes times 60000 gives the expected 720000
		// ms.
		phone.press(Phone.CLEAR, Phone.CLEAR, Phone.CLEAR, '1', '2', Phone.RIGHT_SOFT);
		phone.waitScreen(2);
		assertEquals(720000, Phone.call(phone.settings(), "getMaxRecordingLength"));
	}

	@Test
	public void emptyLengthFieldKeepsTheStoredLength() throws Exception {
		Phone phone = firstStart(Locale.ENGLISH);
		openOptions(phone);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// An emptied field leaves the first-start value, 300000 ms, that is 5 minutes.
		phone.press(Phone.CLEAR, Phone.CLEAR, Phone.CLEAR, Phone.CLEAR, Phone.RIGHT_SOFT);
		phone.waitScreen(2);
		assertEquals(300000, Phone.call(phone.settings(), "getMaxRecordingLength"));
	}

	@Test
	public void firstStartWithAnUnknownLocaleAsksForTheLanguage() throws Exception {
		// French is not among the offered languages, so the first start opens the language
		// selection (screen 15) instead of the list.
		Phone phone = firstStart(Locale.FRENCH);
		assertEquals(15, phone.screenId());
		assertEquals("German", phone.text("language_2"));

		// DOWN, FIRE picks German; the list's title and the LBL_RECORDINGS text must then both be
		// German.
		phone.press(Phone.DOWN, Phone.FIRE);
		waitTitle(phone, 1, "Diktierger\u00e4t");
		assertEquals("Aufnahmen", phone.shown("LBL_RECORDINGS"));
	}

	@Test
	public void languageSelectionLeftWithoutAChangeNoLongerListens() throws Exception {
		Phone phone = firstStart(Locale.FRENCH);
		assertEquals(15, phone.screenId());
		// FIRE without moving keeps the first language and leaves the selection.
		phone.press(Phone.FIRE);
		phone.waitScreen(1);

		openOptions(phone);
		phone.press(Phone.FIRE);
		waitTitle(phone, 7, "Einstellungen");
		// Half a second after the language change the display must still be options (7), not moved
		// by the earlier selection screen.
		Thread.sleep(500);
		assertEquals(7, phone.screenId());
	}
}
