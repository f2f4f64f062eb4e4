package com.evtetor.dictaphone.general.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetor.dictaphone.general.Emulator;

public class ElementTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	/** A character wider than the ticker goes on a line of its own. */
	@Test(timeout = 10000)
	public void tickerWrapsACharacterWiderThanItself() {
		TickerScreenElement ticker = new TickerScreenElement();
		ticker.setFont(new FontWrapper());
		ticker.setWidth(3);
		ticker.setText("WW");
		assertEquals("[W, W]", ticker.getLines().toString());
	}
}
