/*
 * Request codes for the history list and favorites screens, and the extra key that names the
 * calling activity.
 */
package com.fenneria.common;

public interface ActivityConstants {

	public static final int ACTIVITY_SCAN_HISTORY_LIST = 1001;
	public static final int ACTIVITY_FAVORITES = 1002;

	public static final String CALLING_ACTIVITY = "callingActivity";

}
