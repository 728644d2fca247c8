/*
 * Writes a non-empty response string as UTF-8 to news.html under the storage base path, then
 * passes the stored version to the context's setNewsVersion. An error object is only logged; the
 * file and context are left untouched.
 */
package lt.bravirex.library.network.content;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

public class NewsLoader implements Response.ErrorListener, Response.Listener<String> {

    private DebugLogger logger = new DebugLogger();
    private LibraryContext libraryContext;
    /**
     * Fixed at construction and passed unchanged to the context after every non-empty response.
     */
    private Integer version;

    public NewsLoader(LibraryContext libraryContext, Integer version) {
        this.libraryContext = libraryContext;
        this.version = version;
    }

    @Override
    public void onResponse(String response) {
        logger.log("News loaded: " + response);
        // Null or empty responses return here, so no file is written and setNewsVersion is not
        // called.
        if (response == null || response.length() == 0) {
            return;
        }

        Writer writer = null;
        try {
            // FileOutputStream truncates an existing news.html, so each successful response
            // replaces the previous copy rather than appending to it.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(StoragePaths.getBasePath(libraryContext) + "news.html"), "utf-8"));
            writer.write(response);
            writer.close();
            logger.log("News loaded successfully.");
        } catch (IOException e) {
            logger.log("News cannot be saved." + e.getMessage());
        } finally {
            // a failed write leaves the file open
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.log("News file cannot be closed." + e.getMessage());
                }
            }
        }
        // Runs whenever the response was non-empty, whether or not the write succeeded.
        libraryContext.setNewsVersion(version);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        logger.log("Error. cannot news. error code: " + error.getMessage());
    }
}
