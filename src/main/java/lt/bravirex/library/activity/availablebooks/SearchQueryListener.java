/*
 * Callback receiving the new search query whenever it changes.
 */
package lt.bravirex.library.activity.availablebooks;

public interface SearchQueryListener {
	public void onSearchQueryChanged(String query);
}
