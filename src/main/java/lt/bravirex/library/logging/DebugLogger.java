/*
 * Writes debug-level messages under the tag "online_library", but only while
 * LibraryConstants.DEBUG is true.
 */
package lt.bravirex.library.logging;

import android.util.Log;

import lt.bravirex.library.config.LibraryConstants;

public class DebugLogger {

    public void log(String message) {
        if (LibraryConstants.DEBUG)
            Log.d("online_library", message);
    }

}
