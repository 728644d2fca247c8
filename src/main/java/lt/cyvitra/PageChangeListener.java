/*
 * Declares no members of its own; everything it has comes from ViewPager.OnPageChangeListener.
 */
package lt.cyvitra;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
