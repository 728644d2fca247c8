/*
 * Replaces the splash image folder with fresh downloads for a dash-separated list of ids, then
 * records that list in the application context. run will not start while another splash task holds
 * the static running flag. It checks connectivity, clears and recreates the folder, and fetches
 * each id's image in turn. A failed image is skipped without stopping the rest, and finishDownload
 * stores the full id string and clears the flag.
 */
package lt.bravirex.library.network;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;

import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Splash download task.
 */
public class SplashDownloadTask extends DownloadTask {

    /**
     * Static, so the flag is shared by every instance.
     */
    private static Boolean running = false;
    private DebugLogger logger = new DebugLogger();
    private String splashIds;

    public SplashDownloadTask(Context context, String splashIds) {
        super(context);
        this.splashIds = splashIds;
    }

    /**
     * Saves to final_<index>.png under the splash path. The index counts successes only, so the
     * files stay numbered without gaps.
     */
    private Boolean downloadSplash(String suggestId, int index) throws DownloadException {
        return downloadFile("http://www.library-host.example/library/splash" + File.separator + suggestId + ".png",
                StoragePaths.getSplashPath(context) + File.separator + "final_" + index + ".png");
    }

    private boolean isOnline() {
        try {
            InetAddress address = InetAddress.getByName("google.com");

            if (!address.equals("")) {
                return true;
            }

        } catch (Exception e) {
            // failed
        }

        return false;
    }

    private void finishDownload() {
        // The context given to the constructor must itself be a LibraryContext, since it is cast
        // directly.
        LibraryContext libContext = (LibraryContext)
                context;

        libContext.setSplashFiles(this.splashIds);

        reset();

        this.running = false;
    }

    private void reset() {

    }

    @Override
    void onProgress(int progress) {
        // purposefully left blank
    }

    @Override
    public void run() {
        // A second task started while one runs does nothing.
        if (running) {
            // already running
            reset();
        } else {
            running = true;

            if (!isOnline()) {
                // no internet connection: nothing is loaded, and a later task may try again
                running = false;
            } else {
                logger.log("Download splash thread started.");
                String splashPath = StoragePaths.getSplashPath(context);

                // Old files are removed only after the online check passes, so an offline attempt
                // keeps the previous images.
                StoragePaths.clearDirectory(new File(splashPath));

                (new File(splashPath)).mkdirs();

                String[] suggestIds = this.splashIds.split("-");

                try {
                    int index = 1;

                    // For example, "12-40-7" with 40 failing saves 12 as final_1.png and 7 as
                    // final_2.png.
                    for (int i = 0; i < suggestIds.length; i++) {
                        if (downloadSplash(suggestIds[i], index)) {
                            logger.log("Download splash: " + suggestIds[i] + ".png loaded");
                            index++;
                        }
                    }

                } catch (DownloadException ex) {
                    ex.printStackTrace();
                }

                finishDownload();
            }
        }
    }

}
