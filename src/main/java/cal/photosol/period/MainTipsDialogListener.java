/*
 * Button listener for the tips popup; a click only dismisses the dialog and does nothing with the
 * activity.
 */
package cal.photosol.period;

import android.content.DialogInterface;

class MainTipsDialogListener implements DialogInterface.OnClickListener {
  final MainActivity mainActivity;

  MainTipsDialogListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
