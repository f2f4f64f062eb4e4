package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates in the default time zone.
 */
public final class DateFormatter {

	/** The currently used formatting style. */
	private int format = 0;
	
	//_______________________ public static _____________________
	
	public final static int ENGLISH_STANDARD  = 0;
	/**
	 * These values are the case labels in formatDate and must stay distinct.
	 */
	public final static int ENGLISH_SIMPLE    = 1;
	public final static int ENGLISH_FULL      = 2;
	public final static int GERMAN_STANDARD   = 3;
	public final static int ASN1_FORMAT       = 4;

	//_______________________ private static ____________________
	
	private static String padTwoDigits(int digit) {
		// Only values below 10 are padded; larger values print in full, so a four-digit year stays
		// four digits.
		if (digit < 10) {
			return new StringBuffer().append("0").append(digit).toString();
		} else {
			return new StringBuffer().append("").append(digit).toString();
		}
	}
	
	//_______________________ Formatter Stub ___________________
	
	/**
	 * Creates a DateFormatter using the ENGLISH_STANDARD format.
	 */
	public DateFormatter() {
	}
	
	/**
	 * Creates a DateFormatter. The supplied format is ignored and the
	 * ENGLISH_STANDARD format is used.
	 * 
	 * @param format One of the format constants.
	 */
	public DateFormatter(final int format) { 
		
		// always use the standard format
		this.format = ENGLISH_STANDARD;
	}
	
	/**
	 * Returns a formatted representation of the supplied Date instance.
	 * 
	 * @param date Date that should be converted into a string.
	 * @return The Date instance converted to a string presentation, always
	 *         non-null.
	 */
    public final String formatDate(Date date) {
    	
    	// create a new calendar for this particular TimeZone
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(date);

		// read all fields
		int year  = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January becomes 1 and prints as "01".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day   = calendar.get(Calendar.DAY_OF_MONTH);
    	int hour  = calendar.get(Calendar.HOUR_OF_DAY);
    	int min   = calendar.get(Calendar.MINUTE);
    	int sec   = calendar.get(Calendar.SECOND);
    	
    	// build the string for the selected format
    	switch (format) {
    	    case ENGLISH_SIMPLE: return padTwoDigits(year) + "-" + padTwoDigits(month)
    		    + "-" + padTwoDigits(day) + " " + padTwoDigits(hour) + ":" + padTwoDigits(min)
    		    + ":" + padTwoDigits(sec);
		
    	    case ENGLISH_FULL: return padTwoDigits(day) + "." + padTwoDigits(month) + "."
    		    + padTwoDigits(year);
    		
    	    case GERMAN_STANDARD: return padTwoDigits(day) + "." + padTwoDigits(month) + "."
    		    + padTwoDigits(year) + " " + padTwoDigits(hour) + ":" + padTwoDigits(min) 
    		    + ":" + padTwoDigits(sec);
		
    	    // Date and time run together without separators, split by a "T": year, month, day, T,
    	    // hour, minute, second.
    	    case ASN1_FORMAT: return padTwoDigits(year) + padTwoDigits(month) + padTwoDigits(day)
    		   + "T" + padTwoDigits(hour) + padTwoDigits(min) + padTwoDigits(sec);

    	    // This is the only branch reached while format stays ENGLISH_STANDARD, which both
    	    // constructors leave it at.
    	    default: return padTwoDigits(year) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
    	}
    }
}
