package lt.bravirex.library.resource;

import android.content.Context;

import c.a.a.d.d;
import c.a.a.e.f;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lt.bravirex.library.components.ColorSchemeAdapter;
import lt.bravirex.library.context.LibraryContext;

import org.b.c_2;

public abstract class BookResources {
	private final static org.b.b_2 logger = c_2.a(BookResources.class);

	private static InputStream createSettingsStream(Context context) {
		logger.a("Generate settings file for current chapter");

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
			logger.a("Read file " + fileName + " from assets");
			is = context.getAssets().open(fileNameOf(fileName));
		} catch (IOException ioe) {

		}
		return is;

	}

	public static InputStream openStream(Context context, String filePath,
			String fileName) throws c.a.a.c.a_2 {
		String trueFileName = unescapeSpaces(fileName);
		if (trueFileName.endsWith("book.js")
				|| trueFileName.endsWith("book.css"))
			return openAssetStream(context, trueFileName);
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
			String fileName) throws c.a.a.c.a_2 {
		logger.a("Extract single file: " + fileName);
		File file = new File(filePath + fileName + ".zip");
		c.a.a.a.b_2 zipFile = new c.a.a.a.b_2(file);
		// encrypted archives need the password before reading entries
		if (zipFile.a())
			zipFile.a("ZIP_PASSWORD_PLACEHOLDER");
		f fileHeader = zipFile.b(fileNameOf(fileName));

		d inputStream = null;
		if (fileHeader != null) {
			inputStream = zipFile.a(fileHeader);
		} else {
			logger.a("File not found: " + fileName);
		}
		return inputStream;

	}

	private static String unescapeSpaces(String fileName) {
		return fileName.replaceAll("%20", " ");
	}
}
