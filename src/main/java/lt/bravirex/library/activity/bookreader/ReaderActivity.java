/*
 * Opens a reader screen for the book whose id comes in the intent extra BASE_ID. openBook loads
 * the stored book and resolves its storage paths, and only then places a new BookReaderFragment2
 * tagged BASE_FRAGMENT_READER in the container. Back and every options item finish the activity.
 */
package lt.bravirex.library.activity.bookreader;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lt.bravirex.library.R;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.resource.StoragePaths;

/**
 * Screen for reading a book.
 */
public class ReaderActivity extends ActionBarActivity implements TocItemClickListener {

	private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(ReaderActivity.class);

	private BookReaderFragment2 bookFragment;

	public void openBook(Long id) {
		LoadedBookBO book = LoadedBookDao.getById(getApplicationContext(), id);

		// A missing book or failed path resolution leaves the screen as it was, with no message.
		if (book != null && StoragePaths.resolveBookPaths(book, getApplicationContext())) {
			log.debug("Book selected: " + book.getName());
			if (bookFragment != null) {
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.remove(bookFragment);
				trans.commit();
			}

			bookFragment = BookReaderFragment2.newInstance(book.getId());

			getSupportActionBar().hide();
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.container, bookFragment, "BASE_FRAGMENT_READER");
			trans.addToBackStack(null);
			trans.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker t = ((LibraryContext) getApplication()).getTracker();
		t.setScreenName("book reader screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		log.debug("Run application.");

		setContentView(R.layout.reader_activity);

		getSupportActionBar().hide();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Assumes extras are present; a missing BASE_ID key makes getLong return 0, and openBook
		// then looks up id 0.
		Bundle bundle = getIntent().getExtras();
		openBook(bundle.getLong("BASE_ID"));

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}


}
