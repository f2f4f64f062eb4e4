package com.evtetor.dictaphone.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Merge: menu, merge (the selected clip is the first), pick the second clip, merge into a new Record_NNN.wav. */
public class MergeTest {

	private Phone phone;

	/** Starts with clips A and B in the working folder and shows the merge screen with A, the first row, as clip 1. */
	private void openMerge(int millisA, int millisB) throws Exception {
		phone = new Phone();
		Phone.writeWav(new File(phone.clips(), "A.wav"), millisA);
		Phone.writeWav(new File(phone.clips(), "B.wav"), millisB);
		phone.start();
		assertEquals(0, Phone.call(phone.element("mediaItems"), "getSelectedRow"));
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(9);
		assertEquals("A", phone.text("clip_name_1"));
	}

	/** FIRE on the second clip's row, DOWN to B in the selection list, FIRE. */
	private void chooseB() throws Exception {
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitScreen(10);
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitScreen(9);
		assertEquals("B", phone.text("clip_name_2"));
	}

	private static byte[] data(File wav) throws Exception {
		byte[] all = Files.readAllBytes(wav.toPath());
		return Arrays.copyOfRange(all, 44, all.length);
	}

	private String[] newFiles() {
		return phone.clips().list((dir, name) -> name.startsWith("Record_"));
	}

	@Test
	public void mergeGivesANewClipOfBothClips() throws Exception {
		openMerge(1010, 500);
		File a = new File(phone.clips(), "A.wav"), b = new File(phone.clips(), "B.wav");
		byte[] bytesA = Files.readAllBytes(a.toPath()), bytesB = Files.readAllBytes(b.toPath());
		// A hidden entry ahead of the visible ones, as left by a clip that is gone: rows are not its indices.
		Object hidden = phone.midletClass("com.evtetor.dictaphone.general.data.Recording").newInstance();
		Phone.call(hidden, "setPath", "Gone.wav");
		((Vector) Phone.call(phone.settings(), "getMediaFiles")).insertElementAt(hidden, 0);
		chooseB();

		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(11);
		assertEquals("The clips have been merged.", phone.text("message_0").trim());
		File merged = new File(phone.clips(), "Record_001.wav");
		byte[] both = Arrays.copyOf(data(a), data(a).length + data(b).length);
		System.arraycopy(data(b), 0, both, data(a).length, data(b).length);
		assertArrayEquals(both, data(merged));
		assertEquals(1510, Phone.wavMillis(merged));
		assertArrayEquals(bytesA, Files.readAllBytes(a.toPath()));
		assertArrayEquals(bytesB, Files.readAllBytes(b.toPath()));

		phone.press(Phone.FIRE);
		phone.waitScreen(1);
		Vector rows = (Vector) Phone.field(phone.element("mediaItems"), "rowData");
		int i = rows.indexOf("Record_001");
		assertTrue(rows.toString(), i >= 0);
		assertEquals("0:02", ((Vector) Phone.field(phone.element("mediaItems"), "detailValues")).elementAt(2 * i + 1));
	}

	@Test
	public void cancelLeavesNoNewClip() throws Exception {
		openMerge(60000, 60000);
		chooseB();
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(13);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(9);
		Thread.sleep(1000);
		assertEquals(0, newFiles().length);
		assertEquals(2, ((Vector) Phone.call(phone.settings(), "getSortedMediaFiles")).size());
	}

	@Test
	public void mergeWithoutASecondClipAsksForOne() throws Exception {
		openMerge(1000, 1000);
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(11);
		assertEquals("Please select a second clip first.", phone.text("message_0").trim());
		phone.press(Phone.FIRE);
		phone.waitScreen(9);
		assertEquals(0, newFiles().length);
	}

	/** WaveEditor.join refuses a second clip of another sample rate; a later merge starts from the newly selected clip. */
	@Test
	public void clipsOfDifferentFormatsAreNotMerged() throws Exception {
		phone = new Phone();
		Phone.writeWav(new File(phone.clips(), "A.wav"), 1000);
		File b = new File(phone.clips(), "B.wav");
		Phone.writeWav(b, 1000);
		RandomAccessFile f = new RandomAccessFile(b, "rw");
		f.seek(24);
		f.writeInt(Integer.reverseBytes(8000));
		f.writeInt(Integer.reverseBytes(16000));
		f.close();
		phone.start();
		phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(9);
		chooseB();
		phone.press(Phone.LEFT_SOFT);
		phone.waitScreen(11);
		assertEquals("The clips could not be merged.", phone.text("message_0").trim());
		assertEquals(0, newFiles().length);

		phone.press(Phone.FIRE);
		phone.waitScreen(1);
		phone.press(Phone.DOWN, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(9);
		assertEquals("B", phone.text("clip_name_1"));
		assertFalse("B".equals(phone.text("clip_name_2")));
	}

	@Test
	public void tooLittleSpaceIsReportedAndFreesTheMergeScreen() throws Exception {
		openMerge(1000, 1000);
		chooseB();
		Runnable restore = Phone.limitFreeSpace(1000);
		try {
			phone.press(Phone.LEFT_SOFT);
			phone.waitScreen(11);
		} finally {
			restore.run();
		}
		assertEquals("Not enough memory for this operation.", phone.text("message_0").trim());
		assertEquals(0, newFiles().length);

		// A new merge takes the clip now selected, not the pair of the refused one.
		phone.press(Phone.FIRE);
		phone.waitScreen(2);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitScreen(1);
		phone.press(Phone.DOWN, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitScreen(9);
		assertEquals("B", phone.text("clip_name_1"));
	}
}
