package com.evtetor.dictaphone.general.ui;

import com.evtetor.dictaphone.general.data.Bean;
import app.core.LineBreaker;
import i18n.LanguageList;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base element of a screen. It holds position, size, colors, optional normal and selected images,
 * and text wrapped into lines. It is configured through string key/value attributes.
 */
public class ScreenElement implements Bean {

	/** vertical text alignment */
	private int verticalAlign;
	
	/** x-position */
	protected int xPos;
	
	/** y-position */
	protected int yPos;
	
	/** width */
	protected int width;
	
	/** height */
	protected int height;
	
	/** text */
	protected String text;
	
	/** image */
	private Image image;
	
	/** selected image */
	private Image selectedImage;
	
	/** text color */
	protected int textColor;
	
	/** text color when selected */
	private int selectedTextColor;
	
	/** background color */
	protected int bgColor;
	
	/** background color when selected */
	private int selectedBgColor; 
	
	/** used font */
	protected FontWrapper font;
	
	/** text alignment within the field */
	protected int textAlign;
	
	/** horizontal text indentation */
	protected int textHIndent;
	
	/** vertical text indentation */
	protected int textVIndent;
	
	/** is element currently selected */
	protected boolean selected;
	
	/** is element currently focused */
	private boolean focused;
	/** contains text as a vector of lines */
	protected Vector lines;
	
	/** internal id, used by other elements to name this one as a navigation target */
	private String id;
	
	/** id of screen element to be focused when the up key is pressed */
	private String upTarget;
	
	/** id of screen element to be focused when the down key is pressed */
	private String downTarget;
	
	/** id of screen element to be focused when the right key is pressed */
	private String rightTarget;
	
	/** id of screen element to be focused when the left key is pressed */
	private String leftTarget;
	
	/** is the element visible? */
	private boolean visible = true;
	
	/** translated text that is wrapped into lines */
	protected String wrappedText;
	
	
	public ScreenElement() {
		lines = new Vector();
		
		//Set initial values to those used as default
		verticalAlign=Graphics.TOP;
		textAlign=Graphics.LEFT;
		// -1 marks a color as not set. For an unset color, paint skips the fill or leaves the
		// graphics color unchanged, and a selected color falls back to the normal one.
		bgColor=-1;
		selectedBgColor=-1;
		textColor=-1;
		selectedTextColor=-1;
		// A width of 0 makes getWidth fall back to the image width. A height of 0 makes getHeight
		// compute a height and store it.
		width=0;
		height=0;
		selected = false;
	}
	
	/**
	 * "font" requires a FontWrapper and every other key a String; a value of the wrong type throws
	 * IllegalArgumentException. Unknown keys with a String value are ignored without error. Text,
	 * font and width each rewrap the lines, so the result is the same whatever order they are set
	 * in.
	 */
	public void onSetting(String key, Object value) {
		if ("font".equals(key)) {
			if (value instanceof FontWrapper) {
				setFont((FontWrapper)value);
			} else {
				invalidValue(key, value);
			}
		} else if (value instanceof String) {
			if ("id".equals(key)) {
				id = (String) value;
			} else if ("text".equals(key)) {
				setText((String)value);
			} else if ("image".equals(key)) {
				image = ImageCache.getInstance().loadImage((String)value);
				// A null result from the image cache counts as an invalid value and throws.
				if (image == null) {
					invalidValue(key, value);
				}
			} else if ("selectedimage".equals(key)) {
				selectedImage = ImageCache.getInstance().loadImage((String)value);
				if (selectedImage == null) {
					invalidValue(key, value);
				}
			} else if ("textcolor".equals(key)) {
				// Colors are plain hex digits without a prefix, e.g. "FF0000" gives 16711680.
				textColor = parseHex(key, (String)value, 16);
			} else if ("selectedtextcolor".equals(key)) {
				selectedTextColor = parseHex(key, (String)value, 16);
			} else if ("bgcolor".equals(key)) {
				bgColor = parseHex(key, (String)value, 16);
			} else if ("selectedbgcolor".equals(key)) {
				selectedBgColor = parseHex(key, (String)value, 16);
			} else if ("xpos".equals(key)) {
				xPos = parseDecimal(key, (String) value);
			} else if ("ypos".equals(key)) {
				yPos = parseDecimal(key, (String) value);
			} else if ("width".equals(key)) {
				setWidth(parseDecimal(key, (String) value));
			} else if ("height".equals(key)) {
				height = parseDecimal(key, (String) value);
			} else if ("up".equals(key)) {
				upTarget = (String) value;
			} else if ("down".equals(key)) {
				downTarget = (String) value;
			} else if ("left".equals(key)) {
				leftTarget = (String) value;
			} else if ("right".equals(key)) {
				rightTarget = (String) value;
			} else if ("textalign".equals(key)) {
				// Values are matched case-sensitively, and "CENTER" maps to Graphics.HCENTER.
				if ("LEFT".equals(value)) {
					textAlign = Graphics.LEFT;
				} else if ("CENTER".equals(value)) {
					textAlign = Graphics.HCENTER;
				} else if ("RIGHT".equals(value)) {
					textAlign = Graphics.RIGHT;
				} else {
					invalidValue(key, value);
				}
			} else if ("verticalalign".equals(key)) {
				// "MIDDLE" maps to Graphics.VCENTER.
				if ("TOP".equals(value)) {
					verticalAlign = Graphics.TOP;
				} else if ("MIDDLE".equals(value)) {
					verticalAlign = Graphics.VCENTER;
				} else if ("BOTTOM".equals(value)) {
					verticalAlign = Graphics.BOTTOM;
				} else {
					invalidValue(key, value);
				}
			} else if ("text_hindent".equals(key)) {
				textHIndent = parseDecimal(key, (String) value);
			} else if ("text_vindent".equals(key)) {
				textVIndent = parseDecimal(key, (String) value);
			} 
		} else {
			invalidValue(key, value);
		}
		
	}
	
	protected boolean hitTest(int x, int y) {
		return visible
				&& x <= yPos + this.getHeight()
					&& y + x >= yPos;
	}
	
	/**
	 * paint this screen element into the passed graphics context using the passed
	 * offset from the top of the screen
	 * @param screenOffset offset between the top of the screen and the top of
	 * this element
	 * @param g graphics context
	 */
	public void paint(Graphics g, int screenOffset) {
		// The selected state replaces the image and colors only where a selected variant is set;
		// otherwise the normal ones are used.
		Image imgToPaint = image;
		int imgBgColor = bgColor;
		int imgTextColor = textColor;
		int yPainted = yPos - screenOffset;
		if (selected) {
			if (selectedImage != null) {
				imgToPaint = selectedImage;
			}
			if (selectedBgColor != -1) {
				imgBgColor = selectedBgColor;
			}
			if (selectedTextColor != -1) {
				imgTextColor = selectedTextColor;
			}
		}
		
		// The background is filled first so the image and text are drawn over it.
		if (imgBgColor != -1) {
			g.setColor(imgBgColor);
			g.fillRect(xPos, yPainted, this.getWidth(), this.getHeight());
		}
		
		if (imgToPaint != null) {
			g.drawImage(imgToPaint, xPos, yPainted, Graphics.TOP|Graphics.LEFT);
		}
		
		// Without a text color the graphics keeps its current color, which after the fill above is
		// the background color.
		if (imgTextColor != -1) {
			g.setColor(imgTextColor);
		}
		
		if (lines.size() > 0) {
			if (verticalAlign == Graphics.VCENTER) {
				// Centering counts only the line heights, not the half-line gaps. Height 40 with 2
				// lines of 12 shifts the text down (40 - 24) / 2 = 8.
				yPainted += (getHeight() - lines.size() * font.getHeight() ) / 2;
			} else if (verticalAlign == Graphics.BOTTOM) {
				// Bottom alignment leaves room for one line only. Height 40 and font height 12
				// shift the text down 28.
				yPainted += getHeight() - font.getHeight();
			}
			int yText = yPainted + textVIndent;
			
			Enumeration e = lines.elements();
			int yInc = 0;
			// Lines stop once their top reaches the element's bottom edge; the last line drawn may
			// still extend past it.
			while (e.hasMoreElements() && yText < yPos + height - screenOffset) {
				String nextLine = (String) e.nextElement();
				int xText = xPos;
				if (textAlign == Graphics.HCENTER) {
					// Width 100 and a 60-pixel line give an offset of 20.
					xText +=  (getWidth() - font.getStringWidth(nextLine)) / 2;
				} else if (textAlign == Graphics.RIGHT) {
					xText += getWidth() - font.getStringWidth(nextLine);
				}
				// The indent is added after alignment in all three modes, so it also shifts
				// centered and right-aligned lines.
				xText += textHIndent;
				
				font.drawString(g, 
						nextLine, 
						xText, 
						yText, 
						Graphics.TOP|Graphics.LEFT);
				yInc = font.getHeight();
				// Line pitch is one and a half font heights, e.g. 18 for a 12-pixel font, matching
				// the gaps counted in getHeight.
				yText += yInc + font.getHeight()/2;
			}
		}
	}
	
	/**
	 * translates the current text and wraps it into lines fitting the
	 * element's width
	 */
	protected Vector wrapText() {
		// When translation gives null or empty, the untranslated text is used. With no text at all
		// a single empty line is returned, so the result is never empty.
		Vector wrapped = new Vector();
		
		wrappedText = LanguageList.translate(text);
		if (wrappedText == null || wrappedText.length() == 0) {
			wrappedText = text;
		}
		// Lines are broken only when a font is set and the text is wider than getWidth, which may
		// be the image width.
		if (font != null && wrappedText != null && font.getStringWidth(wrappedText) > this.getWidth()) {
			LineBreaker.wrapText(wrappedText, 
					wrapped, 
					this.getWidth(), 
					font,
					LanguageList.getInstance().getCurrent().getWrapMode());
		} else if (wrappedText != null) {
			wrapped.addElement(wrappedText);
		} else {
			wrapped.addElement(""); //$NON-NLS-1$
		}
		return wrapped;
	}

	public final Vector getLines() {
		return lines;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// The lines are rewrapped at once, but a height already computed by getHeight is kept.
		lines = wrapText();
	}

	public final boolean isFocused() {
		return focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public final int getBgColor() {
		return bgColor;
	}

	public final void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public final FontWrapper getFont() {
		return font;
	}

	public final void setFont(FontWrapper font) {
		this.font = font;
		lines = wrapText();
	}

	public final int getXPos() {
		return xPos;
	}

	public final void setXPos(int pos) {
		xPos = pos;
	}

	public final int getYPos() {
		return yPos;
	}

	public final void setYPos(int pos) {
		yPos = pos;
	}

	/** 
	 * get this element's width followed the following sequence:
	 * <ul>
	 * <li>get value for its width attribute if present</li>
	 * <li>if width attribute is not present, but an image exists, get image width</li>
	 * </ul>
	 */
	public final int getWidth() {
		// An explicit width wins. Otherwise the normal image, then the selected image, gives the
		// width; with neither the result is 0.
		if (width ==0) {
			if (image != null) {
				return image.getWidth();
			} else if (selectedImage != null) {
				return selectedImage.getWidth();
			}
		}
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		// A new width changes where the lines break.
		lines = wrapText();
	}
	
	/**
	 * returns the height attribute; if it is not set, the height is computed
	 * from the text lines and the image and stored
	 */
	public int getHeight() {
		// Example: 3 lines of a 12-pixel font give 3 * 12 + 2 * 6 = 48, plus textVIndent, and the
		// larger of that and the image height is used. The result is stored in height, so later
		// changes of text or font do not alter it until setHeight(0). A result of 0 is recomputed
		// on every call.
		if (height == 0) {
			int textHeight = 0;
			int imageHeight = 0;
			if (lines != null && lines.size() > 0 && font != null) {
				textHeight = lines.size()*font.getHeight() + (lines.size()-1)*(font.getHeight()/2);
			} 
			if (image != null) {
				imageHeight = image.getHeight();
			} else if (selectedImage != null){
				imageHeight = selectedImage.getHeight();
			}
			if ( textVIndent != 0 ) {
				textHeight = textHeight + textVIndent;
			}
			height = Math.max(textHeight, imageHeight);
		}
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getSelectedTextColor() {
		return selectedTextColor;
	}

	public final void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public final int getSelectedBgColor() {
		return selectedBgColor;
	}

	public final void setSelectedBgColor(int selectedBgColor) {
		this.selectedBgColor = selectedBgColor;
	}

	public final int getTextAlign() {
		return textAlign;
	}

	public final void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public final int getVerticalAlign() {
		return verticalAlign;
	}

	public final void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public final Image getSelectedImage() {
		return selectedImage;
	}

	public final void setSelectedImage(Image selectedImage) {
		this.selectedImage = selectedImage;
	}

	public final boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	/**
	 * @return Returns the id.
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Returns the upTarget.
	 */
	public final String getUpTarget() {
		return upTarget;
	}

	/**
	 * @param up The upTarget to set.
	 */
	public final void setUpTarget(String up) {
		upTarget = up;
	}

	/**
	 * @return Returns the downTarget.
	 */
	public final String getDownTarget() {
		return downTarget;
	}

	/**
	 * @param down The downTarget to set.
	 */
	public final void setDownTarget(String down) {
		downTarget = down;
	}

	
	/**
	 * @return Returns the visible.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible The visible to set.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Screen Elements may react on key events when they are "visited"
	 * during screen navigation. Subclasses override handleKey to react
	 * on a key event.
	 * 
	 * Default behaviour is: do nothing and report the event as not handled
	 * 
	 * @param keyCode key code
	 * @param gameAction game action of the key, see javax.microedition.lcdui.Canvas.
	 * @return returns true, if event is handled.
	 */
	public boolean handleKey(int keyCode, int gameAction) {
		return false;
	}

	public final String getLeftTarget() {
		return leftTarget;
	}

	public final void setLeftTarget(String leftTarget) {
		this.leftTarget = leftTarget;
	}
	
	public final String getRightTarget() {
		return rightTarget;
	}


	public final void setRightTarget(String rightTarget) {
		this.rightTarget = rightTarget;
	}

	/**
	 * @param textHIndent The textHIndent to set.
	 */
	public final void setTextHIndent(int textHIndent) {
		this.textHIndent = textHIndent;
	}

	/**
	 * @param vIndent The textVIndent to set.
	 */
	public final void setTextVIndent(int vIndent) {
		this.textVIndent = vIndent;
	}

	/**
	 * parses a decimal integer
	 * @param key the key belonging to the value
	 * @param value the string to be parsed
	 * @return resulting value
	 */
	protected static int parseDecimal(String key, String value) {
		try {
			// Format errors are rethrown as IllegalArgumentException naming the key, like other
			// invalid attribute values.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"no valid numeric value for key " + key); //$NON-NLS-1$
		}
	}
	
	/**
	 * parses a hex integer
	 * @param key the key belonging to the value
	 * @param value the string to be parsed
	 * @return resulting value
	 */
	private static int parseHex(String key, String value, int radix) {
		try {
			// Parsed in base 16, so "-1" yields -1, the unset marker. Values above 7FFFFFFF, such
			// as "FF000000", overflow int and are rejected.
			return Integer.parseInt(value, 16);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"no valid numeric value for key " + key); //$NON-NLS-1$
		}
	}

	private static void invalidValue(String key, Object value) {
		// Always throws, which aborts onSetting on a bad value.
		throw new IllegalArgumentException(
				"Invalid value specified for key " + key + ": " + value); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
