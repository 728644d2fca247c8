/*
 * Shows one book chapter in a WebView whose page scripts do the pagination, and relays taps,
 * progress and chapter changes to the fragment tagged BASE_FRAGMENT_READER. onCreateView loads the
 * chapter, and ChapterWebViewClient serves its files from book storage. When the page finishes,
 * PageLoadedHandler clears initnialSetup and restores font size and position. Until then touches
 * are swallowed and progress is kept locally but not forwarded. Progress is a fraction string
 * shared with the scripts.
 */
package lt.bravirex.library.activity.ChapterReader;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Calendar;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.bookreader.BookReaderFragment;
import lt.bravirex.library.activity.bookreader.BookReaderFragment2;
import lt.bravirex.library.components.ColorSchemeAdapter;
import lt.bravirex.library.context.LibraryContext;

import org.slf4j.LoggerFactory;

public class ChapterReaderFragment extends BookReaderFragment
        implements View.OnTouchListener {

    final org.slf4j.Logger log = LoggerFactory.getLogger(ChapterReaderFragment.class);
    public static final String CHAPTER_INDEX = "chapter_index";
    public static final String CHAPTER_READING_PROGRESS = "chapter_reading_progress";
    /**
     * True from view creation until PageLoadedHandler handles the first page-loaded message; while
     * true, touches are consumed and saveSelectedPage does not notify the reader fragment.
     */
    Boolean initnialSetup = true;
    /**
     * Fraction of the chapter read, as text from the page scripts; isFirstPage and isLastPage
     * compare it with exactly "0" and "1".
     */
    String chapterReadingProgress = "0";
    Integer chapterIndex;
    WebView webView;
    private View rootView;
    private ChapterWebViewClient webViewClient;

    /**
     * Limits for a touch to still be treated as a click: maximum duration and maximum finger displacement in any direction
     */
    private final int MAX_CLICK_DURATION = 140;
    private final float MAX_MOVE_DELTA = 3;
    private long startClickTime = 0;
    private float startX = 0;
    private float startY = 0;
    /**
     * Receives the delayed message ChapterWebViewClient posts when the page finishes loading.
     */
    public  Handler pageLoadedHandler = new PageLoadedHandler(this);
    private void loadSelectedBook () {
        if (selectedBook != null) {
            log.debug("On BookReader fragment on create view for book: " + selectedBook.getFileName());
            webView.loadUrl(getPathToChapter(chapterIndex));
            LibraryContext app = (LibraryContext) getActivity().getApplicationContext();
            // The background colour is picked from BACKGROUND_COLORS by the colour scheme index,
            // which getColorScheme returns.
            String backgroundColor = ColorSchemeAdapter.BACKGROUND_COLORS[app.getColorScheme().intValue()];
            setBackgroundColorForContainer(backgroundColor);

        }
        else {
            log.debug("On BookReader fragment on create view for book: ERROR BOOK NOT SELECTED ");
        }
    }

    public static ChapterReaderFragment newInstance(Long selectedBookId, Integer chapterIndex) {
        ChapterReaderFragment fragment = new ChapterReaderFragment();
        Bundle args = new Bundle();
        args.putLong(BOOK_ID, selectedBookId);
        // onCreate reads the chapter index back from these arguments.
        args.putInt(CHAPTER_INDEX, chapterIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void setBackgroundColorForContainer (String color) {
        int colorInt = Color.parseColor(color);
        rootView.setBackgroundColor(colorInt);
    }


    public boolean isFirstPage () {
        if ("0".equals(chapterReadingProgress)) {
            return true;
        }
        return false;
    }
    public boolean isLastPage () {
        if ("1".equals(chapterReadingProgress)) {
            return true;

        }
        return false;
    }

    @JavascriptInterface
    public void javaDebug (String lala) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterIndex = getArguments().getInt(CHAPTER_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            chapterReadingProgress = savedInstanceState.getString(CHAPTER_READING_PROGRESS);
        }
        // For the chapter the book is currently on, the stored book progress replaces any saved
        // instance value.
        if (selectedBook.getCurrentChapter().equals(chapterIndex)) {
            chapterReadingProgress = selectedBook.getChapterReadingProgress();
        }
        initnialSetup = true;
        log.debug("new ChapterReaderFragment created");
        rootView = inflater.inflate(R.layout.fragment_reader, container, false);


        webView = (WebView) rootView.findViewById(R.id.webView);
        // Scripts must run because paging, font size and colour changes are all driven through
        // javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOnTouchListener(this);
        webViewClient =  new ChapterWebViewClient(this);
        webView.setWebViewClient(webViewClient);

        // Exposes this fragment to page scripts as JSInterface, so the page can call the methods
        // marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "JSInterface");
        // Must come after the WebView and its client are set up, since it loads the chapter URL
        // and colours rootView.
        loadSelectedBook();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Progress can be null after restoring from a bundle without the key, so it is only saved
        // when set.
        if (chapterReadingProgress != null) {
            outState.putString(CHAPTER_READING_PROGRESS, chapterReadingProgress);
        }
        log.debug("Save ChapterReaderFragment fragment state. Chapter Index: " + chapterIndex);
    }

    public void restoreCurrentReadProgress (String position) {
        log.debug("Set new reading progress: " + position + " for chapter " + chapterIndex);
        chapterReadingProgress = position;
        if (webView != null) {
            // The position goes into the script call without quotes, so it must be a numeric
            // string such as "0" or "1".
            webView.loadUrl("javascript:restoreSavedState( " + getFontSize() + ", " + position + ")");
        }
    }

    public void setCurrentFont () {
        log.debug("ChapterReaderFragment set new font: " + getFontSize());
        webView.loadUrl("javascript:setFontSize( " + getFontSize() + ")");
    }


    public void setColorTheme (String backgroundColor, String fontColor) {
        log.debug("Change color theme: font: " + fontColor + ", background: " + backgroundColor);
        if (webView != null) {
            // Colour values are wrapped in double quotes to reach the script as strings.
            webView.loadUrl("javascript:setColorTheme( " + "\"" + backgroundColor + "\", \"" + fontColor + "\")");
        }
        setBackgroundColorForContainer(backgroundColor);
    }

    public String getPathToChapter (Integer chapterNumber) {
        // ChapterWebViewClient uses only the path of this URL, reading that file from the book's
        // storage; the file name comes from the table-of-contents entry at chapterNumber.
        return "http://test.com/" + selectedBook.getTableOfContents().get(chapterNumber).getFileName();
    }

    /**
     * A short touch with almost no finger movement is treated as a tap and forwarded
     * to the reader fragment; any other touch is passed on to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (initnialSetup) {
            // Touches are consumed so the page cannot be scrolled or tapped before its saved
            // position is restored.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
                /**
                 * Save start of the coordinates.
                 * So for finger move if there is big distance between start position
                 * we need to show that we not pressed on some element, but it was finger move instead
                 */
                startY = event.getRawY();
                startX = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap needs under 140 ms and under 3 px movement on each axis; e.g. down at
                // (100, 200) and up 90 ms later at (102, 201) qualifies, while exactly 3 px does
                // not.
                if (Calendar.getInstance().getTimeInMillis() - startClickTime <
                        MAX_CLICK_DURATION &&
                        startX + MAX_MOVE_DELTA > event.getRawX() &&
                        startX - MAX_MOVE_DELTA < event.getRawX() &&
                        startY + MAX_MOVE_DELTA > event.getRawY() &&
                        startY - MAX_MOVE_DELTA < event.getRawY()
                        )
                {
                    BookReaderFragment2 readerFragment = (BookReaderFragment2) getFragmentManager().
                            findFragmentByTag("BASE_FRAGMENT_READER");
                   if (readerFragment != null) { readerFragment.handleTap(event); }
                    // Returning false leaves the event unconsumed, so the WebView still receives
                    // the tap as well.
                    return false;
                }
                break;
            }
        }
        return v.performClick();
    }

    @JavascriptInterface
    public void saveSelectedPage (String positionPersent) {
        chapterReadingProgress = positionPersent;
        if (!initnialSetup) {
            BookReaderFragment2 readerFragment = (BookReaderFragment2) getFragmentManager().
                    findFragmentByTag("BASE_FRAGMENT_READER");
            // JavaScript interface calls arrive on a WebView thread, so progress reaches the
            // reader fragment through its handler as message 0 after 100 ms.
            Message msg = readerFragment.handler.obtainMessage(0);
            // The fraction is scaled into an int, e.g. "0.25" becomes 25000; a non-numeric string
            // makes parseFloat throw NumberFormatException.
            int percentsInt = (int) (Float.parseFloat(positionPersent)*100000);
            msg.arg1 = percentsInt;
            readerFragment.handler.sendMessageDelayed(msg, 100);
            log.debug("Chapter: " + chapterIndex + "; Current reading progress: " + positionPersent);
        }
    }

    @JavascriptInterface
    public void openNextChapter () {
        log.debug("openNextChapter call received");
        // Only asks for the next chapter when one exists; e.g. with 5 table-of-contents entries,
        // chapter 4 is the last, so nothing is sent.
        if (chapterIndex + 1 < selectedBook.getTableOfContents().size()) {
            BookReaderFragment2 readerFragment = (BookReaderFragment2) getFragmentManager().
                    findFragmentByTag("BASE_FRAGMENT_READER");
            // Message 1 requests the next chapter; openPreviousChapter uses -1.
            readerFragment.handler.sendMessageDelayed(readerFragment.handler.obtainMessage(1), 100);
        }
    }

    @JavascriptInterface
    public void openPreviousChapter () {
        log.debug("openPreviousChapter call received");
        // Chapter 0 has no previous chapter, so nothing is sent from it.
        if (chapterIndex > 0) {
            BookReaderFragment2 readerFragment = (BookReaderFragment2) getFragmentManager().
                    findFragmentByTag("BASE_FRAGMENT_READER");
            readerFragment.handler.sendMessageDelayed(readerFragment.handler.obtainMessage(-1), 100);
        }
    }

    public void nextPage () {
        log.debug("ChapterReaderFragment open next page");
        webView.loadUrl("javascript:nextPage(true)");
    }

    public void prevPage () {
        log.debug("ChapterReaderFragment open previus page");
        webView.loadUrl("javascript:prevPage(true)");
    }
}
