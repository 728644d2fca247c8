/*
 * Downloads the catalog archive to catalog.zip under the base storage path, where ZipDownloadTask
 * unpacks it. The class supplies the URL, the paths, a one-second readiness wait and the handler
 * codes: 1 for success, 0 for failure and 2 for no network. After a successful unpack,
 * prepareTarget rebuilds the book search index and records the new library version in the
 * application context.
 */
package lt.bravirex.library.network;

import android.content.Context;
import android.os.Handler;

import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Book catalog downloader.
 */
public class CatalogDownloadTask extends ZipDownloadTask {

    /**
     * Static, so one flag is shared by every instance, and a second task started while one runs
     * ends at once.
     */
    private static Boolean running = false;
    private Handler handler;
    private DebugLogger logger = new DebugLogger();
    private String fileName = "catalog.zip";
    private Integer libVersion;

    public CatalogDownloadTask(Context context, Integer libVersion) {
        // No wake lock is passed, so releasing it does nothing for this task.
        super(context, null);
        this.libVersion = libVersion;
    }

    @Override
    void onProgress(int progress) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    boolean isRunning() {
        return this.running;
    }

    @Override
    boolean waitUntilReady(Context context) {
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            // sleep failed
        }

        return true;
    }

    @Override
    void cleanup() {

    }

    @Override
    DebugLogger getLogger() {
        return logger;
    }

    @Override
    Handler getHandler() {
        return handler;
    }

    @Override
    int getSuccessMessage() {
        return 1;
    }

    @Override
    int getFailureMessage() {
        return 0;
    }

    @Override
    int getNoNetworkMessage() {
        return 2;
    }

    @Override
    String getUrl() {
        return "http://www.library-host.example/library/admin/books.zip";
    }

    @Override
    void prepareTarget() {
        BookDao.rebuildSearchIndex(context);

        LibraryContext libContext = (LibraryContext)
                context.getApplicationContext();

        libContext.setLibVersion(this.libVersion);

        try {
            // Runs before the success message is sent, so the handler hears of success about two
            // seconds after the index rebuild.
            sleep(2000);
        } catch (InterruptedException e) {
            // sleep failed
        }
    }

    @Override
    String getZipPath() {
        return StoragePaths.getBasePath(context) + this.fileName;
    }

}
