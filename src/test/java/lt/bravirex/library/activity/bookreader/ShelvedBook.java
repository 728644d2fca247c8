package lt.bravirex.library.activity.bookreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import lt.bravirex.library.R;
import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.ChapterReader.ChapterReaderFragment;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.resource.StoragePaths;
import lt.bravirex.library.task.LoadBookTask;

import org.robolectric.Robolectric;

/**
 * Book 9 ("Marti", 3 chapters of 606, 505 and 612 bytes) on the shelf as the app leaves it: the
 * archive from the library server unzipped by the app's own LoadBookTask, the row LOADED.
 */
public final class ShelvedBook {

    public static final long ID = 9L;

    private ShelvedBook() {
    }

    public static void shelve(Context app) throws Exception {
        HttpServer server = TestSupport.startServer();
        try {
            File archive = TestSupport.download("http://www.books.example/library/zemaite/marti.zip",
                    File.createTempFile("marti", ".zip"));
            LoadedBookBO book = new LoadedBookBO();
            book.setId(ID);
            book.setName("Marti");
            book.setUrlToBook("zemaite/marti.zip");
            LoadedBookDao.save(app, book);
            new LoadBookTask(app, ID).execute(archive.toURI().toString(), StoragePaths.getBasePath(app));
            TestSupport.waitUntil(() -> LoadedBookBO.LOADED.equals(LoadedBookDao.getById(app, ID).getStatus()));
        } finally {
            server.stop(0);
        }
    }

    /** Opens the reader as the app does and returns its BookReaderFragment2. */
    public static BookReaderFragment2 open(Context app) {
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("BASE_ID", ID);
        // Robolectric otherwise tells a spinner's listener of setSelection at once; a device waits
        // for the layout, by which time the reader's pager has its adapter
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
            return (BookReaderFragment2) activity.getSupportFragmentManager().findFragmentByTag("BASE_FRAGMENT_READER");
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    public static ChapterReaderFragment chapter(BookReaderFragment2 reader, int index) {
        for (Fragment f : reader.getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof ChapterReaderFragment
                    && f.getArguments().getInt(ChapterReaderFragment.CHAPTER_INDEX) == index) {
                return (ChapterReaderFragment) f;
            }
        }
        throw new AssertionError("no page for chapter " + index);
    }

    public static WebView webView(BookReaderFragment2 reader, int index) {
        return (WebView) chapter(reader, index).getView().findViewById(R.id.webView);
    }

    public static String lastUrl(BookReaderFragment2 reader, int index) {
        return shadowOf(webView(reader, index)).getLastLoadedUrl();
    }
}
