/*
 * Checks renaming through the form (screen 5) opened from the second menu entry. Setting a new
 * name and comment and pressing OK renames the file, resorts the list by name and keeps both
 * values over a restart. Choosing the name of another clip is refused with MSG_RENAME_FAILED and
 * leaves both files unchanged. Each test sets the phone field before openForm uses it.
 */
package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Rename a clip and edit its comment through the native form (screen 5). */
public class RenameTest {

	private Phone phone;

	/** Menu, rename_clip: the form with the name and the comment field. */
	private Object openForm() throws Exception {
		// The left soft key opens the menu (screen 2); DOWN then FIRE chooses the entry below the
		// first.
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		phone.press(Phone.DOWN, Phone.FIRE);
		return phone.form();
	}

	private Object field(Object form, int i) {
		return Phone.call(form, "get", i);
	}

	@Test
	public void okRenamesTheFileKeepsTheCommentAndResorts() throws Exception {
		phone = new Phone();
		File first = new File(phone.clips(), "Bravo.wav");
		File second = new File(phone.clips(), "Charlie.wav");
		Phone.writeWav(first, 1000);
		Phone.writeWav(second, 2000);
		// Bravo is made a minute older, so at start it is the first row and DOWN reaches Charlie.
		first.setLastModified(second.lastModified() - 60000);
		phone.start();
		Phone.call(phone.settings(), "setSortOption", "FILE_NAME");
		phone.press(Phone.DOWN);
		Object form = openForm();
		assertEquals("Charlie", Phone.call(field(form, 0), "getString"));
		Phone.call(field(form, 0), "setString", "Alpha");
		Phone.call(field(form, 1), "setString", "About the budget");
		phone.command("OK");
		phone.waitScreen(1);

		assertTrue(new File(phone.clips(), "Alpha.wav").exists());
		assertFalse(second.exists());
		// Renamed to Alpha, the clip sorts first by name and the selection follows it to row 0.
		assertEquals(Arrays.asList("Alpha", "Bravo"), Phone.field(phone.element("mediaItems"), "rowData"));
		assertEquals(0, Phone.call(phone.element("mediaItems"), "getSelectedRow"));

		// After an exit and a new start the renamed clip is the first row, so the form opens on it
		// without DOWN and shows the stored name and comment.
		phone.press(Phone.RIGHT_SOFT);
		phone.waitExit();
		phone.start();
		form = openForm();
		assertEquals("Alpha", Phone.call(field(form, 0), "getString"));
		assertEquals("About the budget", Phone.call(field(form, 1), "getString"));
	}

	@Test
	public void theNameOfAnotherClipIsRefused() throws Exception {
		phone = new Phone();
		File first = new File(phone.clips(), "Alpha.wav");
		File second = new File(phone.clips(), "Bravo.wav");
		Phone.writeWav(first, 1000);
		Phone.writeWav(second, 2000);
		// Alpha is the older clip, so at start it is the row the form opens on.
		first.setLastModified(second.lastModified() - 60000);
		phone.start();
		Object form = openForm();
		assertEquals("Alpha", Phone.call(field(form, 0), "getString"));
		Phone.call(field(form, 0), "setString", "Bravo");
		phone.command("OK");
		phone.waitScreen(11);

		// Both files keep their lengths, so the refused rename overwrote neither.
		assertEquals("MSG_RENAME_FAILED", ((java.util.Map) Phone.field(phone.bean(), "values")).get("message_0"));
		assertEquals(1000, Phone.wavMillis(first));
		assertEquals(2000, Phone.wavMillis(second));
	}
}
