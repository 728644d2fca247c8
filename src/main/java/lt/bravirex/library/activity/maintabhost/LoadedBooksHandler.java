/*
 * Receives the result of the catalog download and turns its what code into UI action: 0 is only
 * logged, 2 shows a no-internet dialog, and any other value refreshes the library tab and switches
 * to it.
 */
package lt.bravirex.library.activity.maintabhost;

import android.os.Handler;
import android.os.Message;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;

class LoadedBooksHandler extends Handler
{

  final MainTabActivity activity;

  LoadedBooksHandler(MainTabActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    // The lock is lifted before branching, so each outcome, error codes included, unlocks the
    // screen.
    activity.unlockScreen();
    activity.logger.log("System message: Loaded list of books.");
    if( msg.what == 0 )
    {
      activity.logger.log("Error message for 'Loaded list of books'");
    }
    else if( 2 == msg.what )
    {
      // showErrorDialog does nothing when a catalog is already stored, so this dialog only appears
      // on a first run.
      activity.showErrorDialog(R.string.internet_notavailable_title,R.string.internet_notavailable_message);
    }
    else
    {
      activity.logger.log("List of books loaded and deployed ");
      AvailableBooksFragment browseFragment =
               (AvailableBooksFragment)activity.pagerAdapter.getItem(MainTabActivity.TAB_LIBRARY);
      browseFragment.refreshLetters();
      activity.pager.setCurrentItem(MainTabActivity.TAB_LIBRARY);
    }
  }
}
