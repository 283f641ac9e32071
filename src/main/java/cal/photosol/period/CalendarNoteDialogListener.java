package cal.photosol.period;

import android.content.DialogInterface;

/**
 * Closes the note dialog when OK is pressed.
 */
class CalendarNoteDialogListener implements DialogInterface.OnClickListener {
  final CalendarActivity calendarActivity;

  CalendarNoteDialogListener(CalendarActivity calendarActivity1) {
    calendarActivity = calendarActivity1;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
