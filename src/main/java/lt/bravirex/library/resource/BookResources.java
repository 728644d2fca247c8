/*
 * Turns a reader's file request into an input stream. Book script and style files come from the
 * app assets, and settings.css is generated from the current color scheme and font size. Other
 * stylesheets come back as empty streams, HTML pages are unpacked from a per-page zip archive, and
 * anything else is read from disk. A failed lookup returns null instead of throwing, except for
 * zip errors.
 */
package lt.bravirex.library.resource;

import android.content.Context;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lt.bravirex.library.components.ColorSchemeAdapter;
import lt.bravirex.library.context.LibraryContext;

import org.slf4j.LoggerFactory;

public abstract class BookResources {
	private final static org.slf4j.Logger logger = LoggerFactory.getLogger(BookResources.class);

	private static InputStream createSettingsStream(Context context) {
		logger.debug("Generate settings file for current chapter");

		// The application context must be a LibraryContext, and its color scheme is an index into
		// both color arrays. getFontSize is appended without a unit.
		String style = " body{ color:"
				+ ColorSchemeAdapter.TEXT_COLORS[((LibraryContext) context
						.getApplicationContext()).getColorScheme()]
				+ ";background-color:"
				+ ColorSchemeAdapter.BACKGROUND_COLORS[((LibraryContext) context
						.getApplicationContext()).getColorScheme()]
				+ ";font-size:"
				+ ((LibraryContext) context.getApplicationContext())
						.getFontSize() + ";}";

		return new ByteArrayInputStream(style.getBytes());

	}

	private static InputStream openAssetStream(Context context, String fileName) {
		InputStream is = null;
		try {
			logger.debug("Read file " + fileName + " from assets");
			is = context.getAssets().open(fileNameOf(fileName));
		} catch (IOException ioe) {

		}
		return is;

	}

	public static InputStream openStream(Context context, String filePath,
			String fileName) throws ZipException {
		// Spaces are restored first, so every check and path below sees "ch 1.html", not
		// "ch%201.html".
		String trueFileName = unescapeSpaces(fileName);
		if (trueFileName.endsWith("book.js")
				|| trueFileName.endsWith("book.css"))
			return openAssetStream(context, trueFileName);
		// This must come before the generic ".css" check, or the generated stylesheet would be
		// replaced by an empty one.
		if (trueFileName.endsWith("settings.css"))
			return createSettingsStream(context);
		if (trueFileName.endsWith(".css"))
			return new ByteArrayInputStream("".getBytes());

		if (trueFileName.endsWith("html") || trueFileName.endsWith("htm"))
			return extractFromZip(context, filePath, trueFileName);
		else
			return openFileStream(filePath, trueFileName);
	}

	private static InputStream openFileStream(String filePath, String fileName) {
		InputStream is = null;
		try {
			is = new FileInputStream(filePath + fileName);
		} catch (FileNotFoundException fne) {

		}
		return is;
	}

	private static String fileNameOf(String completeName) {
		File file = new File(completeName);
		return file.getName();
	}

	private static InputStream extractFromZip(Context context, String filePath,
			String fileName) throws ZipException {
		logger.debug("Extract single file: " + fileName);
		// Each page has its own archive, named after the full page name, for example filePath +
		// "ch 1.html.zip", while the entry inside is found by base name.
		File file = new File(filePath + fileName + ".zip");
		ZipFile zipFile = new ZipFile(file);
		// encrypted archives need the password before reading entries
		if (zipFile.isEncrypted())
			zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
		FileHeader fileHeader = zipFile.getFileHeader(fileNameOf(fileName));

		ZipInputStream inputStream = null;
		if (fileHeader != null) {
			// The caller receives an open stream from the archive and is responsible for closing
			// it.
			inputStream = zipFile.getInputStream(fileHeader);
		} else {
			logger.debug("File not found: " + fileName);
		}
		return inputStream;

	}

	private static String unescapeSpaces(String fileName) {
		// replaceAll takes a regex, but "%20" holds no special characters. Other percent escapes
		// are left as they are.
		return fileName.replaceAll("%20", " ");
	}
}
