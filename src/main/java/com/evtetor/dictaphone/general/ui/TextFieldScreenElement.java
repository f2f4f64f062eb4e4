/*
 * Implements a keypad text field that types characters by pressing the same key several times,
 * keeping the typed text in inputBuffer with the cursor stored as a literal '|' at cursorPos.
 * While a character is being composed, that slot holds the character in place of the mark.
 * handleKey sends deletion and LEFT/RIGHT moves to inline code and digit, star and pound codes to
 * handleKeyDigit, which commits, picks and writes characters and then shifts the visible window
 * windowStart..windowEnd. Password fields mirror every edit in maskedBuffer, where committed
 * characters are '*'. Layout is built lazily by initLayout, a TextFieldBlinkTask run by blinkTimer
 * works through the static accessors at the end, and getText strips the mark to return the entered
 * text.
 */
package com.evtetor.dictaphone.general.ui;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import app.core.LineBreaker;
import i18n.LanguageList;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import ui.input.MultiTapKeymap;

/**
 * This class represents a text widget field that allows the user to input
 * alphanumeric symbols using the 0-9 keys on the mobile phone keypad.
 * Possible characters include digits and symbols of the international
 * alphabet.
 */

public class TextFieldScreenElement extends ScreenElement {
    /**
     * Multitap key-to-symbol map.
     */
    private static MultiTapKeymap keyMap = new MultiTapKeymap();
    /**
     * Created together with blinkTimer in startBlinking, which hands it this element, and set to
     * null again by stopBlinking.
     */
    private TextFieldBlinkTask blinkTask = null;
    /**
     * Icon for the current modeIndex, loaded from imagePrefix + modeIndex + ".png". A null image
     * counts as zero width.
     */
    private Image modeImage;
    /**
     * With this default, modeIndex 2 loads "/inputmode_02.png".
     */
    private String imagePrefix = "/inputmode_0";
    /**
     * Slice windowStart..windowEnd of inputBuffer, or of maskedBuffer for passwords, with the mark
     * included. paint measures it for alignment and draws it whole while unselected.
     */
    private String visibleText;
    /**
     * The part of visibleText before the cursor mark. In paint the cursor line is drawn at its
     * right edge.
     */
    private String textBeforeCursor;
    /**
     * The part of visibleText after the mark. splitAtCursor leaves it empty when the mark is the
     * last visible character or is not in view.
     */
    private String textAfterCursor;

    /**
     * StringBuffers that represents the inputed text.
     */
    private StringBuffer inputBuffer = null;

    /**
     * StringBuffers that represents the masked inputed text.
     */
    private StringBuffer maskedBuffer = null;

    /**
     * Timer that controles the visibility of the cursor.
     */
    private Timer blinkTimer = null;

    /**
     * Declares if the mark is visible or not.
     */
    private boolean cursorShown = false;

    /**
     * Indicates if the input is blocked.
     */
    private boolean inputBlocked = false;

    /**
     * Last key pressed.
     */
    private int lastKey = Integer.MAX_VALUE;

    /**
     * Mark position.
     */
    private int cursorPos = 0;

    /**
     * Used for multitap. How many times a key was pressed repeatedly.
     */
    private int repeatCount = 0;

    /**
     * Allowed input.
     */
    private int constraintMode = 0;

    /**
     * Current input mode (0-3); also selects the mode image.
     */
    private int modeIndex = 0;

    /**
     * Key number that does not produce a character.
     */
    private int repeatKey = -1;

    /**
     * Max length of the input string.
     */
    private int maxLength = Integer.MAX_VALUE;

    /**
     * Start of the string that is visible.
     */
    private int windowStart = -1;

    /**
     * End of the string that is visible.
     */
    private int windowEnd = -1;

    /**
     * Last (Y) position the screen. Used to detect the screen movement
     * (by a key/mouse event).
     */
    private int lastY = 0;

    /**
     * The blink task reads and writes this through getIdleTime and setIdleTime. Key handling
     * resets it to 0.
     */
    private long idleTime = 0;

    /**
     * Time of the last keypressed.
     */
    private long lastInputTime = 0;

    /**
     * Colour of the input box border, drawn only while the field is selected. setOutlineColor
     * keeps it within 0..0xFFFFFF.
     */
    private int outlineColor = 0;
    /**
     * Applied to the Graphics context just before the label lines are drawn in paint.
     */
    private int labelTextColor = 0;
    /**
     * Summed width of all label lines, measured with getFont(). The label lies above the input
     * box, so updateWindow measures the buffer against getWidth() minus the mode image instead.
     */
    private int contentWidth = 0;

    /**
     * Horizontal indent.
     */
    private int horizontalPadding = 2;

    /**
     * Top and bottom vertical indent.
     */
    private int verticalGap = 2;

    /** font for the label text/text description */
    private FontWrapper labelFont;

    /**
     * Wrapped into labelLines at layout. setLabelPrefix stores it translated with ": " appended.
     */
    private String labelPrefix;

    /**
     * The alignment of this text field. Available values:
     * <ul>
     *   <li>Graphics.LEFT</li>
     *   <li>Graphics.HCENTER</li>
     *   <li>Graphics.RIGHT</li>
     * </ul>
     */
    private int alignment = Graphics.LEFT;

    /** cached list of screen lines */
    private Vector labelLines;

    /**
     * tracks if everything has been recalculated for the current settings
     */
    private boolean laidOut;
    /**
     * Width of modeImage, or 0 when there is none. It is refreshed each time the mode image is
     * reloaded, and every fit test compares text against getWidth() - imageWidth.
     */
    private int imageWidth;


    /**
     * Initializes a new TextFieldScreenElement.
     */
    public TextFieldScreenElement() {
        // An empty label makes initLayout wrap no label lines, so the height comes down to one
        // text row plus gaps.
        labelPrefix = new String("");
        // Empty text means layout starts the buffer with only the mark, "|", and cursorPos 0.
        text = new String("");
        // With the default width of 200, initLayout wraps the label to 200 - 2 * 2 = 196 pixels.
        width = 200;
        textColor = 0x000000;

        // The label is drawn in bold and the input text in plain face, both at medium size.
        labelFont = new FontWrapper(
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
        );

        font = new FontWrapper(
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)
        );
    }

    /**
     * initialize the text field cursor position and cache values.
     */
    private void initLayout() {
        // Rejects a maxLength below -1 before any buffer is built.
        if (maxLength < -1 || maxLength > Integer.MAX_VALUE)
            throw new IllegalArgumentException(
                    "maxLength " + maxLength + " not allowed!");
        
        // handleKeyDigit produces no character while lastKey equals repeatKey and sets
        // inputBlocked instead.
        repeatKey = keyMap.getRepeatLimit();

        // A null text starts the buffer empty instead of failing.
        if (text == null) {
            inputBuffer = new StringBuffer();
        } else {
            inputBuffer = new StringBuffer(text);
        }

        // In numeric mode the initial text is kept only if it is digits with an optional leading
        // '+' or '-' and at most one ',' or '.'. Any other text empties the buffer, so "-1.5"
        // stays while "1-2" and "1.2,3" are dropped.
        if (constraintMode == TextField.NUMERIC) {
            boolean decimal = false;
            char c;

            if (text != null) {
                for (int i = 0; i < text.length(); i++) {
                    c = text.charAt(i);

                    if (!Character.isDigit(c)) {
                        if (c == '+' || c == '-') {
                            if (i > 0) {
                                inputBuffer = new StringBuffer();

                                break;
                            }
                        } else if (c == ',' || c == '.') {
                            if (decimal) {
                                inputBuffer = new StringBuffer();

                                break;
                            }

                            decimal = true;
                        } else {
                            inputBuffer = new StringBuffer();

                            break;
                        }
                    }
                }
            }

            // Numeric fields use mode 3, and the mode-switch branch in handleKeyDigit is skipped
            // for them, so they never leave it.
            modeIndex = 3;
        }

        modeImage = ImageCache.getInstance().loadImage(imagePrefix + modeIndex
                + ".png");

        if (modeImage != null) {
            imageWidth = modeImage.getWidth();
        } else {
            imageWidth = 0;
        }

        // The mark is appended so the cursor starts after the last character. For text "ab" the
        // buffer becomes "ab|" and cursorPos is 2.
        inputBuffer.append('|');
        cursorPos = inputBuffer.length() - 1;

        // Only password mode fills maskedBuffer. Every use of it in this class sits behind a
        // PASSWORD check.
        maskedBuffer = new StringBuffer();

        // Each existing character is masked and the mark is copied, so "ab|" becomes "**|".
        if (constraintMode == TextField.PASSWORD) {
            for (int i = 0; i < inputBuffer.length(); i++) {
                if (i != cursorPos) {
                    maskedBuffer.append('*');
                } else {
                    maskedBuffer.append(inputBuffer.charAt(i));
                }
            }
        }
        // The label is wrapped anew into a fresh Vector, using the current language's wrap mode
        // and the width minus padding on both sides.
        this.labelLines = new Vector();

        if (labelPrefix != null && labelPrefix.length() > 0) {
            LineBreaker.wrapText(labelPrefix, labelLines,
                                 width - horizontalPadding * 2, labelFont,
                                 LanguageList.getInstance().getCurrent()
                                                           .getWrapMode());
        }

        // Height is one label font height plus verticalGap for each label line, then one text row
        // plus three gaps. With two 16-pixel label lines and a 14-pixel font that is 2 * (16 + 2)
        // + 14 + 6 = 56.
        height = (labelLines.size() * (labelFont.getHeight() + verticalGap)
                 + font.getHeight() + verticalGap * 3);

        // Must run after labelLines is filled.
        updateLinesWidth();

        // For passwords the window is measured on the masked text, which is what paint draws.
        if (constraintMode == TextField.PASSWORD) {
            updateWindow(maskedBuffer, false);        
        } else {
            updateWindow(inputBuffer, false);
        }
        // Layout runs once, on first use from getHeight, paint or setSelected. laidOut is never
        // cleared in this class.
        laidOut = true;
    }

    /**
     * Runs the layout on the first call, so a container can size the element before it is ever
     * painted.
     */
    public final int getHeight() {
        if (!laidOut) {
            initLayout();
        }

        return height;
    }

    /**
     * Recomputed from zero on each call. An empty label gives 0.
     */
    private void updateLinesWidth() {
        Enumeration enumeration = labelLines.elements();

        contentWidth = 0;

        while (enumeration.hasMoreElements()) {
            String textLine = (String) enumeration.nextElement();
            
            contentWidth += getFont().getStringWidth(textLine);
        }

    }

    /**
     * Draws downward from yPos - screenY + verticalGap, so screenY is the scroll offset. The order
     * is the label lines, then, while selected, the filled and outlined box with the mode image at
     * its right, and finally the text.
     */
    public final void paint(Graphics g, int screenY) {
        if (!laidOut) {
            initLayout();
        }
        int actualY = yPos - screenY + verticalGap;
        int actualX = xPos;

        // The scroll offset is kept so updateScreenRegion can repaint the field at its on-screen
        // y.
        if (lastY != screenY) {
            lastY = screenY;
        }

        // adjust X position to specified alignment
        switch (alignment) {
            // alignment moves only the label's x. The anchor passed to drawString below includes
            // alignment, so for HCENTER this x is each line's centre.
            case Graphics.HCENTER:
                actualX += getWidth() / 2;

                break;

            case Graphics.RIGHT:
                actualX += getWidth();

                break;
        }

        // paint label, if any
        if (labelLines.size() > 0) {
            g.setColor(labelTextColor);

            Enumeration enumeration = labelLines.elements();

            while (enumeration.hasMoreElements()) {
                String textLine = (String) enumeration.nextElement();

                labelFont.drawString(g, textLine, actualX, actualY,
                                     Graphics.TOP | alignment);
                actualY += labelFont.getHeight() + verticalGap;
            }
        }

        // paint input field
        actualY += verticalGap;

        // The box and the mode image appear only while selected. An unselected field shows bare
        // text.
        if (isSelected()) {
            // A bgColor of -1 means no fill, only the outline.
            if (bgColor != -1) {
                g.setColor(bgColor);
                // The box is the width minus the image minus 1 pixel. With width 200 and a
                // 20-pixel image it is 179 wide, and the image is drawn at xPos + 180.
                g.fillRect(xPos, actualY, getWidth() - imageWidth - 1,
                           font.getHeight() + verticalGap * 2);
            }

            g.setColor(outlineColor);
            g.drawRect(xPos, actualY, getWidth() - imageWidth - 1,
                       font.getHeight() + verticalGap * 2);

            if (modeImage != null) {
                g.drawImage(modeImage, xPos + getWidth() - imageWidth - 1 + 1,
                            actualY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // adjust X position of the input text to the text alignment
        switch (textAlign) {
            // textAlign, unlike alignment, places the input text inside the box. Left and right
            // alignment keep horizontalPadding from the edge.
            case Graphics.HCENTER:
                actualX = xPos + getWidth() / 2;

                break;

            case Graphics.RIGHT:
                actualX = xPos + getWidth() - horizontalPadding;

                break;

            default:
                actualX = xPos + horizontalPadding;

                break;
        }

        // Skips the gap between the box's top edge and the text.
        actualY += verticalGap;

        if (inputBuffer.length() > 0) {
            g.setColor(textColor);            
            
            if (isSelected()) {
                // adjust X position to text alignment
                if (textAlign == Graphics.HCENTER) {
                    // The run is shifted left by half of visibleText's width, or by all of it, so
                    // that it is centred on the x chosen above or ends there.
                    actualX -= getFont().getStringWidth(visibleText) / 2;
                } else if (textAlign == Graphics.RIGHT) {
                    actualX -= getFont().getStringWidth(visibleText);
                }

            	// textBeforeCursor + textAfterCursor leaves out the '|' itself. The cursor is drawn
            	// instead as a vertical line after textBeforeCursor, and only while it is shown
            	// and no character is being composed.
            	getFont().drawString(g, textBeforeCursor + textAfterCursor, 
                		                           actualX, actualY, 
                		                           Graphics.TOP | Graphics.LEFT);

            	// The line's x is the width of textBeforeCursor, and it stops 2 pixels short of a
            	// full text row.
            	if (cursorShown && inputBuffer.charAt(cursorPos)=='|') {
            		g.drawLine(actualX + getFont().getStringWidth(textBeforeCursor),
            				   actualY,
            				   actualX + getFont().getStringWidth(textBeforeCursor),
            				   actualY + getFont().getHeight() - 2);          	
            	}
            } else {
                // Unselected text uses textAlign as its anchor, so the x from the switch above
                // serves as its left, centre or right point.
                getFont().drawString(g, visibleText, actualX, actualY,
                                     Graphics.TOP | textAlign);
            }
        }
    }


    /**
     * Cuts visibleText at its first '|' into textBeforeCursor and textAfterCursor, dropping the
     * mark itself. Callers run it after every change to visibleText.
     */
    private void splitAtCursor() {

    	if (visibleText.indexOf('|') != -1) {
    		textBeforeCursor = visibleText.substring(0, visibleText.indexOf('|'));
    		
        	// If cursorPos is at windowEnd - 1 or beyond, the mark is the last visible character
        	// or past it, so the tail is empty.
        	if (cursorPos<windowEnd-1) {
        		textAfterCursor = visibleText.substring(visibleText.indexOf('|')+1);
        	} else {
        		textAfterCursor = "";
        	}
    	} else {
    		// With no mark in view, for example while composing, all of visibleText goes to
    		// textBeforeCursor.
    		textBeforeCursor = visibleText;
    		textAfterCursor = "";
    	}
    }


    /**
     * Picks windowStart and windowEnd (windowEnd exclusive) so that the slice fits getWidth() -
     * imageWidth, then sets visibleText and splits it. Selected fields keep the cursor about 3
     * characters from the edge it moves toward, and unselected ones show the text from its start.
     */
    private void updateWindow(StringBuffer buffer, boolean backward) {
        String bufferString = buffer.toString();
        int pipeWidth = 0;
        
        if (isSelected()) {
            // The mark's width is taken off only when the slot holds '|'. A composed character is
            // drawn, so its width counts.
            if (bufferString.charAt(cursorPos)=='|') {
                pipeWidth = font.getStringWidth("|");
            }
            
            int stringWidth = font.getStringWidth(bufferString);

            if (!laidOut) {
                initLayout();
            }
            
            // If the whole buffer fits, all of it is shown and the window indices are left as they
            // were. For example, 150 pixels minus a 4-pixel mark fits a 200-pixel field with a
            // 20-pixel image, since 146 < 180.
            if (stringWidth - pipeWidth < getWidth() - imageWidth) {
            	visibleText = buffer.toString();
                splitAtCursor();
            	return;
            }
            
            // Moving left with the cursor fewer than 3 characters past windowStart shows one more
            // character on the left, then trims the right end until the slice fits.
            if (backward && cursorPos - windowStart < 3) {
                if (windowStart > 0) {
                	windowStart--;
                }

                while (font.getStringWidth(
                	bufferString.substring(windowStart, windowEnd)) - pipeWidth
                	>= getWidth() - imageWidth) {
                	windowEnd--;
                }
            } else if (!backward && windowEnd - cursorPos < 3) {
                if (windowEnd < buffer.length()) {
                	windowEnd++;
                }

                while (font.getStringWidth(
                	bufferString.substring(windowStart, windowEnd)) - pipeWidth
                	>= getWidth() - imageWidth) {
                	windowStart++;
                }
            } else if (font.getStringWidth(bufferString.substring(windowStart,
            	                                                  windowEnd)) 
            	       - pipeWidth >= getWidth() - imageWidth) {
                while (font.getStringWidth(bufferString.substring(windowStart,
                                                                  windowEnd))
                       - pipeWidth >= getWidth() - imageWidth) {
                    if (cursorPos - windowStart > 3) {
                        windowStart++;
                    } else {
                        windowEnd--;
                    }
                }
            }
            
        } else {
            // An unselected field recalculates from index 0 when there is no window yet or the
            // current slice is too wide. Otherwise it keeps its window.
            if (windowStart == -1 || windowEnd == -1
                || (font.getStringWidth(bufferString.substring(windowStart,
                                                               windowEnd))) >=
                   getWidth() - imageWidth) {
                // Starting at length - 1 leaves out the trailing mark. Characters are then dropped
                // from the end until the slice fits, so a long text shows its beginning.
                windowEnd = buffer.length() - 1;
                windowStart = 0;

                while (windowEnd >= windowStart
                       && (font.getStringWidth(bufferString.substring(
                			                       windowStart,
                                                   windowEnd))
                           >= getWidth() - imageWidth)) {
                    windowEnd--;
                }
                
            }
        }

        // The slice is taken from buffer, so for passwords the masked characters are shown.
        visibleText = buffer.toString().substring(windowStart, windowEnd);
        splitAtCursor();
    }

    /**
     * Returns false for the listed codes, and for -5 only when it comes with FIRE, so the caller
     * handles those. Any other code is consumed and followed by a repaint of this element's
     * region.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        int key = keyCode;

        // keys that are not handled by the text field
        if (keyCode != -1 
        	  && key != -2 
        	  && (key != -5 || gameAction != Canvas.FIRE) 
        	  && key != -7
        	  && key != -10
        	  && key != -11
        	  && key != 14
        	  && key != 15
        	  && key != 16
        	  && key != 18
        	  && key != 17) {

            // Any handled key resets idle timing, which the blink task reads through the
            // accessors.
            lastInputTime = 0;
            idleTime = 0;

            // Deletion keys remove the character at or before the cursor.
            boolean smartDeletion = (inputBuffer.length() > 0 
            	                     && ((key == keyMap.getCurrentKey()) 
            	                     || ((key == -8) 
            	                     || (key == -22))));

            // Deletion works on the slot at cursorPos and then rebuilds the window itself rather
            // than through updateWindow.
            if (smartDeletion) {
                inputBlocked = false;
                lastKey = keyMap.getCurrentKey();

                // The mark's width is taken off every fit test below, because paint draws a line
                // in its place.
                int pipeWidth = font.getStringWidth("|");
                // With the mark in the slot, the character before it is deleted. "ab|" becomes
                // "a|" with cursorPos 1.
                if (cursorPos > 0 && inputBuffer.charAt(cursorPos) == '|') {
                    cursorPos--;

                    inputBuffer.deleteCharAt(cursorPos);
                    
                    if (constraintMode == TextField.PASSWORD) {
                        maskedBuffer.deleteCharAt(cursorPos);
                    }

                    // Clamped so the substring calls below stay within the shorter buffer.
                    if (windowEnd > inputBuffer.length()) {
                        windowEnd = inputBuffer.length();
                    }
                } else if (inputBuffer.charAt(cursorPos) != '|') {
                    inputBuffer.setCharAt(cursorPos, '|');
                    
                    if (constraintMode == TextField.PASSWORD) { 
                    	maskedBuffer.setCharAt(cursorPos, '|');
                    }
                }

                String bufferString;

                if (constraintMode == TextField.PASSWORD) {
                    bufferString = maskedBuffer.toString();
                } else {
                    bufferString = inputBuffer.toString();
                }
                // If everything fits, the window covers the whole buffer, mark included.
                if (getFont().getStringWidth(bufferString) - pipeWidth 
                	< getWidth() - imageWidth) {
                    windowStart = 0;
                    windowEnd = bufferString.length();
                } else {
                    // Otherwise the window grows right, and for non-left text also left, while it
                    // fits. These loops can stop one character too wide, and the trim loops below
                    // undo that, from the end for left-aligned text and from the start otherwise.
                    if (cursorPos - windowStart < 3 && windowStart > 0) {
                    	windowStart--;
                    }

                	while(windowEnd < inputBuffer.length() 
                		  && getFont().getStringWidth(bufferString.substring(
                				                       windowStart, 
                				                       windowEnd)) - pipeWidth 
                		                       < getWidth() - imageWidth) {
                        windowEnd++;
                    }

                    if (textAlign != Graphics.LEFT) {
                    	while(windowStart > 0 
                    		  && getFont().getStringWidth(
                    			  bufferString.substring(windowStart, 
                    				                     windowEnd)) - pipeWidth 
                    			  < getWidth() - imageWidth) {
                            windowStart--;
                        }
                    }

                    if (textAlign == Graphics.LEFT) {
                        while (getFont().getStringWidth(bufferString.substring(windowStart, windowEnd)) - pipeWidth >= getWidth() - imageWidth) {
                            windowEnd--;
                        }
                    } else {
                        while (getFont().getStringWidth(bufferString.substring(windowStart, windowEnd)) - pipeWidth >= getWidth() - imageWidth) {
                            windowStart++;
                        }
                    }
                }

                visibleText = bufferString.substring(windowStart, windowEnd);
                
                splitAtCursor();
                
                // lastKey was set to keyMap.getCurrentKey() above and repeatCount is cleared, so
                // handleKeyDigit treats the next digit as the start of a new character.
                cursorShown = true;
                idleTime = 0;
                repeatCount = 0;
                updateScreenRegion();
                lastInputTime = System.currentTimeMillis();

                return true;
            } else {
                // LEFT and RIGHT are skipped when the code is KEY_NUM4 or KEY_NUM6, so those
                // digits reach the key switch below and type instead.
                switch (gameAction) {
                    case Canvas.LEFT:
                    	if (key != Canvas.KEY_NUM4) {
                    		cursorShown = true;
                    		lastKey = Integer.MAX_VALUE;
                           	repeatCount = 0;

                            // With the mark in the slot, it is removed and cursorPos steps back
                            // before it is reinserted, so "ab|" becomes "a|b". A composed
                            // character instead stays where it is and the mark is inserted in
                            // front of it, which commits it.
                            if (inputBuffer.length() > 0 && cursorPos > 0) {
                    			if (inputBuffer.charAt(cursorPos) == '|') {
                    				removeCursorMark();
                    				if (cursorPos > 0) {
                    					cursorPos--;
                    				}
                    			}
                    			insertCursorMark();

                                if (constraintMode == TextField.PASSWORD) {
                                    updateWindow(maskedBuffer, true);
                                } else {
                                    updateWindow(inputBuffer, true);
                                }
                            }
                    		splitAtCursor();
                    	}
                        break;
                      
                    // Moves only while the cursor is before the last index. moveCursorRight
                    // commits a composed character or steps over the next one.
                    case Canvas.RIGHT:
                        if (key != Canvas.KEY_NUM6) {
	                		cursorShown = true;
	                 		lastKey = Integer.MAX_VALUE;
	                        repeatCount = 0;
                			
	                		if (inputBuffer.length() > 0 && 
	                            cursorPos < inputBuffer.length() - 1) {
	                			moveCursorRight();

	                         if (constraintMode == TextField.PASSWORD) {
	                                updateWindow(maskedBuffer, false);
	                            } else {
	                                updateWindow(inputBuffer, false);
	                            }
	                        }
	                		
	                		splitAtCursor();
                        }

                        break;

                    // FIRE from any code other than KEY_NUM5 is turned into -5, whose branch below
                    // only clears repeatCount.
                    case Canvas.FIRE:
                        if (key != Canvas.KEY_NUM5) {
                        	key = -5;
                        }

                        break;

                   }

                 switch (key) {
                    case -5:
                        repeatCount = 0;

                        break;

                    // Pound and star reach handleKeyDigit as 11 and 10, after the digits 0-9.
                    case Canvas.KEY_POUND:
                        handleKeyDigit(11);

                        break;

                    case Canvas.KEY_STAR:
                        handleKeyDigit(10);

                        break;

                    case Canvas.KEY_NUM0:
                        handleKeyDigit(0);

                        break;

                    case Canvas.KEY_NUM1:
                        handleKeyDigit(1);

                        break;

                    case Canvas.KEY_NUM2:
                        handleKeyDigit(2);

                        break;

                    case Canvas.KEY_NUM3:
                        handleKeyDigit(3);

                        break;

                    case Canvas.KEY_NUM4:
                        handleKeyDigit(4);

                        break;

                    case Canvas.KEY_NUM5:
                        handleKeyDigit(5);

                        break;

                    case Canvas.KEY_NUM6:
                        handleKeyDigit(6);

                        break;

                    case Canvas.KEY_NUM7:
                        handleKeyDigit(7);

                        break;

                    case Canvas.KEY_NUM8:
                        handleKeyDigit(8);

                        break;

                    case Canvas.KEY_NUM9:
                        handleKeyDigit(9);

                        break;

                }

            }

            // The blink task reads lastInputTime through getLastInputTime.
            lastInputTime = System.currentTimeMillis();

            updateScreenRegion();

            return true;
        }

        return false;

    }

    /**
     * Turns a keypad number (0-9, 10 for star, 11 for pound) into a character written into the
     * slot at cursorPos. A key different from lastKey first commits whatever the slot holds by
     * moving the mark right. A repeat of the same key advances repeatCount and overwrites the
     * slot, and the window is then moved to keep the cursor in view.
     */
    private void handleKeyDigit(int nNumOnKey) {
        char key = ' ';

        // The first key typed starts the cursor blinking if it is not running yet.
        if (blinkTimer == null) {
            startBlinking();
        }

        inputBlocked = false;

        // The key equal to keyMap.getRepeatLimit() cycles modeIndex 0, 1, 2, 3, 0 and reloads the
        // mode image, except in numeric fields. With the mark in the slot nothing further happens.
        if (nNumOnKey == keyMap.getRepeatLimit() 
            && constraintMode != TextField.NUMERIC) {
            if (modeIndex < 3) {
                modeIndex++;
            } else {
                modeIndex = 0;
            }

            modeImage = ImageCache.getInstance().loadImage(imagePrefix
                    + modeIndex + ".png");

            if (modeImage != null) {
                imageWidth = modeImage.getWidth();
            } else {
                imageWidth = 0;
            }
            lastInputTime = System.currentTimeMillis();

            if (inputBuffer.charAt(cursorPos) == '|') {
                return;
            }
        } else {
            repeatCount++;
        }

        // A fresh start, with lastKey at MAX_VALUE or equal to keyMap.getCurrentKey(), takes this
        // key as lastKey with cycle index 1, or 0 in mode 3.
        if (lastKey == Integer.MAX_VALUE || lastKey == keyMap.getCurrentKey()) {
            idleTime = 0;
            lastKey = nNumOnKey;

            if (modeIndex == 3) {
                repeatCount = 0;
            } else {
                repeatCount = 1;
            }

            lastInputTime = System.currentTimeMillis(); // Time is starting from now
        }

        // This commits on a key other than lastKey, except the mode key, and in mode 3 on any
        // digit unless lastKey is keyMap.getStartIndex(). The mark moves past the character in the
        // slot if one is there and the length allows it, and passwords mask that character first.
        if ((nNumOnKey != lastKey 
             && nNumOnKey != keyMap.getRepeatLimit()) 
            || (modeIndex == 3 
            	&& nNumOnKey >= 0 
            	&& nNumOnKey <= 9 
            	&& keyMap.getStartIndex() != lastKey)) {
            if (inputBuffer.length() <= maxLength 
                && inputBuffer.charAt(cursorPos) != '|') {
                if (constraintMode == TextField.PASSWORD) {
                    maskedBuffer.setCharAt(cursorPos, '*');
                }

                moveCursorRight();
            }

            idleTime = 0;

            lastKey = nNumOnKey;

            if (modeIndex == 3) {
                repeatCount = 0;
            } else {
                repeatCount = 1;
            }

            lastInputTime = System.currentTimeMillis(); // Time is starting from now                    
        }

        // The length includes the mark, so with maxLength 3 the buffer "abc|" (length 4) blocks
        // further characters.
        if (inputBuffer.length() <= maxLength && lastKey != repeatKey) {
            if (lastKey != keyMap.getRepeatLimit()) {
                // On the keyMap.getStartIndex() key in mode 3, repeatCount advances until it is 0
                // or selects one of + - , . In other modes it wraps past the key's last character
                // back to 1, or to 0 for keys above 9.
                if (keyMap.getStartIndex() == lastKey) {
                    if (modeIndex == 3) {
                        while (!(repeatCount == 0 
                        	     || _isNumericECharacter(
                        	    		 keyMap.getChar(lastKey, repeatCount)))) {
                            if (repeatCount < keyMap.getCharCount(lastKey) - 1) {
                                repeatCount++;
                            } else {
                                repeatCount = 0;
                            }
                        }
                    } else {
                        if (repeatCount > keyMap.getCharCount(lastKey) - 1) {
                            if (lastKey <= 9) {
                                repeatCount = 1;
                            } else {
                                repeatCount = 0;
                            }
                        }
                    }
                } else {
                    // Other keys cycle only through the first half of their characters. With 9
                    // characters, any index past (9 - 1) / 2 = 4 wraps to 1.
                    if (repeatCount > (keyMap.getCharCount(lastKey) - 1) / 2) {
                        repeatCount = 1;
                    }
                }
            }

            if (keyMap.getCharCount(lastKey) == 1) {
                repeatCount = 0;
            }

            // In mode 3, keys other than the start key, and any single-character key, give
            // character 0 directly. In mode 3 a space there produces nothing and blocks input.
            if ((modeIndex == 3) && (keyMap.getStartIndex() != lastKey) 
            	|| (keyMap.getCharCount(lastKey) == 1)) {
                if ((modeIndex == 3) 
                    && (keyMap.getChar(lastKey, repeatCount) == ' ')) {
                    inputBlocked = true;

                    return;
                }

                key = keyMap.getChar(lastKey, 0);

            } else {
                // Mode 1 adds half the key's count to the index, so with 9 characters and
                // repeatCount 1 it reads index 5. Mode 2 uses the index as is, and mode 0 adds the
                // offset only at a sentence start.
                if (keyMap.getStartIndex() != lastKey) {
                    if (modeIndex == 1) {
                        key = keyMap.getChar(lastKey, 
                        		             repeatCount 
                        		             + (keyMap.getCharCount(lastKey) - 1) 
                        		             / 2);
                    } else if (modeIndex == 2) {
                        key = keyMap.getChar(lastKey, repeatCount);
                    } else if (modeIndex == 0) {
                        if (isAfterSentenceEnd(inputBuffer, cursorPos)) {
                            key = keyMap.getChar(lastKey, repeatCount 
                            		                      + (keyMap.getCharCount(lastKey) - 1) / 2);
                        } else {
                            key = keyMap.getChar(lastKey, repeatCount);
                        }
                    }
                } else {
                    key = keyMap.getChar(lastKey, repeatCount);
                }
            }

            // The chosen character replaces the slot's content, which is the mark or the previous
            // choice for the same key.
            if (inputBuffer.length() > 0) {
                inputBuffer.setCharAt(cursorPos, key);

                if (constraintMode == TextField.PASSWORD) {
                    maskedBuffer.setCharAt(cursorPos, key);
                }

            }

            String tempString;

            if (constraintMode == TextField.PASSWORD) {
                tempString = maskedBuffer.toString();
            } else {
                tempString = inputBuffer.toString();
            }

            // With the cursor at the end, the window ends at the buffer's end and its start moves
            // right until it fits. Near the right edge (3 or fewer characters away) the end is
            // pushed out to cursorPos + 4 or the buffer end. Otherwise the end is pulled in while
            // the slice is too wide and more than 3 characters past the cursor.
            if (cursorPos == inputBuffer.length() - 1) {
                windowEnd = inputBuffer.length();

                while (getFont().getStringWidth(tempString.substring(windowStart, windowEnd)) >= getWidth() - imageWidth) {
                    windowStart++;
                }
            } else if ((windowEnd - cursorPos) <= 3) {

                while (windowEnd < inputBuffer.length() && (windowEnd - cursorPos) <= 3) {
                    windowEnd++;
                }

                while (getFont().getStringWidth(tempString.substring(windowStart, windowEnd)) >= getWidth() - imageWidth) {
                    windowStart++;
                }
            } else {
                while ((windowEnd - cursorPos) > 3 && getFont().getStringWidth(tempString.substring(windowStart, windowEnd)) >= getWidth() - imageWidth) {
                    windowEnd--;
                }
            }

            visibleText = tempString.substring(windowStart, windowEnd);
           
            splitAtCursor();
            
        } else {
            // Reached over the length limit or when lastKey is repeatKey. The slot keeps its
            // content.
            inputBlocked = true;
        }
    }

    /**
     * Selecting puts the cursor at the end with a full window, reloads the mode image and restarts
     * blinking. Deselecting stops blinking and removes the mark, committing a composed character.
     * It then puts the mark back at the end. Both paths recompute the window and redraw the
     * canvas.
     */
    public final void setSelected(boolean yes) {
        if (!laidOut) {
            initLayout();
        }

        if (yes) {
        	selected = true;
            // After layout, deselection or getText the mark is the last character, so length - 1
            // is its index.
            cursorPos = inputBuffer.length() - 1;
            windowEnd = inputBuffer.length();
            windowStart = 0;
            modeImage = ImageCache.getInstance().loadImage(imagePrefix + modeIndex + ".png");

            if (modeImage != null) {
                imageWidth = modeImage.getWidth();
            } else {
                imageWidth = 0;
            }

            startBlinking();
        } else {
        	selected = false;
            stopBlinking();

            if (inputBuffer.charAt(cursorPos) == '|') {
                inputBuffer.deleteCharAt(cursorPos);

                if (constraintMode == TextField.PASSWORD) {
                    maskedBuffer.deleteCharAt(cursorPos);
                }

            } else {
                // A composed character is committed and, in password mode, masked, before the mark
                // is added after it.
                if (constraintMode == TextField.PASSWORD) {
                    maskedBuffer.setCharAt(cursorPos, '*');
                }
            }

            inputBuffer.append('|');

            if (constraintMode == TextField.PASSWORD) {
                maskedBuffer.append('|');
            }

            cursorPos = inputBuffer.length() - 1;
            windowStart = 0;
            // windowEnd stops one short, so the trailing mark is left out of the unselected text.
            windowEnd = inputBuffer.length() - 1;
            cursorShown = false;
        }

        if (constraintMode == TextField.PASSWORD) {
            updateWindow(maskedBuffer, false);
        } else {
            updateWindow(inputBuffer, false);
        }

        UIController.getInstance().redrawCanvas();
    }

    /**
     * Accepts any, numeric or password in any letter case and throws for anything else. initLayout
     * reads constraintMode to filter the initial text and fill maskedBuffer, and a later change
     * rebuilds neither.
     */
    public final void setInputConstraints(String value) {
        if ("any".equals(value.toLowerCase())) {
            constraintMode = TextField.ANY;
        } else if ("numeric".equals(value.toLowerCase())) {
            constraintMode = TextField.NUMERIC;
        } else if ("password".equals(value.toLowerCase())) {
            constraintMode = TextField.PASSWORD;
        } else {
            throw new IllegalArgumentException("invalid input constraints");
        }

    }

    /**
     * Repaints this element's rectangle at its on-screen y, which is yPos minus the last scroll
     * offset seen by paint.
     */
    private void updateScreenRegion() {
        UIController.getInstance().repaintRegion(xPos, yPos - lastY,
                                                  getWidth(), 
                                                  getHeight());
    }

    /**
     * Any running timer is cancelled first, so one blink task runs at a time. Input stays blocked
     * until handleKeyDigit clears the flag, and the task runs at once and then every 500 ms.
     */
    private void startBlinking() {
        if (blinkTimer != null || blinkTask != null) {
            stopBlinking();
        }

        inputBlocked = true;
        blinkTimer = new Timer();
        blinkTask = new TextFieldBlinkTask(this);
        blinkTimer.scheduleAtFixedRate(blinkTask, 0L, 500L);
    }

    /**
     * Removes the mark if it is in the slot, steps cursorPos and reinserts the mark, so "a|b"
     * becomes "ab|". When the slot held a composed character the removal does nothing, and the
     * mark lands after the character, committing it.
     */
    private void moveCursorRight() {
    	removeCursorMark();

    	if (cursorPos < inputBuffer.length()) { 
    		cursorPos++;
    	}
    	insertCursorMark();
    }

    /**
     * windowEnd shrinks along with the buffer so the window still ends on the same character.
     */
    private void removeCursorMark() {
		if (inputBuffer.charAt(cursorPos) == '|') {
		    inputBuffer.deleteCharAt(cursorPos);

		    if (constraintMode == TextField.PASSWORD) {
		        maskedBuffer.deleteCharAt(cursorPos);
		    }

		    windowEnd--;
		}
    }

    /**
     * Inside the buffer the mark is inserted at cursorPos and windowEnd grows by one. Past the end
     * it is appended, cursorPos becomes its index and the window ends at the new length.
     */
    private void insertCursorMark() {
		if (cursorPos < inputBuffer.length()) {
		    inputBuffer.insert(cursorPos, '|');

		    if (constraintMode == TextField.PASSWORD) {
		        maskedBuffer.insert(cursorPos, '|');
		    }

		    windowEnd++;
		} else {
			cursorPos = inputBuffer.length();
		    inputBuffer.append('|');

		    if (constraintMode == TextField.PASSWORD) {
		        maskedBuffer.append('|');
		    }

		    windowEnd = inputBuffer.length();
		}
    }

    /**
     * cursorShown is left true, so a field that stops blinking while selected still shows its
     * cursor line.
     */
    private void stopBlinking() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }

        blinkTimer = null;
        blinkTask = null;
        cursorShown = true;
    }

    /**
     * Steps back from pos - 1 over spaces and returns true when the character found is '!', '.',
     * '?' or ':'. For "Hi. |" at pos 4 it skips the space and finds '.'. A buffer of length 1 or
     * less counts as a sentence start.
     */
    private boolean isAfterSentenceEnd(StringBuffer str, int pos) {
        int tempPos = pos - 1;
        int i = pos;

        if (tempPos < 0) {
            tempPos = 0;
        }

        if (i > inputBuffer.length() - 1) {
            inputBuffer.length();
        }

        if ((str != null) && (str.length() > 1)) {
            // Search for a first non-space.
            while ((tempPos > 0) && (str.charAt(tempPos) == ' ')) {
                tempPos--;
            }

            if ((str.charAt(tempPos) == '!') || (str.charAt(tempPos) == '.') || (str.charAt(tempPos) == '?') || (str.charAt(tempPos) == ':')) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * These four are the extra characters that mode 3 accepts on the start key.
     */
    private boolean _isNumericECharacter(char c) {
        if ((c == '+') || (c == '-') || (c == ',') || (c == '.')) {
            return true;
        }

        return false;
    }

    /**
     * Sets the width of this element.
     * @param value The width of this element.
     */
    public final void setWidth(int value) {
        // Width is read when the label is wrapped in initLayout, so a change after layout leaves
        // the wrapped label as it was.
        super.setWidth(value);
    }

    /**
     * Sets the outline color of this element.
     *
     * @param value Color as a hexadecimal int in the order of RGB. For 
     * example: 0xFF0000 for red, 0x00FF00 for green, 0x0000FF for blue.
     *
     * @throws IllegalArgumentException The color value must be &gt;= 0 and
     * &lt;= 0xFFFFFF.
     */
    public final void setOutlineColor(int value) {
        if ((value < 0) || (value > 0xFFFFFF)) {
            throw new IllegalArgumentException(
            	"Color has to be in the range of 0 >= color <= 0xFFFFFF");
        }

        outlineColor = value;
    }

    /**
     * Sets the color of the label text of this element.
     *
     * @param value Color as a hexadecimal int in the order of RGB. For 
     * example: 0xFF0000 for red, 0x00FF00 for green, 0x0000FF for blue.
     *
     * @throws IllegalArgumentException The color value must be &gt;= 0 and
     * &lt;= 0xFFFFFF.
     */
    public final void setLabelTextColor(int value) {
        if ((value < 0) || (value > 0xFFFFFF)) {
            throw new IllegalArgumentException(
            	"Color has to be in the range of 0 >= color <= 0xFFFFFF");
        }

        labelTextColor = value;
    }

    /**
     * Sets the alignment of the TextField. Possible values are left, center 
     * and right.
     *
     * @param value Alignment of this text field.
     * 
     * @throws IllegalArgumentException If the alignment is invalid.
     */
    public final void setAlignment(String value) {
        if ("left".equals(value.toLowerCase())) {
            alignment = Graphics.LEFT;
        } else if ("center".equals(value.toLowerCase())) {
            alignment = Graphics.HCENTER;
        } else if ("right".equals(value.toLowerCase())) {
            alignment = Graphics.RIGHT;
        } else {
            throw new IllegalArgumentException("invalid text alignment.");
        }
    }

    /**
     * Returns a String value, entered into this textfield.
     * @return a String value, entered into this textfield.
     */
    public final String getText() {
    	// Removes the mark, or commits a composing character, copies the buffer into text, and
    	// then puts the mark back at the end with the window reset. "a|b" returns "ab" and leaves
    	// "ab|". Blinking restarts only while selected.
    	stopBlinking();

    	if (inputBuffer.charAt(cursorPos)=='|') {
    		inputBuffer.deleteCharAt(cursorPos);
    		if (constraintMode == TextField.PASSWORD) {
    			maskedBuffer.deleteCharAt(cursorPos);
    		}
    	} else {
            if (constraintMode == TextField.PASSWORD) { 
            	maskedBuffer.setCharAt(cursorPos, '*');
            }    		
    	}

    	text = inputBuffer.toString();
    	
    	inputBuffer.append('|');

        if (constraintMode == TextField.PASSWORD) {
            maskedBuffer.append('|');
        }

        cursorPos = inputBuffer.length() - 1;
        windowStart = 0;
        windowEnd = inputBuffer.length() - 1;
        cursorShown = false;

        if (isSelected()) {
        	startBlinking();	
        }

        return text;
    }

    /**
     * Sets the label&apos;s font.
     * @param font Label&apos;s font.
     */
    public final void setLabelFont(FontWrapper font) {
        // Read by initLayout for wrapping and height, so it affects layout done after this call.
        this.labelFont = font;
    }

    /**
     * Sets the image&apos;s prefix.
     * @param prefix Image&apos;s prefix.
     */
    public final void setImagePrefix(String prefix) {
        // Used each time a mode image is loaded, in initLayout, mode switching and setSelected.
        this.imagePrefix = prefix;
    }

    /**
     * Sets the label prefix.
     * @param text label&apos;s text.
     */
    public final void setLabelPrefix(String text) {
        // The text is passed through LanguageList.translate and ": " is appended. The label is
        // wrapped only at layout.
        this.labelPrefix = LanguageList.translate(text) + ": ";
    }

    // Accessors used by the blink task.

    static long getLastInputTime(TextFieldScreenElement element) {
        return element.lastInputTime;
    }

    /**
     * Returns the value it stores.
     */
    static long setIdleTime(TextFieldScreenElement element, long time) {
        element.idleTime = time;
        return time;
    }

    static long getIdleTime(TextFieldScreenElement element) {
        return element.idleTime;
    }

    static boolean isInputBlocked(TextFieldScreenElement element) {
        return element.inputBlocked;
    }

    static int getCursorPos(TextFieldScreenElement element) {
        return element.cursorPos;
    }

    static StringBuffer getInputBuffer(TextFieldScreenElement element) {
        return element.inputBuffer;
    }

    static int getConstraintMode(TextFieldScreenElement element) {
        return element.constraintMode;
    }

    static StringBuffer getMaskedBuffer(TextFieldScreenElement element) {
        return element.maskedBuffer;
    }

    /**
     * Same effect as moveCursorRight: commits a composed character or steps the mark one place
     * right.
     */
    static void advanceCursor(TextFieldScreenElement element) {
        element.moveCursorRight();
    }

    static int getWindowEnd(TextFieldScreenElement element) {
        return element.windowEnd;
    }

    /**
     * Returns windowEnd as it was before the increment.
     */
    static int incrementWindowEnd(TextFieldScreenElement element) {
        return element.windowEnd++;
    }

    static void refreshWindow(TextFieldScreenElement element,
                              StringBuffer buffer, boolean backward) {
        element.updateWindow(buffer, false);
    }

    static void refreshSplit(TextFieldScreenElement element) {
        element.splitAtCursor();
    }

    static int setLastKey(TextFieldScreenElement element, int key) {
        element.lastKey = key;
        return key;
    }

    static long clearLastInputTime(TextFieldScreenElement element, long time) {
        element.lastInputTime = 0L;
        return 0L;
    }

    static int clearRepeatCount(TextFieldScreenElement element, int count) {
        element.repeatCount = 0;
        return 0;
    }

    static boolean blockInput(TextFieldScreenElement element, boolean blocked) {
        element.inputBlocked = true;
        return true;
    }

    static boolean setCursorShown(TextFieldScreenElement element,
                                  boolean shown) {
        element.cursorShown = shown;
        return shown;
    }

    static boolean isCursorShown(TextFieldScreenElement element) {
        return element.cursorShown;
    }

    /**
     * Repaints only this element's region, at its current on-screen position.
     */
    static void repaintField(TextFieldScreenElement element) {
        element.updateScreenRegion();
    }
}
