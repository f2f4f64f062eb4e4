/*
 * Checks DurationFormatter on microsecond counts around the minute and hour boundaries, and
 * DateFormatter on dates at year, month and day edges.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class FormatterTest {

	/** Microseconds as m:ss, hours only when there are some; -1 is unknown. */
	@Test
	public void durationAtItsBoundaries() {
		assertEquals("Unknown", DurationFormatter.formatDuration(-1));
		assertEquals("0:00", DurationFormatter.formatDuration(0));
		// 9999999 microseconds is 9.99 s and shows as 0:09, so fractions of a second are
		// truncated, not rounded.
		assertEquals("0:09", DurationFormatter.formatDuration(9999999L));
		assertEquals("0:59", DurationFormatter.formatDuration(59999999L));
		assertEquals("1:00", DurationFormatter.formatDuration(60000000L));
		assertEquals("59:59", DurationFormatter.formatDuration(3599999999L));
		assertEquals("1:00:00", DurationFormatter.formatDuration(3600000000L));
		// 4145000000 microseconds is 4145 s: 1 hour, 9 minutes and 5 seconds.
		assertEquals("1:09:05", DurationFormatter.formatDuration(4145000000L));
		assertEquals("10:10:10", DurationFormatter.formatDuration(36610000000L));
	}

	/** yyyy-mm-dd in the default time zone, months counted from 1 and padded. */
	@Test
	public void dateAtItsBoundaries() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field, so only the values set below
		// define the date.
		calendar.clear();
		calendar.set(2009, Calendar.JANUARY, 1, 0, 0, 0);
		assertEquals("2009-01-01", new DateFormatter().formatDate(calendar.getTime()));
		calendar.set(2010, Calendar.DECEMBER, 31, 23, 59, 59);
		assertEquals("2010-12-31", new DateFormatter().formatDate(calendar.getTime()));
		calendar.set(2011, Calendar.OCTOBER, 9, 12, 0, 0);
		assertEquals("2011-10-09", new DateFormatter().formatDate(calendar.getTime()));
	}
}
