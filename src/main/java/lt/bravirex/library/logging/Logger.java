package lt.bravirex.library.logging;

import lt.bravirex.library.config.LibraryConstants;

/**
 * Runs the one-time setup of the bundled reporting library when the class is loaded.
 */
public class Logger {

    static {
        a.a.a.a.a.b_2 reportsSender = new a.a.a.a.a.b_2();

        reportsSender.a(LibraryConstants.MODE);
        reportsSender.a(false);

        reportsSender.a();
    }

    /**
     * Init the logger.
     */
    public static void init() {
        // empty method
    }

}
