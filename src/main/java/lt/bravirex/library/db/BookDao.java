/*
 * Reads the books database through the one helper DbHelperProvider keeps for its path, holding
 * that helper's lock while a query opens. Cursor methods return the open cursor for the caller to
 * close; list methods map every row to a BookBO and close the cursor themselves. Search tries the
 * full-text table first and falls back to LIKE matching when that finds no rows.
 */
package lt.bravirex.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import lt.bravirex.library.activity.browse.LetterIndexAdapter;
import lt.bravirex.library.bo.BookBO;

public class BookDao {

	/**
	 * Name of the fts4 table that rebuildSearchIndex recreates and that search joins to the books
	 * table by id.
	 */
	private static String FTS_TABLE = "book_fts";

	public static Cursor getAll(Context context) {
		// The id column is repeated under the name _id, which Android's CursorAdapter requires.
		return rawQuery(context, "SELECT *, id as _id FROM " + new BookBO().getTableName()
				+ " order by url_to_book");
	}

	public static Cursor searchByLastName(Context context, String lastName) {
		// Prefix match: the input Jo becomes LIKE 'Jo%' and matches Jonaitis.
		return rawQuery(context, "SELECT *, id as _id FROM " + new BookBO().getTableName()
				+ " where upper(last_name) like '" + escapeSql(lastName) + "%' order by url_to_book");
	}

	public static BookBO getById(Context context, Long bookId) {
		List<BookBO> result = queryList(context, "SELECT * FROM " + new BookBO().getTableName()
				+ " WHERE id = " + bookId);
		return result.size() > 0 ? result.get(0) : null;
	}

	public static BookBO toBook(Cursor c) {
		BookBO b = new BookBO();
		try {
			// Columns are read by position: name, first_name, last_name, url_to_book, id. An
			// IllegalStateException leaves the remaining fields unset, and the partly filled book
			// is still returned.
			b.setName(c.getString(0));
			b.setFirstName(c.getString(1));
			b.setLastName(c.getString(2));
			b.setUrlToBook(c.getString(3));
			b.setId(c.getLong(4));
		} catch (IllegalStateException e) {

		}
		return b;
	}

	public static Cursor getInitials(Context context) {
		// The constant _id 1 supplies the required _id column; the rows are the distinct
		// upper-cased first letters of last_name.
		String query = "SELECT DISTINCT upper(substr(last_name,1,1)) AS last_initial, "
				+ " 1 as _id FROM " + new BookBO().getTableName() + " order by last_initial;";
		return rawQuery(context, query);
	}

	public static Cursor search(Context context, String searchText) {
		String escapedText = escapeSql(searchText);
		Cursor c = rawQuery(context, "SELECT " + new BookBO().getTableName() + ".* , "
				+ new BookBO().getTableName() + ".id as _id FROM " + FTS_TABLE + ", "
				+ new BookBO().getTableName() + " WHERE " + new BookBO().getTableName()
				+ ".id = " + FTS_TABLE + ".id AND " + FTS_TABLE + ".text MATCH '" + escapedText
				+ "' order by last_name, first_name, name;");
		int found;
		try {
			// The query runs only when the cursor is first counted, so an invalid MATCH expression
			// raises its SQLiteException here.
			found = c.getCount();
		} catch (SQLiteException e) {
			// text that is no valid full-text query, such as a lone double quote
			found = 0;
		}
		if (found <= 0) {
			// full text search found nothing or could not run, fall back to a LIKE search
			c.close();
			// Spaces become underscores for the url_to_book match, and in LIKE an underscore also
			// matches any single character.
			String urlText = escapeSql(LetterIndexAdapter.normalize(searchText.replaceAll(" ", "_")));
			c = rawQuery(context, "SELECT *, id as _id FROM " + new BookBO().getTableName()
					+ " WHERE last_name LIKE '%" + escapedText + "%' OR name LIKE '%" + escapedText
					+ "%' OR first_name LIKE '%" + escapedText + "%' OR url_to_book LIKE '%"
					+ urlText + "%' order by url_to_book");
		}
		return c;
	}

	/**
	 * Escapes single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static List<BookBO> toBookList(Cursor c) {
		List<BookBO> result = new ArrayList<BookBO>();
		c.moveToFirst();
		// An empty cursor is already past its last row after moveToFirst, so an empty list is
		// returned.
		while (c.isAfterLast() == false) {
			result.add(toBook(c));
			c.moveToNext();
		}
		return result;
	}

	/**
	 * Raw query returns the cursor from the database directly.
	 * 
	 * @param context
	 * @param query
	 * @return
	 */
	protected static Cursor rawQuery(Context context, String query) {
		BaseDbHelper helper = DbHelperProvider.bookHelper(context);
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			return db.rawQuery(query, null);
		}
	}

	public static boolean rebuildSearchIndex(Context context) {
		BaseDbHelper helper = DbHelperProvider.bookHelper(context);
		synchronized (helper) {
			// reload replaces the books table from books.xml and closes the database, so a new
			// writable handle is opened before the index is dropped and rebuilt.
			Boolean ret = helper.reload(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS '" + FTS_TABLE + "'");
			db.execSQL("CREATE VIRTUAL TABLE '" + FTS_TABLE + "' USING fts4(id, text);");
			// Each index row holds the book id and its name, first name and last name joined by
			// spaces; the reload result is returned, since the index is rebuilt either way.
			db.execSQL("INSERT INTO '" + FTS_TABLE
					+ "'(id, text) select id, name || ' ' || first_name || ' ' || last_name"
					+ " from '" + new BookBO().getTableName() + "';");
			return ret;
		}
	}

	protected static List<BookBO> queryList(Context context, String query) {

		BaseDbHelper helper = DbHelperProvider.bookHelper(context);

		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery(query, null);
			List<BookBO> resources = toBookList(c);
			c.close();
			return resources;
		}
	}

}
