/*
 * Callback that receives the id of the book the user selected.
 */
package lt.bravirex.library.activity.availablebooks;

public interface OnBookSelectedListener {
	public void onBookSelected(Long bookId);
}
