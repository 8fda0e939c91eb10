package common.utils;

import android.util.Log;

/**
 * Logging helper wrapping android.util.Log.
 * 
 */
public class LoggingUtils {
    /**
     * Always true, so every debug, error and warning call is written to the log.
     */
    private static final boolean isInDev = true;	/**
	 * debug Level log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		if (isInDev) {
			// Null messages are replaced by fixed text.
			Log.d(tag, msg == null ? "empty msg. it is null" : msg);
		}
	}

	/**
	 * error Levellog
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void error(String tag, String msg) {
		if (isInDev) {
			Log.e(tag, msg == null ? "empty msg. it is null" : msg);
		}
	}

	
	/**
	 * warning Levellog
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void warning(String tag, String msg) {
		if (isInDev) {
			Log.w(tag, msg == null ? "empty msg. it is null" : msg);
		}
	}

}
