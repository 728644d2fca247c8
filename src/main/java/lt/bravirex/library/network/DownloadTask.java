/*
 * Base thread for downloads. downloadFile streams a URL to a local file and reports percent
 * progress to the subclass through onProgress. Each request carries an Authorization header that
 * NetworkUtils builds from the device identity. Subclasses call downloadFile from their own run
 * and decide what a true or false result means.
 */
package lt.bravirex.library.network;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import lt.bravirex.library.logging.DebugLogger;

/**
 * Base thread for downloading files.
 */
abstract public class DownloadTask extends Thread implements Runnable {

    private final DebugLogger logger = new DebugLogger();

    protected Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Called after each buffer read with the percent received so far, and only when the server
     * reported a length.
     */
    abstract void onProgress(int progress);

    /**
     * Returns true only when the whole body was copied. Any exception, including a bad URL or a
     * failed read, yields false and may leave a partial file at targetFile.
     */
    protected Boolean downloadFile(String url, String targetFile) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();

            connection.setRequestProperty(
                    NetworkUtils.AUTHORIZATION_HEADER,
                    NetworkUtils.buildAuthToken(context));

            connection.connect();

            int fileLength = connection.getContentLength();

            // read through the connection that carries the authorization header
            input = new BufferedInputStream(connection.getInputStream());

            output = new FileOutputStream(targetFile);

            byte data[] = new byte[163084];
            long total = 0;

            int count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;

                // a server that gives no length gives no progress
                if (fileLength > 0) {
                    // Computed in long arithmetic so the multiplication cannot overflow: 50,000
                    // bytes of 200,000 gives 25.
                    onProgress((int) (total * 100 / fileLength));
                }

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            return true;
        } catch (Exception e) {
            // failed
        } finally {
            // streams left open by a failed read or write
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // failed
            }
        }

        return false;
    }

}
