/*
 * Robolectric checks on StoragePaths. It builds base, splash, book and cover paths, and
 * percent-encodes URL paths as UTF-8 with %20 for spaces. It then walks one book folder from
 * empty, to holding a page and content.xml, to deleted. Along the way it records that
 * isArchiveLoaded and resolveBookPaths judge the same folder differently.
 */
package lt.bravirex.library.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lt.bravirex.library.bo.LoadedBookBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bookPathsAndTheBookFolder() throws Exception {
        LoadedBookBO book = book("satrijos_ragana/sename_dvare.zip");
        String base = StoragePaths.getBasePath(app);
        // The base path keeps a trailing separator, so the other paths are built by plain
        // concatenation.
        assertEquals(app.getFilesDir().getAbsolutePath() + File.separator, base);
        assertEquals(base + "splash", StoragePaths.getSplashPath(app));
        // The book folder is the book URL without ".zip", placed under the base path.
        assertEquals(base + "satrijos_ragana/sename_dvare", StoragePaths.getBookPath(app, book));
        assertEquals("satrijos_ragana/sename_dvare/preview.png", StoragePaths.getPreviewCoverPath(book.getUrlToBook()));
        // The ".zip" suffix becomes "/cover.png", and characters such as Š and spaces are
        // percent-encoded.
        assertEquals("%C5%A0atrijos%20Ragana/Sename%20dvare/cover.png",
                StoragePaths.getDetailsCoverPath("Šatrijos Ragana/Sename dvare.zip"));
        assertEquals("%C5%BEemait%C4%97/marti%201.zip", StoragePaths.encodeUrl("žemaitė/marti 1.zip"));

        File folder = new File(StoragePaths.getBookPath(app, book));
        File contents = new File(folder, "content.xml");
        assertFalse(StoragePaths.resolveBookPaths(null, app));
        // Both a null book and a book whose folder does not exist yet give false.
        assertFalse(StoragePaths.resolveBookPaths(book, app));

        StoragePaths.ensureDirectory(new File(folder, "pages").getPath());
        Files.write(new File(folder, "pages/1.html").toPath(), new byte[] {1});
        // This content.xml is cut off before its item tag closes.
        Files.write(contents.toPath(), "<content><item title=\"I\" file=\"1.html\"".getBytes(StandardCharsets.UTF_8));
        assertTrue(StoragePaths.isArchiveLoaded(book, app));
        // Although isArchiveLoaded is now true, resolveBookPaths still gives false for this
        // folder.
        assertFalse(StoragePaths.resolveBookPaths(book, app));


        // The folder still holds files, so deleteFile has to remove its contents too, while the
        // base folder above it stays.
        StoragePaths.deleteFile(folder);
        assertFalse(folder.exists());
        assertTrue(new File(StoragePaths.getBasePath(app)).exists());
    }

    private static LoadedBookBO book(String url) {
        LoadedBookBO book = new LoadedBookBO();
        book.setUrlToBook(url);
        return book;
    }
}
