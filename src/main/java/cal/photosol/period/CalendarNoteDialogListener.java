/*
 * Positive-button listener for the calendar note dialog; a click dismisses the dialog and does
 * nothing else.
 */
package cal.photosol.period;

import android.content.DialogInterface;

class CalendarNoteDialogListener implements DialogInterface.OnClickListener {
  final CalendarActivity calendarActivity;

  CalendarNoteDialogListener(CalendarActivity calendarActivity) {
    this.calendarActivity = calendarActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
