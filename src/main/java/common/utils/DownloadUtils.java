package common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

public class DownloadUtils {
	
    /**
     * Read chunk size in bytes: 65536 is 64 KiB per read call.
     */
    private static final int BUF_SIZE = 65536;

	/**
	 * <code>downloadIamgeAsBitmap</code> downlad iamge as bitmap
	 * 
	 * @param imageUrl
	 * @return
	 * @throws IOException
	 */
	public static Bitmap downloadIamgeAsBitmap(String imageUrl)
			throws IOException {
		// A null or empty url fails with IOException before any connection is opened.
		if (StringUtils.isEmpty(imageUrl))
			throw new IOException("image url is null.");

		Bitmap bm = null;
		InputStream in = HttpConnectionUtils.openHttpConnection(imageUrl);

		if (in != null) {
			bm = BitmapFactory.decodeStream(new FlushedInputStream(in));
			in.close();
		} else {
			throw new IOException("getting data from web service returns null");
		}

		// May be null when the stream does not decode as an image; only a null stream raises
		// IOException.
		return bm;
	}

	/**
	 * The method <code>ReadResourceAsByteArray</code> is used to get data from
	 * specific url.
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] ReadResourceAsByteArray(String url)
			throws ClientProtocolException, IOException {

		InputStream istr = HttpConnectionUtils.openHttpConnection(url);
		if (istr != null) {
			try {
		        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		        int nRead;
		        byte[] data = new byte[BUF_SIZE];

		        // read may return fewer bytes than asked, so only nRead bytes of each chunk are
		        // copied.
		        while ((nRead = istr.read(data, 0, data.length)) != -1) {
		          buffer.write(data, 0, nRead);
		        }

		        buffer.flush();

		        byte[] buf = buffer.toByteArray();

				return buf;
			} finally {
				istr.close();
			}
		} else {
			throw new IOException("getting data from web service returns null");
		}
	}
	/**
	 * common use of private constructor not be instantiated.
	 */
    private DownloadUtils() {
    }
}
