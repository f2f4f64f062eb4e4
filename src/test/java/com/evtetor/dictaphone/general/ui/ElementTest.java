package com.evtetor.dictaphone.general.ui;

import static org.junit.Assert.assertEquals;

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
}
