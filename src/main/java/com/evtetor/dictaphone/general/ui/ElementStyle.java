package com.evtetor.dictaphone.general.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Style container for a {@link ScreenElement}.
 */
public final class ElementStyle {
    
    /** The background image. */
    private Image background;
    
    /** The foreground image. */
    private Image foreground;
    
    /** The alignment properties. */
    private int anchor = -1;
    
    /** The font wrapper. */
    private FontWrapper font;
    
    /** The list items. */
    private Vector items;
    
    /** The scrollbar. */
    private ScrollBar scrollBar;
    
    /** The title of the screen to display when using this style. */
    private String title;
    
    /** The header. */
    private ScreenContainer header;
    
    /** The footer. */
    private ScreenContainer footer;
    
    /**
     * Gets the background image.
     * 
     * @return the background image for the style.
     */
    public Image getBackground() {
        return background;
    }

    /**
     * Gets the foreground image.
     * 
     * @return the foreground image for the style.
     */
    public Image getForeground() {
        return foreground;
    }

    /**
     * Gets the anchor of the style.
     * 
     * @return the anchor of the style.
     */
    public int getAnchor() {
        // This is -1 until setAnchor is called.
        return anchor;
    }
    
    /**
     * Gets the font of the style.
     * 
     * @return the font of the style.
     */
    public FontWrapper getFont() {
        // This is null until setFont is called. ScreenFactory sets its default font on the default
        // style.
        return font;
    }
    
    /**
     * Gets the items in the style.
     * 
     * @return the items in the style.
     */
    public Vector getItems() {
        // The stored vector is returned itself rather than a copy, so changes made by callers
        // affect this style.
        return items;
    }
    
    /**
     * Sets the background image for the style.
     * 
     * @param background - the background image to use for the style
     */
    public void setBackground(Image background) {
        this.background = background;
    }

    /**
     * Sets the foreground image for the style.
     * 
     * @param foreground - the foreground image to use for the style
     */
    public void setForeground(Image foreground) {
        this.foreground = foreground;
    }

    /**
     * Sets the anchor of the style.
     * 
     * @param anchor - the anchor to use for the style
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
 
    /**
     * Sets the font of the style.
     * 
     * @param font - the font to use for the style
     */
    public void setFont(FontWrapper font) {
        this.font = font;
    }
    
    /**
     * Sets the items in the style.
     * 
     * @param items - a list of items to use for the style
     */
    public void setItems(Vector items) {
        // The vector is kept by reference, and later changes to it are seen through getItems.
        this.items = items;
    }
    
    /**
     * Gets the title in the style.
     * 
     * @return the screen title in the style.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Sets the title for the style.
     * 
     * @param title - the screen title for the style
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the scrollbar in the style.
     * 
     * @return the scrollbar in the style.
     */
	public ScrollBar getScrollBar() {
		// This returns null when no scrollbar has been set.
		return scrollBar;
	}

    /**
     * Sets the scrollbar for the style.
     * 
     * @param scrollBar - the scrollbar to use for the style
     */
	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
	}

    /**
     * Sets the header for the style.
     * 
     * @param header - the {@link ScreenContainer} to use for the header of the style
     */
	public void setHeader(ScreenContainer header) {
		this.header = header;
	}
	
    /**
     * Gets the header of the style.
     * 
     * @return the header of the style.
     */
	public ScreenContainer getHeader()
	{
		// This returns null when no header has been set.
		return header;
	}
	
    /**
     * Sets the footer for the style.
     * 
     * @param footer - the {@link ScreenContainer} to use for the footer of the style
     */
	public void setFooter(ScreenContainer footer)
	{
		this.footer = footer;
	}
	
    /**
     * Gets the footer of the style.
     * 
     * @return the footer of the style.
     */
	public ScreenContainer getFooter()
	{
		// This returns null when no footer has been set.
		return footer;
	}
}
