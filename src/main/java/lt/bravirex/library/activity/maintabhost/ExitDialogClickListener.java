/*
 * Handles the error dialog's OK button: the dialog is dismissed first, then the host activity is
 * finished, so the choice exits.
 */
package lt.bravirex.library.activity.maintabhost;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener{
  final MainTabActivity activity;

  ExitDialogClickListener(MainTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.finish();
  }
}
