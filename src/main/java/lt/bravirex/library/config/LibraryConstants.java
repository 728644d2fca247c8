/*
 * Fixed library settings: debug switch off, splash display interval 800 ms, featured row four books
 * wide, loaded-book limit 10.
 */
package lt.bravirex.library.config;

import org.a.a.i;

public abstract class LibraryConstants {

    public static final Boolean DEBUG = false;
    public static final Integer SPLASH_DISPLAY_INTERVAL = 800;
    public static final Integer MAX_FONT_SIZE = 10;
    public static final Integer FEATURED_ROW_WIDTH_IN_BOOKS = 4;
    public static final i MODE = i.a;
}
