/*
 * Defines the featured-books database: one FeaturedBookBO table at version 2, stored in
 * featured_books.sqlite under the storage base path.
 */
package lt.bravirex.library.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.bo.FeaturedBookBO;
import lt.bravirex.library.bo.interfaces.DbCompatible;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.logging.DebugLogger;

public class FeaturedDbHelper extends BaseDbHelper {

	private static final Integer DB_VERSION = 2;

	private static DbCompatible[] TABLES = { new FeaturedBookBO() };
	private final DebugLogger log = new DebugLogger();

	FeaturedDbHelper(Context context, String dbName) {
		super(context, dbName, DB_VERSION);

		log.log("New DB helper created: " + dbName);
	}

	public static String databasePath(Context context) {
		return StoragePaths.getBasePath(context) + "featured_books.sqlite";
	}

	@Override
	protected List<BookBO> loadRecords(Context context) {
		// No records come from storage here, so reload deletes every featured row and inserts
		// nothing; rows can enter through insert or replace.
		return new ArrayList<BookBO>();
	}

	@Override
	protected DbCompatible[] getTables() {
		return TABLES;
	}

}
