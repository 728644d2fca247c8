/*
 * Tests the client that feeds chapter pages to the reader's WebView. Before each test the book is
 * shelved and the reader opened, and the client recorded on the WebView at index 0 is taken; the
 * tests then call shouldInterceptRequest and shouldOverrideUrlLoading directly and compare what is
 * served with files from the server data and the app's assets.
 */
package lt.bravirex.library.activity.ChapterReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lt.bravirex.library.TestSupport;
import lt.bravirex.library.activity.bookreader.ShelvedBook;
import lt.bravirex.library.context.LibraryContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterWebViewClientTest {

    private final LibraryContext app = (LibraryContext) RuntimeEnvironment.getApplication();
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openTheBook() throws Exception {
        TestSupport.newProcess();
        ShelvedBook.shelve(app);
        webView = ShelvedBook.webView(ShelvedBook.open(app), 0);
        // Robolectric's shadow keeps the client the reader set, so requests can be sent to it
        // without loading a page.
        client = shadowOf(webView).getWebViewClient();
    }

    private String served(String url) throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        // The whole body is read as UTF-8; a null response would throw here, so this helper is
        // used only where a body is expected.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String file(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void servesAChapterFromItsZip() throws Exception {
        // The second chapter is served from the book's chapter zip with the same bytes as the
        // source page.
        assertEquals(file(System.getProperty("server.data") + "/books/zemaite/marti/2.html"),
                served("http://test.com/2.html"));
    }

    @Test
    public void servesTheScriptAndStylesOfThePages() throws Exception {
        assertEquals(file("src/main/assets/book.js"), served("http://test.com/book.js"));
        assertEquals(file("src/main/assets/book.css"), served("http://test.com/book.css"));

        // The style sheet is built from the current scheme and font size when it is requested, so
        // both are set just before it.
        app.setColorScheme(2);
        app.setFontSize("18");
        assertEquals(" body{ color:#716355;background-color:#F0EADC;font-size:18;}",
                served("http://test.com/settings.css"));
    }

    @Test
    public void aChapterThatCannotBeOpenedIsServedEmptyNotFetched() {
        // A chapter the book lacks still gets a response, but one with no body, so nothing is
        // fetched from the network.
        WebResourceResponse response = client.shouldInterceptRequest(webView, "http://test.com/9.html");
        assertNull(response.getData());
    }

    @Test
    public void refusesPathsOutOfTheBookAndEveryNavigation() {
        // A parent-folder step, plain or percent-encoded, gets no response at all.
        assertNull(client.shouldInterceptRequest(webView, "http://test.com/../marti/1.html"));
        assertNull(client.shouldInterceptRequest(webView, "http://test.com/%2e%2e/marti/1.html"));
        // True means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.books.example/library/"));
    }
}
