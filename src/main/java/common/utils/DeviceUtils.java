package common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	/**
	 * 
	 * <code>getUUID</code> get unique device id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tManager.getDeviceId();

		// A null id becomes the fixed "unknown-device", so the result is never null, and every
		// device without an id shares that value.
		return uuid == null ? "unknown-device" : uuid;
	}

	/**
	 * 
	 * <code>getAppVersion</code> get application version.
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		String appName = context.getPackageName();
		// Yields "" when the version lookup fails; the callee ignores the package name argument.
		String appVersion = PackageManagerUtils.getApplicationVersionName(context, appName);

		return appVersion;
	}

	/**
	 * 
	 * <code>getOSVersion</code> get os version.
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		return String.valueOf(Build.VERSION.RELEASE);
	}

	/**
	 * 
	 * <code>getOSType</code>get os type
	 * 
	 * @return
	 */
	public static String getOSType() {
		return "android";
	}	/**
	 * 
	 * <code>getDeviceModel</code> get device product model
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	/**
     * common use of private constructor not be instantiated.
     */
    private DeviceUtils() {
    }
}
