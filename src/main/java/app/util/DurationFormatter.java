package app.util;

/**
 * This class is used to convert a duration in microseconds to a String.
 */
public final class DurationFormatter {

	/**
	 * Shared by every call and cleared at the start of each, so calls must not overlap across
	 * threads.
	 */
	private static StringBuffer buffer = new StringBuffer();

	private DurationFormatter() {
	}

	/**
	 * Returns the time in h:mm:ss in String format, given the time in
	 * microseconds. Hours are left out when zero.
	 * 
	 * @param time Time in microseconds, or -1 if unknown.
	 * @return The time in h:mm:ss in String format.
	 */
	public static String formatDuration(long time) {
		if (time == -1) {
			return "Unknown";
		}

		// Convert microseconds to seconds
		time /= 1000000;
		
		// Get remaining seconds in minute
		long seconds = time % 60L;

		// Convert seconds to minutes
		time /= 60L;

		// Get remaining minutes in an hour
		long minutes = time % 60L;
		
		// Convert minutes to hours
		time /= 60L;
		
		// Remaining is hours
		long hours = time;

		// Create the return string buffer
		buffer.setLength(0);

		// Division truncates: 3,725,900,000 microseconds is 3725 s, giving "1:02:05", and 125 s
		// gives "2:05".
		if (hours > 0) {
			buffer.append(hours);
			buffer.append(":");
			// Minutes get a leading zero only when hours precede them.
			if (minutes < 10) {
				buffer.append("0");
			}
		}
		
		buffer.append(minutes);
		buffer.append(":");

		// Zero pad the seconds
		if (seconds < 10) {
			buffer.append("0");
		}

		buffer.append(seconds);

		// Return the formatted string.
		return buffer.toString();
	}
}
