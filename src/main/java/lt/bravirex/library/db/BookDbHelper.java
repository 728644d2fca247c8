/*
 * Builds the books database helper: a single books table at version 2, whose content comes from
 * the books.xml file under the app's storage base path.
 */
package lt.bravirex.library.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.bo.interfaces.DbCompatible;
import lt.bravirex.library.bo.xml.BooksListXML;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.logging.DebugLogger;

import org.simpleframework.xml.core.Persister;

public class BookDbHelper extends BaseDbHelper {

	private static final Integer DB_VERSION = 2;

	private static DbCompatible[] TABLES = { new BookBO() };

	private final DebugLogger log = new DebugLogger();

	BookDbHelper(Context context, String dbName) {
		super(context, dbName, DB_VERSION);

		log.log("New DB helper created: " + dbName);
	}

	/**
	 * The full path serves both as the SQLite database name and as the helper's cache key in
	 * DbHelperProvider.
	 */
	public static String databasePath(Context context) {
		return StoragePaths.getBasePath(context) + "books.sqlite";
	}

	@Override
	protected List<BookBO> loadRecords(Context context) {

		List<BookBO> resources = new ArrayList<BookBO>();
		BufferedReader xmlReader = null;
		try {
			File xml = new File(StoragePaths.getBasePath(context) + "books.xml");
			xmlReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(xml)));
			Persister persister = new Persister();
			// Non-strict reading lets the XML hold elements that BooksListXML does not map.
			BooksListXML bookList = persister.read(BooksListXML.class, xmlReader, false);
			resources = bookList.getResources();

		} catch (Exception e) {
			// Any failure, such as a missing file, is printed and the empty list is returned, so a
			// reload then leaves the books table empty.
			e.printStackTrace();
		} finally {
			if (xmlReader != null) {
				try {
					xmlReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resources;
	}

	@Override
	protected DbCompatible[] getTables() {
		return TABLES;
	}

}
