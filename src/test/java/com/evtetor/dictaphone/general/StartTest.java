/*
 * Starts the app over a folder of two WAV files and checks the clip list (screen 1): names without
 * extension, a date and a length for each row, two rows, and DOWN moving the selection. The second
 * test sets a sort option, exits with the right soft key and finds the option again after a new
 * start.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Start: the clip list shows the WAV files of the working folder; exit keeps the settings. */
public class StartTest {

	@Test
	public void clipListShowsTheClipsOfTheWorkingFolder() throws Exception {
		Phone phone = new Phone();
		File first = new File(phone.clips(), "Interview.wav");
		File second = new File(phone.clips(), "Lecture.wav");
		Phone.writeWav(first, 2000);
		Phone.writeWav(second, 65000);
		// The date is parsed in the local zone, so the shown date matches; Lecture is one day
		// later.
		long date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 10:20").getTime();
		first.setLastModified(date);
		second.setLastModified(date + 86400000L);

		phone.start();

		assertEquals(1, phone.screenId());
		Object table = phone.element("mediaItems");
		Vector names = (Vector) Phone.field(table, "rowData");
		Vector details = (Vector) Phone.field(table, "detailValues");
		int i = names.indexOf("Interview");
		int j = names.indexOf("Lecture");
		assertTrue(names.toString(), i >= 0 && j >= 0);
		// Each row has two detail values, the date and then the length as m:ss, 65000 ms giving
		// 1:05.
		assertEquals(Arrays.asList("2026-03-04", "0:02"), details.subList(2 * i, 2 * i + 2));
		assertEquals(Arrays.asList("2026-03-05", "1:05"), details.subList(2 * j, 2 * j + 2));
		assertEquals(2, Phone.call(table, "getRowCount"));

		int selected = (Integer) Phone.call(table, "getSelectedRow");
		phone.press(Phone.DOWN);
		// With two rows, DOWN from either one reaches the other: 1 - 0 = 1 and 1 - 1 = 0.
		assertEquals(1 - selected, Phone.call(table, "getSelectedRow"));
	}

	@Test
	public void exitKeepsTheSettingsForTheNextStart() throws Exception {
		Phone phone = new Phone();
		phone.start();
		Phone.call(phone.settings(), "setSortOption", "FILE_LENGTH");
		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();

		phone.start();
		assertEquals("FILE_LENGTH", Phone.call(phone.settings(), "getSortOption"));
	}
}
