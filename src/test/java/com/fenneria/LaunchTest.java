/*
 * Drives LoadingActivity under Robolectric through its launch paths. With no network it shows an
 * alert and closes; with a saved token it opens the five tabs; and it checks the saved token with
 * the server at most once a day. The static launch helper grants the phone-state permission,
 * builds the activity and returns only once the progress view stops showing, so a test reads the
 * result of the check rather than a launch still in progress. Within a test, a token or verify
 * time written by one step is what the next launch reads from the app's preferences.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenneria.common.CommonActivity;
import com.fenneria.more.settings.SignInActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

	static LoadingActivity launch() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The progress view's visibility is the only completion signal used here; returning
		// earlier would let nextStarted or isFinishing be read before the launch has chosen where
		// to go.
		waitFor(() -> loading.findViewById(R.id.action_bar_progress).getVisibility() != View.VISIBLE);
		return loading;
	}

	@Test
	public void withoutNetworkShowsTheNoConnectionAlertAndFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection. The token saved next
		// keeps the launch off the no-token path to sign-in, so the alert comes from the network
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
		CommonActivity.saveUserToken(app(), "some-token");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.alert_network_no_connection), shadowOf(alert).getMessage().toString());
		// The activity stays open while the alert is up, finishes only after the positive button,
		// and starts nothing.
		assertFalse(loading.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(loading::isFinishing);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Back on the alert closes the launcher too: it has no tabs to show
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		waitFor(again::isFinishing);
	}

	@Test
	public void withTokenShowsFiveTabsOnScanAndTheStoriesBanner() throws Exception {
		LoadingActivity tabs = launchTabs();
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		// Index 2 is the middle of the five tabs, the one whose screen is the CaptureActivity
		// scanner.
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertTrue(currentScreen(tabs) instanceof CaptureActivity);
		ViewFlipper banner = (ViewFlipper) tabs.findViewById(R.id.story_flipper);
		assertEquals(3, banner.getChildCount());
		View first = banner.getChildAt(0);
		assertEquals("Tokyo Tower open late all summer", ((TextView) first.findViewById(R.id.latest_qrop_title)).getText().toString());
		assertEquals("Tokyo Tower", ((TextView) first.findViewById(R.id.latest_qrop_slug)).getText().toString());
		// Every banner page must have a decoded bitmap, not just the first one.
		for (int i = 0; i < 3; i++) {
			ImageView image = (ImageView) banner.getChildAt(i).findViewById(R.id.latest_qrop_image);
			assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		}
		assertTrue(banner.isFlipping());
		assertFalse(tabs.isFinishing());
	}

	/**
	 * api_verify once a day: a token the server does not know sends the user to sign-in; within a
	 * day of a good check no new check is made (so the same unknown token passes); a day later it
	 * is checked again.
	 */
	@Test
	public void installIsVerifiedOnceADay() throws Exception {
		CommonActivity.saveUserToken(app(), "unknown-" + System.nanoTime());
		LoadingActivity refused = launch();
		Intent toSignIn = nextStarted();
		assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
		assertTrue(refused.isFinishing());
		// the refused token is not kept, so the sign-in form stays
		open(toSignIn);
		assertEquals("", CommonActivity.getUserToken(app()));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Reaching the tabs counts as the good check that the same-day launch below relies on.
		launchTabs();
		CommonActivity.saveUserToken(app(), "unknown-" + System.nanoTime());
		LoadingActivity sameDay = launch();
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(sameDay.isFinishing());

		// Moves the stored last-check time back by 86,400,000 ms plus 1,000 ms, just over a day,
		// so the next launch falls outside the daily window and asks the server again.
		app().getSharedPreferences("LoadingActivity", Context.MODE_PRIVATE).edit()
				.putLong("pref.key.verify", System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1000).commit();
		LoadingActivity nextDay = launch();
		assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(nextDay.isFinishing());
	}
}
