/*
 * Checks CycleCalculator's day states for a first day in early March 2026, with the default zone
 * switched to one whose clocks change at the end of that month. stateOn gives the start and the
 * asked day different times of day, so the expected states hold only if days are counted by date,
 * not by elapsed 24-hour spans. The tests fix the state boundaries for 28- and 32-day cycles, for
 * days before the start and for later cycles.
 */
package cal.photosol.period.cycle;

import static cal.photosol.period.cycle.FertilityState.FERTILE;
import static cal.photosol.period.cycle.FertilityState.MENSTRUAL_FIRST_DAY;
import static cal.photosol.period.cycle.FertilityState.NOT_FERTILE;
import static cal.photosol.period.cycle.FertilityState.OVULATION_DAY;
import static cal.photosol.period.cycle.FertilityState.PROBABLY_NOT_FERTILE;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CycleCalculatorTest {

	/**
	 * Read when the class loads, before the zone is changed, so restoreZone can put the machine's
	 * zone back for later test classes.
	 */
	private static final TimeZone machineZone = TimeZone.getDefault();

	/** A zone with daylight-saving time: the cycles below cross its change at the end of March. */
	@BeforeClass
	public static void useZoneWithDaylightSaving() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(machineZone);
	}

	/** The state of the day that many days after a first day stored at 01:30, asked at 00:15. */
	private static FertilityState stateOn(int cycleLength, int daysAfterStart) {
		// The asked day is 1 h 15 min earlier in its day than the start. Day 13 is therefore only
		// 12 days 22 h 45 min after it, and day 28 falls after the clock change on 29 March, which
		// removes one more hour. Counting whole elapsed days would give 12 and 27.
		Calendar start = new GregorianCalendar(2026, Calendar.MARCH, 2, 1, 30);
		Calendar day = new GregorianCalendar(2026, Calendar.MARCH, 2, 0, 15);
		day.add(Calendar.DAY_OF_MONTH, daysAfterStart);
		return new CycleCalculator(cycleLength, start.getTime()).getDayState(day);
	}

	@Test
	public void eachStateOfA28DayCycle() {
		// In a 28-day cycle, day 0 is the first day, 1 to 8 are probably not fertile, 9 to 16 are
		// fertile with ovulation on 13, and 17 to 27 are not fertile.
		assertEquals(MENSTRUAL_FIRST_DAY, stateOn(28, 0));
		assertEquals(PROBABLY_NOT_FERTILE, stateOn(28, 1));
		assertEquals(PROBABLY_NOT_FERTILE, stateOn(28, 8));
		assertEquals(FERTILE, stateOn(28, 9));
		assertEquals(OVULATION_DAY, stateOn(28, 13));
		assertEquals(FERTILE, stateOn(28, 16));
		assertEquals(NOT_FERTILE, stateOn(28, 17));
		assertEquals(NOT_FERTILE, stateOn(28, 27));
	}

	@Test
	public void daysBeforeTheStartAndPastOneCycleRepeatTheCycle() {
		// Negative offsets wrap into the previous cycle: -3 lands on day 25, -15 on day 13 and -28
		// on day 0. 3 * 28 + 13 = 97 is day 13 of the fourth cycle.
		assertEquals(NOT_FERTILE, stateOn(28, -3));
		assertEquals(OVULATION_DAY, stateOn(28, -15));
		assertEquals(MENSTRUAL_FIRST_DAY, stateOn(28, -28));
		assertEquals(MENSTRUAL_FIRST_DAY, stateOn(28, 28));
		assertEquals(OVULATION_DAY, stateOn(28, 3 * 28 + 13));
	}

	@Test
	public void anotherCycleLengthShiftsTheFertileWindow() {
		// With 32 days every boundary moves four days later: fertile from 13 to 20, ovulation on
		// 17, not fertile from 21, and day 32 starts the next cycle.
		assertEquals(PROBABLY_NOT_FERTILE, stateOn(32, 12));
		assertEquals(FERTILE, stateOn(32, 13));
		assertEquals(OVULATION_DAY, stateOn(32, 17));
		assertEquals(FERTILE, stateOn(32, 20));
		assertEquals(NOT_FERTILE, stateOn(32, 21));
		assertEquals(MENSTRUAL_FIRST_DAY, stateOn(32, 32));
	}
}
