package common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Utility class to show toasts.
 *
 */
public class ToastUtils {


	/**
	 * short length toast
	 *
	 * @param context
	 * @param resIntId
	 */
	public static void showShortToast(Context context, int resIntId) {
		// resIntId must be a string resource id; the int overload of makeText resolves it.
		showToast(context, resIntId, Toast.LENGTH_SHORT);
	}

	/**
	 * short length toast
	 *
	 * @param context
	 * @param msgStr
	 */
	public static void showShortToast(Context context, String msgStr) {
		showToast(context, msgStr, Toast.LENGTH_SHORT);
	}

	/**
	 * show toast with any length
	 * @param context
	 * @param msgStr
	 * @param length
	 */
	private static void showToast(Context context, String msgStr, int length ) {
		Toast toast = Toast.makeText(context, msgStr, length);
		toast.show();
	}

	/**
	 * long length toast
	 *
	 * @param context
	 * @param resIntId
	 */
	public static void showLongToast(Context context, int resIntId) {
		// The long duration is offered only for resource ids; there is no String version.
		showToast(context, resIntId, Toast.LENGTH_LONG);
	}

	/**
	 * Two private overloads: the other one shows text, this one resolves a resource id.
	 */
	private static void showToast(Context context, int resIntId, int duration) {
		Toast toast = Toast.makeText(context, resIntId, duration);
		toast.show();
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private ToastUtils() {
	}
}
