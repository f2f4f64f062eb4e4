package com.evtetor.dictaphone.general.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text box with wrapped text that scrolls vertically, with a scroll bar. Wrapping and sizing
 * happen at paint time.
 */
public class TextBoxScreenElement extends ScreenElement {

	/** used to draw the scroll bar */
	private ScrollBar scrollBar;

	/** list of wrapped lines */
	private Vector wrappedLines;

	private boolean linesReady = false;

	private int scrollOffset = 0;

	private int totalHeight = 0;

	/** scroll distance per key press (three line heights) **/
	private int pageStep = 0;

	/** step counter changed with each keypress **/
	private int scrollStep = 1;

	/** this is the scrollStep needed to scroll to the very finish **/
	private int maxScrollStep = 0;

	/** line height **/
	private int lineHeight = -1;

	/** scroll distance still left for the running scroll thread **/
	private int pendingScroll = 0;
	
	public TextBoxScreenElement() {
		this.setFocused(true);
	}

	public final void setText(String text) {
		// Unlike the base class, wrapping waits for the next paint, and the inherited lines are
		// not updated.
		this.text = text;
		linesReady = false;
	}

	/**
	 * Screen Elements may react on key events when they are "visited"
	 * during UI navigation.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		boolean handled = false;

		switch (gameAction) {
		case Canvas.UP: {
			// Each press starts a new scroll thread. The threads scroll one after another, each
			// over one page step (see startScroll).
			TextBoxScrollThread scroller = new TextBoxScrollThread(this, Canvas.UP);
			scroller.setStepSize(pageStep);
			scroller.start();
			// scrollStep stays between 1 and maxScrollStep.
			if (scrollStep > 1) {
				scrollStep--;
			}
			handled = true;
			break;
		}
		case Canvas.DOWN: {
			TextBoxScrollThread scroller = new TextBoxScrollThread(this, Canvas.DOWN);
			scroller.setStepSize(pageStep);
			scroller.start();
			if (scrollStep < maxScrollStep) {
				scrollStep++;
			}
			handled = true;
			break;
		}
		}

		return handled;
	}

	/**
	 * paint this screen element into the passed graphics context using the
	 * passed offset from the top of the screen
	 * 
	 * @param screenOffset
	 *            offset between the top of the screen and the top of this
	 *            element
	 * @param g
	 *            graphics context
	 */
	public final void paint(Graphics g, int screenOffset) {
		int yText = yPos; 

		if (lineHeight == -1) {
			// Taken once from the font at the first paint, so a font must be set by then.
			lineHeight = this.getFont().getHeight();
		}

		if (scrollBar == null) {
			// Runs on the first paint only. It places the scroll bar and permanently narrows width
			// by the bar plus 8 pixels. This runs before the wrapping below so lines break within
			// the narrowed width.
			scrollBar = new ScrollBar(xPos + width - 1, yPos + 8, height - 16);
			pageStep = lineHeight * 3;
			width -= scrollBar.getWidth() + 8;
		}

		if (!linesReady) {
			wrappedLines = wrapText();
			linesReady = true;
			totalHeight = wrappedLines.size() * lineHeight;
			// Example: 20 lines of 12 pixels give 240, and with a page step of 36 the result is
			// 240 / 36 - 1 = 5. A line height of 0 would make this divide by zero.
			maxScrollStep = totalHeight/pageStep-1;
		}

		g.setColor(this.getTextColor());
		// Only lines wholly inside the visible band of height - 16 are drawn, and yText advances
		// only for drawn lines.
		for (int line = 0; line < wrappedLines.size(); line++) {
			/* only paint the currently visible lines */
			if ((line*lineHeight - scrollOffset) >= 0 
					&& ((line*lineHeight - scrollOffset) + lineHeight) <= height - 16) {
				this.getFont().drawString(g, (String) wrappedLines.elementAt(line),
						xPos + 8, yText + lineHeight / 2, 0);
				yText += lineHeight;
			}
		}

		scrollBar.paintByPosition(g, scrollOffset, totalHeight);
	}

	/** Gives the scroll thread that starts now its distance of one page step. */
	final void startScroll() {
		pendingScroll = pageStep;
	}

	protected final boolean scrollUp(int step) {
		// Moves up by step while the pending distance covers it and returns true to ask for
		// another step. Otherwise it applies what is left, clamps at 0 and returns false.
		if (scrollOffset <= 0 ) {
			pendingScroll = 0;
			return false;
		} else if (scrollOffset > step) {
			if (pendingScroll >= step) {
				scrollOffset -= step;
				pendingScroll -= step;
				UIController.getInstance().redrawCanvas();
				return true;
			} else {
				scrollOffset -= pendingScroll;
				pendingScroll = 0;
				return false;
			}
		} else {
			scrollOffset = 0;
			pendingScroll = 0;
			return false;
		}
	}
	
	protected final boolean scrollDown(int step) {
		int remaining;
		
		// remaining is the pixel distance from the bottom of the visible band to the end of the
		// text; scrolling never goes past it.
		if ((remaining = (totalHeight - (scrollOffset + height - 16))) <= 0) {
			pendingScroll = 0;
			return false;
		} else if (remaining > step) {
			if (pendingScroll >= step) {
				scrollOffset += step;
				pendingScroll -= step;
				UIController.getInstance().redrawCanvas();
				return true;
			} else {
				scrollOffset += pendingScroll;
				pendingScroll = 0;
				return false;
			}
		} else {
			scrollOffset += remaining;
			pendingScroll = 0;
			return false;
		}
	}
	
	public final void resetScroll() {
		// Cancels the remaining scroll distance; scrollOffset stays where it is.
		pendingScroll = 0;
		UIController.getInstance().redrawCanvas();
	}
}
