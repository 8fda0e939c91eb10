package common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads coupon images into the coupon folder that the wallet reads.
 */
public class ImageDownloader {

	private static final String TAG = ImageDownloader.class.getSimpleName();

	/**
	 * Read chunk size in bytes.
	 */
	private static final int BUF_SIZE = 8192;

	/**
	 * <code>download</code> saves the resource at url as fileName in the coupon folder. Failures
	 * are logged and leave no file behind.
	 * 
	 * @param url
	 * @param fileName
	 */
	public static void download(String url, String fileName) {
		if (StringUtils.containsEmpty(url, fileName)) {
			LoggingUtils.warning(TAG, "url or file name is empty. url : " + url + ", file : " + fileName);
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/data/com.f1.fenneria/coupon/");
		if (!dir.exists() && !dir.mkdirs()) {
			LoggingUtils.error(TAG, "cannot create folder " + dir);
			return;
		}
		File file = new File(dir, fileName);
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			in = HttpConnectionUtils.openHttpConnection(url);
			if (in == null) {
				LoggingUtils.error(TAG, "nothing to download from " + url);
				return;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUF_SIZE];
			int nRead;
			while ((nRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, nRead);
			}
			out.flush();
			done = true;
			LoggingUtils.debug(TAG, "downloaded " + url + " to " + file);
		} catch (IOException e) {
			LoggingUtils.error(TAG, "download of " + url + " failed : " + e.getMessage());
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			// a partly written file would be shown as a broken image
			if (!done && out != null) {
				file.delete();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LoggingUtils.error(TAG, e.getMessage());
			}
		}
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private ImageDownloader() {
	}
}
