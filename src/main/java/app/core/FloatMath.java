package app.core;

/**
 * Builds exp on digit/exponent pairs read from String.valueOf, comparing x with zero by aligning
 * the two pairs.
 */
public final class FloatMath
{
    // =========================================================================
    // ---------- Public methods
    // =========================================================================
    /**
     * Returns the decimal digits of x as a long, without the decimal point,
     * the exponent and trailing zeros of the fraction.
     */
    public static long mantissaDigits(float x)
    {
        // This works on the text of String.valueOf, so NaN and Infinity have no '.' and parseLong
        // below throws NumberFormatException.
        final StringBuffer mantissaString = new StringBuffer(String.valueOf(x));
        int cutPos = 0;
        long mantissaCount = 0;

        if ((cutPos = mantissaString.toString().indexOf("f")) != -1)
            mantissaString.deleteCharAt(cutPos);

        if ((cutPos = mantissaString.toString().indexOf("E")) != -1)
            mantissaString.delete(cutPos, mantissaString.length());

        if ((cutPos = mantissaString.toString().indexOf(".")) != -1)
        {
            // Zeros are stripped only up to the '.', so "100.0" gives 100, "1.0" gives 1 and
            // "-1.5" gives -15 with its sign kept.
            while (mantissaString.toString().endsWith("0"))
                mantissaString.deleteCharAt(mantissaString.length() - 1);

            mantissaString.deleteCharAt(cutPos);
        }

        mantissaCount += Long.parseLong(mantissaString.toString());

        return mantissaCount;
    }

    /**
     * Returns the decimal exponent that belongs to the digits of the string
     * representation of x.
     */
    public static long fractionDigits(float x)
    {
        final StringBuffer fractionString = new StringBuffer(String.valueOf(x));
        int cutPos = 0;
        long fractionCount = 0;

        // The exponent e makes the digits after the point times 10^e equal x. For example, 12.5
        // gives -1, and 1.5E10 gives 10 - 1 = 9, which pairs with the mantissa 15. Without a '.',
        // as for NaN or Infinity, the result is 0.
        if ((cutPos = fractionString.toString().indexOf(".")) != -1)
        {
            fractionString.delete(0, cutPos + 1);

            if ((cutPos = fractionString.toString().indexOf("f")) != -1)
                fractionString.deleteCharAt(cutPos);

            if ((cutPos = fractionString.toString().indexOf("E")) != -1)
            {
                // This parses the signed exponent after "E" from a copy, so the fraction digits
                // stay for counting below.
                fractionCount = Long.parseLong(new StringBuffer(fractionString.toString()).delete(0, cutPos + 1).toString());

                fractionString.delete(cutPos, fractionString.length());
            }

            // Trailing zeros are dropped as mantissaDigits drops them, so "2.0" gives 0. Each digit
            // left after the point lowers the exponent by one.
            while (fractionString.toString().endsWith("0"))
                fractionString.deleteCharAt(fractionString.length() - 1);

            fractionCount -= fractionString.length();
        }

        return fractionCount;
    }

    /**
     * Approximates e^x with a Taylor series. Returns 1 if x equals zero.
     */
    public static float exp(float x)
    {
        float sum = 1f;    	// start with the x^0 term
        float term = x;    	// first term
        boolean inv = false;
        long xMantissa = mantissaDigits(x);
        long xFraction = fractionDigits(x);
        // Zero comes out as mantissa 0 with exponent 0, from the text "0.0".
        long zeroMantissa = mantissaDigits(0);
        long zeroFraction = fractionDigits(0);

        // Both mantissas being 0 means x is zero of either sign, so e^0 = 1 is returned at once.
        if ( (xMantissa != 0 || zeroMantissa != 0) && (xMantissa != zeroMantissa || xFraction != zeroFraction) )
        {
            long fractionDiff = xFraction - zeroFraction;

            // only compare against zero if the exponents are close enough
            if (fractionDiff >= -20 && fractionDiff <= 20)
            {
                // Each pass moves one exponent one step toward the other, so the loop always ends.
                while (xFraction != zeroFraction)
                {
                    if (xFraction > zeroFraction)
                    {
                        // A mantissa is scaled up by 10 only while two digits of headroom remain,
                        // which keeps the long from overflowing. Otherwise the other side is
                        // scaled down, dropping its last digit.
                        if (Math.abs(xMantissa) < Long.MAX_VALUE / 100)
                        {
                            xMantissa *= 10;
                            xFraction--;
                        }
                        else
                        {
                            zeroMantissa /= 10;
                            zeroFraction++;
                        }
                    }
                    else if (xFraction < zeroFraction)
                    {
                        if (Math.abs(zeroMantissa) < Long.MAX_VALUE / 100)
                        {
                            zeroMantissa *= 10;
                            zeroFraction--;
                        }
                        else
                        {
                            xMantissa /= 10;
                            xFraction++;
                        }
                    }
                }

                // Equal aligned mantissas mean x compares equal to zero.
                if (xMantissa == zeroMantissa)
                {
                    return 1f;
                }
            }
        }
        else
        {
            return 1f;
        }

        // The aligning above changed these values, so they are read again for the sign test.
        sum = 1f;
        xMantissa = mantissaDigits(x);
        xFraction = fractionDigits(x);
        zeroMantissa = mantissaDigits(0);
        zeroFraction = fractionDigits(0);

        // bring both values to the same exponent to compare x against zero
        while (xFraction != zeroFraction)
        {
            if (xFraction > zeroFraction)
            {
                if (Math.abs(xMantissa) < Long.MAX_VALUE / 100)
                {
                    xMantissa *= 10;
                    xFraction--;
                }
                else
                {
                    zeroMantissa /= 10;
                    zeroFraction++;
                }
            }
            else if (xFraction < zeroFraction)
            {
                if (Math.abs(zeroMantissa) < Long.MAX_VALUE / 100)
                {
                    zeroMantissa *= 10;
                    zeroFraction--;
                }
                else
                {
                    xMantissa /= 10;
                    xFraction++;
                }
            }
        }
        // After aligning, a mantissa smaller than zero's means x < 0.
        if (inv = (xMantissa < zeroMantissa))
        {
            x = -x;
        }

        term = x;
        // Adds x^k/k! for k = 1 to 48; the term computed in the last pass is never added.
        for (long i = 2; i < 50; i++)
        {
            sum += term;       // add in next term
            term = term * x / i;     // next power / next factorial
        }

        // e^-x = 1/e^x for the negated input.
        if (inv)
        {
            return 1f / sum;
        }
        return sum;
    }
}
