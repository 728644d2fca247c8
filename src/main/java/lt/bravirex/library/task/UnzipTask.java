package lt.bravirex.library.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lt.bravirex.library.logging.DebugLogger;

/**
 * Generic async task to unzip loaded archive
 * 
 */
public abstract class UnzipTask extends AsyncTask<Object, Object, Object> {

	private DebugLogger log = new DebugLogger();

	protected Context context;

	public UnzipTask(Context context) {
		this.context = context;
	}

	/**
	 * Unzip archive contents to destination folder
	 * 
	 * @param zipFile
	 *            - archive to be unzipped
	 * @param location
	 *            - destination folder (will be automatically created if not
	 *            exists)
	 * @return null on success, otherwise an error description
	 */
	private String unzip(String zipFile, String location) {
		ZipFile zf = null;
		try {
			File f = new File(new URI(zipFile).getPath());
			zf = new ZipFile(f);
			File locationDir = new File(location);
			locationDir.mkdir();
			String locationPath = locationDir.getCanonicalPath() + File.separator;
			Enumeration zipEnum = zf.entries();
			while (zipEnum.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) zipEnum.nextElement();
				String entryName = entry.getName();
				File destFile = new File(location, entryName);
				// skip entries that would be written outside the destination folder
				if (!destFile.getCanonicalPath().startsWith(locationPath)) {
					continue;
				}
				File destinationParent = destFile.getParentFile();
				destinationParent.mkdirs();
				if (!entry.isDirectory()) {
					BufferedInputStream is = new BufferedInputStream(zf
							.getInputStream(entry));
					int currentByte;
					byte data[] = new byte[2048];
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos,
							2048);
					try {
						while ((currentByte = is.read(data, 0, 2048)) != -1) {
							dest.write(data, 0, currentByte);
						}
						dest.flush();
					} finally {
						dest.close();
						is.close();
					}
				}
			}
		} catch (Exception e) {
			log.log("ERROR: " + e.getMessage());
			return "ERROR: " + e.getMessage();
		} finally {
			// closing the archive also closes the entry streams an error left open
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					log.log("ERROR: " + e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Validate if unzip was successful
	 * 
	 * @return empty or null value on success, otherwise an error description
	 */
	abstract protected String validate();

	
	/* 
	 * @param params - first parameter is archive file. Second is destination folder for unzipped files
	 * 
	 * @return the result of validate() after unzipping, or an error description if parameters are missing
	 *         or unzipping failed
	 */
	protected String unzipArchive(String... params) {
		if (params == null || params.length < 2) {
			String errorMsg = "Unzip task error: at least 2 parameters should be passed. Archive name and destination folder.";
			log.log(errorMsg);
			return errorMsg;
		}

		String archive = params[0];
		String error = unzip(archive, params[1]);
		new File(URI.create(archive).getPath()).delete();
		if (error != null) {
			return error;
		}

		return this.validate();

	}

	@Override
	protected Object doInBackground(Object... params) {
		return unzipArchive(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

}
