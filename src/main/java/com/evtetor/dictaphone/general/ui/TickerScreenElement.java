package com.evtetor.dictaphone.general.ui;

import java.util.Timer;
import java.util.Vector;

import com.evtetor.dictaphone.general.beans.ScreenSaverControl;
import i18n.LanguageList;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen element that cycles through the lines of its text in a
 * ticker-like fashion.
 */
public class TickerScreenElement extends ScreenElement implements
                                                          ScreenSaverControl {
    /** The current animation directive.*/
    protected String animationDirective;

    /** The ticker&apos;s current position.*/
    protected int tickIndex;

    /** The ticker task.*/
    protected TickerTask ticker;

    /** The current application timer.*/
    protected Timer timer;

    /**
     * Lay out the text so that it can be scrolled through, and start the
     * ticker timer if required.*/
    public void initTicker() {
        // setTimer must have been called before this if a ticker will be scheduled.
        int maxHeight = 0;

        lines = wrapText();
 
        tickIndex = 0;

        // A height of 0 means unset. It becomes the larger of font height plus textVIndent and the
        // image height, preferring the unselected image.
        if (height == 0) {
            if (getImage() != null) {
                maxHeight = getImage().getHeight();
            } else if (getSelectedImage() != null) {
                maxHeight = getSelectedImage().getHeight();
            }

            height = Math.max(font.getHeight() + textVIndent, maxHeight);
        }

        // Scrolling runs only with at least two lines and directive "always", or "unselected"
        // while not selected. The first step comes after 2 s, then one every 2 s. A ticker that is
        // still referenced is not scheduled again.
        if ((ticker == null) && (lines.size() >= 2)
            && (("always".equals(animationDirective))
            || ("unselected".equals(animationDirective) && !selected))) {
            ticker = new TickerTask(this);

            timer.scheduleAtFixedRate(ticker, 2000L, 2000L);
        }
    }

    /**
     * Set an attribute of this element to a given value.
     * @param name The name of the attribute.
     * @param value The value of the attribute.*/
    public void onSetting(String name, Object value) {
        if ("animationDirective".equals(name)) {
            animationDirective = (String) value;
        } else {
            super.onSetting(name, value);
        }
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Draw this element on a graphics context.
     * @param g The Graphics object to draw on.
     * @param scrollPos Tells this screen element where the top of
     * the displayable part of the screen is located.*/
    public void paint(Graphics g, int scrollPos) {
        int bg = getBgColor();
        int fg = getTextColor();
        int yPos = getYPos() - scrollPos;
        int xPos = getXPos();
        Image img = getImage();
 
        if (isSelected()) {
            if (getSelectedImage() != null) {
                img = getSelectedImage();
            }

            // -1 means not set. Selected colours replace the normal ones only when set, and a
            // background of -1 is not filled.
            if (getSelectedBgColor() != -1) {
                bg = getSelectedBgColor();
            }

            if (getSelectedTextColor() != -1) {
                fg = getSelectedTextColor();
            }
        }

        if (bg != -1) {
            g.setColor(bg);
            g.fillRect(getXPos(), yPos, getWidth(), height);
        }

        if (img != null) {
            g.drawImage(img, getXPos(), yPos, Graphics.LEFT | Graphics.TOP);
        }

        if (fg != -1) {
            g.setColor(fg);
        }

        if (getLines().size() > 0) {
            String tickerText = (String) lines.elementAt(tickIndex);

            if (getVerticalAlign() == Graphics.VCENTER) {
                yPos += (height - getFont().getHeight()) / 2;
            } else if (getVerticalAlign() == Graphics.BOTTOM) {
                yPos += height - getFont().getHeight();
            }

            yPos += textVIndent;

            if (getTextAlign() == Graphics.HCENTER) {
                // With width 100 and a line width of 60, the offset is 20 before textHIndent is
                // added.
                xPos += (getWidth() - getFont().getStringWidth(tickerText)) 
                	     / 2;
            } else if (getTextAlign() == Graphics.RIGHT) {
                xPos += getWidth() - getFont().getStringWidth(tickerText); 
            }

            xPos += textHIndent;

            getFont().drawString(g, tickerText, xPos, yPos,
                                 Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Move the ticker one step forward.*/
    public void advance() {
        // One write, so a paint on another thread never reads an index past the last line.
        tickIndex = (tickIndex + 1 < lines.size()) ? tickIndex + 1 : 0;
    }

    /**
     * When this element is selected, start or stop the ticker task depending
     * on whether it was started in selected or unselected mode.
     * @param yes Is the element selected.*/
    public final void setSelected(boolean yes) {
        super.setSelected(yes);

        // Directive "selected" starts a new task on selection, and "unselected" on deselection.
        // Any other change stops the ticker unless the directive is "always".
        if ((lines.size() >= 2)
            && (("selected".equals(animationDirective)) 
            && yes
                || ("unselected".equals(animationDirective)) 
                && !yes)) {
            ticker = new TickerTask(this);

            timer.scheduleAtFixedRate(ticker, 2000L, 2000L);
        } else {
            if (!("always".equals(animationDirective))) {
                cancelTask();
            }
        }
    }

    /**
     * This method breaks a string into lines. The line length is determined
     * by the width of this element and its font.
     * @return Returns the list of the strings that go into the UI lines.*/
    protected final Vector wrapText() {
        Vector elems = new Vector();
        int chr = 0;
        int chrStep = 0;

        tickIndex = 0;
        // The raw text is used when the translation is null or empty.
        wrappedText = LanguageList.translate(text);

        if ((wrappedText == null) || (wrappedText.length() == 0)) {
            wrappedText = text;
        }

        if (wrappedText == null) {
            elems.addElement("");
        } else if (font != null && getWidth() > 0) {
            if (getWidth() > font.getStringWidth(wrappedText)) {
                elems.addElement(wrappedText);
            } else {
                // Lines are cut by character, not by word. Each line is the longest remaining
                // prefix that fits the width, so 25 characters with 10 fitting per line give 10,
                // 10 and 5. A character wider than the element gets a line of its own.
                chrStep = wrappedText.length();
                chr = 0;

                while (chr < wrappedText.length()) {
                    while (chrStep > chr + 1 && font.getStringWidth(wrappedText.substring(chr,
                                    chrStep)) > getWidth()) {
                        chrStep--;
                    }

                    elems.addElement(wrappedText.substring(chr, chrStep));

                    chr = chrStep;
                    chrStep = wrappedText.length();
                }
            }
        }

        return elems;
    }

    /**
     * Set the application timer.
     * @param timer The application timer.*/
    public final void setTimer(Timer timer) {
        this.timer = timer;
    }

    /** Stop the ticker task.*/
    public final void cancelTask() {
        if (ticker != null) {
            // The reference is kept after cancel.
            ticker.cancel();
        }
    }
}
