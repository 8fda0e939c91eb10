/*
 * Opens the radar tab with a fixed device location and checks four things: the radar page loads
 * with that position, location off still opens it at zero, scan links inside the page open the
 * code's screen, and the action button reloads. The @Before method installs a lifecycle callback
 * that puts the location on every new activity's LocationManager. Because the callback reads
 * locationOn as each activity is created, a test that needs location off changes the field before
 * launching a fresh set of tabs.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.radar.RadarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RadarTest extends AppTest {
	/**
	 * A code URL that opens as a link page; the page's scan link carries it after the
	 * fenneria:scan: prefix.
	 */
	private static final String CODE = "http://app.example/q/fenneria-home";

	private LoadingActivity tabs;
	private RadarActivity radar;
	private WebView webView;
	/**
	 * Read by the lifecycle callback each time an activity is pre-created, so changing it affects
	 * only activities launched afterwards.
	 */
	private boolean locationOn = true;

	/**
	 * The device knows where it is (GPS on, a fix at Tokyo Tower) and the user opens the radar tab.
	 * Robolectric keeps location state per LocationManager, and each activity gets its own, so the
	 * fix is set on every screen's LocationManager as it is created, as one device would share it.
	 */
	@Before
	public void openRadarTab() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		app().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// onActivityPreCreated runs before the activity's onCreate, so the fix is already
				// there when the screen first asks for a location.
				LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				Location here = new Location(LocationManager.GPS_PROVIDER);
				here.setLatitude(35.6586);
				here.setLongitude(139.7454);
				// Stamped with the current time so the fix carries a present timestamp.
				here.setTime(System.currentTimeMillis());
				// The master location switch follows locationOn while the GPS provider stays
				// enabled with its fix, so the off case depends on the switch alone.
				shadowOf(lm).setLocationEnabled(locationOn);
				shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
				shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});

		// After the tab click, the radar screen is the tabs' current screen; its web view is kept
		// for the tests.
		tabs = launchTabs();
		tabs.findViewById(R.id.common_app_tabs_radar).performClick();
		radar = (RadarActivity) currentScreen(tabs);
		webView = (WebView) radar.findViewById(R.id.webView);
	}

	@Test
	public void loadsTheRadarPageWithTheDevicesLocation() {
		// The coordinates go into the lat and lan query parameters as the doubles' string form.
		assertEquals("http://www.app.example/a/radar?lat=35.6586&lan=139.7454", shadowOf(webView).getLastLoadedUrl());
	}

	/** With every location provider off the radar opens at no position instead of crashing. */
	@Test
	public void withLocationOffTheRadarStillOpens() throws Exception {
		// Set before a new set of tabs is launched, so the callback disables location for every
		// screen they create.
		locationOn = false;
		LoadingActivity offTabs = launchTabs();
		offTabs.findViewById(R.id.common_app_tabs_radar).performClick();
		// With no position available, both coordinates fall back to 0.0.
		assertEquals("http://www.app.example/a/radar?lat=0.0&lan=0.0", shadowOf((WebView) currentScreen(offTabs).findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aCodeLinkInThePageOpensTheCodesScreen() throws Exception {
		WebViewClient page = shadowOf(webView).getWebViewClient();
		// Ordinary radar pages, with or without www, stay in the web view, so the client returns
		// false for them.
		assertFalse(page.shouldOverrideUrlLoading(webView, "http://app.example/a/radar?page=2"));
		assertFalse(page.shouldOverrideUrlLoading(webView, "http://www.app.example/a/radar?page=2"));
		// The fenneria:scan: scheme is taken over: the client returns true and dispatches the code
		// that follows the prefix.
		assertTrue(page.shouldOverrideUrlLoading(webView, "fenneria:scan:" + CODE));
		Intent next = nextStarted();
		assertEquals(FenneriaWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CODE, next.getStringExtra(FenneRiaActionDispatcher.EXTRA_QR_URL));
		// Opening the started screen shows the code resolved to its target page.
		FenneriaWebViewActivity link = open(next);
		assertEquals("http://www.example.com/fenneria", shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theActionButtonReloads() {
		ShadowWebView shadow = shadowOf(webView);
		// Counted relative to the value before the click, since earlier loads may already have
		// counted reloads.
		int before = shadow.getReloadInvocations();
		tabs.findViewById(R.id.common_action_bar_action_button).performClick();
		assertEquals(before + 1, shadow.getReloadInvocations());
	}
}
