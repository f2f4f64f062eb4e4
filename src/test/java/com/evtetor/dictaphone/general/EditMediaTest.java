package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Edit a clip (screen 14): delete a part, or change the tempo or pitch of a part. */
public class EditMediaTest {

	private Phone phone;
	private File clip;

	/** Starts with one clip of this length and opens the edit screen on it. */
	private byte[] edit(int millis) throws Exception {
		phone = new Phone();
		clip = new File(phone.clips(), "Clip.wav");
		Phone.writeWav(clip, millis);
		byte[] before = Files.readAllBytes(clip.toPath());
		phone.start();
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(2);
		for (int i = 0; i < 10 && !focused().equals("edit_media"); i++) {
			phone.press(Phone.DOWN);
		}
		phone.press(Phone.FIRE);
		phone.waitScreen(14);
		return before;
	}

	private String focused() {
		return (String) Phone.call(Phone.call(phone.screen(), "getCurrentElement"), "getId");
	}

	/** Waits for the information screen that ends a job and returns its message key. */
	private String message() throws Exception {
		phone.waitScreen(11);
		return (String) ((java.util.Hashtable) Phone.field(phone.bean(), "values")).get("message_0");
	}

	/** The clip's bytes, after checking that both sizes in its header match the file. */
	private byte[] wav() throws Exception {
		byte[] all = Files.readAllBytes(clip.toPath());
		ByteBuffer header = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF size", all.length - 8, header.getInt(4));
		assertEquals("data size", all.length - 44, header.getInt(40));
		return all;
	}

	/** The length that the clip list holds for the clip. */
	private long listedMillis() throws Exception {
		Object clips = Phone.call(phone.settings(), "getSortedMediaFiles");
		return (Long) Phone.call(Phone.call(clips, "elementAt", 0), "getTimestamp");
	}

	private static byte[] part(byte[] b, int fromMillis, int toMillis) {
		return Arrays.copyOfRange(b, 44 + fromMillis * 32, 44 + toMillis * 32);
	}

	@Test
	public void deletingTheMiddlePartKeepsTheRest() throws Exception {
		byte[] before = edit(5000);
		phone.press(Phone.RIGHT); // start mark at 1 s; the release previews the second before it
		assertEquals(400, Phone.call(Phone.field(phone.bean(), "player"), "getState")); // STARTED
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE); // end mark 2 s before the end
		assertEquals("length_part_a_label", focused());
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals("length_part_c_label", focused());
		phone.press(Phone.UP);
		assertEquals("length_part_b_label", focused());
		phone.press(Phone.LEFT_SOFT);
		assertEquals("MSG_RESIZE_SUCCESS", message());

		byte[] after = wav();
		assertEquals(before.length - 2000 * 32, after.length);
		assertArrayEquals(part(before, 0, 1000), part(after, 0, 1000));
		assertArrayEquals(part(before, 3000, 5000), part(after, 1000, 3000));
		assertEquals(3000, listedMillis());
	}

	@Test
	public void deletingToTheEndListsTheLengthLeft() throws Exception {
		edit(2600);
		phone.press(Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals("MSG_RESIZE_SUCCESS", message());
		assertEquals(1000, Phone.wavMillis(clip));
		assertEquals(1000, listedMillis());
	}

	@Test
	public void fasterTempoShortensOnlyThePart() throws Exception {
		byte[] before = edit(4000);
		phone.press(Phone.LEFT_SOFT); // zoom: 125 ms steps
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // start mark at 500 ms
		phone.press(Phone.LEFT_SOFT, Phone.LEFT, Phone.FIRE); // unzoomed: end mark at 3 s
		phone.press(Phone.DOWN, Phone.FIRE); // part b, then the sliders
		assertEquals("pitch_progress", focused());
		phone.press(Phone.DOWN);
		assertEquals("tempo_progress", focused());
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // +25 %
		assertEquals("MSG_CONVERT_SUCCESS", message());

		byte[] after = wav();
		long millis = (after.length - 44) / 32;
		assertTrue(millis + " ms", Math.abs(millis - (500 + 2500 / 1.25 + 1000)) < 100);
		assertArrayEquals(part(before, 0, 500), part(after, 0, 500));
		assertArrayEquals(part(before, 3000, 4000), Arrays.copyOfRange(after, after.length - 32000, after.length));
		assertEquals(millis, listedMillis());
	}

	@Test
	public void centredSlidersAreRefused() throws Exception {
		byte[] before = edit(3000);
		phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals("MSG_CONVERT_INVALID_VALUES", message());
		assertArrayEquals(before, Files.readAllBytes(clip.toPath()));
	}
}
