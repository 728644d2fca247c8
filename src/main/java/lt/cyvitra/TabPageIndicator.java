/*
 * Strip of tabs, one TabView per page of a ViewPager, titled by its adapter. A tap selects the page,
 * or tells the OnTabReselectedListener when the page is already selected; page changes are passed
 * on to the listener set with setOnPageChangeListener.
 */
package lt.cyvitra;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabPageIndicator extends HorizontalScrollView implements PageChangeListener {

    /**
     * Called only for a tap on the tab of the page that is already current, and just before that
     * page is set again.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Widest a tab may measure; 0 or less leaves tabs uncapped.
     */
    int maxTabWidth;

    /**
     * The scroll view's only child; tabs are added in adapter order, so a child's index equals its
     * page position, which selectTab relies on.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The indicator registers itself on the pager, so a caller's own listener is kept here and
     * each page event is passed on to it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view with this click listener is a TabView built in setViewPager.
            int index = ((TabView) view).getIndex();
            // The current item is compared before it is changed; after setCurrentItem it would
            // always equal index.
            if (viewPager.getCurrentItem() == index && tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(index);
            }
            viewPager.setCurrentItem(index);
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tab row stretch to the full width when the tabs alone are narrower, so the
        // weighted tabs share that width.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have its adapter, or getAdapter returns null and the loop fails;
     * calling this again rebuilds every tab from the adapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(this, getContext());
            tab.index = i;
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(tabClickListener);
            // Width 0 with weight 1 splits the row equally, e.g. three tabs in 900 px take 300 px
            // each.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The pager reports no selection for the page it already shows, so the starting tab is
        // marked here.
        selectTab(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tabCount = tabLayout.getChildCount();
        // With two or more tabs the cap is half the given width, e.g. 1080 px gives 540; with one
        // tab or none, -1 leaves tabs uncapped. It is set before super.onMeasure measures the
        // children.
        maxTabWidth = tabCount > 1 ? MeasureSpec.getSize(widthMeasureSpec) / 2 : -1;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab row is updated before the outside listener hears of the change.
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
