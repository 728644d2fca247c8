/*
 * A single ordered Robolectric test that calls BookOpenClickListener.onClick on catalog books
 * whose loaded-book rows carry different statuses. For each case it checks the outcome: a
 * ReaderActivity intent, a toast, an ErrorDialog, a DownloadManager request or a LimitDialog. The
 * steps share state and must stay in order. The shadow's request count keeps growing across cases,
 * rows shelved earlier count toward the limit later, and CloseGuard tracking starts partway
 * through.
 */
package lt.bravirex.library.bookaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import dalvik.system.CloseGuard;

import java.util.Arrays;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.bookreader.ReaderActivity;
import lt.bravirex.library.activity.maintabhost.MainTabActivity;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.dialog.ErrorDialog;
import lt.bravirex.library.dialog.LimitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookOpenClickListenerTest {

    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();
    /**
     * The shadow records each request the listener enqueues. The count grows for the whole test
     * method, so each later assertion includes the earlier downloads.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Assigned inside the test, so open and shown may be called only after the activity has been
     * built.
     */
    private FragmentActivity main;

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void theStoredRowDecidesWhatOpenDoes() throws Exception {
        // The catalog must be stored before the activity is built, because open reads each book
        // through BookDao.
        TestSupport.syncedCatalog(app);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        shelve(3, LoadedBookBO.LOADED);
        open(3, false);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the book id as its BASE_ID extra; 0 is only the default the test reads
        // back when the extra is absent.
        assertEquals(3L, reader.getLongExtra("BASE_ID", 0));

        shelve(7, LoadedBookBO.LOADING);
        open(7, true);
        assertEquals(app.getString(R.string.book_is_loadeding), ShadowToast.getTextOfLatestToast());

        shelve(9, LoadedBookBO.LOADED_WITH_ERROR);
        open(9, false);
        assertTrue(shown(ErrorDialog.class));
        // Without premium, a book that failed to load shows the error dialog and enqueues no
        // download.
        assertEquals(0, downloads.getRequestCount());
        // from here each cursor keeps where it was opened
        CloseGuard.setEnabled(true);
        open(9, true);
        // With premium, the same book is downloaded again, and the request goes to the book's
        // archive URL.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://www.books.example/library/zemaite/marti.zip",
                shadowOf(downloads.getRequest(0)).getUri().toString());

        // Seven more LOADED rows, ids 101 to 107, fill the shelf so that a non-premium open of
        // book 1 hits the limit.
        for (long id = 101; id <= 107; id++) {
            TestSupport.shelve(app, 2, id, LoadedBookBO.LOADED);
        }
        open(1, false);
        assertTrue(shown(LimitDialog.class));
        // Only cursors opened after CloseGuard was enabled can appear here.
        assertEquals("cursors left open", 0, cursorsLeftOpen());
        // When the limit stops the open, no row is created for book 1 and no download is enqueued.
        assertNull(LoadedBookDao.getById(app, 1L));
        assertEquals(1, downloads.getRequestCount());
        open(1, true);
        // With premium the limit does not apply: a second request is made and book 1 gets a
        // LOADING row.
        assertEquals(2, downloads.getRequestCount());
        assertEquals(LoadedBookBO.LOADING, LoadedBookDao.getById(app, 1L).getStatus());
    }

    /** Cursors that BookOpenClickListener opened and did not close. */
    private static long cursorsLeftOpen() {
        // Keeps the CloseGuard reports that mention a Cursor and whose captured stack, taken where
        // the cursor was opened, passes through BookOpenClickListener.
        return ShadowCloseGuard.getErrors().stream().filter(opened -> opened.getMessage().contains("Cursor")
                && Arrays.stream(opened.getStackTrace())
                        .anyMatch(call -> call.getClassName().equals(BookOpenClickListener.class.getName())))
                .count();
    }

    private void shelve(long id, Integer status) {
        // Passes the book id as both ids of the shelved row.
        TestSupport.shelve(app, id, id, status);
    }

    private void open(long id, boolean premium) {
        View view = main.findViewById(R.id.pager);
        // Any view of the activity will do as the clicked view; the listener gets a fresh book row
        // from BookDao on each call.
        new BookOpenClickListener(null, BookDao.getById(app, id), premium, main.getSupportFragmentManager()).onClick(view);
    }

    private boolean shown(Class<? extends Fragment> type) {
        FragmentManager manager = main.getSupportFragmentManager();
        // A fragment shown through a transaction is added only once pending transactions run, so
        // without this call a dialog just shown would look absent.
        manager.executePendingTransactions();
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }
}
