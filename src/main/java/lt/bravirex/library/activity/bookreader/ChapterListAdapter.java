/*
 * Lists the book's chapters for the action bar navigation; the int constructor argument goes to
 * ArrayAdapter as the row layout id, and rows show each ChapterItemBO's toString.
 */
package lt.bravirex.library.activity.bookreader;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

import lt.bravirex.library.bo.xml.ChapterItemBO;

public class ChapterListAdapter extends ArrayAdapter<ChapterItemBO> {

	private List<ChapterItemBO> chapters;
	private Activity activity;

	public ChapterListAdapter(Activity activity, int resource, List<ChapterItemBO> values) {
		super(activity, resource, values);
		this.activity = activity;
		this.chapters = values;
	}



}
