/*
 * Callback that receives the index of the newly selected page.
 */
package lt.cyvitra;

public interface PageSelectionListener {

    public void onPageSelected(int index);

}
