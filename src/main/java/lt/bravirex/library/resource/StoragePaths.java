/*
 * Where the app keeps its files: everything lives under the app's files dir (the base path, which
 * ends in a separator). A book archive unzips there into a folder named after the book's url
 * without its .zip ending, holding content.xml and one zip per chapter.
 */
package lt.bravirex.library.resource;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lt.bravirex.library.bo.BaseBookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.bo.xml.TableOfContnets;

import org.simpleframework.xml.core.Persister;

public abstract class StoragePaths {

	public static String getBasePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public static String getSplashPath(Context context) {
		return getBasePath(context) + "splash";
	}

	public static String getBookPath(Context context, BaseBookBO book) {
		return getBasePath(context) + bookFolder(book.getUrlToBook());
	}

	public static String getPreviewCoverPath(String urlToBook) {
		return encodeUrl(bookFolder(urlToBook) + "/preview.png");
	}

	public static String getDetailsCoverPath(String urlToBook) {
		return encodeUrl(bookFolder(urlToBook) + "/cover.png");
	}

	private static String bookFolder(String urlToBook) {
		return urlToBook.endsWith(".zip") ? urlToBook.substring(0, urlToBook.length() - 4) : urlToBook;
	}

	/**
	 * Percent-encodes each path segment, keeping the slashes: "a b/Č.zip" gives "a%20b/%C4%8C.zip".
	 */
	public static String encodeUrl(String url) {
		String[] segments = url.split("/", -1);
		StringBuilder encoded = new StringBuilder();
		try {
			for (int i = 0; i < segments.length; i++) {
				encoded.append(i > 0 ? "/" : "").append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return encoded.toString();
	}

	public static void ensureDirectory(String path) {
		new File(path).mkdirs();
	}

	public static void clearDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	public static void deleteFile(File file) {
		clearDirectory(file);
		file.delete();
	}

	public static boolean isArchiveLoaded(BaseBookBO book, Context context) {
		return book != null && new File(getBookPath(context, book), "content.xml").exists();
	}

	/**
	 * Reads the book folder's content.xml into the book's table of contents; false for a null
	 * book or a missing or unreadable file.
	 */
	public static boolean resolveBookPaths(LoadedBookBO book, Context context) {
		if (!isArchiveLoaded(book, context)) {
			return false;
		}
		try {
			TableOfContnets contents = new Persister().read(TableOfContnets.class,
					new File(getBookPath(context, book), "content.xml"));
			book.setTableOfContents(contents.getItems());
			return contents.getItems() != null;
		} catch (Exception e) {
			return false;
		}
	}
}
