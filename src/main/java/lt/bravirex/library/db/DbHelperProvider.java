/*
 * Hands out one helper per database path and keeps it for the life of the process, so the DAOs and
 * BaseDbHelper's synchronized methods all lock the same instance for a given database.
 */
package lt.bravirex.library.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the helpers. Once these helpers are added to the system - they are
 * not released.
 * 
 * 
 */
public abstract class DbHelperProvider {
	private static Map<String, BaseDbHelper> helpers = new HashMap<String, BaseDbHelper>();

	public synchronized static BaseDbHelper bookHelper(Context context) {
		String path = BookDbHelper.databasePath(context);
		// Class-level synchronization means two threads asking at once still create only one
		// helper; the helper keeps the first caller's context.
		if (helpers.containsKey(path) == false) {
			helpers.put(path, new BookDbHelper(context, path));
		}
		return helpers.get(path);
	}

	public synchronized static BaseDbHelper featuredHelper(Context context) {
		String path = FeaturedDbHelper.databasePath(context);
		if (helpers.containsKey(path) == false) {
			helpers.put(path, new FeaturedDbHelper(context, path));
		}
		return helpers.get(path);
	}
	
	public synchronized static BaseDbHelper loadedHelper(Context context) {
		String path = LoadedDbHelper.databasePath(context);
		if (helpers.containsKey(path) == false) {
			helpers.put(path, new LoadedDbHelper(context, path));
		}
		return helpers.get(path);
	}
}
