package com.evtetor.dictaphone.general.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;

public class ElementTest {

	private static final int BLUE = 0xff0000ff, GREY = 0xff808080;

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
		i18n.LanguageList.getInstance().addElement(new i18n.Region(0, "English", "en", "latin"));
		i18n.LanguageList.getInstance().selectLanguage(0, null);
	}

	/** A character wider than the ticker goes on a line of its own. */
	@Test(timeout = 10000)
	public void tickerWrapsACharacterWiderThanItself() {
		TickerScreenElement ticker = new TickerScreenElement();
		ticker.setFont(new FontWrapper());
		ticker.setWidth(3);
		ticker.setText("WW");
		assertEquals("[W, W]", ticker.getLines().toString());
	}

	/** A list whose size() paints the element once, as a paint on another thread may come just then. */
	private static Vector paintingOnSize(final ScreenElement element) {
		final Graphics g = Image.createImage(100, 40).getGraphics();
		return new Vector() {
			private boolean painting;

			public synchronized int size() {
				if (!painting) {
					painting = true;
					element.paint(g, 0);
					painting = false;
				}
				return super.size();
			}
		};
	}

	/** A paint that comes while the ticker steps past its last line (here from size()) reads a line that exists. */
	@Test
	public void tickerPaintsWhileItAdvances() {
		TickerScreenElement ticker = new TickerScreenElement();
		ticker.setFont(new FontWrapper());
		ticker.lines = paintingOnSize(ticker);
		ticker.lines.addElement("one");
		ticker.lines.addElement("two");
		ticker.advance();
		ticker.advance();
		assertEquals(0, ticker.tickIndex);
	}

	private static ToggleScreenElement twoRowToggle(int width, String item) {
		ToggleScreenElement toggle = new ToggleScreenElement();
		toggle.setFont(new FontWrapper());
		toggle.setWidth(width);
		toggle.onSetting("label", "x");
		toggle.onSetting("lines", "2");
		toggle.setItems(new String[] { item });
		toggle.prepareLayout();
		return toggle;
	}

	private static Vector[] toggleRows(ToggleScreenElement toggle) throws Exception {
		Field values = ToggleScreenElement.class.getDeclaredField("values");
		values.setAccessible(true);
		return (Vector[]) values.get(toggle);
	}

	/** An item character wider than a two-row toggle goes on a row of its own. */
	@Test(timeout = 10000)
	public void toggleWrapsAnItemCharacterWiderThanItself() throws Exception {
		assertEquals("[W, W]", toggleRows(twoRowToggle(3, "WW"))[0].toString());
	}

	/** A paint that comes while a two-row toggle steps past the last row of its item reads a row that exists. */
	@Test
	public void togglePaintsWhileItAdvances() throws Exception {
		ToggleScreenElement toggle = twoRowToggle(100, "one");
		Vector rows = paintingOnSize(toggle);
		rows.addElement("one");
		rows.addElement("two");
		toggleRows(toggle)[0] = rows;
		toggle.advance();
		toggle.advance();
		toggle.advance();
		Field valueIndex = ToggleScreenElement.class.getDeclaredField("valueIndex");
		valueIndex.setAccessible(true);
		assertEquals(1, valueIndex.getInt(toggle));
	}

	/** Column 16 of a scroll bar 100 px high at y 10, painted over blue, from row 0 to 119. */
	private static String thumbRows(int position, int maxPosition, boolean byCount) {
		Image image = Image.createImage(20, 120);
		Graphics g = image.getGraphics();
		g.setColor(BLUE);
		g.fillRect(0, 0, 20, 120);
		ScrollBar bar = new ScrollBar(20, 10, 100);
		if (byCount) {
			bar.paintByCount(g, position, maxPosition);
		} else {
			bar.paintByPosition(g, position, maxPosition);
		}
		int[] column = new int[120];
		image.getRGB(column, 0, 1, 16, 0, 1, 120);
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < column.length; i++) {
			if (column[i] == GREY) {
				rows.append(rows.length() == 0 ? "" : ",").append(i);
			}
		}
		return rows.toString();
	}

	/** The grey thumb is drawn inside the bar, also when it is 1 px or the whole bar. */
	@Test
	public void scrollBarDrawsItsThumbInsideTheBar() {
		StringBuffer wholeBar = new StringBuffer("10");
		for (int i = 11; i < 110; i++) {
			wholeBar.append(",").append(i);
		}
		assertEquals(wholeBar.toString(), thumbRows(0, 5, false));
		assertEquals("109", thumbRows(20000, 20000, false));
		assertEquals("10", thumbRows(1, 100, true));
	}

	/** The focus rectangle of a selected progress bar leaves gaps of the same width left and right. */
	@Test
	public void progressBarFocusIsCentred() {
		ProgressBarScreenElement bar = new ProgressBarScreenElement();
		bar.setXPos(10);
		bar.setYPos(10);
		bar.setWidth(100);
		bar.setHeight(10);
		bar.setPrimaryValue(0);
		bar.setTrackColor(BLUE);
		bar.setSelected(true);
		Image image = Image.createImage(120, 30);
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 120, 30);
		bar.paint(g, 0);
		int[] row = new int[120];
		image.getRGB(row, 0, 120, 0, 15, 120, 1);
		String classes = "";
		for (int i = 0; i < row.length; i++) {
			classes += row[i] == 0xffffffff ? "." : row[i] == BLUE ? "" : "|";
		}
		assertEquals(".......|....|.......", classes);
	}

	private static TextBoxScreenElement textBox() {
		TextBoxScreenElement box = new TextBoxScreenElement();
		box.setWidth(176);
		box.setHeight(116);
		box.setFont(new FontWrapper());
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 200; i++) {
			text.append("line ").append(i).append(' ');
		}
		box.setText(text.toString());
		return box;
	}

	/** Presses down on the text box as often as asked, lets the scrolling end and returns what it paints. */
	private static int[] scrolled(TextBoxScreenElement box, int presses) throws InterruptedException {
		for (int i = 0; i < presses; i++) {
			box.handleKey(-2, Canvas.DOWN);
		}
		Thread.sleep(2000);
		Image image = Image.createImage(176, 116);
		box.paint(image.getGraphics(), 0);
		int[] pixels = new int[176 * 116];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 116);
		return pixels;
	}

	/** Two quick presses of down scroll the text box as far as two slow ones. */
	@Test
	public void textBoxScrollsOnePageStepPerPress() throws Exception {
		TextBoxScreenElement slow = textBox(), quick = textBox();
		scrolled(slow, 0);
		scrolled(quick, 0);
		int[] once = scrolled(slow, 1);
		int[] twice = scrolled(slow, 1);
		assertFalse(Arrays.equals(once, twice));
		assertArrayEquals(twice, scrolled(quick, 2));
	}

	/**
	 * A selected field shows only as much of a text nearly as wide as itself as fits beside its mode image
	 * (fieldmode_0.png, green, 10x12 at x 90).
	 */
	@Test
	public void textFieldKeepsItsTextOffTheModeImage() {
		TextFieldScreenElement field = new TextFieldScreenElement();
		field.setWidth(100);
		field.setImagePrefix("/fieldmode_");
		String text = "";
		while (field.getFont().getStringWidth(text + "0|") < 100) {
			text += "0";
		}
		field.setText(text);
		field.setSelected(true);
		Image image = Image.createImage(100, field.getHeight());
		field.paint(image.getGraphics(), 0);
		int[] modeImage = new int[8 * 12];
		image.getRGB(modeImage, 0, 8, 92, 4, 8, 12);
		for (int i = 0; i < modeImage.length; i++) {
			assertEquals("pixel " + i, 0xff00ff00, modeImage[i]);
		}
	}
}
