/*
 * Supplies an icon resource id for the page at a given index.
 */
package lt.cyvitra;

public interface PageIconProvider {

    int getIconResId(int index);

}
