/*
 * Selects how BookAdapter parses rows: catalog books or loaded books.
 */
package lt.bravirex.library.activity.browse;

public enum BookListMode{
    AVAILABLE,
    LOADED;
}
