/*
 * Keeps the state of books the user has loaded in the loaded_books table: status, reading
 * progress, current chapter and last access time. Every statement, updates and deletes included,
 * goes through rawQuery on the loaded-books helper while holding its lock. Rows with status
 * REMOVED stay in the table but are left out of getById and getAll, and getRemovedIds lists them.
 */
package lt.bravirex.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lt.bravirex.library.bo.LoadedBookBO;

public abstract class LoadedBookDao {

	private static Cursor rawQuery(Context context, String query) {
		BaseDbHelper helper = DbHelperProvider.loadedHelper(context);
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			return db.rawQuery(query, null);
		}
	}

	public static LoadedBookBO getById(Context context, Long bookId) {
		List<LoadedBookBO> result = queryList(context, "SELECT * FROM loaded_books"
				+ " WHERE status != '" + LoadedBookBO.REMOVED + "' and  id = " + bookId);
		return result.size() > 0 ? result.get(0) : null;
	}

	public static LoadedBookBO toLoadedBook(Cursor c) {
		LoadedBookBO b = new LoadedBookBO();
		// Columns are read by position, so the table must hold name, first_name, last_name,
		// url_to_book, id, status, chapter_reading_progress and current_chapter in that order.
		b.setName(c.getString(0));
		b.setFirstName(c.getString(1));
		b.setLastName(c.getString(2));
		b.setUrlToBook(c.getString(3));
		b.setId(c.getLong(4));
		b.setStatus(c.getInt(5));

		b.setChapterReadingProgress(c.getString(6));
		b.setCurrentChapter(c.getInt(7));

		return b;
	}

	public static void updateStatus(Context context, Long bookId, Integer status) {
		// The UPDATE goes through queryList because rawQuery runs the statement only when
		// toBookList moves the cursor to its first row; the empty list is discarded.
		queryList(context, "UPDATE loaded_books SET status = " + status + " WHERE id = " + bookId);
	}

	public static void updateProgress(Context context, LoadedBookBO lb) {
		// last_access is set to the current time in milliseconds since the epoch, which getAll
		// sorts by, newest first.
		queryList(context, "UPDATE loaded_books SET chapter_reading_progress = " + "'"
				+ lb.getChapterReadingProgress() + "', " + "current_chapter = "
				+ lb.getCurrentChapter() + "," + " last_access = " + new Date().getTime()
				+ " WHERE id = " + lb.getId());
	}

	public static boolean reload(Context context) {
		BaseDbHelper helper = DbHelperProvider.loadedHelper(context);
		synchronized (helper) {
			return helper.reload(context);
		}
	}

	public static Cursor getAll(Context context) {
		return rawQuery(context, "SELECT * FROM loaded_books WHERE status != "
				+ LoadedBookBO.REMOVED + "  order by last_access desc");
	}

	private static List<LoadedBookBO> queryList(Context context, String query) {

		BaseDbHelper helper = DbHelperProvider.loadedHelper(context);

		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery(query, null);
			List<LoadedBookBO> resources = toBookList(c);
			c.close();
			return resources;
		}
	}

	private static List<LoadedBookBO> toBookList(Cursor c) {
		List<LoadedBookBO> result = new ArrayList<LoadedBookBO>();
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			result.add(toLoadedBook(c));
			c.moveToNext();
		}
		return result;
	}

	public static void deleteById(Context context, Long bookId) {
		queryList(context, "DELETE FROM loaded_books WHERE id = " + bookId);
	}

	public static void save(Context context, LoadedBookBO lb) {
		BaseDbHelper helper = DbHelperProvider.loadedHelper(context);
		synchronized (helper) {
			// Holding the helper lock keeps other users of this helper from running between the
			// delete and the insert, so the row is replaced rather than duplicated.
			deleteById(context, lb.getId());
			helper.insert(context, lb);
		}
	}

	public static Cursor getRemovedIds(Context context) {
		return rawQuery(context, "SELECT id FROM loaded_books " + "WHERE status = "
				+ LoadedBookBO.REMOVED);
	}
}
