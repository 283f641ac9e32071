/*
 * Labels for one day of the cycle; UNKNOWN means no calculator.
 */
package cal.photosol.period.cycle;

public enum FertilityState {
    FERTILE, NOT_FERTILE, OVULATION_DAY, PROBABLY_NOT_FERTILE, MENSTRUAL_FIRST_DAY, UNKNOWN
};
