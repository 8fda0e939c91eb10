/*
 * Opens a GET connection that follows redirects, with fixed timeouts, and returns the response
 * body only on a 200 response. Any other status closes the connection and returns null. Failures
 * to connect or read surface as IOException.
 */
package common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens plain HTTP GET connections.
 */
public class HttpConnectionUtils {

	private static final String TAG = HttpConnectionUtils.class.getSimpleName();

	/**
	 * Connect and read timeout in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * <code>openHttpConnection</code> sends a GET to the url, following redirects.
	 * 
	 * @param url
	 * @return the body stream when the server answers 200 OK, otherwise null. The caller closes
	 *         it.
	 * @throws IOException
	 *             when the connection fails.
	 */
	public static InputStream openHttpConnection(String url) throws IOException {
		HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
		// The request never waits for user interaction such as an authentication prompt.
		httpConn.setAllowUserInteraction(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setConnectTimeout(TIMEOUT);
		httpConn.setReadTimeout(TIMEOUT);
		httpConn.setRequestMethod("GET");
		// getResponseCode would also connect on its own; the explicit call makes connection
		// failures surface here.
		httpConn.connect();

		int response = httpConn.getResponseCode();
		// Any other code, such as 404 or a 302 that could not be followed, ends with null rather
		// than an exception.
		if (response == HttpURLConnection.HTTP_OK) {
			return httpConn.getInputStream();
		}
		LoggingUtils.warning(TAG, "response code " + response + " for " + url);
		httpConn.disconnect();
		return null;
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private HttpConnectionUtils() {
	}
}
