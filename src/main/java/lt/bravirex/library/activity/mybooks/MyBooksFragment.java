/*
 * Shows the user's loaded books in a grid backed by a database cursor and opens a book when one is
 * selected. A static field holds the most recently constructed instance, which getInstance hands
 * to the pager and the host activity. onCreateView builds the list and its adapter, reloadBooks
 * swaps in a fresh cursor, and onResume calls it so the list reflects changes made elsewhere. An
 * ad banner is loaded only when the stored flag equals 1.
 */
package lt.bravirex.library.activity.mybooks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.OnBookSelectedListener;
import lt.bravirex.library.activity.booklayout.BookLayoutManager;
import lt.bravirex.library.activity.browse.BookAdapter;
import lt.bravirex.library.activity.browse.BookListMode;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.bookaction.BookOpenClickListener;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.logging.DebugLogger;

public final class MyBooksFragment
  extends Fragment
  implements OnBookSelectedListener
{

  private static MyBooksFragment instance;

  private RecyclerView bookList;

  private BookAdapter bookAdapter;

  private GridLayoutManager layoutManager;

  private DebugLogger logger = new DebugLogger();

  public MyBooksFragment()
  {
    // Every construction, including one by the framework when it restores state, replaces the
    // shared instance.
    instance = this;
  }

  public static MyBooksFragment getInstance()
  {
    if( instance == null )
    {
      instance = new MyBooksFragment();
    }
    return instance;
  }

  @Override
  public void onBookSelected(Long id)
  {
    LoadedBookBO book = LoadedBookDao.getById(getActivity(), id);
    // Reuses the book-open click action by invoking it directly on the fragment's root view.
    new BookOpenClickListener( bookAdapter , book, true, getFragmentManager()).onClick(getView());
  }

  public void reloadBooks()
  {
    // onCreateView must already have run, because bookAdapter is null before then; the shown rows
    // are replaced by a new query of all loaded books.
    bookAdapter.swapCursor(LoadedBookDao.getAll(getActivity()));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_mybooks, container, false);

    bookList = (RecyclerView) view.findViewById(R.id.recycler_available_books);
    bookList.setHasFixedSize(true);

    layoutManager = new BookLayoutManager(getActivity(), null);
    bookList.setLayoutManager(layoutManager);

    bookAdapter = new BookAdapter(this, this, LoadedBookDao.getAll(getActivity()), BookListMode.LOADED);
    bookList.setAdapter(bookAdapter);
    // The adapter also receives touch events on the list.
    bookList.setOnTouchListener(bookAdapter);
    AdView adView = (AdView) view.findViewById(R.id.adView);
    final LibraryContext context = (LibraryContext) getActivity().getApplication();

    // Any flag value other than 1 hides the banner.
    if ( context.getShowAdd() == 1 ) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
    else {
      adView.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    reloadBooks();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

}
