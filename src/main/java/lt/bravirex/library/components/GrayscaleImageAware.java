/*
 * Subclass of ImageViewAware that, when built with grayscale true, replaces each bitmap passed to setImageBitmap(Bitmap)
 * with a desaturated copy before passing it to the superclass. Otherwise the bitmap goes through
 * unchanged.
 */
package lt.bravirex.library.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image view wrapper that can show loaded bitmaps as grayscale.
 */
public class GrayscaleImageAware extends ImageViewAware {

    private boolean grayscale = false;

    public GrayscaleImageAware(ImageView imageView, boolean checkActualViewSize, boolean grayscale) {
        super(imageView, checkActualViewSize);
        this.grayscale = grayscale;
    }

    /**
     * Converts color bitmap to grayscale
     * @param bmpOriginal bitmap to convert
     * @return converted bitmap
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        // The copy is always ARGB_8888 at the source size, whatever the source config, and the
        // source bitmap itself is not modified.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes the matrix map each pixel to a weighted gray of its red, green and
        // blue, leaving alpha as it was.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        if (grayscale) {
            // covert to gray scale
            bitmap = toGrayscale(bitmap);
        }
        return super.setImageBitmap(bitmap);
    }
}
