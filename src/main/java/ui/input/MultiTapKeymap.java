/*
 * Holds, for each key index, the characters that repeated presses of that key cycle through, along
 * with a start index and a repeat limit. getChar and getCharCount validate the key first.
 */
package ui.input;

public final class MultiTapKeymap {
	/**
	 * The row index is the key value: rows 0 to 9 belong to the digit keys, row 10 is null so that
	 * key has no characters, and row 11 holds a single space.
	 */
	private String [] keyTable = 
	{ 
			"0 0 0", 
			"1.,/+-;:_!1\"\u00A7%&()=?\u00B4`*#'~\\~^\u00B0<>|@", 
			"2abc2\u00E4\u00E1\u00E0\u00E2ABC2\u00C4\u00C1\u00C0\u00C2",
			"3def3\u00E9\u00E8\u00EaDEF3\u00C9\u00C8\u00CA", 
			"4ghi4\u00ED\u00EC\u00EeGHI4\u00CD\u00CC\u00CE", 
			"5jkl5JKL5", 
			"6mno6\u00F6\u00F3\u00F2\u00F4MNO6\u00D6\u00D3\u00D2\u00D4", 
			"7pqrs7\u00DFPQRS7\u00DF", 
			"8tuv8\u00FC\u00FA\u00F9\u00FBTUV8\u00DC\u00DA\u00D9\u00DB", 
			"9wxyz9WXYZ9",
			null,
			" "
	};
	
	private int currentKey = -1;
    /**
     * Index 1 skips the leading digit of rows 1 to 9; for example, row 2 starts at 'a'.
     */
    private int startIndex = 1;
    private int repeatLimit = 10;
    
    public final int getCurrentKey() {
		return currentKey;
	}
    
	public final char getChar(int key, int index) {
		// An out-of-range key or index, or the null row, throws rather than returning a default
		// character.
		if (key >= 0 && key < keyTable.length && keyTable[key] != null && index >= 0 && index < keyTable[key].length()) {
			return keyTable[key].charAt(index);
		}
		throw new IllegalArgumentException();
	}
	
	public final int getRepeatLimit() {
		return repeatLimit;
	}

	public final int getStartIndex() {
		return startIndex;
	}
    
    public final int getCharCount(int key) {
    	if (key >= 0 && key < keyTable.length) {
    		// A null row counts as 0 characters here, whereas getChar throws for the same key.
    		if (keyTable[key] == null) {
    			return 0;
    		} 
    		return keyTable[key].length();
    	}
    	throw new IllegalArgumentException("Key value is invalid: " + key);
    }
    
}
