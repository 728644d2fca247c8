/*
 * Every test starts from a new process through the @Before method. The search test loads the
 * server's catalog with syncedCatalog and compares sets of ids collected by found(); the sort test
 * builds books with book() and lets a TreeSet order them through the books' own comparison.
 */
package lt.bravirex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import lt.bravirex.library.activity.browse.LetterIndexAdapter;
import lt.bravirex.library.bo.BaseBookBO;
import lt.bravirex.library.bo.BookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the Library tab rests on: letter normalizing, the stored settings, the catalog search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

    /**
     * Robolectric's application for this test, cast because the manifest names LibraryContext.
     */
    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void normalizeMapsLithuanianLettersToPlainLowerCase() {
        // Each accented letter maps to its plain Latin letter in lower case, while spaces and
        // underscores are kept as they are.
        assertEquals("aceeisuuz aceeisuuz", LetterIndexAdapter.normalize("ĄČĘĖĮŠŲŪŽ ąčęėįšųūž"));
        assertEquals("zemaite_anyksciu", LetterIndexAdapter.normalize("Žemaitė_Anykščių"));
    }

    @Test
    public void settingsSurviveANewLoadAndNonNumbersFallBackToDefaults() {
        AppSettings saved = AppSettings.create(app);
        saved.setTheme(2);
        saved.setFontSize("25");
        saved.setRulesVersion(3);
        saved.setNewsVersion(4);
        saved.setLibVersion(5);
        saved.setShowAdd(1);
        saved.setLastUpdateTime(1700000000L);
        saved.setUpdateInterval(3600);
        saved.setSplashFiles("1-2");
        saved.setShowTutorial(false);
        saved.save(app);

        // A new object read from the stored preferences, so each value is checked after a round
        // trip.
        AppSettings loaded = AppSettings.create(app);
        assertEquals(Integer.valueOf(2), loaded.getTheme());
        assertEquals("25", loaded.getFontSize());
        assertEquals(Integer.valueOf(3), loaded.getRulesVersion());
        assertEquals(Integer.valueOf(4), loaded.getNewsVersion());
        assertEquals(Integer.valueOf(5), loaded.getLibVersion());
        assertEquals(Integer.valueOf(1), loaded.getShowAdd());
        assertEquals(Long.valueOf(1700000000L), loaded.getLastUpdateTime());
        assertEquals(Integer.valueOf(3600), loaded.getUpdateInterval());
        assertEquals("1-2", loaded.getSplashFiles());
        assertFalse(loaded.getShowTutorial());

        // Raw strings are written straight into the same preferences file, past the typed setters,
        // to store values that are not numbers.
        app.getSharedPreferences(loaded.getPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString("show.add", "yes").putString("update.interval", "").putString("selected.color.theme", "2x")
                .commit();
        AppSettings fallen = AppSettings.create(app);
        // Unparsable values fall back to defaults: "yes" gives 0, the empty interval gives 1, "2x"
        // gives theme 0, while the untouched rules version keeps the saved 3.
        assertEquals(Integer.valueOf(0), fallen.getShowAdd());
        assertEquals(Integer.valueOf(1), fallen.getUpdateInterval());
        assertEquals(Integer.valueOf(0), fallen.getTheme());
        assertEquals(Integer.valueOf(3), fallen.getRulesVersion());
    }

    /**
     * Ids go into a sorted set, so the comparison ignores result order and repeats; the cursor is
     * closed after the walk.
     */
    private TreeSet<Long> found(String query) {
        TreeSet<Long> ids = new TreeSet<Long>();
        Cursor c = BookDao.search(app, query);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ids.add(c.getLong(c.getColumnIndex("_id")));
        }
        c.close();
        return ids;
    }

    private static TreeSet<Long> ids(Long... ids) {
        return new TreeSet<Long>(Arrays.asList(ids));
    }

    @Test
    public void searchFallsBackToLikeOnlyWhenTheFullTextSearchFindsNothing() throws Exception {
        TestSupport.syncedCatalog(app);
        // the word "ir" (titles 4 and 8); the LIKE search would also take Skirgaila (5)
        assertEquals(ids(4L, 8L), found("ir"));
        // A whole name with a capital Ž is found by the full-text search alone.
        assertEquals(ids(9L), found("Žemaitė"));
        // partial words and a lower-case Ž, which the full-text search misses, in names and titles
        assertEquals(ids(6L), found("Mairon"));
        assertEquals(ids(4L), found("Konstant"));
        assertEquals(ids(3L), found("pasak"));
        assertEquals(ids(9L), found("žemaitė"));
        // an accent-less form only the normalized, underscored url matches
        assertEquals(ids(2L), found("anyksciu silelis"));
        // A word in no name or title gives an empty set.
        assertEquals(ids(), found("Vilnius"));
        // no valid full-text query: the LIKE search answers
        assertEquals(ids(), found("\""));
    }

    /**
     * Only the names and the title are set; the TreeSet below compares nothing else.
     */
    private static BookBO book(String lastName, String firstName, String title) {
        BookBO book = new BookBO();
        book.setLastName(lastName);
        book.setFirstName(firstName);
        book.setName(title);
        return book;
    }

    @Test
    public void booksSortByLastNameFirstNameAndTitleAMissingNameAsEmpty() {
        // A TreeSet keeps one of any two books that compare equal, so the four must all differ for
        // four titles to come out.
        TreeSet<BaseBookBO> sorted = new TreeSet<BaseBookBO>(Arrays.asList(book("Žemaitė", "Julija", "Petras Kurmelis"),
                book(null, null, "Dainos"), book("Žemaitė", null, "Marti"), book(null, "Vydūnas", "Prabočių šešėliai")));
        List<String> titles = new ArrayList<String>();
        for (BaseBookBO book : sorted) {
            titles.add(book.getName());
        }
        // The two books without a last name sort as empty and come first, Dainos before Vydūnas
        // since its missing first name also counts as empty; among the Žemaitė books, the one
        // without a first name comes before Julija.
        assertEquals(Arrays.asList("Dainos", "Prabočių šešėliai", "Marti", "Petras Kurmelis"), titles);
    }
}
