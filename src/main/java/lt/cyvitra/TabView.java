/*
 * Tab label view styled with vpiTabPageIndicatorStyle that caps its measured width at the owning
 * indicator's maxTabWidth.
 */
package lt.cyvitra;

import android.content.Context;
import android.widget.TextView;

import lt.bravirex.library.R;

class TabView extends TextView {
    /**
     * Not set by the constructor, so it stays 0 until assigned.
     */
    int index;
    final TabPageIndicator indicator;

    public TabView(TabPageIndicator indicator, Context context) {
        super(context, null, R.attr.vpiTabPageIndicatorStyle);
        this.indicator = indicator;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measure if we went beyond our maximum size.
        if (indicator.maxTabWidth > 0 && getMeasuredWidth() > indicator.maxTabWidth) {
            // A maxTabWidth of 0 or less disables the cap. Otherwise, a tab measuring 300 against
            // a max of 200 is measured again at exactly 200 with the original height spec.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(indicator.maxTabWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
