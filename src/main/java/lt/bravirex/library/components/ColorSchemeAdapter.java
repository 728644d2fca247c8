/*
 * List adapter showing one row per color scheme. Each row's text is drawn in that scheme's text
 * color over its background color, outlined in the main theme color. The three arrays are
 * parallel: index i of CSS_FILES, BACKGROUND_COLORS and TEXT_COLORS describes the same scheme, and
 * the row count comes from BACKGROUND_COLORS. Adding a scheme means extending all three arrays.
 */
package lt.bravirex.library.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lt.bravirex.library.R;

/**
 * Adapter that shows the available color schemes.
 */
public class ColorSchemeAdapter extends BaseAdapter {

    /** css files to be loaded */
    public static final String [] CSS_FILES = {"/book_light.css", "/book_dark.css", "/book_gray.css"};

    /** background colors */
    public static final String [] BACKGROUND_COLORS = {"#FFFFFF", "#000000", "#F0EADC"};

    /** text colors */
    public static final String [] TEXT_COLORS = {"#000000", "#FFFFFF", "#716355"};

    private Activity activity;

    public ColorSchemeAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return BACKGROUND_COLORS.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is provided, so the position is the only handle on a scheme.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row is restyled in place; only a missing row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.color_selector_row, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.color_selector);
        textView.setTextColor(Color.parseColor(TEXT_COLORS[position]));

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(BACKGROUND_COLORS[position]));
        // GradientDrawable takes the stroke width in pixels, so 4 is not scaled by screen density.
        background.setStroke(4, activity.getResources().getColor(R.color.main_theme_color));

        // setBackground exists from API 16 (JELLY_BEAN), so older versions fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            textView.setBackground(background);

        }else{
            textView.setBackgroundDrawable(background);
        }

        return textView;
    }
}
