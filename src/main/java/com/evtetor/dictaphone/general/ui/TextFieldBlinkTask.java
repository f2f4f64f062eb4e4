package com.evtetor.dictaphone.general.ui;

import java.util.TimerTask;

import javax.microedition.lcdui.TextField;

/**
 * A task that commits the pending character of a text field after a pause and blinks its cursor.
 */
final class TextFieldBlinkTask extends TimerTask {
    
    /** The text field which owns this task. */
    private final TextFieldScreenElement owner;
    
    /**
     * Creates a new blink task.
     * 
     * @param owner - the text field which owns this task
     */
    public TextFieldBlinkTask(TextFieldScreenElement owner) {
        this.owner = owner;
    }
    
    /** Runs the task.
     */
    public void run() {
    	// lastKey holds the time of the last key press, and 0 means none is pending. blinkTimer
    	// becomes the milliseconds since that press.
    	if(owner.lastKey != 0)
    		owner.blinkTimer = System.currentTimeMillis() - owner.lastKey;
    	
        // After 750 ms without a key, and while input is not yet blocked, the pending character is
        // committed.
        if (owner.blinkTimer > 750 && !owner.inputBlocked) {
            if(owner.valueText.charAt(owner.cursorPos) != '|') {
            	if(owner.constraints == TextField.PASSWORD) {
                	// In password mode the committed character is shown as '*'.
                	owner.maskedBuffer.setCharAt(owner.cursorPos, '*');
                }
                ++ owner.inputIndex;
	            if(owner.inputIndex < owner.valueText.length())
	            	++ owner.cursorPos;
	            if(owner.constraints == TextField.PASSWORD)
                	owner.updateMaskedText(owner.maskedBuffer, false);
                else
                	owner.updateVisibleText(owner.valueText, false);
            	owner.updateScreenRegion();
            }
            owner.cursorPos = Integer.MAX_VALUE;
            
            // These resets make the next key press start a fresh character.
            owner.lastKey = 0;
            owner.blinkTimer = 0;
            
            owner.inputIndex = 0;
            owner.inputBlocked = true;
        }
        
        // The cursor blinks only while input is blocked. While typing, it stays visible.
        if (owner.inputBlocked) {
        	owner.cursorShown = !owner.cursorShown;            
        	owner.updateCursor();
        } else {
        	owner.cursorShown = true;
        }
    }
}
