package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatMathTest {

	private static String digits(float x) {
		return FloatMath.mantissaDigits(x) + "E" + FloatMath.fractionDigits(x);
	}

	/** The digits times ten to the exponent give the number back, for whole numbers too. */
	@Test
	public void digitsAndExponentGiveTheNumber() {
		assertEquals("125E-1", digits(12.5f));
		assertEquals("2E0", digits(2f));
		assertEquals("1E10", digits(1.0E10f));
	}
}
