/*
 * Robolectric tests that start MainTabActivity and check what its startup sync leaves behind:
 * settings in LibraryContext, catalog rows in the book DAOs, pages and splash images under
 * StoragePaths, and the dialogs it shows. Each test starts from TestSupport.newProcess, which runs
 * in @Before. A test that needs the network first starts a local HttpServer through TestSupport
 * and keeps it in the server field so that @After can stop it. The one test that starts no server
 * expects the failure dialog instead. Every check on the sync runs through TestSupport.waitUntil,
 * because setup() returns while the sync is still working.
 */
package lt.bravirex.library.activity.maintabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.SplashScreen.SplashScreen;
import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.FeaturedBookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.resource.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The cast requires the manifest's application class to be LibraryContext or a subclass of it.
     * Otherwise constructing the test instance throws ClassCastException.
     */
    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private HttpServer server;

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for exchanges still in progress, so
            // the next test can start a server right away.
            server.stop(0);
        }
    }

    /** The files this process holds open. */
    private static List<String> openFiles() {
        // Relies on the Linux /proc filesystem, where each entry of /proc/self/fd is a symbolic
        // link to whatever that descriptor refers to.
        List<String> files = new ArrayList<String>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                files.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closedMeanwhile) {
                // closed since the listing
            }
        }
        return files;
    }

    @Test
    public void firstStartStoresTheSettingsAndTheCatalogThenUnlocksOnTheLibraryTab() throws Exception {
        // The server must be running before setup(), because the sync begins as the activity
        // starts.
        server = TestSupport.startServer();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The progress dialog is still up after setup(), which shows the sync finishes after
        // setup() returns.
        assertTrue(main.progressDialog.isShowing());

        String base = StoragePaths.getBasePath(app);
        // Completion is read from the activity clearing its progressDialog field, together with
        // both pages being written.
        TestSupport.waitUntil(() -> main.progressDialog == null
                && new File(base, "rules.html").exists() && new File(base, "news.html").exists());

        assertEquals(Integer.valueOf(3600), app.getUpdateInterval());
        // The stored time is in seconds, so dividing the current milliseconds by 1000 and
        // requiring a gap under 60 shows it was written during this test.
        assertTrue(System.currentTimeMillis() / 1000 - app.getLastUpdateTime() < 60);
        assertEquals(Integer.valueOf(0), app.getShowAdd());
        assertEquals(Integer.valueOf(1), app.getRulesVersion());
        assertEquals(Integer.valueOf(1), app.getNewsVersion());
        assertEquals(Integer.valueOf(1), app.getLibVersion());
        assertEquals(10, BookDao.getAll(app).getCount());
        // A search for the partial name "Marti" must match exactly one of the 10 stored books.
        assertEquals(1, BookDao.search(app, "Marti").getCount());
        assertEquals(3, FeaturedBookDao.getAll(app).getCount());
        assertEquals((int) MainTabActivity.TAB_LIBRARY, main.pager.getCurrentItem());
        // The base path ends with a separator, so this names catalog.zip inside the base folder.
        // The check fails if any open descriptor still points at it after the sync.
        assertFalse(openFiles().toString().contains(base + "catalog.zip"));
    }

    @Test
    public void syncDeletesTheRemovedBooksTheServerConfirms() throws Exception {
        TestSupport.syncedCatalog(app, 1, 6, 9);
        // Setting the last update time to 0 keeps this start from counting as a recent update; the
        // test depends on a sync actually running.
        app.setLastUpdateTime(0L);
        for (long id : new long[] {5, 9, 3}) {
            // Book 3 is the only one kept as LOADED; books 5 and 9 are marked REMOVED.
            TestSupport.shelve(app, id, id, id == 3 ? LoadedBookBO.LOADED : LoadedBookBO.REMOVED);
        }
        server = TestSupport.startServer();
        Robolectric.buildActivity(MainTabActivity.class).setup();

        // The wait ends only when no REMOVED rows are left, and the LOADED row for book 3 must
        // survive.
        TestSupport.waitUntil(() -> LoadedBookDao.getRemovedIds(app).getCount() == 0);
        assertNotNull(LoadedBookDao.getById(app, 3L));
    }

    @Test
    public void failedFirstSyncShowsTheErrorDialog() throws Exception {
        // No server is started here, so the first sync has nothing to reach.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.loading_error), shadowOf(dialog).getTitle());
        // After the failure the field is null, not merely dismissed.
        assertEquals(null, main.progressDialog);
    }

    @Test
    public void splashImagesAreDownloadedAndShownBySplashScreen() throws Exception {
        TestSupport.syncedCatalog(app, 1);
        app.setLastUpdateTime(0L);
        server = TestSupport.startServer();
        Robolectric.buildActivity(MainTabActivity.class).setup();

        // Waits for the stored splash setting to become exactly "1-2" before checking any files.
        TestSupport.waitUntil(() -> "1-2".equals(app.getSplashFiles()));
        assertTrue(new File(StoragePaths.getSplashPath(app), "final_2.png").exists());

        // SplashScreen is built only after the download, so its image can only come from the
        // stored splash files.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
    }
}
