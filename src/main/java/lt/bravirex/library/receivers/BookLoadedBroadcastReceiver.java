/*
 * Handles download-finished broadcasts, acting only on download ids that were registered
 * beforehand through registerDownload, which maps each one to a book id or to -1. If the download
 * failed, it marks the book LOADED_WITH_ERROR and broadcasts com.onlinelibrary.book.loaded. If it
 * succeeded, it starts ListBooksTask for -1 entries or LoadBookTask for a specific book. Both
 * tasks get the local file URI and the storage base path. Unregistered downloads are ignored.
 */
package lt.bravirex.library.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.task.ListBooksTask;
import lt.bravirex.library.task.LoadBookTask;

public class BookLoadedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so registrations outlive any single receiver instance. Maps a download id to its
     * book id, or to -1 when there is no book.
     */
    private static Map<Long, Long> pendingDownloads = new HashMap<>();

    private DebugLogger logger = new DebugLogger();

    /**
     * Gets called when downloading is finished.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which matches nothing unless 0 was registered.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        if (pendingDownloads.containsKey(downloadId)) {
            handleDownloadComplete(context, intent, downloadId);
        }
    }

    private Boolean handleDownloadComplete(Context context, Intent intent, Long downloadId)
    {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        logger.log("Download job with id '" + downloadId + "' finished");

        // An empty cursor means the download manager has no row for this id. That case is only
        // logged and the method returns false.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // Any status other than successful is treated as a failure. The numeric status and
            // reason are logged for diagnosis.
            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                logger.log("Download job with id '" + downloadId + "' was finished with error. Status: " + cursor.getInt(columnIndex)
                        + " Reason: " + cursor.getInt(columnReason));
                cursor.close();
                LoadedBookDao.updateStatus(context, pendingDownloads.get(downloadId), LoadedBookBO.LOADED_WITH_ERROR);
                // Sends a bare action broadcast with no extras after the database status is
                // updated.
                context.sendBroadcast(new Intent("com.onlinelibrary.book.loaded"));
            } else {
                // COLUMN_LOCAL_URI is a URI string, and it is handed to the task as-is.
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                cursor.close();
                logger.log("Start unzip job for " + filePath);
                // -1 marks a registration without a book. For example, registerDownload(7L, null)
                // stores 7 -> -1, and completion of download 7 starts ListBooksTask.
                if(-1 == pendingDownloads.get(downloadId)) {
                    new ListBooksTask(context).execute(
                            filePath,
                            StoragePaths.getBasePath(context));
                } else {
                    new LoadBookTask(context, pendingDownloads.get(downloadId)).execute(
                            filePath,
                            StoragePaths.getBasePath(context));
                }
                return true;
            }
        } else {
            cursor.close();
            logger.log("Download job with id '" + downloadId + "' is finished but cursor is empty");
        }
        return false;
    }

    public static void registerDownload(Long downloadId, Long bookId) {
        synchronized (pendingDownloads) {
            // A null bookId is stored as -1, the marker checked when the download completes.
            pendingDownloads.put(downloadId, (bookId != null ? bookId : -1));
        }
    }
}
