/*
 * Exercises the book reader on a shelved three-chapter book. Each test starts a new process and
 * shelves the book, often seeds its saved place with savePlace, opens the reader through
 * ShelvedBook and drives it by calling fragment and page methods directly, advancing the main
 * looper with idle. Results are read from the last javascript URL each chapter's WebView was
 * given, the scripts the reader sends to the page, and from the book's row read again with row().
 */
package lt.bravirex.library.activity.bookreader;

import static lt.bravirex.library.activity.bookreader.ShelvedBook.chapter;
import static lt.bravirex.library.activity.bookreader.ShelvedBook.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.ChapterReader.ChapterReaderFragment;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.LoadedBookDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
        ShelvedBook.shelve(app);
    }

    /**
     * Writes the chapter and its progress, a fraction of the chapter as a string, to the book's
     * row before the reader opens, so the reader starts from them.
     */
    private void savePlace(int chapter, String progress) {
        LoadedBookBO book = LoadedBookDao.getById(app, ShelvedBook.ID);
        book.setCurrentChapter(chapter);
        book.setChapterReadingProgress(progress);
        LoadedBookDao.updateProgress(app, book);
    }

    /**
     * Reads the row again on every call, so assertions see what the reader has stored by then.
     */
    private LoadedBookBO row() {
        return LoadedBookDao.getById(app, ShelvedBook.ID);
    }

    /**
     * Moves the main looper's clock on, running the delayed posts due in that time.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** What the WebView client does when the chapter page has finished loading. */
    private static void pageLoaded(BookReaderFragment2 reader, int index) {
        WebView webView = ShelvedBook.webView(reader, index);
        // Finishing is reported with the last URL the WebView was given, as the WebView itself
        // would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle(300);
    }

    private static Spinner chapterList(View view) {
        // The chapter list is the spinner whose adapter is a ChapterListAdapter, which tells it
        // apart from the colour selector; the depth-first search returns null when none is found.
        if (view instanceof Spinner && ((Spinner) view).getAdapter() instanceof ChapterListAdapter) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = chapterList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(BookReaderFragment2 reader, float x, float y) {
        // An up event at (x, y) with zero times and no meta state.
        reader.handleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private static boolean barsShown(BookReaderFragment2 reader) {
        // Both bars count: the action bar must show and the bottom menu must be visible.
        return ((ReaderActivity) reader.getActivity()).getSupportActionBar().isShowing()
                && reader.getView().findViewById(R.id.bottom_menu).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openingShowsTheChaptersAndRestoresTheSavedPlace() {
        savePlace(1, "0.4");
        BookReaderFragment2 reader = ShelvedBook.open(app);

        ViewPager pager = reader.getView().findViewById(R.id.pager);
        // Three chapters; the saved chapter 1 is both the current page and the chapter selected in
        // the list.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Spinner titles = chapterList(reader.getActivity().getWindow().getDecorView());
        assertEquals(3, titles.getCount());
        assertEquals("Chapter 2. The Wedding", titles.getItemAtPosition(1).toString());
        assertEquals(1, titles.getSelectedItemPosition());

        pageLoaded(reader, 1);
        assertEquals("javascript:restoreSavedState( 21, \"0.4\")", lastUrl(reader, 1));
        // the chapter before opens at its end
        pageLoaded(reader, 0);
        assertEquals("javascript:restoreSavedState( 21, 1)", lastUrl(reader, 0));
    }

    @Test
    public void aSavedPageReachesTheDatabaseOnceThePageHasLoaded() {
        // Until its page has loaded, a page saved in chapter 0 does not reach the database, which
        // keeps "0".
        BookReaderFragment2 reader = ShelvedBook.open(app);
        chapter(reader, 0).saveSelectedPage("0.25");
        idle(200);
        assertEquals("0", row().getChapterReadingProgress());

        pageLoaded(reader, 0);
        chapter(reader, 0).saveSelectedPage("0.5");
        idle(100);
        assertEquals("0.5", row().getChapterReadingProgress());
    }

    /** What the page script does at the last or first page of the chapter shown. */
    private static int leaveChapter(BookReaderFragment2 reader, ViewPager pager, boolean forward) {
        // The page script's calls are made on the chapter shown; the pager position after 100 ms
        // is returned.
        ChapterReaderFragment page = chapter(reader, pager.getCurrentItem());
        if (forward) {
            page.openNextChapter();
        } else {
            page.openPreviousChapter();
        }
        idle(100);
        return pager.getCurrentItem();
    }

    @Test
    public void leavingAChapterOpensItsNeighbourAndStoresTheChapter() {
        // The book starts at its last chapter.
        savePlace(2, "0.5");
        BookReaderFragment2 reader = ShelvedBook.open(app);
        ViewPager pager = reader.getView().findViewById(R.id.pager);

        // Going back from chapter 2 lands on 1, opens it at its end and stores chapter 1.
        assertEquals(1, leaveChapter(reader, pager, false));
        assertEquals("javascript:restoreSavedState( 21, 1)", lastUrl(reader, 1));
        assertEquals(Integer.valueOf(1), row().getCurrentChapter());
        assertEquals(0, leaveChapter(reader, pager, false));
        // pages made while another chapter was shown still lead on
        assertEquals(1, leaveChapter(reader, pager, true));
        assertEquals("javascript:restoreSavedState( 21, 0)", lastUrl(reader, 1));
        // Going forward from chapter 1 reaches the last chapter, and from there back again the
        // stored chapter is 1.
        assertEquals(2, leaveChapter(reader, pager, true));
        assertEquals(1, leaveChapter(reader, pager, false));
        assertEquals(Integer.valueOf(1), row().getCurrentChapter());
    }

    @Test
    public void fontButtonsStepTheLevelWithinItsBounds() {
        BookReaderFragment2 reader = ShelvedBook.open(app);
        View up = reader.getView().findViewById(R.id.bt_font_up);
        View down = reader.getView().findViewById(R.id.bt_font_down);

        // One step up from the starting 21 gives 22, and both loaded pages are sent the new size;
        // two steps down then give 20.
        up.performClick();
        assertEquals("22", app.getFontSize());
        assertEquals("javascript:setFontSize( 22)", lastUrl(reader, 0));
        assertEquals("javascript:setFontSize( 22)", lastUrl(reader, 1));
        down.performClick();
        down.performClick();
        assertEquals("20", app.getFontSize());
        assertEquals("javascript:setFontSize( 20)", lastUrl(reader, 0));

        // 35 is at or above the upper bound, so a step up keeps it and sends no new size to the
        // page.
        app.setFontSize("35");
        up.performClick();
        assertEquals("35", app.getFontSize());
        assertEquals("javascript:setFontSize( 20)", lastUrl(reader, 0));
    }

    @Test
    public void choosingAColourStoresTheSchemeAndRecoloursThePages() {
        savePlace(1, "0");
        BookReaderFragment2 reader = ShelvedBook.open(app);
        // A tap near the top edge shows the bars, so the colour selector is on screen.
        tap(reader, 10, 10);

        ((Spinner) reader.getView().findViewById(R.id.color_selector)).setSelection(1);
        idle(100);
        assertEquals(Integer.valueOf(1), app.getColorScheme());
        for (int i = 0; i < 3; i++) {
            // Each of the three chapter pages is sent the same colour script.
            assertEquals("javascript:setColorTheme( \"#000000\", \"#FFFFFF\")", lastUrl(reader, i));
        }
    }

    @Test
    public void tapsShowAndHideTheBarsOrTurnPages() {
        BookReaderFragment2 reader = ShelvedBook.open(app);
        assertFalse(barsShown(reader));

        // A tap at the top shows the bars.
        tap(reader, 200, 10);
        assertTrue(barsShown(reader));
        String shown = lastUrl(reader, 0);
        // While the bars show, a tap hides them and sends nothing to the page, so the last URL
        // stays the same.
        tap(reader, 10, 300);
        assertFalse(barsShown(reader));
        assertEquals(shown, lastUrl(reader, 0));

        // With the bars hidden, a tap on the left turns back a page and a tap on the right turns
        // forward.
        tap(reader, 10, 300);
        assertEquals("javascript:prevPage(true)", lastUrl(reader, 0));
        tap(reader, 200, 300);
        assertEquals("javascript:nextPage(true)", lastUrl(reader, 0));
        assertFalse(barsShown(reader));
    }

    @Test
    public void theSeekBarMapsToChapterAndPlaceUpToItsEdges() {
        // chapters start at bytes 0, 606 and 1111 of a 1723-byte book
        savePlace(1, "0.4");
        BookReaderFragment2 reader = ShelvedBook.open(app);
        ViewPager pager = reader.getView().findViewById(R.id.pager);
        SeekBar seekBar = reader.getView().findViewById(R.id.seek_bar);
        // Chapter 1 spans bytes 606 to 1111, 505 bytes, so 0.4 of it ends at byte 808; 808 / 1723
        // × 10000 ≈ 4689.5, checked within 1.
        assertEquals((606 + 0.4 * 505) / 1723 * 10000, seekBar.getProgress(), 1);

        // The top of the bar maps to the end of the last chapter, opened at 1.0.
        seekBar.setProgress(10000);
        reader.onStopTrackingTouch(seekBar);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("javascript:restoreSavedState( 21, 1.0)", lastUrl(reader, 2));

        // 5000 is byte 861 of 1723, inside chapter 1 from 606, so the chapter opens at (861 − 606)
        // / 505 = 255 / 505 ≈ 0.505.
        seekBar.setProgress(5000);
        reader.onStopTrackingTouch(seekBar);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("javascript:restoreSavedState( 21, " + (float) (861 - 606) / 505 + ")", lastUrl(reader, 1));

        // Zero maps to the start of the first chapter, and that chapter is stored.
        seekBar.setProgress(0);
        reader.onStopTrackingTouch(seekBar);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("javascript:restoreSavedState( 21, 0.0)", lastUrl(reader, 0));
        assertEquals(Integer.valueOf(0), row().getCurrentChapter());
    }
}
