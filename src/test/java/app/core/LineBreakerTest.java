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
		Vector lines = new Vector();
		int n = LineBreaker.wrapText(text, lines, font.getStringWidth(widest), font, "latin");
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
}
