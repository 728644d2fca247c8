package lt.bravirex.library;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lt.bravirex.library.activity.availablebooks.AvailableBooksFragment;
import lt.bravirex.library.activity.mybooks.MyBooksFragment;
import lt.bravirex.library.activity.rules.RulesFragment;
import lt.bravirex.library.bo.FeaturedBookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.DbHelperProvider;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.network.CatalogDownloadTask;
import lt.bravirex.library.network.SplashDownloadTask;
import lt.bravirex.library.resource.StoragePaths;

import org.robolectric.shadows.ShadowLooper;

import stubs.server.LibraryServer;

/**
 * What the tests share: the library server stand-in on the port the app's proxy setting names,
 * the host's part of a process start (the app's singletons are new in every process), and waiting
 * for the app's background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static HttpServer startServer() throws IOException {
        return LibraryServer.start(Integer.getInteger("http.proxyPort"), new File(System.getProperty("server.data")));
    }

    /** A new process starts with none of the singletons a previous test left behind. */
    public static void newProcess() throws Exception {
        // the app leaves its cursors to the garbage collector; their warnings would drown the output
        dalvik.system.CloseGuard.setEnabled(false);
        for (Class<?> type : new Class<?>[] {AvailableBooksFragment.class, MyBooksFragment.class, RulesFragment.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(CatalogDownloadTask.class, "running", false);
        setStatic(SplashDownloadTask.class, "running", false);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main looper's time run on until the condition holds, while background threads work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Fetches a file from the library server through the app's proxy setting. */
    public static File download(String url, File target) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /** Puts catalog book catalogId on the shelf under id with the given status, as the app saves it. */
    public static void shelve(Context context, long catalogId, long id, Integer status) {
        LoadedBookBO book = new LoadedBookBO(BookDao.getById(context, catalogId));
        book.setId(id);
        book.setStatus(status);
        LoadedBookDao.save(context, book);
    }

    /**
     * The state a finished first sync leaves: the server's catalog and featured books stored,
     * the sync just done, the tutorial seen.
     */
    public static void syncedCatalog(Context context, long... featuredIds) throws IOException {
        File data = new File(System.getProperty("server.data"));
        Files.copy(new File(data, "books.xml").toPath(), new File(StoragePaths.getBasePath(context), "books.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        BookDao.rebuildSearchIndex(context);
        ArrayList<FeaturedBookBO> featured = new ArrayList<FeaturedBookBO>();
        for (long id : featuredIds) {
            FeaturedBookBO book = new FeaturedBookBO();
            book.copy(BookDao.getById(context, id));
            featured.add(book);
        }
        DbHelperProvider.featuredHelper(context).replaceAll(context, featured);
        LibraryContext app = (LibraryContext) context.getApplicationContext();
        app.setLastUpdateTime(System.currentTimeMillis() / 1000);
        app.setUpdateInterval(3600);
        app.setLibVersion(1);
        app.onTutorialCompleted();
    }
}
