/*
 * Handles the book-loaded broadcast: it lifts the progress lock on the host activity, logs it, and
 * asks the My Books tab to re-query its list.
 */
package lt.bravirex.library.activity.maintabhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lt.bravirex.library.activity.mybooks.MyBooksFragment;

class BookLoadedReceiver extends BroadcastReceiver{
  final MainTabActivity activity;

  BookLoadedReceiver(MainTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    activity.unlockScreen();
    activity.logger.log("System message: book loaded");

    MyBooksFragment f =
            (MyBooksFragment)activity.pagerAdapter.getItem(MainTabActivity.TAB_MY_BOOKS);

    // getItem returns the shared singleton, so this reloads the fragment already in the pager.
    f.reloadBooks();
  }
}
