/*
 * Unzips one book's archive and asks StoragePaths whether the archive is loaded. It then records
 * LOADED or LOADED_WITH_ERROR for the book and broadcasts the outcome.
 */
package lt.bravirex.library.task;

import android.content.Context;
import android.content.Intent;

import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Unzips a book archive and updates the loaded status of the book
 * 
 */
public class LoadBookTask extends UnzipTask {

	private Long bookId;

	public LoadBookTask(Context context, Long bookId) {
		super(context);
		this.bookId = bookId;
	}

	@Override
	protected String validate() {
		// An empty string means success; broadcastResult treats null and empty the same way.
		String message = "";

		LoadedBookBO book = LoadedBookDao.getById(context, bookId);

		if (!StoragePaths.isArchiveLoaded(book, context)) {
			message = "archive was not loaded";
		}

		return message;
	}

	protected void broadcastResult(String result) {
		// A null or empty result, from a clean unzip and check, marks the book LOADED, and any
		// error text marks it LOADED_WITH_ERROR. This database write runs in onPostExecute, on the
		// main thread.
		if (result == null || result.length() == 0) {
			LoadedBookDao.updateStatus(context, bookId, LoadedBookBO.LOADED);
		} else {
			LoadedBookDao.updateStatus(context, bookId, LoadedBookBO.LOADED_WITH_ERROR);
		}
		Intent intent = new Intent("com.onlinelibrary.book.loaded");
		intent.putExtra("message.load.data", result);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Object result) {
		broadcastResult((String) result);
	}

}
