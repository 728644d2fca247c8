/*
 * Queries and reloads the featured-books database through its cached helper, holding the helper's
 * lock while a cursor opens.
 */
package lt.bravirex.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.bravirex.library.bo.FeaturedBookBO;

public class FeaturedBookDao {

	public static Cursor getAll(Context context) {
		return rawQuery(context, "SELECT *, id as _id FROM " + new FeaturedBookBO().getTableName()
				+ " order by last_name, first_name, name");
	}

	/**
	 * Raw query returns the cursor from the database directly.
	 * 
	 * @param context
	 * @param query
	 * @return
	 */
	protected static Cursor rawQuery(Context context, String query) {
		BaseDbHelper helper = DbHelperProvider.featuredHelper(context);
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The cursor is returned open and must be closed by the caller.
			return db.rawQuery(query, null);
		}
	}

	public static boolean reload(Context context) {
		BaseDbHelper helper = DbHelperProvider.featuredHelper(context);
		synchronized (helper) {
			// FeaturedDbHelper loads no records, so a reload empties the featured table.
			return helper.reload(context);
		}
	}
}
