/*
 * Grid layout manager whose column count is how many book previews it takes to cover the screen
 * width, optionally capped.
 */
package lt.bravirex.library.activity.booklayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.WindowManager;

import lt.bravirex.library.R;
import lt.bravirex.library.logging.DebugLogger;

public class BookLayoutManager extends GridLayoutManager {
	private DebugLogger log = new DebugLogger();
	public BookLayoutManager(Context context, Integer maxItems) {
		super(context, 1);
		
		Resources r = context.getResources();
		float bookPreviewWidth = r.getDimension(R.dimen.book_preview_width);
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Rounds up so a partial preview counts: a 1080 px screen over 250 px previews is 4.32, so
		// 5 columns; with maxItems 3 it becomes 3. Null, zero or negative maxItems leaves it
		// uncapped.
		Double possibleItems = Math.ceil(width/bookPreviewWidth);
		if (maxItems != null && maxItems > 0 && possibleItems.intValue() > maxItems) {
			possibleItems = maxItems.doubleValue();
		}
		int itemsInRow = possibleItems.intValue();
		log.log("List of books: " + itemsInRow + " items in row");
		this.setSpanCount(itemsInRow);
	}


}
