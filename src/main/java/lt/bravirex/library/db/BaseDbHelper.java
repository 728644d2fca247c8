package lt.bravirex.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import lt.bravirex.library.bo.interfaces.DbCompatible;
import lt.bravirex.library.logging.DebugLogger;

/**
 * Abstract class to help insert, update and delete data in the SQLite database
 * 
 * 
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

	private final DebugLogger log = new DebugLogger();

	BaseDbHelper(Context context, String name,
			Integer dbVersion) {
		super(context, name, null, dbVersion);
	}

	/**
	 * Exports all the list of objects to the database.
	 * 
	 * @param dbObjects
	 * @param db
	 * @return
	 */
	private boolean importRows(Context context, DbCompatible initialImportedObject,
			SQLiteDatabase db, List<? extends DbCompatible> dbObjects) {

		log.log(" Initial import for: " + initialImportedObject.getClass().getName());

		Long start = System.nanoTime();

		int cnt = 0;
		for (DbCompatible itm : dbObjects) {
			db.execSQL("INSERT INTO " + initialImportedObject.getTableName() + " VALUES ("
					+ itm.generateValuesString() + ")");
			cnt++;
		}

		log.log("Initial load for " + initialImportedObject.getClass().getName()
				+ " finished in: " + ((System.nanoTime() - start) / 1000000L) + "ms"
				+ "; Rows imported: " + cnt);

		return true;
	}

	/**
	 * Deletes all the old records and replaces them with the new records
	 * list.
	 * 
	 * @param context
	 * @param records
	 */
	public synchronized boolean replaceAll(Context context, List<? extends DbCompatible> records) {

		boolean success = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			DbCompatible[] tables = getTables();
			for (DbCompatible t : tables) {
				db.execSQL("DELETE FROM " + t.getTableName());
				if (!this.importRows(context, t, db, records)) {
					success = false;
					break;
				}
			}
			// set the transaction to successful once all our items have been
			// inserted
			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			// end the transaction, this is required once we are done!
			db.endTransaction();
		}

		// close the database to avoid any data leaks
		db.close();
		return success;
	}

	public synchronized boolean replace(Context context, DbCompatible record) {

		boolean success = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			db.execSQL("DELETE FROM " + record.getTableName() + " WHERE id = " + record.getId());
			if (!this.insertOne(context, record, db))
				success = false;
			// set the transaction to successful once all our items have been
			// inserted
			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			// end the transaction, this is required once we are done!
			db.endTransaction();
		}

		// close the database to avoid any data leaks
		db.close();
		return success;
	}

	/**
	 * Adds one object to the database
	 * 
	 * @param object
	 * @param db
	 * @return
	 */
	boolean insertOne(Context context, DbCompatible object, SQLiteDatabase db) {
		log.log(" Insert new book import for: " + object.getClass().getName());

		db.execSQL("INSERT INTO " + object.getTableName() + " VALUES ("
				+ object.generateValuesString() + ")");

		return true;
	}

	/**
	 * @param context
	 * @return
	 * 
	 *         Load the records that replace the table contents on reload. The
	 *         implementor is responsible for loading the records.
	 */
	protected abstract List<? extends DbCompatible> loadRecords(Context context);

	/**
	 * @return: Returns the tables which this DB manages.
	 */

	protected abstract DbCompatible[] getTables();

	/**
	 * 
	 * Reload the records from the persistent storage and replace everything in
	 * the database.
	 * 
	 * @return true if successful, false if not
	 */
	public synchronized boolean reload(Context context) {
		return this.replaceAll(context, loadRecords(context));
	}

	/**
	 * Inserts one record into the database
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean insert(Context context, DbCompatible record) {
		boolean success = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			if (!this.insertOne(context, record, db))
				success = false;
			// set the transaction to successful once all our items have been
			// inserted
			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			// end the transaction, this is required once we are done!
			db.endTransaction();
		}

		// close the database to avoid any data leaks
		db.close();
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
	 * sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		log.log("SqLite OnCreate method call");
		db.beginTransaction();

		try {
			DbCompatible[] tables = getTables();
			for (DbCompatible t : tables) {

				log.log("  -  created table for: " + t.getClass().getName());
				db.execSQL("DROP TABLE IF EXISTS " + t.getTableName());
				db.execSQL(t.getTableCreateCommand());
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.log("  onUpgrade: from version " + oldVersion + "; to version: " + newVersion);
	}

}
