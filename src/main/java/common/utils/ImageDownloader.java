/*
 * Stores one downloaded resource as a file in a fixed folder on external storage. download checks
 * its arguments, creates the folder if needed, reads the whole resource into memory, and then
 * writes it. Each failure is logged and ends the call without throwing.
 */
package common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads coupon images into the coupon folder that the wallet reads.
 */
public class ImageDownloader {

	private static final String TAG = ImageDownloader.class.getSimpleName();

	/**
	 * <code>download</code> saves the resource at url as fileName in the coupon folder. Failures
	 * are logged; the file is written only once the whole resource has been read.
	 * 
	 * @param url
	 * @param fileName
	 */
	public static void download(String url, String fileName) {
		// If either argument is empty, nothing is fetched and no folder is created.
		if (StringUtils.containsEmpty(url, fileName)) {
			LoggingUtils.warning(TAG, "url or file name is empty. url : " + url + ", file : " + fileName);
			return;
		}
		// The folder sits under the external storage root. An existing file with the same name is
		// overwritten.
		File dir = new File(Environment.getExternalStorageDirectory() + "/data/com.f1.fenneria/coupon/");
		// mkdirs also creates missing parent folders.
		if (!dir.exists() && !dir.mkdirs()) {
			LoggingUtils.error(TAG, "cannot create folder " + dir);
			return;
		}
		File file = new File(dir, fileName);
		try {
			byte[] image = DownloadUtils.ReadResourceAsByteArray(url);
			// The output file is opened only after the read succeeds.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(image);
			} finally {
				// Closing in finally releases the file even when write throws.
				out.close();
			}
			LoggingUtils.debug(TAG, "downloaded " + url + " to " + file);
		} catch (IOException e) {
			LoggingUtils.error(TAG, "download of " + url + " failed : " + e.getMessage());
		}
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private ImageDownloader() {
	}
}
