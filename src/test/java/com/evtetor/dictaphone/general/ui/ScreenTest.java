/*
 * Tests the UI classes against one ScreenCanvas made after the emulator starts: rows and relative
 * y positions from the screen loader, focus moves in ScreenView, a container placing its children,
 * multi-tap text entry, and table rows and pages. Keys are passed as a key code together with the
 * game action the canvas gives for it.
 */
package com.evtetor.dictaphone.general.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;

public class ScreenTest {

	/**
	 * UP, DOWN and CLEAR are key codes; WRAP is not a key but a marker that
	 * tableSelectsRowsAndPages reads as a switch of the wrap setting.
	 */
	private static final int UP = -1, DOWN = -2, CLEAR = -8, WRAP = -100;

	private static ui.input.ScreenCanvas canvas;

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
		canvas = new ui.input.ScreenCanvas();
	}

	/**
	 * getGameAction throws IllegalArgumentException for a code it does not know; such a key is
	 * passed on with action -1.
	 */
	private static int action(int key) {
		try {
			return canvas.getGameAction(key);
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	private static void press(ScreenElement element, int... keys) {
		for (int key : keys) {
			element.handleKey(key, action(key));
		}
	}

	/** One element per row the bean counts (ids id_1..id_n), -1 for one plain id; "+n" in ypos adds to the last ypos. */
	@Test
	public void loaderBuildsRowsFromTheBeanAndRelativeYpos() {
		// n is the number of languages in the settings, which must be at least two for the rows to
		// be tested.
		int n = app.core.SettingsManager.getInstance().getSettingsData().getLanguages().size();
		assertTrue(n >= 2);
		Vector items = new ScreenLoader(ImageCache.getInstance()).buildScreen("/rowsLayout.xml", null).getItems();
		StringBuffer expected = new StringBuffer("title@10");
		for (int i = 1; i <= n; i++) {
			expected.append(" language_" + i + "@" + (10 + 25 * i));
		}
		// With n = 2 the expected line is title@10 language_1@35 language_2@60 after@65 fixed@3:
		// each row adds 25, after adds 5 to the last row, and fixed keeps its own value.
		expected.append(" after@" + (15 + 25 * n) + " fixed@3");
		StringBuffer built = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			ScreenElement e = (ScreenElement) items.elementAt(i);
			built.append(i == 0 ? "" : " ").append(e.getId() + "@" + e.getYPos());
		}
		assertEquals(expected.toString(), built.toString());
	}

	/**
	 * A 20 px high element at y; setFocused decides whether it can take focus.
	 */
	private static ScreenElement element(Vector items, String id, int y, boolean focusable) {
		ScreenElement e = new ScreenElement();
		e.setId(id);
		e.setYPos(y);
		e.setHeight(20);
		e.setFocused(focusable);
		items.addElement(e);
		return e;
	}

	/**
	 * Returns the id of the element focused after the key, with not selected appended if that
	 * element is not selected.
	 */
	private static String move(ScreenView view, int key, int action) {
		view.onKeyPressed(key, action);
		return view.getCurrentElement().getId() + (view.getCurrentElement().isSelected() ? "" : " not selected");
	}

	/** Focus follows the up/down/left/right target ids, else goes to the next focusable element. */
	@Test
	public void viewMovesFocusToTargets() throws Exception {
		Vector items = new Vector();
		ScreenElement a = element(items, "a", 0, true);
		ScreenElement b = element(items, "b", 30, true);
		// x cannot take focus, so a move without a target passes over it.
		element(items, "x", 60, false);
		ScreenElement c = element(items, "c", 90, true);
		ScreenElement d = element(items, "d", 120, true);
		a.setDownTarget("c");
		a.setRightTarget("d");
		c.setUpTarget("a");
		d.setLeftTarget("b");
		ElementStyle style = new ElementStyle();
		style.setFont(new FontWrapper());
		style.setItems(items);
		ScreenView view = new ScreenView(canvas, 99, style);
		view.onShow();
		assertEquals("a", view.getCurrentElement().getId());
		assertEquals("c", move(view, DOWN, Canvas.DOWN));
		assertFalse(a.isSelected());
		assertEquals("a", move(view, UP, Canvas.UP));
		assertEquals("d", move(view, -4, Canvas.RIGHT));
		assertEquals("b", move(view, -3, Canvas.LEFT));
		// b has no down target, so focus goes to the next focusable element, c, skipping x.
		assertEquals("c", move(view, DOWN, Canvas.DOWN));
		assertFalse(b.isSelected() || d.isSelected());
	}

	/** Arrow keys on a screen whose item list is empty only scroll; there is no element to focus. */
	@Test
	public void viewWithoutItemsTakesArrowKeys() throws Exception {
		ElementStyle style = new ElementStyle();
		style.setFont(new FontWrapper());
		style.setItems(new Vector());
		ScreenView view = new ScreenView(canvas, 98, style);
		view.onShow();
		view.onKeyPressed(DOWN, Canvas.DOWN);
		view.onKeyPressed(UP, Canvas.UP);
		assertEquals(null, view.getCurrentElement());
	}

	/** A container places its elements and its background image relative to itself; an id given twice keeps the later element once. */
	@Test
	public void containerPlacesElementsAndImageInsideIt() {
		ScreenContainer bar = new ScreenContainer();
		bar.onSetting("x", "0");
		bar.onSetting("y", "180");
		bar.onSetting("width", "176");
		bar.onSetting("height", "40");
		bar.onSetting("bgimage", "/play_key.png");
		ScreenElement first = new ScreenElement();
		first.setId("label");
		// A second element with the id label is added; the later one is the element whose position
		// is checked.
		bar.onSetting("element", first);
		ScreenElement label = new ScreenElement();
		label.setId("label");
		label.setYPos(3);
		bar.onSetting("element", label);
		bar.load();
		// The label's y of 3 is taken relative to the container at 180, giving 183.
		assertEquals(183, label.getYPos());
		Image screen = Image.createImage(176, 220);
		bar.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 88, 200, 1, 1);
		// Pixel 88,200 lies inside the container, 20 px below its top; it must not be white, so
		// the background image was painted relative to the container.
		assertTrue(Integer.toHexString(pixel[0]), (pixel[0] & 0xFFFFFF) != 0xFFFFFF);
	}

	/** Repeated presses of a key cycle its letters (capital after a sentence end), another key commits; clear drops the letter being typed, then the one before. */
	@Test
	public void textFieldTakesMultiTapAndClear() {
		TextFieldScreenElement field = new TextFieldScreenElement();
		field.setSelected(true);
		// Two presses of 2 give b, capital at the start of the text; three of 3 give f; nine of 2
		// come round to a.
		press(field, '2', '2', '3', '3', '3', '2', '2', '2', '2', '2', '2', '2', '2', '2');
		assertEquals("Bfa", field.getText());
		// 7 pressed three times is still being typed, so the first CLEAR drops only it and the
		// second drops the a.
		press(field, '7', '7', '7', CLEAR);
		assertEquals("Bfa", field.getText());
		press(field, CLEAR);
		assertEquals("Bf", field.getText());
	}

	/** Up/down move the row and turn pages of five; at an end the key leaves the table, or wraps when it may not. */
	@Test
	public void tableSelectsRowsAndPages() {
		final StringBuffer painted = new StringBuffer();
		// Records each row index the table reads while painting, so the test sees which rows were
		// drawn.
		Vector rows = new Vector() {
			public synchronized Object elementAt(int i) {
				painted.append(painted.length() == 0 ? "" : ",").append(i);
				return super.elementAt(i);
			}
		};
		for (int i = 0; i < 12; i++) {
			rows.addElement("row " + i);
		}
		TableScreenElement table = new TableScreenElement();
		// A height of 101 minus the 20 px header leaves 81 px, room for five rows of 16 px, so a
		// page holds five rows.
		table.setWidth(170);
		table.setHeight(101);
		table.setHeaderHeight(20);
		table.setRowHeight(16);
		table.setHeaderFont(new FontWrapper());
		table.setCellFont(new FontWrapper());
		table.setColumnTitles(new String[] { "T" });
		table.setColumnWidths(new int[] { 160 });
		table.setRowData(rows);
		table.setRowCount(12);
		Graphics g = Image.createImage(176, 220).getGraphics();
		String[] expected = { "0,1,2,3,4", "5,6,7,8,9", "10,11" };
		// Each pair is a key, a row to select or WRAP, followed by the row expected afterwards.
		// DOWN from 4 turns to the second page and UP from 5 back. At row 11 DOWN is not handled
		// and the row stays; after setWrapAround(false) DOWN goes to 0 and UP from 0 to 11.
		int[][] steps = { { 0, 0 }, { DOWN, 1 }, { DOWN, 2 }, { DOWN, 3 }, { DOWN, 4 }, { DOWN, 5 }, { UP, 4 },
				{ 11, 11 }, { DOWN, 11 }, { WRAP, 11 }, { DOWN, 0 }, { UP, 11 } };
		for (int i = 0; i < steps.length; i++) {
			int step = steps[i][0];
			if (step == DOWN || step == UP) {
				// Every key is handled except the DOWN at row 11 of step 8.
				assertEquals("key handled at step " + i, i != 8, table.handleKey(step, action(step)));
			} else if (step == WRAP) {
				table.setWrapAround(false);
			} else {
				table.selectRow(step);
			}
			assertEquals(steps[i][1], table.getSelectedRow());
			painted.setLength(0);
			table.paint(g, 0);
			// Row r lies on page r / 5, and exactly the rows of that page must have been read.
			assertEquals("step " + i, expected[table.getSelectedRow() / 5], painted.toString());
		}
	}
}
