package com.evtetor.dictaphone.general.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import i18n.LanguageList;

/**
 * A {@link ScreenElement} that lets the user choose between multiple values.
 */
public class ToggleScreenElement extends TickerScreenElement {
	
	/** The current index. */
	private int selectedIndex = 0;
	
	/** A label for the text. */
	private String label;
	
	/**
	 * The wrapped rows of each item.
	 * <p/>
	 * This is used to implement multi-line wrap.
	 */
	private Vector[] values;
	
	/** The number of lines to display in the widget. */
	private int lineCount = 1;
	
	/**
	 * The translated items in this list.
	 * <p/>
	 * One of them is selected at a time.
	 */
	private String[] items;
	
	/** <code>true</code> if the selected item is wrapped on more than one row. */
	private boolean hasAlternatives = false;
	
	/** The index of the wrapped row of the selected item that is currently shown. */
	private int valueIndex;
    
    /**
     * Prepares the layout of this element on the screen.
     * <p/>
     * This method causes the text and the values to be wrapped.
     */
    public final void prepareLayout() {
        // start again from the first rows
    	tickIndex = valueIndex = 0;
    	
    	// wrap text
    	if(lineCount == 1)
    		setText(label + items[selectedIndex]);
    	else
    		setText(label);
    	
    	// The text is wrapped only after setText, so the row list matches the new text. In
    	// single-line mode the label and the selected item are wrapped together. In multi-line
    	// mode only the label is wrapped here, and the items are wrapped separately into values.
    	this.lines = wrapText();
    	
    	// wrap items
    	wrapItems();
    	
        /*
         * Compute the height of the element as exactly enough space for the text.
         * If an image is set and it is taller than the text, then use that instead.
         */
    	int height = 0;
        int imageHeight = 0;
        
        // The first text row is always counted as one font height plus the vertical indent.
        height += font.getHeight() + textVIndent;
        
        // adjust for the extra text fields
        if(lineCount > 1) { 	// show the string row
	        // In multi-line mode a selected image takes the place of the extra rows. Without one,
	        // with font 12, indent 2 and lineCount 3, the height is 14 + 2 * 14 = 42.
	        if(getSelectedImage() != null) {
	        	// grab all the remaining space
	        	height += getSelectedImage().getHeight();
	        } else if(font != null) {
	        	// each further line takes the height of the font plus the vertical indent
	        	height += (font.getHeight() + textVIndent) * (lineCount - 1);
	        }
        } else { 				// show just the text 
			// In single-line mode an image does not add to the height. It only competes with the
			// text height in the max below.
			if (getImage() != null) {
				imageHeight = getImage().getHeight();
			} else if (font != null) {
				// Without an image, a single-line element is two rows high.
				height += font.getHeight() + textVIndent;
			}
        }
        
        // The element is as tall as the larger of the text height and the image height.
        this.height = Math.max(height, imageHeight);
        
    	// This is true only when the selected item wrapped onto two or more rows. In single-line
    	// mode values is never built by wrapItems, so this is false there.
    	this.hasAlternatives = values != null && values.length > 0 && values[selectedIndex] != null
        		&& values[selectedIndex].size() > 1;
    	
        // The ticker starts at most once per element, and only when there is something to cycle:
        // several label rows or several item rows. Unlike handleKey, this check does not accept
        // the "selected" animation directive.
        if (ticker == null
        		&& (lines.size() >= 2 || this.hasAlternatives)
        		&& ("always".equals(animationDirective)
        				|| ("unselected".equals(animationDirective) && !selected))) {
			ticker = new TickerTask(this);
			// The first advance comes after 2 s, and then one every 2 s.
			timer.scheduleAtFixedRate(ticker, 2000, 2000);
		}
    }
    
    /**
     * Lays out a toggle through {@link #prepareLayout()}.
     */
    public final void initTicker() {
        prepareLayout();
    }
    
    /**
     * Evaluates the specified coordinates against the vertical bounds of the element.
     * <p/>
     * The element must be visible, and the region below its first text row is taken into account.
     * 
     * @param x - the first coordinate to test
     * @param y - the second coordinate to test
     * 
     * @return <code>true</code> if the specified coordinates lie in the triggers region of the element and <code>false</code> otherwise
     */
    protected final boolean hitTest(int x, int y) {
    	// An invisible element never registers a hit.
    	if(!isVisible())
    		return false;
        if(x <= getHeight() + getYPos() &&
        		( y + x ) >= getYPos() + font.getHeight() + textVIndent)       	
        	return true;
        return false;
    }
    
    /** {@inheritDoc}
     */
    public final void paint(Graphics g, int offsetY) {
		// This is the default image; a selected element may swap it below.
		Image img = getImage();

        int bgcolor = getBgColor();
        int textcolor = getTextColor();
		
		int y = getYPos() - offsetY;
		int xpos = getXPos();
		int lineY = 0;
		int iy = 0;

		if (isSelected()) {
            // override the image and the background if they have been set
        	if (getSelectedImage() != null) {
                img = getSelectedImage();
                // In multi-line mode the selected image is cleared during painting. It is put back
                // further down, but only when the selected item has wrapped rows.
                if(lineCount > 1)
                	setSelectedImage(null);
            }
            // A value of -1 means no selected colour is set, so the normal colour is kept.
            if (getSelectedBgColor() != -1) {
                bgcolor = getSelectedBgColor();
            }
            if (getSelectedTextColor() != -1) {
                textcolor = getSelectedTextColor();
            }
        }

        // fill in the background
        if (bgcolor != -1) {
            g.setColor(bgcolor);
            g.fillRect(getXPos(), y, getWidth(), getHeight());
        }
        
        // draw the first text row		
        if (lines.size() > 0) {
            // tickIndex is advanced by the ticker, and advance keeps it below lines.size(). The
            // shown row also replaces text.
            text = (String)lines.elementAt(tickIndex);
            if (getTextAlign() == Graphics.HCENTER) {
				// For example, width 100 and text width 60 give an offset of 20.
				xpos += (getWidth() - getFont().getStringWidth(text)) / 2;
			} else if (getTextAlign() == Graphics.RIGHT) {
				xpos += (getWidth() - getFont().getStringWidth(text));
			}           
			y += textVIndent;
			xpos += textHIndent;
			g.setColor(textcolor);
            getFont().drawString(g, text, xpos, y, Graphics.TOP | Graphics.LEFT);
        }
        
        // expand to fill the whole region
        if (img != null) {
        	iy = img.getHeight();
        } else {
        	// Without an image, the item region is the element height minus the first row.
        	iy = (getHeight() - (getFont().getHeight() + textVIndent));
        }
		if (getVerticalAlign() == Graphics.VCENTER) {
			// VCENTER splits the free space into lineCount gaps. For example, iy 40, font 12 and
			// lineCount 3 give (40 - 24) / 3 = 5.
			lineY = (iy - (lineCount - 1) * getFont().getHeight()) / lineCount;
		} else {
			lineY = textVIndent;
		}
        
        // The item row starts below the first text row plus one gap.
        if(lineCount > 1)
        	y += getFont().getHeight() + lineY;
        
        // paint the image
        xpos = getXPos();
        if (img != null) {
            // Subtracting lineY puts the image top right under the first row, above the gap.
            g.drawImage(img, xpos, y - lineY, Graphics.TOP | Graphics.LEFT);
        }
        
        // if we have more than one item
        if(lineCount > 1) {
	    	// getCurrentValues may wrap the items on demand when values is still empty.
	    	if(getCurrentValues() != null && getCurrentValues().size() > 0) {
				if (isSelected()) {
					setSelectedImage(img);
				}
	
				// fill in the background
	            if (bgcolor != -1) {
	            	g.setColor(bgcolor);
	                g.fillRect(getXPos(), y, getWidth(), height);
	            }
	        	
	        	// draw the text
	        	g.setColor(textcolor);
				// valueIndex selects which wrapped row of the selected item the ticker is
				// currently showing.
				getFont().drawString(g, (String)getCurrentValues().elementAt(valueIndex), xpos + textHIndent, y, Graphics.TOP | Graphics.LEFT);
				iy = getFont().getHeight();
	    	}
		}
    }
    
    /** {@inheritDoc}
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        // Only FIRE cycles the choice. Other keys return false so the caller can handle them.
        if (gameAction == Canvas.FIRE) {
        	// The index wraps to 0 after the last choice. When items is empty in multi-line mode,
        	// values holds one empty row, so the count is 1.
        	selectedIndex ++;
        	// single-line elements keep no wrapped values
        	if(selectedIndex == (values != null ? values.length : items.length))
        		selectedIndex = 0;

        	// This is recomputed so that a newly selected long item can start the ticker.
        	hasAlternatives = values != null && values.length > 0 && values[selectedIndex] != null
            		&& values[selectedIndex].size() > 1;
        	
		    // Here the "selected" animation directive also starts a ticker.
		    if (ticker == null
		    		&& (lines.size() > 1 || hasAlternatives)
		    		&& ("always".equals(animationDirective)
		    				|| ("unselected".equals(animationDirective) && !selected)
		    				|| ("selected".equals(animationDirective) && selected))) {
				ticker = new TickerTask(this);
				timer.scheduleAtFixedRate(ticker, 2000, 2000);
			}
			
            // The current screen is released and the canvas refreshed so the new choice is shown.
            UIController.getInstance().refreshPopup();
            return true;
        }
        return false;
    }
    
    /**
     * Gets the currently selected vector of items that belongs to this element.
     * 
     * @return the items that are currently selected for this element
     */
    private Vector getCurrentValues() {
    	// This is only reached from the multi-line paint path, where wrapItems builds values once
    	// items are set.
    	if(values == null || values.length == 0) {
    		wrapItems();
    	}
    	
    	// selectedIndex is not range-checked here or in setSelectedIndex.
    	return values[selectedIndex];
    }
    
    /**
     * Sets the items that belong to this element.
     * <p/>
     * Each item is translated before it is stored.
     * 
     * @param newItems - The list of {@link String} elements
     */
    public final void setItems(String[] newItems) {
    	// The array is copied and translated, and the argument is not kept. newItems must not be
    	// null.
    	this.items = new String[newItems.length];
    	for(int i = 0; i < newItems.length; ++ i)
    		this.items[i] = LanguageList.translate(newItems[i]);
    }
    
    /**
     * Wraps items for this element.
     * <p/>
     * This method wraps the items, and sets the <code>values</code> property.
     */
    private void wrapItems() {
    	// Single-line elements show the item inside the text, so values is not built for them.
    	if(items == null || lineCount <= 1) {
    		return;
    	}
    	
    	// An empty item list yields one empty row, so index 0 is always valid for painting.
    	if(items.length == 0) {
    		values = new Vector[1];
    		values[0] = new Vector();
    		values[0].addElement("");
    		return;
    	}
    	
		values = new Vector[items.length];
		
		for(int i = 0; i < items.length; ++ i) {
			// prepare a vector for the values
			values[i] = new Vector();
			
			/*
			 * Wrapping the option alternatives is very similar to wrapping the simple text.
			 * We break the text into rows of as many characters as fit the width.
			 */
			if (font != null) {
				if(wrappedText == null || wrappedText.length() == 0) {
					wrappedText = text;
				}
				// A null item becomes one empty row.
				if(items[i] == null) {
					values[i].addElement("");
				} else if(font != null && getWidth() > 0) {				
					int endIndex = 0;
					
					// The whole item fits on one row only when the width is strictly greater than
					// the item width.
					if(getWidth() > font.getStringWidth(items[i])) { // the whole item fits on one row
						values[i].addElement(items[i]);
					} else {
						/* 
						 * Add as many characters as possible to the current row,
						 * and continue with the rest on the next row.
						 */
						int startIndex = 0;
						endIndex = items[i].length();
						while(startIndex < items[i].length()) {
							// Each row takes the longest prefix of the rest that is narrower than
							// the width. With width 50 and 10 px per character, a 12-character
							// item gives rows of 4, 4 and 4. A character wider than the element gets a
							// row of its own.
							while(endIndex > startIndex + 1 && font.getStringWidth(items[i].substring(startIndex, endIndex)) >= getWidth())
								-- endIndex;
							values[i].addElement(items[i].substring(startIndex, endIndex));
							startIndex = endIndex;
							// The search for the next row starts again from the full remaining
							// text.
							endIndex = items[i].length();
						}
					}
				}
			}
		}
	}
    
    /** Gets the index of the selected item.
     * 
     *  @return the index of the selected item
     */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

    /** Sets the index of the selected item.
     * 
     * @param selectedIndex - the new index of the selected item
     */
	public final void setSelectedIndex(int selectedIndex) {
		// The index is not checked against the item count.
		this.selectedIndex = selectedIndex;
	}

    /**
     * Sets an attribute on the object, given the name and the value.
     * <p/>
     * The <code>label</code> and <code>lines</code> attributes are handled here,
     * all other attributes are passed to the base class.
     * 
     * @param name - the attribute name
     * @param value - the new attribute value
     */
	public final void onSetting(String name, Object value) {
        if ("label".equals(name)){
        	// ": " is appended after translation, so a single-line element reads as "label: item".
        	label = LanguageList.translate((String)value) + ": ";
        } else  if("lines".equals(name))
        	lineCount = ScreenElement.parseDecimal(name, (String)value);
        else
            super.onSetting(name, value);
    }
     
    /** {@inheritDoc}
     */
	public final void advance() {
         // The label rows and the item rows cycle independently, and each wraps back to 0. Each
         // index is written once, so a paint on another thread never reads one past the last row.
         tickIndex = (tickIndex + 1 < lines.size()) ? tickIndex + 1 : 0;
         // Without wrapped values, as in single-line mode, valueIndex stays at 0.
         if (values == null || values[selectedIndex] == null || valueIndex + 1 >= values[selectedIndex].size()) {
             valueIndex = 0;
         } else {
             valueIndex++;
         }
    } 
}
