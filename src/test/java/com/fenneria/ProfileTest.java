/*
 * Drives the profile and settings screens under Robolectric against the server. Helpers first
 * leave a saved user token, either for a user whose Facebook or Twitter account is linked or for a
 * fresh user. The tests then open the tabs, reach Profile or Settings through the More list, and
 * fire the profile page's connect links by calling its WebViewClient directly. The sign-in screen
 * a link starts is completed through SocialSignInTest while the tabs are paused, and the resume
 * after it is what lets the app finish the link. Results are read back from preferences, toasts,
 * dialogs and the web view's last loaded URL.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.more.me.ProfileActivity;
import com.fenneria.more.settings.SettingsActivity;
import com.fenneria.more.settings.SignInActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/** The tabs opened with the saved token, kept as a controller so they can pause and resume. */
	static ActivityController<LoadingActivity> tabs() throws Exception {
		// Granted on the application before the build, so the permission is already in place when
		// setup() creates and resumes the screen.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// setup() takes the activity through create, start and resume. The controller is returned
		// rather than the activity so tests can later call pause() and resume() on the same
		// instance.
		ActivityController<LoadingActivity> tabs = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Polls until the action bar's progress indicator is no longer visible, so callers open a
		// More item only after the tabs' first load has settled.
		waitFor(() -> tabs.get().findViewById(R.id.action_bar_progress).getVisibility() != View.VISIBLE);
		return tabs;
	}

	/**
	 * Keeps only the token of a new user that the Facebook (or Twitter) account is linked to on the
	 * server, signed up with that account.
	 */
	static void signInAsOwnerOf(boolean facebook) throws Exception {
		// Signs in through the social account so the server holds a user linked to it, then reads
		// that user's token.
		SocialSignInTest.signInLinked(facebook);
		String token = CommonActivity.getUserToken(app());
		// Clearing the preferences and signing out of the networks leaves no social session on the
		// device, so a later Connect tap must start a fresh sign-in; only the server-side link
		// survives.
		CommonActivity.clearPref(app());
		WebAuthActivity.signout(app());
		// The order matters: saving the token before the clear would have it wiped with the rest
		// of the preferences.
		CommonActivity.saveUserToken(app(), token);
	}

	/** A new user with no links, registered at the server; keeps its token. */
	static void signInAsNewUser() throws Exception {
		// Starts from the common POST parameters the app sends and adds the registration fields to
		// that list.
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(app());
		params.add(new BasicNameValuePair("first_name", "Kim"));
		params.add(new BasicNameValuePair("last_name", "Park"));
		// The nanosecond clock makes the e-mail different on every run, so the registration never
		// reuses an address from an earlier run.
		params.add(new BasicNameValuePair("email", "kim" + System.nanoTime() + "@mail.example"));
		params.add(new BasicNameValuePair("password", "pw"));
		// The reply is parsed as JSON and its token field saved; a reply without that field makes
		// getString throw and fails the test.
		String answer = FenneRiaServerUtils.requestWithPostMethod(app().getString(R.string.api_register), params);
		CommonActivity.saveUserToken(app(), new JSONObject(answer).getString("token"));
	}

	static String profileUrl() {
		// The api_me address with the current token appended, so the expected URL follows
		// whichever token is saved at the time of the call.
		return app().getString(R.string.api_me) + CommonActivity.getUserToken(app());
	}

	/** The connect link as the page starts loading it; returns the WebAuthActivity intent it starts. */
	static Intent followConnectLink(ProfileActivity profile, String path) throws Exception {
		// The profile screen's web view; its shadow gives access to the client the screen
		// installed and to the last URL loaded.
		WebView page = (WebView) profile.findViewById(R.id.profile_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		String link = "http://localhost:8765/" + path;
		// Calls onPageStarted as the web view would when the page begins loading the link; only
		// the path (fbconnect or twitter-connect here) differs between networks.
		client.onPageStarted(page, link, null);
		// The client is expected to stop the link's load and put the profile page back, so the
		// last loaded URL is the profile URL again, not the link.
		assertEquals(profileUrl(), shadowOf(page).getLastLoadedUrl());
		// The sign-in screen the link started is the next started intent, returned for the test to
		// complete.
		return nextStarted();
	}

	/** More -> Profile: api_me's page; its Facebook link signs in and links the account. */
	@Test
	public void profileLinksFacebook() throws Exception {
		signInAsOwnerOf(true);
		ActivityController<LoadingActivity> tabs = tabs();
		// Index 0 of the More list opens Profile.
		ProfileActivity profile = (ProfileActivity) openMore(tabs.get(), 0);
		WebView page = (WebView) profile.findViewById(R.id.profile_webview);
		assertEquals(profileUrl(), shadowOf(page).getLastLoadedUrl());

		Intent auth = followConnectLink(profile, "fbconnect");
		assertTrue(auth.getBooleanExtra(WebAuthActivity.EXTRA_KEY_FACEBOOK_LOGIN, false));
		// Paused while the sign-in screen is in front, as on a device, so the resume that follows
		// is the return from it.
		tabs.pause();
		SocialSignInTest.facebookAuth(auth);
		// forget the page's earlier loads, to see the reload after the link
		ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
		// The return from sign-in is what triggers the link. The wait polls until the app has
		// saved the Facebook sharing preference.
		tabs.resume();
		waitFor(() -> CommonActivity.willShareOnFacebook(app()));
		// Only Facebook is linked: the saved account links report it, and Twitter sharing stays
		// off.
		assertTrue(CommonActivity.getUserConnect(app()).getAccount_links().isFacebook());
		assertFalse(CommonActivity.willShareOnTwitter(app()));
		// Because the shadow's last URL was cleared before the resume, seeing the profile URL here
		// proves the page was reloaded after the link.
		assertEquals(profileUrl(), shadowOf(page).getLastLoadedUrl());
		// one link per tap on Connect: a later return to the screen links nothing
		Dialog shown = ShadowDialog.getLatestDialog();
		// A new link attempt would show a new dialog, so the same latest dialog instance after
		// another pause and resume shows that nothing was sent.
		tabs.pause().resume();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	/** Profile with no parent group (which it allows): Connect still opens the sign-in and links. */
	@Test
	public void profileWithoutAParentLinksFacebook() throws Exception {
		signInAsOwnerOf(true);
		// Built on its own instead of through the tabs, so the screen has no parent; its own
		// controller does the pause and resume around the sign-in.
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
		Intent auth = followConnectLink(profile.get(), "fbconnect");
		profile.pause();
		SocialSignInTest.facebookAuth(auth);
		profile.resume();
		// The Facebook sharing preference appearing shows the link completed without the tabs.
		waitFor(() -> CommonActivity.willShareOnFacebook(app()));
	}

	/**
	 * The Twitter link goes to api_link_twitter; the server's error (the account is another user's)
	 * shows its message and logs Twitter out.
	 */
	@Test
	public void profileLinkErrorShowsTheMessageAndLogsThatNetworkOut() throws Exception {
		// The Twitter account is first linked to one user, whose token is then replaced by a new
		// user's. The server therefore refuses linking the same account to the new user.
		signInAsOwnerOf(false);
		signInAsNewUser();
		ActivityController<LoadingActivity> tabs = tabs();
		ProfileActivity profile = (ProfileActivity) openMore(tabs.get(), 0);

		// twitter-connect is the path the profile page uses for the Twitter link.
		Intent auth = followConnectLink(profile, "twitter-connect");
		assertTrue(auth.getBooleanExtra(WebAuthActivity.EXTRA_KEY_TWITTER_LOGIN, false));
		tabs.pause();
		SocialSignInTest.twitterAuth(auth);
		tabs.resume();
		// The toast shows the server's message text unchanged.
		waitFor(() -> "That Twitter account is linked to another user".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the Twitter sign-in is undone: the app is not logged in, the token
		// reads back empty and sharing is off.
		assertFalse(WebAuthActivity.isLoggedinToTwitter(app()));
		assertEquals("", WebAuthActivity.getTwitterToken(app()));
		assertFalse(CommonActivity.willShareOnTwitter(app()));
	}

	/** More -> Settings -> sign out: Facebook/Twitter sign-ins and preferences cleared, sign-in shown. */
	@Test
	public void settingsSignOutClearsEverythingAndOpensSignIn() throws Exception {
		signIn();
		ActivityController<LoadingActivity> tabs = tabs();
		// Finishes a Facebook sign-in directly, with an intent like the one Connect would start,
		// so sign-out has a session to clear.
		SocialSignInTest.facebookAuth(new Intent(app(), WebAuthActivity.class).putExtra(WebAuthActivity.EXTRA_KEY_FACEBOOK_LOGIN, true));
		// Index 3 of the More list opens Settings.
		SettingsActivity settings = (SettingsActivity) openMore(tabs.get(), 3);
		settings.findViewById(R.id.menu_more_setting_acount_signout).performClick();
		// Sign-out starts the sign-in screen. The user token and the Facebook session then read
		// back empty, and the settings screen finishes.
		assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", CommonActivity.getUserToken(app()));
		assertFalse(WebAuthActivity.isLoggedinToFacebook(app()));
		assertEquals("", WebAuthActivity.getFacebookAccessToken(app()));
		assertTrue(settings.isFinishing());
	}
}
