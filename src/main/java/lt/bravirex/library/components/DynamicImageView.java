/*
 * Image view whose measured width follows the height it is given, scaled by its drawable's
 * intrinsic aspect ratio; without a drawable it measures normally.
 */
package lt.bravirex.library.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that sets its width from the measured height
 * to keep the drawable's aspect ratio.
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        Drawable b = getDrawable();
        if (b != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Width is height × intrinsic width ÷ intrinsic height, rounded up. A 200×300 drawable
            // at height 300 gives width 200, and at height 301 gives ceil(200.67) = 201. The width
            // spec from the parent is not used.
            int width = (int) Math.ceil(height * (float) b.getIntrinsicWidth() / b.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
