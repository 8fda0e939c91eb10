/*
 * Reports whether the device's active network is connected, using ConnectivityManager.
 */
package common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helper.
 */
public class NetworkConnectivityUtils {

	/**
	 * <code>isConnectedToNetwork</code> checks whether the device has a connected network.
	 * 
	 * @param context
	 * @return true when the active network is connected, otherwise false.
	 */
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private NetworkConnectivityUtils() {
	}
}
