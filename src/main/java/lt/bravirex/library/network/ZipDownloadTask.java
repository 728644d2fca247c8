/*
 * Template for a download that fetches one zip archive and extracts it into the base storage path.
 * Subclasses supply the URL, the paths, the running flag, the handler, the message codes and the
 * hooks. run checks the running flag, tests connectivity, then calls downloadAndUnzip and ends in
 * exactly one of onSuccess, onFailure or onNoNetwork. Each ending sends its message code to the
 * handler if there is one, releases the optional wake lock and clears the running flag. Only the
 * failure endings call cleanup, and only success calls prepareTarget.
 */
package lt.bravirex.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Zip download task.
 */
public abstract class ZipDownloadTask extends DownloadTask {

    /**
     * May be null, in which case releaseWakeLock does nothing.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Called after extraction, once per second and up to ten times, until it returns true.
     */
    abstract boolean waitUntilReady(Context context);

    abstract void setRunning(boolean running);

    abstract boolean isRunning();

    abstract void cleanup();

    abstract DebugLogger getLogger();

    abstract Handler getHandler();

    abstract int getSuccessMessage();

    abstract int getFailureMessage();

    abstract int getNoNetworkMessage();

    abstract String getUrl();

    abstract void prepareTarget();

    abstract String getZipPath();

    public ZipDownloadTask(Context context, PowerManager.WakeLock wakeLock) {
        super(context);
        this.wakeLock = wakeLock;
    }

    /**
     * Skips entries whose names contain "..". Each other entry is written to targetLocation plus
     * the entry name, joined by plain concatenation, so targetLocation must end with a separator.
     */
    private boolean unzip(String zipPath, String targetLocation) {
        StoragePaths.ensureDirectory(targetLocation);

        getLogger().log("zip archive received. unzipping into " + targetLocation);

        boolean successfully = false;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(zipPath);
            for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();

                InputStream in = zipFile.getInputStream(entry);

                String fileName = entry.getName();

                // skip entries that could escape the target directory
                if (fileName.contains("..")) {
                    in.close();
                    continue;
                }

                // Write the content file
                File file = new File(targetLocation + fileName);

                file.createNewFile();

                FileOutputStream out = new FileOutputStream(file);

                try {
                    byte[] buffer = new byte[16384];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                } finally {
                    in.close();
                    out.close();
                }
            }

            // delete temp file
            new File(zipPath).delete();

            // The archive has already been deleted at this point. The loop sleeps one second
            // before each waitUntilReady call, so extraction reports success after at least one
            // second, and it returns false if all ten calls return false.
            int tries = 10;

            while (tries > 0) {
                try {
                    sleep(1000);
                } catch (InterruptedException ex) {

                }

                boolean ready = waitUntilReady(context);

                if (ready) {
                    successfully = true;
                    break;
                }

                tries--;
            }
        } catch (IOException ex) {
            successfully = false;
            ex.printStackTrace();
        } finally {
            // closing the archive also closes the entry streams an error left open
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return successfully;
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

    private void onSuccess() {
        // prepareTarget runs before the success message is sent, so the handler learns of success
        // only after the target is prepared.
        prepareTarget();

        if (getHandler() != null)
            getHandler().sendEmptyMessage(getSuccessMessage());

        releaseWakeLock();

        setRunning(false);
    }

    private void onFailure() {
        if (getHandler() != null)
            getHandler().sendEmptyMessage(getFailureMessage());

        releaseWakeLock();

        cleanup();

        setRunning(false);
    }

    private void onNoNetwork() {
        if (getHandler() != null)
            getHandler().sendEmptyMessage(getNoNetworkMessage());

        releaseWakeLock();

        cleanup();

        setRunning(false);
    }

    private void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();
    }

    private Boolean downloadAndUnzip() throws DownloadException {
        // getZipPath is read twice, so it must return the same path on each call for the
        // downloaded file to be the one that gets unzipped.
        String temporaryZipFile = getZipPath();

        boolean noErrors = downloadFile(getUrl(), getZipPath());

        if (noErrors) {
            if (unzip(temporaryZipFile, StoragePaths.getBasePath(context))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void run() {
        // A task that finds the flag already set only releases its own wake lock. It neither
        // downloads nor sends any message.
        if (isRunning()) {
            // already running
            releaseWakeLock();
        } else {
            setRunning(true);

            if (!isOnline()) {
                // no internet connection
                onNoNetwork();
            } else {
                getLogger().log("Download zip thread started.");

                try {
                    if (downloadAndUnzip()) {
                        onSuccess();
                        // Returning here keeps onFailure from running after a success.
                        return;
                    }
                } catch (DownloadException ex) {
                    ex.printStackTrace();
                }

                onFailure();
            }
        }
    }

}
