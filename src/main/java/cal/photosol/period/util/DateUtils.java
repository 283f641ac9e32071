/*
 * Truncates a Calendar to midnight of its own day, in its own zone.
 */
package cal.photosol.period.util;

import java.util.Calendar;

public class DateUtils {

	/**
	 * Moves the given Calendar, in place, to the start of its day, so that dates stored and looked
	 * up as milliseconds match.
	 */
	public static void normalize(Calendar cal) {
		// HOUR_OF_DAY rather than HOUR, so 18:40 becomes 00:00, not 12:00.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
}
