/*
 * Follows books onto the shelf and off it through the main screen. Opening a catalog book enqueues
 * a download with the platform DownloadManager, whose Robolectric shadow records each request. The
 * test then acts for the host by setting a request's status and sending ACTION_DOWNLOAD_COMPLETE.
 * Results are read back from LoadedBookDao rows, from book files under StoragePaths, and from the
 * My Books list, whose BookViewHolder items carry the book id and its action buttons. The tests
 * also cover the shelf limit, newest-first order, returning a book and the error dialog, and each
 * helper idles the main looper after acting so posted work runs.
 */
package lt.bravirex.library.activity.maintabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.bookreader.ReaderActivity;
import lt.bravirex.library.activity.browse.BookViewHolder;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.dialog.ErrorDialog;
import lt.bravirex.library.dialog.LimitDialog;
import lt.bravirex.library.dialog.LoadingDialog;
import lt.bravirex.library.resource.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** A book's way onto the shelf and off it, through the main screen's two book tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's download service; getRequestCount and getRequest reach every request the
     * app enqueued during the test.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    private HttpServer server;

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void openOnACatalogBookEnqueuesItsDownloadUntilTheLimit() throws Exception {
        TestSupport.syncedCatalog(app, 7, 9);
        MainTabActivity main = start();

        openFromLibrary(main, 9);
        // Opening book 9 enqueues one request, for its archive on the books host; its row turns
        // LOADING and a loading dialog shows.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://www.books.example/library/zemaite/marti.zip", shadowOf(latestRequest()).getUri().toString());
        assertNotNull(shown(main.getSupportFragmentManager(), LoadingDialog.class));
        assertEquals(LoadedBookBO.LOADING, LoadedBookDao.getById(app, 9L).getStatus());

        // Opening a book that is still loading only shows a toast; the request count checked at
        // the end is still 1.
        openFromLibrary(main, 9);
        assertEquals(app.getString(R.string.book_is_loadeding), ShadowToast.getTextOfLatestToast());

        // Nine LOADED rows, ids 101 to 109, join the loading book 9 for ten rows; opening book 7
        // then shows the limit dialog, saves no row for it and enqueues nothing.
        for (long id = 101; id <= 109; id++) {
            TestSupport.shelve(app, 1, id, LoadedBookBO.LOADED);
        }
        openFromLibrary(main, 7);
        assertNotNull(shown(main.getSupportFragmentManager(), LimitDialog.class));
        assertNull(LoadedBookDao.getById(app, 7L));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void finishedDownloadLoadsTheBookAndAFailedOneLoadsWithError() throws Exception {
        TestSupport.syncedCatalog(app, 3, 7, 9);
        server = TestSupport.startServer();
        MainTabActivity main = start();

        openFromLibrary(main, 9);
        DownloadManager.Request request = latestRequest();
        // Writes the real archive, fetched from the local server, into the file the request names
        // as its destination, where the app finds it after the broadcast.
        TestSupport.download("http://www.books.example/library/zemaite/marti.zip",
                new File(shadowOf(request).getDestination().getPath()));
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
        // The book loads after the broadcast rather than at once, so the test waits until book 9
        // is laid out in My Books.
        TestSupport.waitUntil(() -> shelf(main).contains(9L));
        LoadedBookBO book = LoadedBookDao.getById(app, 9L);
        assertEquals(LoadedBookBO.LOADED, book.getStatus());
        // The loaded row's book paths resolve, and a LOADED book shows no error mark.
        assertTrue(StoragePaths.resolveBookPaths(book, app));
        assertEquals(View.GONE, holder(main, 9).errorView.getVisibility());

        openFromLibrary(main, 3);
        // Book 3's download fails outright, with no file written.
        finish(latestRequest(), DownloadManager.STATUS_FAILED);
        openFromLibrary(main, 7);
        request = latestRequest();
        // Book 7's download succeeds, but its archive holds one empty chapter entry; this book and
        // book 3 both end LOADED_WITH_ERROR and stay on the shelf, three books in all.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(shadowOf(request).getDestination().getPath()))) {
            zip.putNextEntry(new ZipEntry("satrijos_ragana/sename_dvare/1.html.zip"));
            zip.closeEntry();
        }
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitUntil(() -> LoadedBookBO.LOADED_WITH_ERROR.equals(LoadedBookDao.getById(app, 7L).getStatus()));
        assertEquals(LoadedBookBO.LOADED_WITH_ERROR, LoadedBookDao.getById(app, 3L).getStatus());
        TestSupport.waitUntil(() -> shelf(main).size() == 3);
        assertEquals(View.VISIBLE, holder(main, 7).errorView.getVisibility());
    }

    @Test
    public void myBooksListsNewestFirstShowsActionsAndOpensALoadedBook() throws Exception {
        // The helper sleeps between books, so 3, 7 and 9 are accessed in that order; the list
        // shows them newest first, as 9, 7, 3.
        shelvedCatalog(3, 7, 9);
        LoadedBookDao.updateStatus(app, 7L, LoadedBookBO.LOADED_WITH_ERROR);
        MainTabActivity main = start();

        assertEquals(0, main.pager.getCurrentItem());
        assertEquals(List.of(9L, 7L, 3L), shelf(main));

        // Tapping a loaded book starts ReaderActivity with the book's id in the BASE_ID extra, the
        // extra ShelvedBook.open also uses.
        holder(main, 3).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3L, next.getLongExtra("BASE_ID", 0));

        BookViewHolder loaded = holder(main, 9);
        // A long press shows an item's actions: a LOADED book shows details, return and open, and
        // a LOADED_WITH_ERROR book shows return and reload. Opening the second item's actions
        // hides the first item's.
        loaded.itemView.performLongClick();
        assertVisible(loaded, true, true, true, false);

        BookViewHolder failed = holder(main, 7);
        assertEquals(View.VISIBLE, failed.errorView.getVisibility());
        failed.itemView.performLongClick();
        assertVisible(failed, false, true, false, true);
        assertVisible(loaded, false, false, false, false);
    }

    @Test
    public void returnedBookLeavesTheShelfAndTheNextSyncDeletesItsRow() throws Exception {
        shelvedCatalog(3, 10);
        // The book's folder gets two files, so the return can be seen removing them from disk.
        File folder = new File(StoragePaths.getBookPath(app, LoadedBookDao.getById(app, 10L)));
        folder.mkdirs();
        new File(folder, "content.xml").createNewFile();
        new File(folder, "1.html.zip").createNewFile();
        // The controller is kept so the activity can be paused, stopped and destroyed before the
        // restart below.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // a two-digit id: the app takes a rem_confirm under two characters for "nothing confirmed"
        BookViewHolder holder = holder(main, 10);
        holder.itemView.performLongClick();
        // Return deletes the folder and the row, records the id among the removed ids, and drops
        // the item from the list.
        holder.returnButton.performClick();

        assertFalse(folder.exists());
        assertNull(LoadedBookDao.getById(app, 10L));
        assertEquals(1, LoadedBookDao.getRemovedIds(app).getCount());
        TestSupport.waitUntil(() -> shelf(main).equals(List.of(3L)));

        controller.pause().stop().destroy();
        // A last update time of 0 and a running server lead to a sync on the next start; the wait
        // ends when the removed-id list is empty, and book 3's row survives it.
        app.setLastUpdateTime(0L);
        server = TestSupport.startServer();
        TestSupport.newProcess();
        start();
        TestSupport.waitUntil(() -> LoadedBookDao.getRemovedIds(app).getCount() == 0);
        assertNotNull(LoadedBookDao.getById(app, 3L));
    }

    @Test
    public void errorDialogLoadsTheBookAgainOrReturnsIt() throws Exception {
        shelvedCatalog(9);
        LoadedBookDao.updateStatus(app, 9L, LoadedBookBO.LOADED_WITH_ERROR);
        MainTabActivity main = start();
        FragmentManager manager = main.getSupportFragmentManager();

        openFromLibrary(main, 9);
        // With the row LOADED_WITH_ERROR, opening from the library shows the error dialog and
        // starts no download; its first action enqueues the archive again and closes the dialog.
        shown(manager, ErrorDialog.class).getDialog().findViewById(R.id.bt_first_action).performClick();
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://www.books.example/library/zemaite/marti.zip", shadowOf(latestRequest()).getUri().toString());
        assertNull(shown(manager, ErrorDialog.class));

        openFromLibrary(main, 9);
        // The second action returns the book: the row is deleted and its id recorded as removed,
        // as with the return button, and the dialog closes.
        shown(manager, ErrorDialog.class).getDialog().findViewById(R.id.bt_second_action).performClick();
        assertNull(LoadedBookDao.getById(app, 9L));
        assertEquals(1, LoadedBookDao.getRemovedIds(app).getCount());
        assertNull(shown(manager, ErrorDialog.class));
    }

    // ---------------------------------------------------------------------------------------

    private MainTabActivity start() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Idling the main looper runs what the activity posted during setup, so the lists are laid
        // out before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The synced catalog with the given books LOADED on the shelf, the last one accessed last. */
    private void shelvedCatalog(long... ids) throws Exception {
        TestSupport.syncedCatalog(app, ids);
        for (long id : ids) {
            // Each book is shelved under its own id; the 5 ms sleep keeps the access times apart,
            // so the list order is fixed.
            TestSupport.shelve(app, id, id, LoadedBookBO.LOADED);
            Thread.sleep(5);
        }
    }

    /** Long press on a featured book in the library tab, then its Open button. */
    private void openFromLibrary(MainTabActivity main, long bookId) {
        // Goes through the Library tab's featured list, so only featured books can be opened this
        // way; the Open button is used after the long press shows it.
        BookViewHolder holder = holder(list(main, MainTabActivity.TAB_LIBRARY, R.id.recycler_featured_books), bookId);
        holder.itemView.performLongClick();
        holder.openButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager.Request latestRequest() {
        // The last recorded request, which is the one the most recent open enqueued.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    /** The host's part: the download ends with the given status and says so. */
    private void finish(DownloadManager.Request request, int status) {
        // The status is set on the shadow before the broadcast, so it is already in place when the
        // app handles the completion for this download id.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Idling lets the app's handling of the broadcast run on the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(MainTabActivity main, int tab, int listId) {
        return (RecyclerView) main.pagerAdapter.getItem(tab).getView().findViewById(listId);
    }

    private static BookViewHolder holder(MainTabActivity main, long bookId) {
        // My Books uses the same list id as the Library tab's search results, so the lookup is
        // scoped to the My Books tab view.
        return holder(list(main, MainTabActivity.TAB_MY_BOOKS, R.id.recycler_available_books), bookId);
    }

    private static BookViewHolder holder(RecyclerView list, long bookId) {
        // Only laid-out children are searched; a book not shown fails the test with an
        // AssertionError that names its id.
        for (int i = 0; i < list.getChildCount(); i++) {
            BookViewHolder holder = (BookViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.bookId == bookId) {
                return holder;
            }
        }
        throw new AssertionError("book " + bookId + " is not shown");
    }

    /** The ids the My Books tab shows, in list order. */
    private static List<Long> shelf(MainTabActivity main) {
        RecyclerView list = list(main, MainTabActivity.TAB_MY_BOOKS, R.id.recycler_available_books);
        Long[] ids = new Long[list.getChildCount()];
        for (int i = 0; i < ids.length; i++) {
            BookViewHolder holder = (BookViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // Child order need not match list order, so each id is placed by its adapter position;
            // copying into an ArrayList gives a list that compares equal to List.of in the tests.
            ids[holder.getAdapterPosition()] = holder.bookId;
        }
        return new ArrayList<>(List.of(ids));
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // Pending transactions run first, so a dialog shown by the last click can be found;
        // isAdded skips dismissed fragments, so a closed dialog gives null.
        manager.executePendingTransactions();
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void assertVisible(BookViewHolder holder, boolean details, boolean ret, boolean open, boolean reload) {
        // The flags go in button order, details, return, open, reload, and each one is true when
        // that button is VISIBLE.
        assertEquals(details, holder.detailsButton.getVisibility() == View.VISIBLE);
        assertEquals(ret, holder.returnButton.getVisibility() == View.VISIBLE);
        assertEquals(open, holder.openButton.getVisibility() == View.VISIBLE);
        assertEquals(reload, holder.reloadButton.getVisibility() == View.VISIBLE);
    }
}
