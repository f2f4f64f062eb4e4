package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen element that displays a progress bar. A progress bar can either have a single or two progress indicators. Each indicator can be based on
 * a graphic or colour.
 * 
 */
public class ProgressBarScreenElement extends ScreenElement {
	
	/** The name of the image for the secondary progress. */
	private String secondaryFillImageName;
	
	/** The name of the image for the fill image. */
	private String fillImageName;
	
	/** The name of the image for the background. */
	private String backgroundImageName;
	
	/** The secondary progress image. */
	private Image secondaryFillImage;

	/** The fill image. */
	private Image fillImage;

	/** The background image. */
	private Image backgroundImage;
	
	/** The colour of the focus rectangle. */
	private int borderColor = 0x00333333;
	
	/** The gap between the bar and the focus rectangle. */
	private int borderGap = 2;
	
	/** The current width of the primary progress indicator. */
	private int primaryWidth = 0;
	
	/** The current width of the secondary progress indicator. */
	private int secondaryWidth = 0;
	
	/** The value for the primary progress indicator. */
	private int primaryValue = -1;

	/** The value for the secondary progress indicator. */
	private int secondaryValue = -1;
	
	/** The colour for the primary progress indicator. */
	private int progressColor;

	/** The colour for the secondary progress indicator. */
	private int secondaryProgressColor;

	/** The colour of the progress bar track. */
	private int trackColor;

	/** The mode of the progress bar. If 0, the progress bar displays the primary progress value. Otherwise it displays the secondary progress value. */
	private int valueMode = 0;
	
	
	/* (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.ui.ScreenElement#handleKey(int, int)
	 */
	public final boolean handleKey(int keyCode, int keyAction) {
		// Key events are never consumed by the progress bar.
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.ui.ScreenElement#advance(int, int, int, int, boolean)
	 */
	public final void advance(int incr, int startIdx, int last, int selected, boolean anchoredAfter) {
		/*
		 * the sign of the increment gives the direction,
		 * its absolute value the step
		 */
		int step = Math.abs(incr);
		
		/*
		 * if both progress values are the same
		 * move the secondary value for a positive
		 * increment and the primary value otherwise
		 */
		if (primaryValue == secondaryValue) {
			if (incr > 0) {
				// incr must be non-zero here, since its magnitude is used as a modulus. With both
				// at 50 and incr 10 the secondary value becomes 50 - (20 - 0) = 30.
				secondaryValue -= step * 2 - (secondaryValue % step);
			} else {
				// With both at 50 and incr -10 the primary value becomes 50 - (10 + 0) = 40.
				primaryValue -= step + (primaryValue % step);	
			}
		} else {
			/*
			 * the primary value moves within the lower half,
			 * afterwards the secondary value is moved
			 */
			if (primaryValue < 50) {
				if (incr > 0) {
					primaryValue += step;
					// Snaps to 50 once within one step of it. With step 10, 35 becomes 45, which
					// exceeds 40, so the result is 50.
					if (primaryValue > 50 - step) {
						primaryValue = 50;
					} else if (primaryValue > 50) {
						primaryValue = 50;
					}
				} else {
					primaryValue -= step;
					// The primary value never drops below 0.
					if (primaryValue < 0) {
						primaryValue = 0;
					}
				}
			} else {
				if (incr > 0) {
					secondaryValue -= step;
					if (secondaryValue < 1) {
						// The secondary value never drops below 1.
						secondaryValue = 1;
					}
				} else {
					secondaryValue += step;
					// 100 - (step + 50) equals 50 - step. With step 10, 35 becomes 45, which
					// exceeds 40, so the result is 50.
					if (secondaryValue > 100 - (step + 50)) {
						secondaryValue = 50;
					} else if (secondaryValue > 50) {
						secondaryValue = 50;
					}
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.ui.ScreenElement#getValue()
	 */
	public final int getValue() {
		// Mode 0 selects the primary value; every other mode selects the secondary one.
		if (valueMode == 0) {
			return primaryValue;
		} else {
			return secondaryValue;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.ui.ScreenElement#setValue(int)
	 */
	public final void setValue(int value) {
		if (valueMode == 0) {
			primaryValue = value;	
		} else {
			secondaryValue = value;
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.ui.ScreenElement#paint(javax.microedition.lcdui.Graphics, int)
	 */
	public final void paint(Graphics graphics, int dy) {
		int oldColor;
		int y;
		int clipX;
		int clipY;
		int clipWidth;
		int clipHeight;
		oldColor = graphics.getColor();
		y = yPos - dy;
		/*
		 * If the element is currently selected
		 * draw a rounded focus rectangle around it.
		 */
		if (isSelected()) {
			graphics.setColor(borderColor);
			// Grown by borderGap plus one pixel on each side, with corner arcs of 8. With gap 2 and
			// width 100 the rectangle starts at xPos - 3 and is 105 wide.
			graphics.drawRoundRect(xPos - borderGap - 1, y - borderGap - 1, width + (borderGap << 1) + 1, height + (borderGap << 1) + 1, 8, 8);
		}
		/* 
		 * Save the current clipping region so it
		 * can be restored after drawing the images.
		 */
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
		/*
		 * Draw the track, the secondary progress from the
		 * right end and the primary progress from the left end.
		 */
		if (primaryValue >= 0 || secondaryValue >= 0) {
			// Only the focus rectangle is drawn while both values are still at their initial -1.
			// Widths round up: width 101 at value 33 gives ceil(33.33) = 34 pixels.
			primaryWidth = (int) Math.ceil((width * primaryValue) / 100.);
			secondaryWidth = (int) Math.ceil((width * secondaryValue) / 100.);
			if (backgroundImage != null) {
				/*
				 * draw the background image first which represents
				 * the track under the bar
				 */
				graphics.drawImage(backgroundImage, xPos, y, Graphics.TOP | Graphics.LEFT);
				/*
				 * set a clip for the filled part for the secondary progress value
				 * which has to be drawn on the right hand side of the track
				 */
				if (secondaryWidth != 0 && (secondaryFillImage != null || fillImage != null)) {
					// The secondary bar grows from the right end. The image is drawn at xPos, and
					// the clip reveals only its rightmost secondaryWidth pixels.
					graphics.setClip(xPos + width - secondaryWidth, y, secondaryWidth, height);
					if (secondaryFillImage != null) {
						// Without a secondary image the primary fill image is reused.
						graphics.drawImage(secondaryFillImage, xPos, y, Graphics.TOP | Graphics.LEFT);	
					} else {
						graphics.drawImage(fillImage, xPos, y, Graphics.TOP | Graphics.LEFT);
					}
				}
				/*
				 * draw the meter for the primary progress value if there 
				 * is an image for it 
				 */
				if (primaryWidth != 0 && fillImage != null) {
					// Drawn after the secondary bar, so the primary covers it where the two
					// overlap.
					graphics.setClip(xPos, y, primaryWidth, height);
					graphics.drawImage(fillImage, xPos, y, Graphics.TOP | Graphics.LEFT);
				}
				/*
				 * restore the saved clipping region
				 */
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			} else {
				/*
				 * without a background image the bar
				 * is drawn with plain colours
				 */
				graphics.setColor(trackColor);
				// The track fills the whole bar before either indicator is drawn over it.
				graphics.fillRect(xPos, y, width, height);
				if (secondaryWidth != 0) {
					graphics.setColor(secondaryProgressColor);
					graphics.fillRect(xPos + width - secondaryWidth, y, secondaryWidth, height);
				}
				if (primaryWidth != 0) {
					graphics.setColor(progressColor);
					// Drawn last, so the primary colour wins where the bars overlap.
					graphics.fillRect(xPos, y, primaryWidth, height);	
				}
			}
		}
		// Restores the colour in both branches; the clip was already restored in the image branch.
		graphics.setColor(oldColor);
	}
	
	
	/**
	 * Sets the colour of the progress bar track.
	 * 
	 * @param color
	 *            The colour to set.
	 */
	public final void setTrackColor(int color) {
		this.trackColor = color;
	}
	
	
	/**
	 * Sets the name of the background image and loads it.
	 * 
	 * @param name
	 *            The background image name to set.
	 */
	public final void setBackgroundImageName(String name) {
		backgroundImageName = name;
		// The image is loaded as soon as the name is set, not at paint time.
		backgroundImage = ImageCache.getInstance().loadImage(backgroundImageName);
	}
	
	
	/**
	 * Sets the colour of the focus rectangle.
	 * 
	 * @param color
	 *            The colour to set.
	 */
	public final void setBorderColor(int color) {
		this.borderColor = color;
	}
	
	
	/**
	 * Sets the gap between the progress bar and the focus rectangle around it.
	 * 
	 * @param gap
	 *            The gap to set in pixels.
	 */
	public final void setBorderGap(int gap) {
		this.borderGap = gap;
	}


	/**
	 * Gets the value of the primary progress indicator.
	 * 
	 * @return The primary progress value.
	 */
	public final int getPrimaryValue() {
		return primaryValue;
	}


	/**
	 * Sets the value of the primary progress indicator.
	 * 
	 * @param primaryValue The primary progress value to set.
	 */
	public final void setPrimaryValue(int primaryValue) {
		this.primaryValue = primaryValue;
	}


	/**
	 * Gets the value of the secondary progress indicator.
	 * 
	 * @return The secondary progress value.
	 */
	public final int getSecondaryValue() {
		return secondaryValue;
	}


	/**
	 * Sets the value of the secondary progress indicator.
	 * 
	 * @param secondaryValue The secondary progress value to set.
	 */
	public final void setSecondaryValue(int secondaryValue) {
		this.secondaryValue = secondaryValue;
	}


	/**
	 * Sets the name of the fill image. The fill image is used to render the primary progress indicator in front of the background image.
	 * 
	 * @param fillImageName The fill image name to set.
	 */
	public final void setFillImageName(String fillImageName) {
		this.fillImageName = fillImageName;
		fillImage = ImageCache.getInstance().loadImage(this.fillImageName);
	}


	/**
	 * Sets the name of the secondary fill image. The fill image is used to render the secondary progress indicator in front of the
	 * background image. 
	 * 
	 * @param secondaryFillImageName The secondary fill image to set.
	 */
	public final void setSecondaryFillImageName(String secondaryFillImageName) {
		this.secondaryFillImageName = secondaryFillImageName;
		secondaryFillImage = ImageCache.getInstance().loadImage(this.secondaryFillImageName);
	}


	/**
	 * Sets the colour of the progress bar's primary progress indicator. 
	 * 
	 * @param color The colour to set.
	 */
	public final void setProgressColor(int color) {
		this.progressColor = color;
	}


	/**
	 * Sets the colour of the progress bar's secondary progress indicator. 
	 * 
	 * @param color The colour to set.
	 */
	public final void setSecondaryProgressColor(int color) {
		this.secondaryProgressColor = color;
	}


	/**
	 * Sets the element's mode. If primary mode is selected, the progress bar displays the primary progress value. Otherwise it displays 
	 * the secondary progress value. 
	 * 
	 * @param valueMode The element's mode to set.
	 */
	public final void setValueMode(int valueMode) {
		this.valueMode = valueMode;
	}
}
