/*
 * Drives the main screen's Library tab under Robolectric against a catalog that TestSupport
 * builds. It covers the featured books, the letter index, search, book details, the first-start
 * tutorial, the help dialog raised by back, and the ad views. Each test starts from
 * TestSupport.newProcess and builds MainTabActivity. It then acts on views reached through the
 * activity's pager adapter, search field and tab indicator, and calls waitUntil between an action
 * and the assertions on it. Small helpers read the laid-out items of a tab's lists and find dialog
 * fragments by type; a test that needs the local book server starts it, and stopServer stops it
 * afterwards.
 */
package lt.bravirex.library.activity.maintabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.dialog.HelpDialog;
import lt.bravirex.library.dialog.TutorialDialog;
import lt.bravirex.library.network.NetworkUtils;
import lt.bravirex.library.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's Library tab, the book details, the tutorial and help dialogs, and the ads. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    /**
     * The Robolectric application, cast to LibraryContext because the tests read and set its
     * tutorial and ad flags directly.
     */
    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need the book server and null in the others, which is why stopServer
     * checks it before stopping.
     */
    private HttpServer server;

    @Before
    public void newProcess() throws Exception {
        // Every test begins here; the tutorial and ad tests call newProcess a second time mid-test
        // to stand for the next launch of the app.
        TestSupport.newProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static MainTabActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its pager, tabs and
        // views exist before anything is read.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // This condition is already true, as it is at every call in this class, so the call only
        // places waitUntil between starting the screen and the first read of its lists.
        TestSupport.waitUntil(() -> true);
        return main;
    }

    private static View tab(MainTabActivity main, int position) {
        // Goes through the adapter's fragment for that page and returns its root view, so every
        // later lookup stays inside that one tab.
        return main.pagerAdapter.getItem(position).getView();
    }

    /** The texts of one view of each list item laid out. */
    private static List<String> texts(View tab, int listId, int textId) {
        // Only children attached to the RecyclerView are read, so an item outside the layout is
        // missing from the result; the order is child order.
        RecyclerView list = tab.findViewById(listId);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return result;
    }

    private static List<String> results(MainTabActivity main, String query) throws InterruptedException {
        // Typing into the field is all it takes to search; the list read afterwards is the
        // available-books list, not the featured one.
        main.searchField.setText(query);
        TestSupport.waitUntil(() -> true);
        return texts(tab(main, MainTabActivity.TAB_LIBRARY), R.id.recycler_available_books, R.id.book_name);
    }

    private static boolean featuredShown(MainTabActivity main) {
        // The tab swaps two layouts; both conditions must hold, so a state in which both layouts
        // or neither show counts as not featured.
        View library = tab(main, MainTabActivity.TAB_LIBRARY);
        return library.findViewById(R.id.featured_books_layout).getVisibility() == View.VISIBLE
                && library.findViewById(R.id.available_books_layout).getVisibility() == View.GONE;
    }

    private static <T extends DialogFragment> T dialog(MainTabActivity main, Class<T> type) {
        // Returns the first fragment of the type in the activity's manager without checking
        // isAdded, so a dismissed dialog can still be returned; null when there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void libraryTabShowsFeaturedBooksAndLettersAndSearchesTheCatalog() throws Exception {
        // Books 9, 1 and 6 are synced; the featured list shows them in its own order, with book 9,
        // "Marti", at position 2.
        TestSupport.syncedCatalog(app, 9, 1, 6);
        MainTabActivity main = start();
        View library = tab(main, MainTabActivity.TAB_LIBRARY);

        assertEquals((int) MainTabActivity.TAB_LIBRARY, main.pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.searchField.getVisibility());
        assertTrue(featuredShown(main));
        assertEquals(Arrays.asList("Metai", "Pavasario balsai", "Marti"),
                texts(library, R.id.recycler_featured_books, R.id.book_name));
        assertEquals(Arrays.asList("B", "Č", "D", "K", "M", "P", "Š", "V", "Ž"),
                texts(library, R.id.recycler_available_letters, R.id.letter_text));

        RecyclerView letters = library.findViewById(R.id.recycler_available_letters);
        // Position 1 is "Č", the second letter above; clicking it hides the featured layout and
        // lists the one matching book, checked by its author.
        letters.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.waitUntil(() -> true);
        assertFalse(featuredShown(main));
        assertEquals(Arrays.asList("Mikalojus Konstantinas Čiurlionis"),
                texts(library, R.id.recycler_available_books, R.id.book_author));

        // full-text search, then a partial, accent-less word only the LIKE search on the url finds
        assertEquals(Arrays.asList("Marti"), results(main, "Marti"));
        assertEquals(Arrays.asList("Sename dvare"), results(main, "satrijos rag"));
        // An empty query takes the tab back to the featured layout.
        results(main, "");
        assertTrue(featuredShown(main));

        results(main, "Marti");
        // With a search open, back clears the query and brings back the featured layout, and no
        // help dialog appears, unlike back in the tutorial test.
        main.onBackPressed();
        TestSupport.waitUntil(() -> true);
        assertTrue(featuredShown(main));
        assertEquals("", main.searchField.getText().toString());
        assertNull(dialog(main, HelpDialog.class));

        results(main, "Marti");
        ((ViewGroup) main.indicator.getChildAt(0)).getChildAt(MainTabActivity.TAB_LIBRARY).performClick();
        // The click just above, on the Library tab's own indicator, also clears the search and
        // keeps Library as the current page.
        TestSupport.waitUntil(() -> true);
        assertTrue(featuredShown(main));
        assertEquals((int) MainTabActivity.TAB_LIBRARY, main.pager.getCurrentItem());

        main.pager.setCurrentItem(MainTabActivity.TAB_MY_BOOKS);
        // The search field hides when My Books is the current page and shows again on Library.
        assertEquals(View.GONE, main.searchField.getVisibility());
        main.pager.setCurrentItem(MainTabActivity.TAB_LIBRARY);
        assertEquals(View.VISIBLE, main.searchField.getVisibility());
    }

    @Test
    public void tappingABookOpensItsDetails() throws Exception {
        TestSupport.syncedCatalog(app, 9, 1, 6);
        // Book 9 is saved as LOADED before the screen starts; the description URL expected below
        // carries mybooks=1.
        LoadedBookBO loaded = new LoadedBookBO(BookDao.getById(app, 9L));
        loaded.setStatus(LoadedBookBO.LOADED);
        LoadedBookDao.save(app, loaded);
        // The details are checked down to the cover image, which the test waits for while this
        // server runs.
        server = TestSupport.startServer();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        main.pager.setCurrentItem(MainTabActivity.TAB_LIBRARY);
        TestSupport.waitUntil(() -> true);

        Fragment library = main.pagerAdapter.getItem(MainTabActivity.TAB_LIBRARY);
        RecyclerView featured = library.getView().findViewById(R.id.recycler_featured_books);
        // Position 2 is book 9; the details dialog goes into the Library fragment's child manager
        // under the tag "Details", hence the wait on that tag.
        featured.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestSupport.waitUntil(() -> library.getChildFragmentManager().findFragmentByTag("Details") != null);

        DialogFragment details = (DialogFragment) library.getChildFragmentManager().findFragmentByTag("Details");
        assertTrue(details.getDialog().isShowing());
        View view = details.getView();
        assertEquals("Marti", ((TextView) view.findViewById(R.id.book_title)).getText().toString());
        assertEquals("Julija Žemaitė", ((TextView) view.findViewById(R.id.book_author)).getText().toString());
        WebView description = view.findViewById(R.id.book_description);
        assertEquals("http://books.example/library/admin/1description.php?bookid=9&mybooks=1",
                shadowOf(description).getLastLoadedUrl());
        // The description page must be loaded with the same auth headers that NetworkUtils builds
        // for this context.
        assertEquals(NetworkUtils.getAuthHeaders(app), shadowOf(description).getLastAdditionalHttpHeaders());
        assertTrue(view.findViewById(R.id.bt_open_book).hasOnClickListeners());
        ImageView cover = view.findViewById(R.id.cover_img);
        TestSupport.waitUntil(() -> cover.getDrawable() != null);

        // a book the catalog no longer holds gets empty details, and the screen still saves its state
        details.dismiss();
        ((AvailableBooksFragment) library).onBookSelected(99L);
        // Id 99 is not in the catalog; the fragment is looked up again because a new Details
        // dialog replaces the dismissed one.
        TestSupport.waitUntil(() -> true);
        details = (DialogFragment) library.getChildFragmentManager().findFragmentByTag("Details");
        assertEquals("", ((TextView) details.getView().findViewById(R.id.book_title)).getText().toString());
        controller.saveInstanceState(new Bundle());
    }

    @Test
    public void firstStartShowsTheTutorialOnceAndBackOffersToCloseTheApp() throws Exception {
        // A new process starts with the tutorial flag set, so the first start shows the dialog.
        assertTrue(app.getShowTutorial());
        MainTabActivity main = start();
        TutorialDialog tutorial = dialog(main, TutorialDialog.class);
        Dialog window = tutorial.getDialog();
        ImageView page = window.findViewById(R.id.tutorial_img);
        TextView next = window.findViewById(R.id.on_next);
        assertTrue(window.isShowing());
        // Pages are told apart by the drawable resource they were created from: r1 is the first
        // page, where back is invisible.
        assertEquals(R.drawable.r1, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, window.findViewById(R.id.on_back).getVisibility());

        // Six clicks, for i from 2 to 7, move from page 1 to page 7, where next reads the finish
        // text and skip is invisible.
        for (int i = 2; i <= 7; i++) {
            next.performClick();
        }
        assertEquals(R.drawable.r7, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.tutorial_finish), next.getText().toString());
        assertEquals(View.INVISIBLE, window.findViewById(R.id.on_skip).getVisibility());
        // Back moves one page, to r6, and skip is then clicked on that page.
        window.findViewById(R.id.on_back).performClick();
        assertEquals(R.drawable.r6, shadowOf(page.getDrawable()).getCreatedFromResId());
        window.findViewById(R.id.on_skip).performClick();
        TestSupport.waitUntil(() -> true);
        assertFalse(window.isShowing());
        // Skipping clears the flag both on the application object and in the stored AppSettings;
        // the restart at the end relies on the stored value.
        assertFalse(app.getShowTutorial());
        assertFalse(AppSettings.create(app).getShowTutorial());

        // Without a search open, back raises the help dialog: its dismiss button leaves the
        // activity running, and after a second back its close button finishes it.
        main.onBackPressed();
        TestSupport.waitUntil(() -> true);
        Dialog help = dialog(main, HelpDialog.class).getDialog();
        help.findViewById(R.id.bt_dismiss).performClick();
        TestSupport.waitUntil(() -> true);
        assertFalse(help.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        TestSupport.waitUntil(() -> true);
        dialog(main, HelpDialog.class).getDialog().findViewById(R.id.bt_close_app).performClick();
        assertTrue(main.isFinishing());

        // A second newProcess and start stand for the next launch; the cleared stored flag keeps
        // the tutorial from showing.
        TestSupport.newProcess();
        assertNull(dialog(start(), TutorialDialog.class));
    }

    @Test
    public void adsAreRequestedOnlyWhenTheStoredFlagIsOne() throws Exception {
        TestSupport.syncedCatalog(app, 9);
        // The flag is set to 1 before the activity is built, and the ad views in both tabs then
        // load and are visible.
        app.setShowAdd(1);
        MainTabActivity main = start();
        for (AdView ad : new AdView[] {tab(main, MainTabActivity.TAB_LIBRARY).findViewById(R.id.availableAdView),
                tab(main, MainTabActivity.TAB_MY_BOOKS).findViewById(R.id.adView)}) {
            assertTrue(ad.isLoading());
            assertEquals(View.VISIBLE, ad.getVisibility());
        }

        // The flag is set to 0 before the new process, so the second start reads 0; both ad views
        // then neither load nor show.
        app.setShowAdd(0);
        TestSupport.newProcess();
        main = start();
        for (AdView ad : new AdView[] {tab(main, MainTabActivity.TAB_LIBRARY).findViewById(R.id.availableAdView),
                tab(main, MainTabActivity.TAB_MY_BOOKS).findViewById(R.id.adView)}) {
            assertFalse(ad.isLoading());
            assertEquals(View.GONE, ad.getVisibility());
        }
    }
}
