/*
 * Shows a featured books list with a letter index, and swaps it for a search results list while a
 * search is open. onCreateView looks up both layouts, builds the available, featured and letter
 * lists, then shows or hides the ad; every other method relies on the fields set there. Searches
 * replace the available adapter's cursor, an empty query returns to the featured view, and
 * refreshLetters re-reads featured books and initials, resizing the letter grid with the column
 * count fixed at setup.
 */
package lt.bravirex.library.activity.availablebooks;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import lt.bravirex.library.R;
import lt.bravirex.library.config.LibraryConstants;
import lt.bravirex.library.activity.booklayout.BookLayoutManager;
import lt.bravirex.library.activity.browse.BookAdapter;
import lt.bravirex.library.activity.browse.BookDetailsFragment;
import lt.bravirex.library.activity.browse.BookListMode;
import lt.bravirex.library.activity.browse.LetterIndexAdapter;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.FeaturedBookDao;
import lt.bravirex.library.logging.DebugLogger;

public final class AvailableBooksFragment extends Fragment implements OnBookSelectedListener, SearchQueryListener {
	private LetterIndexAdapter letterAdapter;
	private BookAdapter availableAdapter;
	private BookAdapter featuredAdapter;


	private int itemWidth;
	private int itemHeight;

	private Double columnCount;
	private Double rowCount;

	private DebugLogger log = new DebugLogger();
	private View featuredLayout;
	private View availableLayout;

    /**
     * Holds the most recently constructed fragment, since every constructor call overwrites it;
     * getInstance creates one only when none was ever built.
     */
    private static AvailableBooksFragment instance;
    
    public AvailableBooksFragment(){
    	instance = this;
    }

    public static AvailableBooksFragment getInstance(){
    	if(instance == null){
    		instance = new AvailableBooksFragment();
    	}
    	return instance;
    }


	/**
	 * Sizes the letter grid so it never scrolls inside itself: its height is rows times the
	 * measured item height.
	 */
	private void setupLetterGrid(LayoutInflater inflater, ViewGroup container, View fragmentView) {
		View baseItem = inflater.inflate(R.layout.folder_item, container, false);
		// A measure spec of 1 carries the UNSPECIFIED mode, so the item reports its natural width
		// and height.
		baseItem.measure(1,1);
		itemWidth = baseItem.getMeasuredWidth();
		itemHeight= baseItem.getMeasuredHeight();

		WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		letterAdapter = new LetterIndexAdapter(this, BookDao.getInitials(getActivity()));
		RecyclerView letterIndex = (RecyclerView) fragmentView.findViewById(R.id.recycler_available_letters);
		letterIndex.setHasFixedSize(true);

		// width and itemWidth are ints, so the division already truncates: 1080 px over 200 px
		// items gives 5 columns.
		columnCount = Math.floor(width/itemWidth);
		// Rows round up, e.g. letterAdapter.getItemCount() of 23 over 5 columns gives 5 rows; when it is 0
		// the grid keeps three rows of height.
		rowCount = Math.ceil(letterAdapter.getItemCount()/columnCount);
		if (letterAdapter.getItemCount() == 0){
			rowCount = 3.0;
		}

		GridLayoutManager letterLayout = new GridLayoutManager(getActivity(),columnCount.intValue());
		letterIndex.setLayoutManager(letterLayout);
		letterIndex.getLayoutParams().height = rowCount.intValue() * itemHeight;

		letterIndex.setAdapter(letterAdapter);
	}
	
	private void setupAvailableBooks(View fragmentView) {
		RecyclerView bookIndex = (RecyclerView) fragmentView.findViewById(R.id.recycler_available_books);
		bookIndex.setHasFixedSize(true);
		bookIndex.setLayoutManager(new BookLayoutManager(getActivity(), null));
		// Null maxItems leaves the column count uncapped; later searches swap this adapter's
		// cursor with swapCursor.
		availableAdapter = new BookAdapter(this,this,BookDao.searchByLastName(getActivity(), "not_found_at_all"), BookListMode.AVAILABLE);
		bookIndex.setAdapter(availableAdapter);
	}
	



	private void setupFeaturedBooks(View fragmentView) {
		RecyclerView bookIndex = (RecyclerView) fragmentView.findViewById(R.id.recycler_featured_books);
		bookIndex.setHasFixedSize(true);
		featuredAdapter = new BookAdapter(this,this,FeaturedBookDao.getAll(getActivity()), BookListMode.AVAILABLE);
		// featuredAdapter.getItemCount() is passed as maxItems, capping the columns when it is positive.
		BookLayoutManager layoutManager =new BookLayoutManager(getActivity() , featuredAdapter.getItemCount());
		bookIndex.setLayoutManager(layoutManager);
		bookIndex.setAdapter(featuredAdapter);
		ViewGroup.LayoutParams layoutParams = bookIndex.getLayoutParams();
		float width = getResources().getDimension(R.dimen.book_preview_width);
		// Width is book_preview_width times LibraryConstants.FEATURED_ROW_WIDTH_IN_BOOKS; the height
		// is kept from the inflated params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * LibraryConstants.FEATURED_ROW_WIDTH_IN_BOOKS), layoutParams.height);
		bookIndex.setLayoutParams(params);
	}
	
	/**
	 * Switches only away from the featured view, so repeated calls change nothing.
	 */
	private void showSearchResults(){
		if(availableLayout.getVisibility()== View.GONE){
			featuredLayout.setVisibility(View.GONE);
			availableLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onBookSelected(Long bookId) {
		BookDetailsFragment bookDetails = BookDetailsFragment.newInstance(bookId);
		bookDetails.loadBook(bookId, getActivity());
		bookDetails.show(getChildFragmentManager(), "Details");
	}
	
	@Override
	public void onSearchQueryChanged(String query) {
		showSearchResults(); 
		// Matches by last name only, unlike search, which uses BookDao.search.
		availableAdapter.swapCursor(BookDao.searchByLastName(getActivity(), query));

	}

	/**
	 * Needs onCreateView to have run, as it reads columnCount, rowCount and getView. Example: 25
	 * initials in 5 columns is 5 rows; a 26th makes 6 and grows the grid by one itemHeight.
	 */
	public void refreshLetters(){
		featuredAdapter.swapCursor(FeaturedBookDao.getAll(getActivity()));

		Cursor newLetters = BookDao.getInitials(getActivity());
		Double newRowCount = Math.ceil(newLetters.getCount() / columnCount);
		// Double.equals compares the values, so the layout height is rewritten only when the row
		// count changes.
		if (!newRowCount.equals(rowCount)) {
			RecyclerView letterIndex = (RecyclerView) this.getView().findViewById(R.id.recycler_available_letters);
			rowCount = newRowCount;
			letterIndex.getLayoutParams().height = rowCount.intValue() * itemHeight;
		}

		letterAdapter.changeCursor(newLetters);


	}
	
	public void search(String query) {
		
		// An empty query closes the search results
		if (query == null || query.length() == 0) {
			showAvailableBooks();
			return;
		}

		// Showing search
		showSearchResults();

		availableAdapter.swapCursor(BookDao.search(getActivity(), query));
	}


	/**
	 * Returns true when a search view was open and has been closed, false when nothing changed.
	 */
	public boolean closeSearchIfOpen() {
		if (availableLayout.getVisibility() == View.VISIBLE) {
			showAvailableBooks();
			return true;
		}
		return false;
	}

	public void showAvailableBooks() {
		if (availableLayout.getVisibility() == View.VISIBLE) {
			availableLayout.setVisibility(View.GONE);
			featuredLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View fragmentView = inflater.inflate(R.layout.fragment_availablebooks, container, false);
    	// Both layouts must be found here; showSearchResults, showAvailableBooks and
    	// closeSearchIfOpen read them.
    	featuredLayout = fragmentView.findViewById(R.id.featured_books_layout);
    	availableLayout = fragmentView.findViewById(R.id.available_books_layout);
		setupAvailableBooks(fragmentView);
		setupFeaturedBooks(fragmentView);
		setupLetterGrid(inflater, container, fragmentView);



		AdView adView = (AdView) fragmentView.findViewById(R.id.availableAdView);
		LibraryContext ctx = (LibraryContext) getActivity().getApplication();
		// The ad view is kept and given the request only when getShowAdd() returns 1; any other
		// value hides it.
		if (ctx.getShowAdd() == 1) {
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adView.setVisibility(View.GONE);
		}

		return fragmentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
}
