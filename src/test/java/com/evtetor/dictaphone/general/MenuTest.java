/*
 * Drives the running MIDlet through its menu, help, sort and delete flows with key presses and
 * checks the clip list's rows and the files in the working folder. Each test builds a fresh Phone,
 * writes its clips before start() so the list picks them up, and waits for a screen id after each
 * press that changes screens. Screen 1 is the clip list and screen 2 the menu; screen 6 follows
 * delete or CLEAR; screen 11 shows a message.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Menu, help, sort and delete with the confirmation screen. */
public class MenuTest {

	/**
	 * Set by each test before anything else; rows() and the helpers read the running MIDlet
	 * through it.
	 */
	private Phone phone;

	/** Three clips: names, lengths and dates in three different orders. */
	private void startWithClips() throws Exception {
		// The clips are written before start() so the first listing of the working folder already
		// holds all three.
		phone = new Phone();
		// Lengths ascend as Charlie 1000, Bravo 3000, Alpha 5000 ms, so a length sort gives
		// Charlie, Bravo, Alpha, unlike the name order.
		Phone.writeWav(new File(phone.clips(), "Bravo.wav"), 3000);
		Phone.writeWav(new File(phone.clips(), "Alpha.wav"), 5000);
		Phone.writeWav(new File(phone.clips(), "Charlie.wav"), 1000);
		// Dates ascend as Bravo, Alpha, Charlie; that is the order the list shows before any sort
		// (see the first assertion of the delete test).
		new File(phone.clips(), "Bravo.wav").setLastModified(1000000000000L);
		new File(phone.clips(), "Alpha.wav").setLastModified(1100000000000L);
		new File(phone.clips(), "Charlie.wav").setLastModified(1200000000000L);
		phone.start();
	}

	private Vector rows() {
		// The displayed names, without the .wav extension.
		return (Vector) Phone.field(phone.element("mediaItems"), "rowData");
	}

	@Test
	public void sortByNameAndByLengthReordersTheList() throws Exception {
		startWithClips();
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		phone.press(Phone.FIRE);
		phone.waitScreen(4);
		// Two UPs then FIRE picks the name sort, giving Alpha, Bravo, Charlie.
		phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		phone.waitScreen(1);
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows());

		phone.press(Phone.LEFT_SOFT, Phone.FIRE);
		phone.waitScreen(4);
		// One DOWN then FIRE picks the length sort, shortest first: 1000, 3000, 5000 ms.
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitScreen(1);
		assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), rows());

		// Leaving and starting again must show the same length order, so the chosen sort is stored
		// and not only applied.
		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();
		phone.start();
		assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), rows());
	}

	@Test
	public void deleteAsksFirstAndNoKeepsTheClip() throws Exception {
		startWithClips();
		// from the menu, on the first row (Bravo): No
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(6);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(1);
		// No leaves the list in its unsorted date order.
		assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), rows());

		// with the clear key, on the second row (Alpha): Yes deletes Alpha alone
		phone.press(Phone.DOWN, Phone.CLEAR);
		phone.waitScreen(6);
		phone.press(Phone.FIRE);
		phone.waitScreen(1);
		assertEquals(Arrays.asList("Bravo", "Charlie"), rows());
		assertFalse(new File(phone.clips(), "Alpha.wav").exists());
		assertTrue(new File(phone.clips(), "Bravo.wav").exists() && new File(phone.clips(), "Charlie.wav").exists());
	}

	@Test
	public void deleteFromTheMenuThenClearOnTheEmptyList() throws Exception {
		phone = new Phone();
		Phone.writeWav(new File(phone.clips(), "Only.wav"), 2000);
		phone.start();
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(6);
		phone.press(Phone.FIRE);
		phone.waitScreen(1);
		assertFalse(new File(phone.clips(), "Only.wav").exists());
		assertEquals(0, rows().size());

		// CLEAR on an empty list has nothing to delete and must stay on the list; press already
		// sleeps, so no wait is needed.
		phone.press(Phone.CLEAR);
		assertEquals(1, phone.screenId());
	}

	@Test
	public void aFailedDeleteIsReported() throws Exception {
		startWithClips();
		phone.press(Phone.CLEAR);
		phone.waitScreen(6);
		// Bravo.wav becomes a folder that is not empty: it cannot be deleted
		File bravo = new File(phone.clips(), "Bravo.wav");
		// The File delete and mkdirs run while the question is on screen, so the swap happens
		// after the MIDlet chose the clip and before it deletes it.
		bravo.delete();
		new File(bravo, "x").mkdirs();
		phone.press(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(11, phone.screenId());
		// The message is held untranslated in the bean's values map, so the key itself is
		// compared.
		assertEquals("MSG_DELETE_FAILED", ((java.util.Map) Phone.field(phone.bean(), "values")).get("message_0"));
		phone.press(Phone.FIRE);
		phone.waitScreen(1);
	}

	@Test
	public void helpOpensFromTheMenuAndBackReturns() throws Exception {
		phone = new Phone();
		phone.start();
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		// Seven DOWNs from the top of the menu reach the help entry, which opens screen 3;
		// RIGHT_SOFT returns to the menu.
		for (int i = 0; i < 7; i++) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		phone.waitScreen(3);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(2);
	}
}
