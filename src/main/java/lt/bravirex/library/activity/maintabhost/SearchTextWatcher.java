/*
 * Forwards each edit of the search box to the library fragment as a live search; the before and
 * after callbacks only log.
 */
package lt.bravirex.library.activity.maintabhost;

import android.text.Editable;
import android.text.TextWatcher;

import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;

class SearchTextWatcher implements TextWatcher{
  final MainTabActivity activity;

  SearchTextWatcher(MainTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    activity.logger.log("after text changed");
  }

  @Override
  public void beforeTextChanged(CharSequence s,
                                int start,
                                int count,
                                int after)
  {
    activity.logger.log("before text changed");
  }

  @Override
  public void onTextChanged(CharSequence s,
                            int start,
                            int before,
                            int count)
  {
    activity.logger.log("text changed");
    AvailableBooksFragment fragment = (AvailableBooksFragment) activity.pagerAdapter
                    .getItem(MainTabActivity.TAB_LIBRARY);

    // Edits made while the library fragment is not attached are dropped rather than searched.
    if( fragment != null && fragment.isAdded() )
    {
      fragment.search(s.toString());
    }
  }
}
