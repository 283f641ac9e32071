/*
 * Exercises PeriodDatabase's day and month rows on a fresh connection per test. Times are given at
 * minute 40 of some hour, so the tests show that stored timestamps are cut to midnight and that
 * lookups and ranges match by date. Saving a record without an id inserts it, and saving one read
 * back updates it, with 1 returned.
 */
package cal.photosol.period.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cal.photosol.period.model.DayParameters;
import cal.photosol.period.model.MonthParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodDatabaseTest {

	/**
	 * Opened before and closed after each test, so no connection outlives its test.
	 */
	private PeriodDatabase database;

	@Before
	public void open() {
		database = new PeriodDatabase(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		database.close();
	}

	/**
	 * Every time lands at minute 40 of the given hour, never at midnight, so a midnight value read
	 * back shows that the database normalised it.
	 */
	private static Calendar may(int day, int hour) {
		return new GregorianCalendar(2026, Calendar.MAY, day, hour, 40);
	}

	/**
	 * Returns whatever saveDay returns, which the first test treats as the new row's id.
	 */
	private long saveDay(int day, int icon, String note) {
		DayParameters record = new DayParameters();
		record.setTimestamp(may(day, 18).getTimeInMillis());
		record.setIcon(icon);
		record.setNote(note);
		return database.saveDay(record);
	}

	@Test
	public void aDayIsInsertedThenUpdatedAndFoundAtAnyTimeOfItsDay() {
		long id = saveDay(10, 1, "first");
		// Looked up at 07:40 and later at 23:40, both hours away from the saved 18:40.
		DayParameters stored = database.getDay(may(10, 7));
		assertEquals(Long.valueOf(id), stored.getId());
		assertEquals(new GregorianCalendar(2026, Calendar.MAY, 10).getTimeInMillis(), (long) stored.getTimestamp());
		assertEquals(1, stored.getIcon());

		stored.setIcon(6);
		stored.setNote("second");
		assertEquals(1, database.saveDay(stored));
		DayParameters updated = database.getDay(may(10, 23));
		assertEquals(Long.valueOf(id), updated.getId());
		assertEquals(6, updated.getIcon());
		assertEquals("second", updated.getNote());
		// The next day has no record, so getDay returns null.
		assertNull(database.getDay(may(11, 7)));
	}

	@Test
	public void theRangeRunsFromTheFirstDayThroughTheLast() {
		// Day 11 is left out, and days outside the range are added on both sides.
		for (int day : new int[] { 9, 10, 12, 13, 14 }) {
			saveDay(day, 0, "day " + day);
		}
		List<String> notes = new ArrayList<>();
		for (Object day : database.getDaysBetween(may(10, 15), may(12, 15))) {
			notes.add(((DayParameters) day).getNote());
		}
		// Both end days count even though the bounds sit at 15:40. The missing day 11 is simply
		// absent, and rows come back in date order.
		assertEquals("[day 10, day 12]", notes.toString());
	}

	@Test
	public void monthRowsAreKeptPerYearAndMonthAndUpdated() {
		MonthParameters month = new MonthParameters();
		month.setYear(2026);
		month.setMonth(Calendar.MAY);
		month.setPeriodLength(30);
		// The first day is given at 13:40 and comes back as midnight of 3 May.
		month.setFirstMenstruationDay(may(3, 13).getTimeInMillis());
		database.saveMonth(month);
		// A row is found only by year and month together: the same month in 2025 and the next
		// month in 2026 both give null.
		assertNull(database.getMonth(2026, Calendar.JUNE));
		assertNull(database.getMonth(2025, Calendar.MAY));

		MonthParameters stored = database.getMonth(2026, Calendar.MAY);
		assertEquals(30, stored.getPeriodLength());
		assertEquals(new GregorianCalendar(2026, Calendar.MAY, 3).getTimeInMillis(), stored.getFirstMenstruationDay());
		stored.setPeriodLength(26);
		assertEquals(1, database.saveMonth(stored));
		assertEquals(26, database.getMonth(2026, Calendar.MAY).getPeriodLength());
	}
}
