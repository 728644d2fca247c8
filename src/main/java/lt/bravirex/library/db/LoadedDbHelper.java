/*
 * Defines the loaded-books database: one LoadedBookBO table at version 2, stored in
 * loaded_books.sqlite under the storage base path.
 */
package lt.bravirex.library.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.bo.interfaces.DbCompatible;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.logging.DebugLogger;

public class LoadedDbHelper extends BaseDbHelper {

	private static final Integer DB_VERSION = 2;

	private static DbCompatible[] TABLES = { new LoadedBookBO() };
	private final DebugLogger log = new DebugLogger();

	LoadedDbHelper(Context context, String dbName) {
		super(context, dbName, DB_VERSION);

		log.log("New DB helper created: " + dbName);
	}

	public static String databasePath(Context context) {
		return StoragePaths.getBasePath(context) + "loaded_books.sqlite";
	}

	@Override
	protected List<LoadedBookBO> loadRecords(Context context) {
		// Nothing is loaded from storage, so reload clears the loaded_books table; rows are added
		// through save instead.
		return new ArrayList<LoadedBookBO>();
	}

	@Override
	protected DbCompatible[] getTables() {
		return TABLES;
	}

}
