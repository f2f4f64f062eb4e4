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
    	// lastInputTime holds the time of the last key press, and 0 means none is pending. idleTime
    	// becomes the milliseconds since that press.
    	if(TextFieldScreenElement.getLastInputTime(owner) != 0)
    		TextFieldScreenElement.setIdleTime(owner, System.currentTimeMillis() - TextFieldScreenElement.getLastInputTime(owner));
    	
        // After 750 ms without a key, and while input is not yet blocked, the pending character is
        // committed.
        if (TextFieldScreenElement.getIdleTime(owner) > 750 && !TextFieldScreenElement.isInputBlocked(owner)) {
            StringBuffer buffer = TextFieldScreenElement.getInputBuffer(owner);
            if(buffer.charAt(TextFieldScreenElement.getCursorPos(owner)) != '|') {
            	boolean password = TextFieldScreenElement.getConstraintMode(owner) == TextField.PASSWORD;
            	if(password) {
                	// In password mode the committed character is shown as '*'.
                	TextFieldScreenElement.getMaskedBuffer(owner).setCharAt(TextFieldScreenElement.getCursorPos(owner), '*');
                }
                // The cursor mark moves after the committed character.
                TextFieldScreenElement.advanceCursor(owner);
	            if(password)
                	TextFieldScreenElement.refreshWindow(owner, TextFieldScreenElement.getMaskedBuffer(owner), false);
                else
                	TextFieldScreenElement.refreshWindow(owner, buffer, false);
            	TextFieldScreenElement.repaintField(owner);
            }
            // The next key press starts a new multitap sequence.
            TextFieldScreenElement.setLastKey(owner, Integer.MAX_VALUE);
            
            // These resets make the next key press start a fresh character.
            TextFieldScreenElement.clearLastInputTime(owner, 0L);
            TextFieldScreenElement.setIdleTime(owner, 0L);
            
            TextFieldScreenElement.clearRepeatCount(owner, 0);
            TextFieldScreenElement.blockInput(owner, true);
        }
        
        // The cursor blinks only while input is blocked. While typing, it stays visible.
        if (TextFieldScreenElement.isInputBlocked(owner)) {
        	TextFieldScreenElement.setCursorShown(owner, !TextFieldScreenElement.isCursorShown(owner));            
        	TextFieldScreenElement.repaintField(owner);
        } else {
        	TextFieldScreenElement.setCursorShown(owner, true);
        }
    }
}
