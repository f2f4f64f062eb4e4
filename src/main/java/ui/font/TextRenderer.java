package ui.font;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.evtetor.dictaphone.general.data.Bean;

/**
 * Determines font metrics and draws strings with the bitmap font.
 */
public final class TextRenderer implements Bean {

	/** Glyph images, keyed by the color they are drawn in. */
	private static Hashtable glyphMap = null;

	/** The characters contained in the font, in glyph order. */
	private static String charMap = null;

	/** Per-glyph metrics, indexed like the characters in charMap. */
	private static short[] widthTable = null;

	/**
	 * Indexed like charMap.
	 */
	private static short[] heightTable = null;

	/**
	 * Indexed like charMap; subtracted from a glyph's x position before the shared glyph image is
	 * drawn there.
	 */
	private static short[] offsetTable = null;

	/** Font metrics; the first entry is the line height. */
	private static int[] fontHeights = null;

	/** Start of the palette entries in the font image data. */
	private static int[] paletteOffsets = null;

	/** Number of palette entries in the font image data. */
	private static int[] paletteSizes = null;

	/** Encoded font image data. */
	private static byte[] imageData = null;

	/** Glyph image for the current color. */
	private Image glyphImage;

	/**
	 * Returns the height (in pixels) of a single line of text for the
	 * specified FontStyle.
	 * 
	 * @param style FontStyle to derive the height from, must not be null.
	 * @return The line height plus one pixel.
	 * @throws NullPointerException If the passed style is <b>null</b>.
	 */
	public final int getHeight(final FontStyle style) {
		// select correct font metrics first.
		switch (style.getAlignment()) {
		// All four branches return the same value, so the alignment never changes the line height.
		// With fontHeights[0] = 12 every style gets 13.
		case FontStyle.ALIGN_LEFT:
			return fontHeights[0] + 1;

		case FontStyle.ALIGN_RIGHT:
			return fontHeights[0] + 1;

		case FontStyle.ALIGN_CENTER:
			return fontHeights[0] + 1;

		default:
			return fontHeights[0] + 1;
		}
	}
	
	/**
	 * Determines the width (in pixels) of the provided string for the
	 * specified FontStyle. Characters missing from the font are measured
	 * with the width of the first glyph. Bold text adds one pixel per
	 * character.
	 * 
	 * @param style Style information, must not be null.
	 * @param string String to determine the width from, must not be null.
	 * @return The horizontal extension of the string plus one pixel.
	 * @throws NullPointerException If any of the arguments is null.
	 */
	public final int measureWidth(final FontStyle style, final String string) {

		if (string == null) {
			throw new NullPointerException("string must not be null to measure "
					+ "width");
		}
		if (style == null) {
			throw new NullPointerException("font style must not be null to "
					+ "measure width");
		}

		// iterate over every single character
		int width = 0;
		final int length = string.length();
		for (int i = 0; i < length; i++) {
			final int index = charMap.indexOf(string.charAt(i));

			width += widthTable[(index >= 0) ? index : 0];
		}

		// if this is bold, we have to add some pixels now
		if (style.isBold()) {
			// Bold adds one pixel per character, matching the second draw in drawString. For "ab"
			// with widths 5 and 6 this gives 5 + 6 + 1 = 12, or 14 when bold.
			width += length;
		}

		// done.
		return width + 1;
	}

	/**
	 * Determines the width (in pixels) of a portion of the given string
	 * for the specified FontStyle, as measureWidth() does for the whole
	 * string.
	 * 
	 * @param style Style to derive the string's width from.
	 * @param string String to derive the substring from
	 * @param offset Starting index of the characters into the string.
	 * @param length Number of characters to include, greater or equal 0.
	 * @return The width of the substring in pixels.
	 * @throws StringIndexOutOfBoundsException If offset or length are invalid.
	 */
	public final int measureSubstringWidth(final FontStyle style, 
			       final String string, final int offset, final int length) {
		
		// check parameters first
		if (string == null) {
			throw new NullPointerException("string must not be null to measure "
					+ "width");
		}
		// offset equal to string.length() with length 0 passes and measures the empty string,
		// which returns 1. A null style is rejected later by measureWidth.
		if (length < 0 || offset < 0 || string.length() < offset 
				|| string.length() < offset + length) {
			throw new StringIndexOutOfBoundsException("invalid length "
					       + "or offset parameter");
		}
		
		// measure the substring
		return this.measureWidth(style, string.substring(offset, offset 
				+ length));
	}

	/**
	 * Renders a single line of text to the given graphics context in the
	 * current color of the context. The reference point is selected by the
	 * anchor, using the anchor constants of the Graphics class. Characters
	 * missing from the font are replaced by an inverted question mark, or
	 * skipped if that is missing as well.
	 * 
	 * @param g The graphics context to draw the text to.
	 * @param string The string to be drawn, must not be null.
	 * @param left The x coordinate of the reference point.
	 * @param top The y coordinate of the reference point.
	 * @param style The text customizations to draw the string with. 
	 * @param anchor The anchor, as for Graphics.drawString().
	 * @throws NullPointerException If the graphics context, the style, or the
	 *            text to render is null.
	 */
	public final void drawString(final Graphics g, String string, int left,
			int top, FontStyle style, final int anchor) {
		
		// initialize variables 
		int x = left;
		int y = top;
		// Glyphs start one pixel right of left. After the loop pixelLeft equals measureWidth() for
		// the same string, as long as every character is found.
		int pixelLeft = 1;
		// The caller's clip is saved because clipRect only narrows the clip. Each glyph narrows it
		// and then restores these values; without that, later glyphs would be cut to an earlier
		// glyph's rectangle.
		int clipTopX = g.getClipX();
		int clipTopY = g.getClipY();
		int clipWidth  = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// argument check
		if (g == null) {
			throw new NullPointerException("Graphics instance must not be "
					+ "null");
		}
		if (string == null) {
			throw new NullPointerException("string must not be null");
		}
		if (style == null) {
			throw new NullPointerException("font style must not be null");
		}
		
		// setting the glyph image for the current color
		glyphImage = (Image) (glyphMap.get(new Integer(g.getColor())));
		// Each color is encoded once and cached under its RGB int. imageData is rewritten in place
		// for the next new color, which does not alter images already created from it. glyphMap
		// must be set before the first call.
		if (glyphImage == null) {
			// getColor() packs the color as 0xRRGGBB, so 0x336699 splits into 0x33, 0x66 and 0x99.
			int red = (g.getColor() >> 16) & 0xFF;
			int grn = (g.getColor() >>  8) & 0xFF;
			int blu = g.getColor() & 0xFF;

			// encode the image stream with the new colors
			this.encodeColorSwatch(0, red, grn, blu);

			glyphMap.put(new Integer(g.getColor()), Image.createImage(
					imageData, 0, imageData.length));

			// look up the image again
			glyphImage = (Image) (glyphMap.get(new Integer(g.getColor())));
		}
		
		// fixing y according to anchor
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			// y keeps the caller's value while top is shifted. With fontHeights[0] = 12 and y =
			// 100, BOTTOM and BASELINE give top 88 and VCENTER gives 94. TOP or no vertical flag
			// leaves 100.
			top = y - fontHeights[0];
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			top = y - (fontHeights[0] / 2);
		} else if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
			top = y - fontHeights[0];
		}
		
		// fixing x according to anchor
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			// Right and centered anchors shift by the measured width, which already includes the
			// bold pixels and the trailing pixel. A width of 13 centered on x = 50 starts at 44.
			left = x - this.measureWidth(style, string);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			left = x - (this.measureWidth(style, string) / 2);
		}

		// get length of string
		final int length = string.length();

		// iterate over every single character
		for (int i = 0; i < length; i++) {
			
			// replace the unknown string with unknown character
			int index = charMap.indexOf(string.charAt(i));
			if (index < 0 || heightTable[index] == (short) 0xFFFF) {
				// A skipped character advances nothing, so the next glyph is drawn directly after
				// the previous one.
				index = charMap.indexOf('\u00BF');

				// if this is still unknown, skip it
				if (index < 0 || heightTable[index] == (short) 0xFFFF) {
					continue;
				}
			}

			// draw the single character
			g.clipRect(left + pixelLeft + widthTable[index], top + heightTable[index], widthTable[index], heightTable[index]);
			g.drawImage(glyphImage, left + pixelLeft + widthTable[index] - offsetTable[index], top + heightTable[index] - heightTable[index], Graphics.TOP | Graphics.LEFT);
			g.setClip(clipTopX, clipTopY, clipWidth, clipHeight);

			// draw the bold font also
			if (style.isBold()) {
				// Bold draws the glyph a second time one pixel further right. That pixel stays in
				// pixelLeft, in step with the per-character pixel measureWidth adds for bold.
				pixelLeft++;
				g.clipRect(left + pixelLeft + widthTable[index], top + heightTable[index], widthTable[index], heightTable[index]);
				g.drawImage(glyphImage, left + pixelLeft + widthTable[index] - offsetTable[index], top + heightTable[index] - heightTable[index], Graphics.TOP | Graphics.LEFT);
				g.setClip(clipTopX, clipTopY, clipWidth, clipHeight);
			}

			// advance to next character 
			pixelLeft += widthTable[index];
		}
		
		// draw the underline too
		if (style.isUnderline()) {
			// The underline runs from left + 1 to left + pixelLeft - 1 on the row below
			// fontHeights[0]. With pixelLeft 12 it spans x offsets 1 to 11. The 2-row clip keeps
			// it inside that band.
			g.clipRect(left, top + fontHeights[0], pixelLeft, 2);
			g.drawLine(left + 1, top + fontHeights[0] + 1, left + pixelLeft - 1, top + fontHeights[0] + 1);
			g.setClip(clipTopX, clipTopY, clipWidth, clipHeight);
		}

		// restore clip
		g.setClip(clipTopX, clipTopY, clipWidth, clipHeight);
	}

	//_______________________ private static _____________________

	/** Lookup table for the CRC-32 checksum of the font image data. */
	private static final int[] m_crcTable = new int[256];

	static {

		// Builds the CRC-32 table for the reflected polynomial 0xEDB88320. c is a long so the
		// right shift brings no sign bit into the top; the cast keeps the low 32 bits.
		for (int n = 0; n < 256; n++) {
			long c = (long) n;

			for (int k = 0; k < 8; k++) {
				if ((c & 1L) == 1L) {
					c = 0xedb88320L ^ (c >> 1);
				} else {
					c = c >> 1;
				}
			}
			m_crcTable[n] = (int) c;
		}
	}

	/**
	 * Writes the given color into every palette entry of the font image data
	 * and recomputes the checksum that follows the entries.
	 */
	private void encodeColorSwatch(final int begin, final int red, final int grn,
			final int blu) {

		// replace the real font's color
		int offset = paletteOffsets[begin];
		// Each entry is three bytes in red, green, blue order, and all of them get the same color,
		// so the image draws in one color whatever entry a pixel uses. Two entries write 6 bytes.
		for (int i = 0; i < paletteSizes[begin]; i++) {

			// switch color of next pixel
			imageData[offset++] = (byte) red;
			imageData[offset++] = (byte) grn;
			imageData[offset++] = (byte) blu;
		}

		// calculate the CRC over the four bytes before the entries and the entries
		int c = ~0;
		// The checksum covers the 4 bytes before the entries plus 3 bytes per entry, so 2 entries
		// give 10 bytes. The mask after >> 8 stands in for an unsigned shift, since c is a signed
		// int.
		for (int n = 0; n < (paletteSizes[begin] * 3) + 4; n++)
			c = m_crcTable[(c ^ imageData[(paletteOffsets[begin] - 4) + n]) & 0xFF] ^ ((c >> 8)& 0x00FFFFFF);

		c = ~c;

		// store the checksum right after the entries, big-endian
		imageData[offset + 3] = (byte) c;
		imageData[offset + 2] = (byte) (c >> 8);
		imageData[offset + 1] = (byte) (c >> 16);
		imageData[offset + 0] = (byte) (c >> 24);
	}

	/** The renderer takes no settings. */
	public void onSetting(String setting, Object value) {
	}
}
