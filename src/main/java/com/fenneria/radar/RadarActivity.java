/*
 * Shows a radar web page in a WebView. The page is loaded once, using the device's last known
 * coordinates as query parameters. At setup it picks the best enabled location provider that meets
 * the fine-accuracy, low-power criteria and registers for updates. Updates are re-registered in
 * onResume and removed in onPause. Links to the radar page stay in the WebView, while every other
 * link is passed to FenneRiaActionDispatcher along with the user token. The action button reloads
 * the current page.
 */
package com.fenneria.radar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;

import common.utils.LoggingUtils;

public class RadarActivity extends CommonActivity implements LocationListener {

	private static final String TAG = RadarActivity.class.getSimpleName();
	    
	private static final String FENNERIA_RADAR_URL = "http://www.app.example/a/radar?";
	/**
	 * The number of leading characters that shouldOverrideUrlLoading drops from a clicked URL
	 * before passing the rest to the dispatcher.
	 */
	private static int URL_BEGIN_INDEX = 14;

	/**
	 * Both stay 0.0 when no last known location exists, so the page is then requested with
	 * lat=0.0&lan=0.0.
	 */
	double lat,lan;
	LocationManager mLocationManager;
	Location mLocation;
	private String bestProvider;
	WebView webView;

	@Override
	public void getReferenceToViews() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly set to true, only an enabled provider is returned, and null when none
		// qualifies. In that case no location is read or requested.
		bestProvider = mLocationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			mLocation = mLocationManager.getLastKnownLocation(bestProvider);
			// Updates arrive at most every 5000 ms or after 2 m of movement.
			mLocationManager.requestLocationUpdates(bestProvider, 5000, 2, this);
		}
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		// Turn on JavaScript (JavaScript is turned off by default)
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(true);

		webSettings.setSupportZoom(true);

		if (mLocation != null) {
			lat = mLocation.getLatitude();
			lan = mLocation.getLongitude();
		}
		// Coordinates are appended as query text. For example, 35.5 and 139.7 give
		// "lat=35.5&lan=139.7". Later fixes only replace mLocation, so the loaded URL keeps these
		// first values.
		webView.loadUrl(FENNERIA_RADAR_URL + "lat=" + lat + "&lan=" + lan);
		webView.setWebViewClient(new MyWebViewClient());
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (bestProvider != null) {
			// On resume the interval becomes 15000 ms and 1 m, replacing the earlier request for
			// the same listener.
			mLocationManager.requestLocationUpdates(bestProvider, 15000, 1, this);
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Stop receiving location fixes while paused
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void init() {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.radar_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {

	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return null;
	}

	@Override
	public int navigationIconResource() {
		return 0;
	}


	@Override
	public Bitmap navigationIconBitmap() {
		return null;
	}

	@Override
	public String navigationText() {
		return this.getString(R.string.app_name);
	}


	@Override
	public int actionButtonImageResourceId() {
		return R.drawable.btn_update_on_off;
	}

	@Override
	public void onActionButtonClick(View v) {
		LoggingUtils.debug(TAG, "refresh button pressed");
		// Reload repeats the current page, including the coordinates it was first loaded with.
		webView.reload();
	}

	@Override
	public void onLocationChanged(Location location) {
			// Only the stored fix changes; lat, lan and the web view are left untouched.
			mLocation = location;			
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	private class MyWebViewClient extends WebViewClient {

		ProgressDialog mProgressDialog;

		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// radar pages stay in the web view, any other url is handed to the dispatcher
			boolean handled = false;
			// The trimmed URL is what the dispatcher receives for non-radar links.
			String urlToGoTo = url.substring(URL_BEGIN_INDEX);

			LoggingUtils.debug(TAG, "URL to go to:" + urlToGoTo);
			LoggingUtils.debug(TAG, "URL is :" + url);

			// Returning false lets the WebView load radar pages itself. Returning true marks other
			// links as handled by the dispatcher.
			if (url.contains("app.example/a/radar") ) {
					LoggingUtils.debug(TAG, "return false"+ url);
			} else {
				FenneRiaActionDispatcher qropDispatcher = new FenneRiaActionDispatcher(
						urlToGoTo, RadarActivity.this, getUserToken(RadarActivity.this
								.getApplicationContext()),false);
				qropDispatcher.dispatch();
				handled = true;
			}

			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Show the progress dialog unless one is already showing
			LoggingUtils.debug(TAG, " page laoded show the progress bar");
			// Redirects can fire onPageStarted several times, so a second dialog is not stacked on
			// a visible one.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				LoggingUtils.debug(TAG, "dialog is not showing or not null");
			} else {
				// The dialog is shown with the parent activity as its context rather than this
				// embedded child activity.
				mProgressDialog = ProgressDialog.show(RadarActivity.this.getParent(), "", 
						getString(R.string.loading_radar));
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LoggingUtils.debug(TAG, " hide the progress bar");
			mProgressDialog.dismiss();
		}

	}
}
