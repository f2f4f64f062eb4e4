package com.evtetor.dictaphone.general.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Style container for a {@link ScreenElement}.
 */
public final class ElementStyle {
    
    /** The logo image. */
    private Image logo;
    
    /** The background image of the body. */
    private Image backgroundImage;
    
    /** The background colour of the body. */
    private int bgColor = -1;
    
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
     * Gets the logo image.
     * 
     * @return the logo image for the style.
     */
    public Image getLogo() {
        return logo;
    }

    /**
     * Gets the background image of the body.
     * 
     * @return the body background image for the style.
     */
    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Gets the background colour of the body.
     * 
     * @return the body background colour of the style.
     */
    public int getBgColor() {
        // This is -1 until setBgColor is called.
        return bgColor;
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
     * Sets the logo image for the style.
     * 
     * @param logo - the logo image to use for the style
     */
    public void setLogo(Image logo) {
        this.logo = logo;
    }

    /**
     * Sets the background image of the body for the style.
     * 
     * @param backgroundImage - the body background image to use for the style
     */
    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Sets the background colour of the body for the style.
     * 
     * @param bgColor - the body background colour to use for the style
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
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
