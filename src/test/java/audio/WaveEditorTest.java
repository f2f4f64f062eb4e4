package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;

/** On 16-bit mono PCM WAV files of 16 kHz (32 bytes a millisecond) with noise as samples, unless a case says otherwise. */
public class WaveEditorTest {

	private static final WaveEditor editor = new WaveEditor();
	private static int files;

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	private static byte[] noise(int millis) {
		byte[] data = new byte[millis * 32];
		new Random(millis).nextBytes(data);
		return data;
	}

	/** A tone of 440 Hz at half the full scale. */
	private static byte[] tone(int millis) {
		ByteBuffer data = ByteBuffer.allocate(millis * 32).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < millis * 16; i++) {
			data.putShort((short) Math.round(16384 * Math.sin(2 * Math.PI * 440 * i / 16000)));
		}
		return data.array();
	}

	/** Writes a WAV file in file:///c/; channels 1 and tag 1 give canonical PCM. */
	private static String wav(byte[] data, int rate, int channels, int formatTag, boolean listChunk) throws IOException {
		String name = "clip" + files++ + ".wav";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + data.length + (listChunk ? 12 : 0)));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) formatTag));
		out.writeShort(Short.reverseBytes((short) channels));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeInt(Integer.reverseBytes(rate * 2 * channels));
		out.writeShort(Short.reverseBytes((short) (2 * channels)));
		out.writeShort(Short.reverseBytes((short) 16));
		if (listChunk) {
			out.writeBytes("LIST");
			out.writeInt(Integer.reverseBytes(4));
			out.writeBytes("INFO");
		}
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(data.length));
		out.write(data);
		FileOutputStream file = new FileOutputStream(new File(Emulator.c, name));
		file.write(bytes.toByteArray());
		file.close();
		return "file:///c/" + name;
	}

	private static String wav(byte[] data) throws IOException {
		return wav(data, 16000, 1, 1, false);
	}

	private static String target() {
		return "file:///c/clip" + files++ + ".wav";
	}

	/** The data of a written file, after checking that both sizes in its header match it. */
	private static byte[] data(String url) throws IOException {
		byte[] all = Files.readAllBytes(new File(Emulator.c, url.substring("file:///c/".length())).toPath());
		ByteBuffer header = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF size", all.length - 8, header.getInt(4));
		assertEquals("data size", all.length - 44, header.getInt(40));
		return Arrays.copyOfRange(all, 44, all.length);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** The second clip's data follows the first's, under a header of the summed sizes. */
	@Test
	public void joinAppendsTheSecondClip() throws Exception {
		byte[] first = noise(1000), second = noise(500);
		String joined = target();
		editor.join(wav(first), wav(second), joined);
		assertArrayEquals(concat(first, second), data(joined));
		assertEquals(1500, editor.getDuration(joined));
	}

	/**
	 * The part from start to end time is removed: at the very start, at the very end, the whole clip, and in whole samples
	 * where a millisecond is not (22050 Hz); a part past the end is refused.
	 */
	@Test
	public void cutRemovesThePart() throws Exception {
		byte[] clip = noise(1000);
		String in = wav(clip);
		long[][] parts = { { 0, 250 }, { 750, 1000 }, { 0, 1000 } };
		for (long[] part : parts) {
			String out = target();
			editor.cut(in, out, part[0], part[1], true);
			byte[] kept = concat(Arrays.copyOf(clip, (int) part[0] * 32), Arrays.copyOfRange(clip, (int) part[1] * 32, clip.length));
			assertArrayEquals(part[0] + "-" + part[1], kept, data(out));
		}
		// 10 ms and 20 ms at 22050 Hz are sample 220.5 and 441: bytes 440 and 882.
		String odd = wav(clip, 22050, 1, 1, false), out = target();
		editor.cut(odd, out, 10, 20, true);
		assertArrayEquals(concat(Arrays.copyOf(clip, 440), Arrays.copyOfRange(clip, 882, clip.length)), data(out));
		long[][] refused = { { 1000, 1000 }, { 500, 1001 } };
		for (long[] part : refused) {
			try {
				editor.cut(in, target(), part[0], part[1], true);
				fail("cut " + part[0] + "-" + part[1]);
			} catch (Exception expected) {
			}
		}
	}

	/**
	 * Twice the tempo about halves the part (at the very start, at the very end, the whole clip, off whole seconds, one that
	 * ends early in its second block of samples) and leaves the rest as it was.
	 */
	@Test
	public void effectChangesOnlyThePart() throws Exception {
		byte[] clip = noise(3000);
		String in = wav(clip);
		long[][] parts = { { 0, 1000 }, { 2000, 3000 }, { 0, 3000 }, { 250, 1750 }, { 0, 250 } };
		for (long[] part : parts) {
			String out = target();
			long millis = editor.applyEffect(in, out, part[0], part[1], 100f, 0f);
			byte[] data = data(out);
			assertEquals(data.length / 32, millis);
			byte[] before = Arrays.copyOf(clip, (int) part[0] * 32);
			byte[] after = Arrays.copyOfRange(clip, (int) part[1] * 32, clip.length);
			assertArrayEquals(before, Arrays.copyOf(data, before.length));
			assertArrayEquals(after, Arrays.copyOfRange(data, data.length - after.length, data.length));
			double ratio = (data.length - before.length - after.length) / ((part[1] - part[0]) * 32.0);
			assertTrue(part[0] + "-" + part[1] + " kept " + ratio + " of the part", ratio > 0.4 && ratio < 0.7);
		}
	}

	/** Twice the tempo of a tone keeps its loudness: each splice joins the waves in step, none cancels them out. */
	@Test
	public void effectSplicesAToneInStep() throws Exception {
		String out = target();
		editor.applyEffect(wav(tone(2000)), out, 0, 2000, 100f, 0f);
		ByteBuffer data = ByteBuffer.wrap(data(out)).order(ByteOrder.LITTLE_ENDIAN);
		// Every 4 ms (more than a period) up to the last 100 ms, which the end of the effect fades out.
		for (int from = 0; from + 64 <= data.capacity() / 2 - 1600; from += 32) {
			int peak = 0;
			for (int i = from; i < from + 64; i++) {
				peak = Math.max(peak, Math.abs(data.getShort(2 * i)));
			}
			assertTrue("peak " + peak + " at sample " + from, peak > 15000);
		}
	}

	/** A cancelled cut deletes what it wrote only when asked to remove it. */
	@Test
	public void cancelledCutRemovesItsTargetOnlyWhenAsked() throws Exception {
		final String in = wav(noise(30000));
		final boolean[] removes = { true, false };
		for (int i = 0; i < removes.length; i++) {
			final String out = target();
			final boolean remove = removes[i];
			final WaveEditor cutter = new WaveEditor();
			Thread cut = new Thread(new Runnable() {
				public void run() {
					cutter.cut(in, out, 0, 1000, remove);
				}
			});
			cut.start();
			while (cutter.getCutMillis() == 0 && cut.isAlive()) {
				Thread.sleep(5);
			}
			cutter.cancelCut();
			cut.join();
			assertEquals("removeOnCancel " + remove, !remove, new File(Emulator.c, out.substring("file:///c/".length())).exists());
		}
	}

	/** The length of canonical PCM mono WAV; other files are refused. */
	@Test
	public void durationRefusesOtherThanCanonicalPcmMono() throws Exception {
		assertEquals(1500, editor.getDuration(wav(noise(1500))));
		String[] others = { wav(noise(100), 16000, 2, 1, false), wav(noise(100), 16000, 1, 3, false), wav(noise(100), 16000, 1, 1, true) };
		for (int i = 0; i < others.length; i++) {
			try {
				editor.getDuration(others[i]);
				fail("length of file " + i);
			} catch (Exception expected) {
			}
		}
	}
}
