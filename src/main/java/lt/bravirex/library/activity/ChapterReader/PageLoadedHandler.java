/*
 * Runs the one-time setup for a ChapterReaderFragment once its page has loaded: it clears
 * initnialSetup and moves the page to the right position and font size. Later messages change
 * nothing.
 */
package lt.bravirex.library.activity.ChapterReader;

import android.os.Handler;
import android.os.Message;

class PageLoadedHandler extends Handler {
    final ChapterReaderFragment fragment;
    PageLoadedHandler (ChapterReaderFragment fragment) { this.fragment = fragment; }
    @Override
    public void handleMessage (Message msg) {
        super.handleMessage(msg);

        /**
         * Condition is true only on first run
         */
        if (fragment.initnialSetup) {
            fragment.initnialSetup = false;
            // The chapter the book is on gets its saved progress and the current font size
            // restored.
            if (fragment.chapterIndex != null &&
                    fragment.chapterIndex.equals(fragment.selectedBook.getCurrentChapter())) {

                fragment.log.debug( "initialization. Chapter: " + fragment.chapterIndex  +
                        " current font size: " + fragment.getFontSize() +
                        ", reading progress: " + fragment.chapterReadingProgress);
                fragment.webView.loadUrl("javascript:restoreSavedState( " +
                        fragment.getFontSize() + ", \"" + fragment.chapterReadingProgress + "\")");

            }
            else {
                /**
                 * Setup chapter that is pre- or post- loaded
                 */
                String setupPageType = "0";
                // A neighbouring chapter opens at its end when it precedes the current one and at
                // its start otherwise; e.g. with current chapter 5, chapter 4 shows its last page
                // and chapter 6 its first.
                if (fragment.chapterIndex.intValue() < fragment.selectedBook.getCurrentChapter().intValue()) {
                    setupPageType = "1";
                }
                fragment.log.debug("Pre-load chapter. Chapter: " + fragment.chapterIndex  +
                        " with progress: " + setupPageType);
                fragment.restoreCurrentReadProgress(setupPageType);

            }

        }

    }

}
