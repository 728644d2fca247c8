/*
 * Loads the book named by the BOOK_ID argument in onCreate, resolves its storage paths, and writes
 * its id back under BOOK_ID when state is saved. onCreateView returns null, so the fragment adds
 * no view of its own.
 */
package lt.bravirex.library.activity.bookreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Book reading user interface.
 */
public class BookReaderFragment extends Fragment {

	/** Parameters key for book ID parameter. */
	public static final String BOOK_ID = "BOOK_ID";

	private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(BookReaderFragment.class);

	public LoadedBookBO selectedBook;

	/**
	 * Returns the application's getColorScheme() while attached, 0 otherwise.
	 */
	public Integer getColorTheme() {
		if (isAdded()) {
			return ((LibraryContext) getActivity().getApplicationContext()).getColorScheme();
		}
		return 0;
	}


	/**
	 * Returns the application's getFontSize() while attached, "21" otherwise.
	 */
	public String getFontSize() {
		if (isAdded()) {
			return ((LibraryContext) getActivity().getApplicationContext()).getFontSize();
		}
		return "21";
	}


	public LoadedBookBO getSelectedBook() {
		return selectedBook;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate; a missing key gives getLong's default of 0.
		Long bookId = getArguments().getLong(BOOK_ID);
		selectedBook = LoadedBookDao.getById(getActivity(), bookId);
		StoragePaths.resolveBookPaths(selectedBook, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		log.debug("On BookReader fragment created.");

		// Only on recreation are the paths resolved once more; otherwise the id goes to log.debug.
		if (savedInstanceState != null) {
			if (selectedBook != null) {
				log.debug("On BookReader fragment created. Book found: " + selectedBook.getName());
				StoragePaths.resolveBookPaths(selectedBook, getActivity());
			} else {
				log.debug("Book with id" + getArguments().getLong(BOOK_ID) + " was not loaded.");
			}
		}

		return null;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no book the key is removed, so no earlier id stays in the bundle.
		if (selectedBook != null) {
			outState.putLong(BOOK_ID, selectedBook.getId());
			log.debug("Save BookReader fragment state. Selected book: " + selectedBook.getFileName());
		} else {
			outState.remove(BOOK_ID);
			log.debug("Save BookReader fragment state. Reset selected book.");
		}
	}


}
