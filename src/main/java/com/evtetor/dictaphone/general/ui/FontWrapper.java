package com.evtetor.dictaphone.general.ui;

import com.evtetor.dictaphone.general.beans.BeanFactory;
import com.evtetor.dictaphone.general.data.Bean;

import ui.font.FontStyle;
import ui.font.TextRenderer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps either a device font or a custom 
 * font renderer behind one interface.
 *   
 */
public class FontWrapper implements Bean{
	
	
	/** The device font.*/
	private Font font;

	/** The renderer for the custom font. */
	private TextRenderer customFontRenderer;
	
	/** The style settings for the custom font. */
	private FontStyle customFontSettings;
	
	/** Flags whether the font bean is working in a mode using the custom font or the device fonts. */
	private boolean customMode;
	
	/**
	 * Creates a font wrapper using the 
	 * device's default font.
	 */
	public FontWrapper() {
		this.font = Font.getDefaultFont();
		customMode = false;
	}
	
	/**
	 * Creates a font wrapper which 
	 * is used in accessing default device fonts.
	 * 
	 * This operation can be used in constructing 
	 * specific fonts by passing the desired font type 
	 * as a parameter
	 */
	public FontWrapper(Font font) {
		this.font = font;
		customMode = false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.data.Bean#onSetting(java.lang.String, java.lang.Object)
	 */
	public final void onSetting(String name, Object value) {
		// Property names other than type, size, bold and underline are ignored without error.
		if ("type".equals(name)) {
			if ("device".equals(value)) {
				// Only leaving custom mode does anything; "device" while already in device mode
				// keeps the size and style set before.
				if (customMode) {
					int style;
					customMode = false;
					font = Font.getDefaultFont();
					/*
					 * change the style of the default font
					 * according to the specified values for
					 * bold and underline
					 */
					style = 0;
					// The custom settings exist here because they are created whenever custom mode
					// is entered.
					if (customFontSettings.isBold()) {
						style |= Font.STYLE_BOLD;
					}
					if (customFontSettings.isUnderline()) {
						style |= Font.STYLE_UNDERLINED;
					}
					font = Font.getDefaultFont();
					// The value stored through setAlignment is passed as the size, because the
					// size branches below store Font.SIZE_* constants there.
					font = Font.getFont(font.getFace(), style, customFontSettings.getAlignment());
				}
			} else if ("custom".equals(value)) {
				// A repeated "custom" keeps the existing settings. The first one seeds them from
				// the current device font's size and style, so earlier size choices carry over.
				if (!customMode) {
					customMode = true;
					// The bean registered as "customFont" must be a TextRenderer, or the cast
					// throws ClassCastException.
					customFontRenderer = (TextRenderer) BeanFactory.getInstance().getBean("customFont");
					customFontSettings = new FontStyle(font.getSize(), font.getStyle());
				}
			} else {
				// Any type other than "device" or "custom" is rejected.
				throwInvalidValue(name, value);
			}
		} else if ("size".equals(name)) {
			if ("SMALL".equals(value)) {
				if (customMode) {
					customFontSettings.setAlignment(Font.SIZE_SMALL);
				} else {
					font = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
				}
			} else if ("MEDIUM".equals(value)) {
				if (customMode) {
					customFontSettings.setAlignment(Font.SIZE_MEDIUM);
				} else {
					font = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_MEDIUM);
				}
			} else if ("LARGE".equals(value)) {
				if (customMode) {
					customFontSettings.setAlignment(Font.SIZE_LARGE);
				} else {
					font = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_LARGE);
				}
			} else {
				throwInvalidValue(name, value);
			}
		} else if ("bold".equals(name)) {
			// Bold and underline can only be switched on. Any other value, including one meant to
			// switch them off, throws.
			if ("bold".equals(value)) {
				if (customMode) {
					customFontSettings.setBold(true);
				} else {
					// OR keeps the existing style bits, so underline followed by bold gives
					// STYLE_UNDERLINED | STYLE_BOLD.
					font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
				}
			} else {
				throwInvalidValue(name, value);
			}
		} else if ("underline".equals(name)) {
			if ("underline".equals(value)) {
				if (customMode) {
					customFontSettings.setUnderline(true);
				} else {
					font = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED, font.getSize());
				}
			} else {
				throwInvalidValue(name, value);
			}
		}
	}
	
	
	/**
	 * Returns the font height from the custom font renderer or the device font.
	 * 
	 * @return The height of the font for the given font settings.
	 */
	public final int getHeight() {
		if (customMode) {
			return customFontRenderer.getHeight(customFontSettings);
		} else {
			return font.getHeight();
		}
	}
	
	
	/**
	 * Measures a string with the custom font renderer or the device font.
	 * 
	 * @param string
	 *            The string to measure.
	 * @return The length of <code>string</code> if it is rendered on the screen.
	 */
	public final int getStringWidth(String string) {
		if (customMode) {
			return customFontRenderer.measureWidth(customFontSettings, string);
		} else {
			return font.stringWidth(string);
		}
	}
	
	
	/**
	 * Measures a substring with the custom font renderer or the device font.
	 * 
	 * @param str
	 *            String to be measured.
	 * @param offset
	 *            Offset into the string to start measuring from (0-based).
	 * @param len
	 *            Length of the substring to measure.
	 * @return Length of the substring if it is rendered on the screen.
	 */
	public final int getSubstringWidth(String str, int offset, int len) {
		if (customMode) {
			return customFontRenderer.measureSubstringWidth(customFontSettings, str, offset, len);
		} else {
			return font.substringWidth(str, offset, len);
		}
	}
	
	
	/**
	 * Draws a string with the custom font renderer or the device font.
	 * 
	 * @param graphics
	 *            The graphics context to draw on.
	 * @param string
	 *            The string to draw.
	 * @param x
	 *            The x position.
	 * @param y
	 *            The y position.
	 * @param alignment
	 *            The anchor of the string.
	 */
	public final void drawString(Graphics graphics, String string, int x, int y, int alignment) {
		Font saved;
		if (customMode) {
			customFontRenderer.drawString(graphics, string, x, y, customFontSettings, alignment);
		} else {
			/*
			 * change the graphics font temporarily
			 * and restore the previous font afterwards
			 */
			saved = graphics.getFont();
			// The caller's font is restored after drawing so that later painting on the same
			// Graphics is unaffected.
			graphics.setFont(font);
			graphics.drawString(string, x, y, alignment);
			graphics.setFont(saved);
		}
	}
	
	
	/**
	 * Convenience operation for throwing an exception to indicate that a wrong property value has been specified.
	 * 
	 * @param key
	 *            The key of the wrong property.
	 * @param value
	 *            The invalid value.
	 */
	private static void throwInvalidValue(String key, Object value) {
		throw new IllegalArgumentException("Invalid value specified for key " + key + ": " + value);
	}
}
