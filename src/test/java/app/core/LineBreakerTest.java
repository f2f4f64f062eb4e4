package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;
import com.evtetor.dictaphone.general.ui.FontWrapper;

public class LineBreakerTest {

	private static FontWrapper font;

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
		font = new FontWrapper();
	}

	private static String wrap(String text, String widest) {
		return wrap(text, widest, "latin");
	}

	private static String wrap(String text, String widest, String language) {
		Vector lines = new Vector();
		int n = LineBreaker.wrapText(text, lines, font.getStringWidth(widest), font, language);
		assertEquals(n, lines.size());
		return lines.toString();
	}

	/** Words wrap at the width, \n breaks a line, an over-long word is cut to fit and ends in a dot. */
	@Test
	public void wrapsWordsAndCutsOverlongWord() {
		assertEquals("[ab ab, ab ab, ab]", wrap("ab ab ab ab ab", "ab ab"));
		assertEquals("[ab, ab ab, ab]", wrap("ab\nab ab ab", "ab ab"));
		assertEquals("[ab, , ab ab]", wrap("ab\n\nab ab", "ab ab"));
		assertEquals("[abcd., ab]", wrap("abcdefghij ab", "abcd."));
	}

	/** A last line of one character is kept, after a wrapped line as after a \n. */
	@Test
	public void keepsLastOneCharacterLine() {
		assertEquals("[ab ab, c]", wrap("ab ab c", "ab ab"));
		assertEquals("[ab, c]", wrap("ab\nc", "ab ab"));
	}

	/** In Chinese an over-long Latin run is cut into full lines, none of it dropped. */
	@Test
	public void cutsOverlongLatinRunInChinese() {
		assertEquals("[abcd, efgh, ij]", wrap("abcdefghij", "abcd", "chinese"));
	}
}
