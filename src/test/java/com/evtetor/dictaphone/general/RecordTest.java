/*
 * Checks the record screen (screen 8), reached from the clip list through the menu: recording with
 * pause and resume then saving, a save question answered no, refusal for too little free space, a
 * recording paused while another displayable covers the canvas, and a failure whose information
 * bean is missing. Each test first calls openRecordScreen and waits for screen 8, then FIRE starts
 * recording. Progress is followed by polling the centre soft key text or the bean's state field,
 * and the written WAV file's length gives the recorded time.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Record: a clip recorded on the record screen lands in the working folder and the clip list. */
public class RecordTest {

	/** From the clip list through the menu to the record screen. */
	private static void openRecordScreen(Phone phone) throws Exception {
		// Steps down the menu until the current element has id record, so the test does not depend
		// on where that entry sits.
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		while (!"record".equals(Phone.call(Phone.call(phone.screen(), "getCurrentElement"), "getId"))) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
	}

	/** Waits until the centre soft key reads this key, i.e. the recording has (re)started. */
	private static void waitCenter(Phone phone, String key) throws InterruptedException {
		// Polls every 10 ms for up to 10 s, then fails with an AssertionError naming the expected
		// key.
		long end = System.currentTimeMillis() + 10000;
		while (!key.equals(Phone.call(phone.screen(), "getFooterText", "center"))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(key + " expected on the centre soft key");
			}
			Thread.sleep(10);
		}
	}

	private static Vector names(Phone phone) {
		return (Vector) Phone.field(phone.element("mediaItems"), "rowData");
	}

	@Test
	public void recordPauseResumeAndSaveGiveANewSelectedClip() throws Exception {
		Phone phone = new Phone();
		Phone.writeWav(new File(phone.clips(), "Interview.wav"), 2000);
		Phone.writeWav(new File(phone.clips(), "Lecture.wav"), 2000);
		new File(phone.clips(), "Interview.wav").setLastModified(1000000000000L);
		new File(phone.clips(), "Lecture.wav").setLastModified(1100000000000L);
		phone.start();
		phone.press(Phone.DOWN);
		openRecordScreen(phone);
		phone.waitScreen(8);
		// The screen saver bean's task is set while recording and cleared after saving; both ends
		// are checked.
		Object screenSaver = Phone.call(Phone.call(phone.midletClass(
				"com.evtetor.dictaphone.general.beans.BeanFactory"), "getInstance"), "getBean", "screenSaverBean");

		phone.press(Phone.FIRE);
		// 5:00 left is the five-minute maximum length before any time is recorded.
		assertEquals("5:00", phone.text("left_value"));
		assertNotNull(Phone.field(screenSaver, "task"));
		waitCenter(phone, "SOFTKEY_SAVE");
		long started = System.currentTimeMillis();
		Thread.sleep(2000);
		long paused = System.currentTimeMillis();
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, Phone.call(phone.element("time"), "getValue"));
		String elapsed = phone.text("elapsed_value");
		assertFalse("0:00".equals(elapsed));
		Thread.sleep(1500);
		assertEquals(elapsed, phone.text("elapsed_value"));
		long resumed = System.currentTimeMillis();
		phone.press(Phone.LEFT_SOFT);
		Thread.sleep(1000);
		// Only the running spans count: about 2000 ms before the pause plus 1000 ms after the
		// resume, so about 3000 ms; the 1500 ms pause is left out.
		long recorded = paused - started + System.currentTimeMillis() - resumed;
		phone.press(Phone.FIRE);
		phone.waitScreen(1);

		File clip = new File(phone.clips(), "Record_001.wav");
		assertEquals(recorded, Phone.wavMillis(clip), 150);
		// The file is a 44-byte header plus 32 bytes per millisecond, so a 3000 ms clip is 96044
		// bytes; five minutes at this rate need 9.6 MB.
		assertEquals(44 + Phone.wavMillis(clip) * 32, clip.length(), 32);
		Object table = phone.element("mediaItems");
		int row = names(phone).indexOf("Record_001");
		assertTrue(names(phone).toString(), row >= 0);
		assertEquals(row, Phone.call(table, "getSelectedRow"));
		Vector details = (Vector) Phone.field(table, "detailValues");
		// detailValues holds two entries per row, date then length, so the length of row r sits at
		// 2 * r + 1; about 3 s shows as 0:03.
		assertEquals("0:0" + Math.round(Phone.wavMillis(clip) / 1000.0), details.get(2 * row + 1));
		assertNull(Phone.field(screenSaver, "task"));
	}

	@Test
	public void noOnTheSaveQuestionDeletesTheClip() throws Exception {
		Phone phone = new Phone();
		phone.start();
		// With the save question switched on, FIRE leads to screen 6 while the file already
		// exists; the right soft key answers no and must delete it.
		Phone.call(phone.settings(), "setAskBeforeSaving", true);
		openRecordScreen(phone);
		phone.waitScreen(8);
		phone.press(Phone.FIRE);
		waitCenter(phone, "SOFTKEY_SAVE");
		Thread.sleep(1000);
		phone.press(Phone.FIRE);
		phone.waitScreen(6);
		File clip = new File(phone.clips(), "Record_001.wav");
		assertTrue(clip.exists());

		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(1);
		assertFalse(clip.exists());
		assertFalse(names(phone).contains("Record_001"));
	}

	@Test
	public void tooLittleFreeSpaceForTheMaximumLengthIsRefused() throws Exception {
		Phone phone = new Phone();
		phone.start();
		// 1 MB free, where the maximum length of 5 minutes needs 9.6 MB.
		Runnable restore = Phone.limitFreeSpace(1000000);
		try {
			openRecordScreen(phone);
			phone.waitScreen(11);
			// The message key is read from the bean's values table, not from the shown text.
			assertEquals("MSG_ERROR_RECORD_MEMORY", ((Hashtable) Phone.field(phone.bean(), "values")).get("message_0"));
		} finally {
			// Run in finally so that later tests get the normal free space back.
			restore.run();
		}
	}

	/** A recording paused while another screen (a call) is in front resumes with the left soft key. */
	@Test
	public void recordingPausedWhileHiddenResumesWhenShownAgain() throws Exception {
		Phone phone = new Phone();
		phone.start();
		openRecordScreen(phone);
		phone.waitScreen(8);
		phone.press(Phone.FIRE);
		waitCenter(phone, "SOFTKEY_SAVE");
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Displayable canvas = da.getCurrent();
		// A Form put in front of the canvas through the emulator's display access stands for an
		// incoming call; the canvas is then shown again.
		da.setCurrent(new Form("Call"));
		Thread.sleep(300);
		da.setCurrent(canvas);
		Thread.sleep(300);
		// State 2 is the pause the hiding left; after the left soft key the state must reach 1,
		// recording again, and the left key then offers SOFTKEY_PAUSE.
		assertEquals(2, Phone.field(phone.bean(), "state"));

		phone.press(Phone.LEFT_SOFT);
		long end = System.currentTimeMillis() + 10000;
		while (!Integer.valueOf(1).equals(Phone.field(phone.bean(), "state")) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(1, Phone.field(phone.bean(), "state"));
		assertEquals("SOFTKEY_PAUSE", Phone.call(phone.screen(), "getFooterText", "left"));
	}

	/** A failure whose information screen cannot be shown either is given up, not retried without end. */
	@Test
	public void failureThatCannotBeShownIsGivenUp() throws Exception {
		Phone phone = new Phone();
		phone.start();
		openRecordScreen(phone);
		phone.waitScreen(8);
		Object factory = Phone.call(phone.midletClass("com.evtetor.dictaphone.general.beans.BeanFactory"), "getInstance");
		Hashtable definitions = (Hashtable) Phone.field(factory, "beanDefinitions");
		// Without the informationBean definition showInformation cannot build its screen; the call
		// must return and leave screen 8 showing. The definition is put back in finally so that
		// later tests find it.
		Object information = definitions.remove("informationBean");
		try {
			Phone.call(phone.bean(), "showInformation", "MSG_SAVE_CONFIRM");
			assertEquals(8, phone.screenId());
		} finally {
			definitions.put("informationBean", information);
		}
	}
}
