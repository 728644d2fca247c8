/*
 * Maps the three pager positions to the shared My Books, library and rules/news fragments and
 * supplies their tab titles from string resources. Any position above 1 yields the rules fragment,
 * and the title lookup wraps with a modulo so that any non-negative position gets a title.
 */
package lt.bravirex.library.activity.maintabhost;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;
import lt.bravirex.library.activity.mybooks.MyBooksFragment;
import lt.bravirex.library.activity.rules.RulesFragment;

class MainTabPagerAdapter extends FragmentPagerAdapter
{

  /**
   * The order must match getItem's cases and the tab constants, and the array length is the page
   * count.
   */
  private static final Integer[] tabTitles =
          { R.string.tab_my_books, R.string.tab_library, R.string.tab_rules_news };


  /**
   * Application context. Referenced for text resource retrieval.
   */
  private Context context;

  public MainTabPagerAdapter(FragmentManager fm, Context context)
  {
    super(fm);
    this.context = context;
  }

  @Override
  public Fragment getItem(int position)
  {
    Fragment fragment;
    switch( position )
    {
      case 0:
        fragment = MyBooksFragment.getInstance();
        break;
      case 1:
        fragment = AvailableBooksFragment.getInstance();
        break;
      default:
        fragment = RulesFragment.getInstance();
    }

    return fragment;

  }

  @Override
  public int getCount()
  {
    return tabTitles.length;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    // The modulo wraps: with three titles, position 4 gives 4 % 3 = 1, the library title.
    return context.getResources().getString(tabTitles[position % tabTitles.length]);
  }

}
