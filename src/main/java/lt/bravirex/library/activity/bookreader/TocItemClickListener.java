/*
 * Names a click listener type for table-of-contents items, adding nothing to its parent.
 */
package lt.bravirex.library.activity.bookreader;

import android.widget.AdapterView;

public interface TocItemClickListener extends AdapterView.OnItemClickListener {
}
