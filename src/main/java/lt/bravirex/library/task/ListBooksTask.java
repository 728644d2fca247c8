/*
 * After the books archive is unzipped in the background, rebuilds the books table and search
 * index, then broadcasts the outcome on the main thread.
 */
package lt.bravirex.library.task;

import android.content.Context;
import android.content.Intent;

import lt.bravirex.library.db.BookDao;

/**
 * Unzips the books list archive and rebuilds the books database and search index
 * 
 */
public class ListBooksTask extends UnzipTask {

	public ListBooksTask(Context context) {
		super(context);
	}

	@Override
	protected String validate() {
		BookDao.rebuildSearchIndex(context);

		// Always reports success; the reload result from rebuildSearchIndex is not checked.
		return null;
	}

	protected void broadcastResult(String result) {
		Intent intent = new Intent("com.onlinelibrary.loaded.list.of.books");
		intent.putExtra("message.load.data", result);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Object result) {
		broadcastResult((String) result);
	}

}
