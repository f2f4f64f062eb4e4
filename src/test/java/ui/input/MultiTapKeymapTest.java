package ui.input;

import static org.junit.Assert.fail;

import org.junit.Test;

public class MultiTapKeymapTest {

	/** A key without characters or past the table is refused as the methods say, not with a crash. */
	@Test
	public void keysWithoutRowAreRefused() {
		MultiTapKeymap keymap = new MultiTapKeymap();
		try {
			keymap.getChar(10, 0);
			fail("key 10 has a character");
		} catch (IllegalArgumentException expected) {
		}
		try {
			keymap.getCharCount(12);
			fail("key 12 has characters");
		} catch (IllegalArgumentException expected) {
		}
	}
}
