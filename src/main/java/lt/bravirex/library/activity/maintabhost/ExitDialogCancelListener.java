/*
 * Closes the host activity when the error dialog is cancelled, for example by the back key, so
 * cancelling also exits.
 */
package lt.bravirex.library.activity.maintabhost;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnCancelListener{
  final MainTabActivity activity;

  ExitDialogCancelListener(MainTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    activity.finish();
  }
}
