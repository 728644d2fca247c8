/*
 * Hands a single URL to the system download manager, then passes the id it assigns, with the
 * caller's target id, to BookLoadedBroadcastReceiver.registerDownload. The file goes to temp.zip
 * in the app's external files directory, and its notification is hidden.
 */
package lt.bravirex.library.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.receivers.BookLoadedBroadcastReceiver;

public class DownloadEnqueuer {

    private static DebugLogger logger = new DebugLogger();

    public static void enqueue(Context context, String url, Long downloadTargetId) {
        DownloadManager downloadManager = (DownloadManager) context.
                getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request;

        // A URL the download manager rejects, such as one without an http or https scheme, is
        // logged and dropped, so nothing is queued or registered.
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException exception) {
            // Incorrect url.
            logger.log("IllegalArgumentException. Incorrect URL: " + url);
            return;
        }

        request.setTitle("Library");
        request.setDescription("Downloading zip");

        request.setVisibleInDownloadsUi(true);

        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_HIDDEN);

        request.setDestinationInExternalFilesDir(
                context, null, "temp.zip");

        Long downloadId = downloadManager.enqueue(request);

        logger.log("New download task " + url);
        logger.log("New download task started wiht id " + downloadId);

        BookLoadedBroadcastReceiver.registerDownload(downloadId, downloadTargetId);
    }

}
