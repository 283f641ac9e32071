/*
 * Callback that CalendarView fires on confirm keys and touch release.
 */
package cal.photosol.period.view;

public interface CalendarViewListener {

    public void onCellPressed(CalendarView v);
}
