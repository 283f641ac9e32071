/*
 * Receives the date picked in the settings dialog. It copies the date into FertilitySettings'
 * year, month and day, rebuilds selectedDate, and shows the date in the input.
 */
package cal.photosol.period;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class FertilityDateSetListener implements DatePickerDialog.OnDateSetListener {
  final FertilitySettings settingsActivity;

  FertilityDateSetListener(FertilitySettings settingsActivity) {
    this.settingsActivity = settingsActivity;
  }

  @Override
  public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
    settingsActivity.year = selectedYear;
    settingsActivity.month = selectedMonth;
    settingsActivity.day = selectedDay;
    // applyDate must run before formattedDate, which reads selectedDate; the month is zero-based,
    // as in Calendar.
    settingsActivity.applyDate();
    settingsActivity.lastPeriodFirstDayInput.setText(settingsActivity.formattedDate());
  }
}
