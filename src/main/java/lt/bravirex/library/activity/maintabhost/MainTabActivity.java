/*
 * Hosts the three-tab main screen and drives startup syncing with the server. onCreate wires the
 * pager, tab indicator and search field, then initialize posts a settings request once the update
 * interval has passed and, on a fresh install, locks the screen with a progress dialog while local
 * data is rebuilt. The settings reply lands in onResponse, which compares each server version with
 * the stored one and starts rules, news, splash and catalog downloads only for those that changed.
 * Catalog results come back through LoadedBooksHandler and loaded-book broadcasts through
 * BookLoadedReceiver, and both call unlockScreen. Fragments are reached through
 * pagerAdapter.getItem, which hands back shared singletons.
 */
package lt.bravirex.library.activity.maintabhost;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.StringReader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;
import lt.bravirex.library.activity.mybooks.MyBooksFragment;
import lt.bravirex.library.activity.rules.RulesFragment;
import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.bo.FeaturedBookBO;
import lt.bravirex.library.bo.SettingsBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.BookDbHelper;
import lt.bravirex.library.db.DbHelperProvider;
import lt.bravirex.library.db.FeaturedBookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.dialog.HelpDialog;
import lt.bravirex.library.dialog.TutorialDialog;
import lt.bravirex.library.network.CatalogDownloadTask;
import lt.bravirex.library.network.NetworkUtils;
import lt.bravirex.library.network.SplashDownloadTask;
import lt.bravirex.library.network.content.NewsLoader;
import lt.bravirex.library.network.content.RulesLoader;
import lt.bravirex.library.network.sync.IdsRequest;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.network.StringRequest;
import lt.cyvitra.TabPageIndicator;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MainTabActivity extends FragmentActivity implements
                                                      OnPageChangeListener,
                                                      ErrorListener,
                                                      Listener<String>,
                                                      TabPageIndicator.OnTabReselectedListener
{

  /**
   * Pager positions; they must match the case order in MainTabPagerAdapter.getItem, so changing
   * one means changing the other.
   */
  static final Integer TAB_MY_BOOKS = 0;

  static final Integer TAB_LIBRARY = 1;

  /**
   * Non-null only while the loading lock is shown; unlockScreen treats null as nothing to dismiss.
   */
  ProgressDialog progressDialog;

  FragmentPagerAdapter pagerAdapter;

  ViewPager pager;

  TabPageIndicator indicator;

  EditText searchField;

  DebugLogger logger = new DebugLogger();

  /**
   * Built with the activity, so the catalog task's messages are delivered on the thread that
   * created this activity.
   */
  private Handler loadHandler = new LoadedBooksHandler(this);

  /**
   * Registered in onResume and removed in onPause, so loaded-book broadcasts are handled only
   * while the activity is in the foreground.
   */
  private BroadcastReceiver bookLoadedReceiver = new BookLoadedReceiver(this);

  /*
   * MISC
   */

  void showErrorDialog(int errorTitle, int errorMessage)
  {
    // The dialog appears only when no usable catalog exists; with data on hand the error is
    // silently ignored.
    if( !isDataLoaded() )
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Black));
      builder.setTitle(errorTitle);
      builder.setMessage(errorMessage);
      builder.setCancelable(true);
      // Both OK and cancel finish the activity, so this dialog works as an exit notice.
      builder.setPositiveButton( android.R.string.ok, new ExitDialogClickListener(this));
      builder.setOnCancelListener(new ExitDialogCancelListener(this));
      builder.create().show();
    }
  }

  /**
   * Makes request for rules text
   */
  private void loadRules(Integer versionId)
  {
    // A new request queue is built on each call; the loader serves as both the success and the
    // error listener and is given the target version.
    RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

    RulesLoader loader = new RulesLoader((LibraryContext) getApplicationContext(), versionId);
    StringRequest request =
            new StringRequest(Request.Method.GET,
                            "http://www.library-server.example/library/admin/1rules.php",
                            loader,
                            loader);
    queue.add(request);
  }
  /**
   * Makes request for news text
   */
  private void loadNews(Integer versionId)
  {
    RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

    NewsLoader loader = new NewsLoader((LibraryContext) getApplicationContext(), versionId);
    StringRequest request =
            new StringRequest(Request.Method.GET, "http://www.library-server.example/library/admin/1news.php", loader, loader);
    queue.add(request);
  }

  private void deleteBooksById(String bookIdsStringDelimited)
  {
    // IDs are pipe-separated; for example "12|x|7" deletes books 12 and 7, and "x" is skipped
    // because parsing it throws.
    String[] bookIdStringList = bookIdsStringDelimited.split("\\|");
    for (String bookIdString : bookIdStringList){
      try
      {
        Long bookId = Long.parseLong(bookIdString);
        LoadedBookDao.deleteById(this, bookId);
      } catch( NumberFormatException ignored) { }
    }
  }

  /*
   * BOOTSTRAP TABS
   */
  private void initialize()
  {
    final Long lastUpdate = ((LibraryContext) getApplicationContext()).getLastUpdateTime();
    final Integer interval = ((LibraryContext) getApplicationContext()).getUpdateInterval();

    // Times are in seconds: with lastUpdate 1000 and interval 3600, the request is sent only once
    // the clock passes 4600.
    if( (System.currentTimeMillis()/1000) > (lastUpdate + interval) )
    {
      // The activity is passed as the listener, so replies arrive in onResponse and failures in
      // onErrorResponse.
      Volley.newRequestQueue(this)
       .add(new IdsRequest(Request.Method.POST,
                           "http://www.library-server.example/library/admin/1start.php",
                           this, this, this));
    }

    logger.log("encoded string: " + NetworkUtils.buildAuthToken(this));

    // When a catalog is already present, an empty personal shelf opens the library tab instead of
    // My Books.
    if( isDataLoaded() )
    {
      Cursor myBooks = LoadedBookDao.getAll(this);
      if( myBooks.getCount() == 0 )
      {
        pager.setCurrentItem(TAB_LIBRARY);
      }
      myBooks.close();
    }
    else
    {
      // First run: the storage folder is created so later downloads have somewhere to write.
      String path = StoragePaths.getBasePath(this);
      File folder = new File(path);
      if(!folder.exists())
      {
        folder.mkdirs();
      }
      // After locking the screen, the stored news, rules and catalog versions are reset to 0, so a
      // later settings reply reporting any other version starts those downloads.
      showLoadingDialog();

      ((LibraryContext) getApplicationContext()).setNewsVersion(0);
      ((LibraryContext) getApplicationContext()).setRulesVersion(0);
      ((LibraryContext) getApplicationContext()).setLibVersion(0);

      /*
       * START LOADING DATA
       */
      LoadedBookDao.reload(this);
      BookDao.rebuildSearchIndex(this);
      FeaturedBookDao.reload(this);
    }
  }

  /**
   * Checks if database is prepared and contains at least minimal data
   */
  private Boolean isDataLoaded()
  {
    String path = BookDbHelper.databasePath(this);

    File file = new File(path);
    // Both checks are needed: a database file can exist but hold no books, and that still counts
    // as not loaded.
    return file.exists() && bookCount() > 0;
  }

  /**
   * Number of books in the catalog; the cursor is closed once counted
   */
  private int bookCount()
  {
    Cursor books = BookDao.getAll(this);
    int count = books.getCount();
    books.close();
    return count;
  }

  private void showLoadingDialog()
  {
    // The dialog is indeterminate and not cancellable, so only unlockScreen removes it.
    progressDialog = ProgressDialog.show( this,
                                          getResources().getString(R.string.loading_title),
                                          getResources().getString(R.string.loading_body),
                                          true);

    progressDialog.setCancelable(false);
    progressDialog.show();
    logger.log("LOCK screen");
  }

  final void unlockScreen()
  {
    logger.log("UNLOCK screen");
    // The handler, the receiver and the error path may all call this. Only the call that actually
    // dismisses the dialog also reloads the rules and news pages from disk.
    if( progressDialog != null )
    {
      progressDialog.dismiss();
      progressDialog = null;
      RulesFragment f = RulesFragment.getInstance();
      f.loadNews();
      f.loadRules();
    }
  }

  /*
   * HELP DIALOG
   */
  private void showHelpDialog()
  {
    HelpDialog d = new HelpDialog();
    d.show(getSupportFragmentManager(), "");
  }

  private void showPromo()
  {
    // Shown on each creation while the stored tutorial flag is on.
    if (((LibraryContext)getApplicationContext()).getShowTutorial())
    {
      new TutorialDialog().show(getSupportFragmentManager(), "");
    }
  }

  // =======================================================
  // abstract listener implementations

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    // Leaving the library tab hides the search box and clears its text, which also runs an empty
    // search through SearchTextWatcher. It then resets the library list to all available books.
    if (position == TAB_LIBRARY) {
      searchField.setVisibility(View.VISIBLE);
    } else {
      searchField.setVisibility(View.GONE);
      searchField.setText("");
      ((AvailableBooksFragment)pagerAdapter.getItem(TAB_LIBRARY)).showAvailableBooks();
    }
  }

  // =======================================================
  // SERVER INTERACTION

  @Override
  public void onResponse(String response)
  {
    logger.log("Response: " + response);

    try
    {
      // The reply is parsed as XML into SettingsBO; passing false turns off strict mode, so
      // elements the class does not map are tolerated.
      StringReader reader = new StringReader(response);
      Serializer serializer = new Persister();
      SettingsBO settings = serializer.read(SettingsBO.class, reader, false);

      if( settings != null )
      {
        ((LibraryContext) getApplicationContext()).setLastUpdateTime(System.currentTimeMillis()/1000);
        ((LibraryContext) getApplicationContext()).setUpdateInterval(settings.getUpdate());

        // store changed ads flag
        if ( !settings.getShowAdd().equals(((LibraryContext) getApplicationContext()).getShowAdd() )) {
          ((LibraryContext) getApplicationContext()).setShowAdd(settings.getShowAdd());
        }

        // load rules
        if( settings.getRulesVersion() != ((LibraryContext) getApplicationContext()).getRulesVersion() )
        {
          // Each download starts only when the server version differs from the stored one.
          loadRules(settings.getRulesVersion());
        }

        // load news
        if( settings.getNewsVersion() != ((LibraryContext) getApplicationContext()).getNewsVersion() )
        {
          loadNews(settings.getNewsVersion());
        }

        // load logo image
        if( !settings.getSplash().equals(((LibraryContext) getApplicationContext()).getSplashFiles()) )
        {
          // The splash value is compared as a whole, so any difference starts a new download.
          SplashDownloadTask splashDownloadTask = new SplashDownloadTask(getApplication(), settings.getSplash());
          splashDownloadTask.start();
        }

        // download book list when its version changed
        if( settings.getLibVersion() != ((LibraryContext) getApplicationContext()).getLibVersion() )
        {
          CatalogDownloadTask catalogDownloadTask = new CatalogDownloadTask(getApplication(), settings.getLibVersion());
          // Completion is reported through loadHandler, which unlocks the screen and shows the
          // library tab.
          catalogDownloadTask.setHandler(loadHandler);
          catalogDownloadTask.start();
        }

        // A length above 1 skips empty and one-character values before the string is split into
        // loaded-book IDs for deletion.
        if (settings.getRemConfirm().length() > 1) {
          deleteBooksById(settings.getRemConfirm());
        }

        // write featured books to DB
        DbHelperProvider.featuredHelper(this).replaceAll(this, settings.getBooks());

        // Each featured book is also inserted into the catalog as a BookBO built from the featured
        // record.
        for(FeaturedBookBO book : settings.getBooks())
        {
          DbHelperProvider.bookHelper(this).insert(this, new BookBO(book) );
        }

        // isAdded keeps reloadBooks away from a fragment whose view and adapter have not been
        // created yet.
        MyBooksFragment f = (MyBooksFragment)pagerAdapter.getItem(TAB_MY_BOOKS);
        if(f != null && f.isAdded())
          f.reloadBooks();
      }

    } catch( Exception e )
    {
      e.printStackTrace();
      // Any parse or storage failure takes the same path as a network error, so the screen is
      // unlocked and, on a first run, an exit dialog is shown.
      onErrorResponse(new VolleyError(getResources().getString(R.string.settings_cannot_be_parsed)));
    }

  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    logger.log("Error. cannot load settings. error code: " + error.getMessage());
    unlockScreen();

    // showErrorDialog also checks isDataLoaded, so a dialog appears only when the catalog is empty
    // or its file is missing; with 1 to 4 books this branch runs but shows nothing.
    if( bookCount() < 5 )
    {
      showErrorDialog(R.string.loading_error, R.string.settings_cannot_be_parsed);
    }
  }

  // =======================================================
  // STANDARD ANDROID CODE
  @Override
  public void onTabReselected(int position)
  {
    // Tapping the active library tab again closes an open search.
    if( position == TAB_LIBRARY )
    {
      ((AvailableBooksFragment) pagerAdapter.getItem(TAB_LIBRARY)).closeSearchIfOpen();
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back first closes an open search and clears the box; only when no search is open does it
    // show the help dialog, and it never leaves the activity here.
    if ( ((AvailableBooksFragment) pagerAdapter.getItem(TAB_LIBRARY)).closeSearchIfOpen()) {
      searchField.setText("");
    } else {
      showHelpDialog();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_tab_activity);

    // Records a screen view with the app-wide analytics tracker.
    Tracker t = ((LibraryContext) getApplication()).getTracker();
    t.setScreenName("home screen");
    t.send(new HitBuilders.ScreenViewBuilder().build());

    logger.log("!!!!!! reset fragments");

    // The adapter must exist before the search watcher and the pager are set up, because both
    // reach fragments through it.
    pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), getApplicationContext());

    searchField = (EditText) this.findViewById(R.id.search);
    searchField.addTextChangedListener(new SearchTextWatcher(this));

    pager = (ViewPager) findViewById(R.id.pager);
    // With three tabs, a limit of 2 keeps every page alive, so each fragment keeps its view while
    // other tabs are shown.
    pager.setOffscreenPageLimit(2);
    pager.setAdapter(pagerAdapter);

    indicator = (TabPageIndicator) findViewById(R.id.indicator);
    indicator.setOnPageChangeListener(this);

    indicator.setViewPager(pager);
    indicator.setOnPageChangeListener(this);
    indicator.setOnTabReselectedListener(this);

    // CHECK DATA LOADED
    initialize();
    showPromo();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    unregisterReceiver(bookLoadedReceiver);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The action string must match the one used by the sender of book-loaded broadcasts.
    registerReceiver(bookLoadedReceiver, new IntentFilter("com.onlinelibrary.book.loaded"));
  }
}
