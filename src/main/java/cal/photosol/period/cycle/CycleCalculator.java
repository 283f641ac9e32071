/*
 * Places a day within a repeating cycle of fixed length that starts at a given date, and labels it
 * with a FertilityState. The constructor derives the fertile window and the ovulation offset from
 * the length. getDayState counts days from the start through daysBetween and folds that count into
 * one cycle.
 */
package cal.photosol.period.cycle;

import cal.photosol.period.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class CycleCalculator {

    private int cycleLength;

    private int fertileStart;

    private int fertileEnd;

    private int ovulationDay;

    private Calendar startCalendar = Calendar.getInstance();

    /**
     * For cycleLength 28 this gives fertileStart 9, fertileEnd 16 and ovulationDay 13; each offset
     * moves one-for-one with the length.
     */
    public CycleCalculator(int cycleLength, Date date) {
        this.startCalendar.setTimeInMillis(date.getTime());
        this.cycleLength = cycleLength;
        this.fertileStart = 9 - (28 - cycleLength);
        this.fertileEnd = fertileStart + 7;
        this.ovulationDay = cycleLength - 15;
    }

    public int daysBetween(Calendar day1, Calendar day2) {
        DateUtils.normalize(day1);
        DateUtils.normalize(day2);
        long timestamp1 = day1.getTimeInMillis();
        long timestamp2 = day2.getTimeInMillis();
        // Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
        return (int) Math.round((timestamp2 - timestamp1) / (1000 * 60 * 60 * 24.0));
    }

    public FertilityState getDayState(Calendar day) {
        long days = daysBetween(startCalendar, day);

        // Folds the count into 0..cycleLength-1; Java's % keeps the sign, hence the second step.
        // With length 28, 30 becomes 2 and -3 becomes 25.
        if (Math.abs(days) >= cycleLength) days = days % cycleLength;
        if (days < 0) days = days + cycleLength;

        return days == 0
                ? FertilityState.MENSTRUAL_FIRST_DAY
                :days == ovulationDay
                ? FertilityState.OVULATION_DAY
                :days < fertileStart
                ? FertilityState.PROBABLY_NOT_FERTILE
                :days >= fertileStart && days <= fertileEnd
                ? FertilityState.FERTILE
                :FertilityState.NOT_FERTILE;
    }
}
