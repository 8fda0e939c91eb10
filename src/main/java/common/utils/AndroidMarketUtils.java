/*
 * Turns a store URL into a market intent and starts it. A web details URL is rewritten to the
 * market scheme, and any other URL is passed through after trimming.
 */
package common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens apps in the Android market.
 */
public class AndroidMarketUtils {

	private static final String TAG = AndroidMarketUtils.class.getSimpleName();

	private static final String PLAY_DETAILS = "play.google.com/store/apps/details";

	/**
	 * <code>openAppInMarket</code> shows the url in the market app. A
	 * play.google.com/store/apps/details?id=X url is opened as market://details?id=X; any other
	 * url (such as market://...) is opened as given.
	 * 
	 * @param context
	 * @param url
	 */
	public static void openAppInMarket(Context context, String url) {
		// trim drops surrounding whitespace. A null url throws a NullPointerException here.
		String marketUrl = url.trim();
		int detailsAt = marketUrl.indexOf(PLAY_DETAILS);
		if (detailsAt >= 0) {
			marketUrl = "market://details" + marketUrl.substring(detailsAt + PLAY_DETAILS.length());
		}
		LoggingUtils.debug(TAG, "opening market url : " + marketUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		// Lets a context that is not an Activity, such as the application context, start the
		// market screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private AndroidMarketUtils() {
	}
}
