/*
 * Serves every resource a chapter page requests from the selected book's storage, keyed by the URL
 * path. It refuses paths that climb out with .. segments, cancels all navigation, and signals
 * PageLoadedHandler when a page finishes.
 */
package lt.bravirex.library.activity.ChapterReader;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import lt.bravirex.library.resource.BookResources;
import lt.bravirex.library.resource.StoragePaths;

import org.slf4j.LoggerFactory;

public class ChapterWebViewClient extends WebViewClient {
    private final org.slf4j.Logger log = LoggerFactory.getLogger(ChapterWebViewClient.class);
    private ChapterReaderFragment fragment;
    public ChapterWebViewClient(ChapterReaderFragment fragment) { super(); this.fragment = fragment; }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // PageLoadedHandler ignores the message code; only the arrival of the message after 300 ms
        // matters.
        fragment.pageLoadedHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if ("/".equals(url)) {
            return super.shouldInterceptRequest(view, url);
        }
        WebResourceResponse data = null;
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Returning null lets the WebView load the request itself.
            return null;
        }
        // getFile keeps the path and any query and drops the scheme and host.
        String file = parsedUrl.getFile();
        if (hasParentSegment(file)) {
            return null;
        }

        try {
            // Every file is served as UTF-8 text/html whatever its type; if opening fails, the
            // response has no data, so the WebView shows nothing rather than loading the URL itself.
            data = new WebResourceResponse("text/html", "UTF-8",
                BookResources.openStream(view.getContext(), StoragePaths.getBookPath(fragment.getActivity(), fragment.getSelectedBook()), file));
        } catch (net.lingala.zip4j.exception.ZipException err) {
            log.error("Cannot open " + file, err);
            data = new WebResourceResponse("text/html", "UTF-8", null);
        }
        return data;
    }

    private static boolean hasParentSegment(String path) {
        String decoded;
        try {
            // Decoding first catches encoded forms such as %2E%2E, and a path that cannot be
            // decoded counts as containing a parent segment.
            decoded = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return true;
        } catch (IllegalArgumentException e) {
            return true;
        }
        // Both slash and backslash separate segments.
        for (String segment : decoded.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigation to other pages is blocked inside the reader
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return true;
    }
}
