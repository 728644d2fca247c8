/*
 * Fixed library settings: debug switch off, page width 800, font size bounds 4 and 10.
 */
package lt.bravirex.library.config;

import org.a.a.i;

public abstract class LibraryConstants {

    public static final Boolean DEBUG = false;
    public static final Integer PAGE_WIDTH = 800;
    public static final Integer MAX_FONT_SIZE = 10;
    public static final Integer MIN_FONT_SIZE = 4;
    public static final i MODE = i.a;
}
