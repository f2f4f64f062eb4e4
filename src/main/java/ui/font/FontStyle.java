package ui.font;

import javax.microedition.lcdui.Font;

/**
 * A light-weight font style holding three options: alignment, boldness, and
 * underline of the rendered text.
 */
public final class FontStyle {

	//_______________________ Constants __________________________

	/** Left alignment; this is the default. */
	public static final int ALIGN_LEFT = 0;

	/** Right alignment. */
	public static final int ALIGN_RIGHT = 8;

	/** Center alignment. */
	public static final int ALIGN_CENTER = 16;


	//_______________________ Data Fields'n'Methods _______________

	/** Alignment of the text rendered. */
	private int alignment;

	/** Is the text bold? */
	private boolean bold;

	/** Is the text underlined? */
	private boolean underline;
	
	// _____________________ Methods ____________________________
	
	/**
	 * Creates a new FontStyle instance with left-aligned, no underline and 
	 * non-bold flags.
	 */
	public FontStyle() {
		
		// These defaults equal FontStyle(ALIGN_LEFT, 0).
		this.alignment = ALIGN_LEFT;
		this.bold = false;
		this.underline = false;
	}

	/**
	 * Creates a new FontStyle instance with the provided alignment
	 * and flags for bold and underline.
	 * 
	 * @param alignment The alignment of the text, one of the ALIGN constants;
	 *                  other values select ALIGN_LEFT.
	 * @param flags Font style flags: Font.STYLE_BOLD (1), Font.STYLE_UNDERLINED (4).
	 */
	public FontStyle(final int alignment, final int flags) {

		// first set up the correct alignment
		if (alignment == ALIGN_RIGHT || alignment == ALIGN_LEFT 
						|| alignment == ALIGN_CENTER) {
			// Any other value falls back to ALIGN_LEFT instead of throwing, so getAlignment() only
			// ever returns one of the three constants.
			this.alignment = alignment;
		} else {
			this.alignment = ALIGN_LEFT;
		}

		// set bold and underline flag
		this.bold = ((flags & Font.STYLE_BOLD) == Font.STYLE_BOLD) ? true : false;
		this.underline = ((flags & Font.STYLE_UNDERLINED) == Font.STYLE_UNDERLINED) ? true : false;
	}
	
	/**
	 * Gets the alignment style for this instance.
	 * @return The alignment, one of the ALIGN constants.
	 */
	public final int getAlignment() {
		return this.alignment;
	}

	/**
	 * Sets the alignment. This should be one of the ALIGN constants,
	 * otherwise the value is set to ALIGN_LEFT.
	 * 
	 * @param alignment One of the ALIGN constants defined.
	 */
	public final void setAlignment(final int alignment) {

		// Same fallback as the constructor, keeping alignment within the three constants.
		if (alignment == ALIGN_RIGHT || alignment == ALIGN_LEFT 
						|| alignment == ALIGN_CENTER) {
			this.alignment = alignment;
		} else {
			this.alignment = ALIGN_LEFT;
		}
	}

	/**
	 * Determines if this text shall be rendered as bold text or not.
	 * 
	 * @return <b>True</b> if bold text is wanted, <code>false</code>
	 *         otherwise.
	 */
	public final boolean isBold() {
		return bold;
	}

	/**
	 * Controls if the text is rendered bold.
	 * 
	 * @param bold <b>True</b> for bold text, <code>false</code>
	 *             for normal text.
	 */
	public final void setBold(final boolean bold) {
		this.bold = bold;
	}

	/**
	 * Determines if there will be a line drawn below the text rendered.
	 * 
	 * @return If the text will be underlined.
	 */
	public final boolean isUnderline() {
		return underline;
	}

	/**
	 * Turns on or off the underlining feature for this text.
	 * 
	 * @param underline <b>True</b> or <b>false</b>.
	 */
	public final void setUnderline(final boolean underline) {
		this.underline = underline;
	}
}
