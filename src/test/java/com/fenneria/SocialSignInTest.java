/*
 * Runs the Facebook and Twitter sign-ins end to end against FenneriaServer. The sign-in screen
 * starts WebAuthActivity, and the test plays that activity's part until a token is stored. The
 * test then takes the sign-in screen back through restart, start and resume, and only then does
 * the screen start its next activity. An account without a link opens SignUpActivity, whose
 * completed form links it. After the preferences are cleared and the user signs out, signing in
 * with the same account opens LoadingActivity directly. The helpers here are static, and
 * SignUpTest reuses setText.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.common.model.response.UserConnect;
import com.fenneria.more.settings.SignInActivity;
import com.fenneria.more.settings.SignUpActivity;
import com.fenneria.stubserver.FenneriaServer;

import common.sns.TwitterDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends AppTest {

	/** The sign-in screen, shown as the user first sees it on a touch screen. */
	static ActivityController<SignInActivity> signInScreen() {
		// Set before setup, so the activity is created in touch mode.
		new Instrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(SignInActivity.class).setup();
	}

	/**
	 * Facebook's sign-in as the user runs it: WebAuthActivity (auth.fb) signs in at the Facebook
	 * stand-in; back on the sign-in screen (onResume) the app asks api_fb_connect. Returns the
	 * screen the app opens next.
	 */
	static Intent facebookSignIn() throws Exception {
		ActivityController<SignInActivity> signIn = signInScreen();
		signIn.get().findViewById(R.id.signin_with_facebook).performClick();
		// Pausing and stopping mirror the screen going behind WebAuthActivity, so the later
		// restart and resume run as when the user comes back.
		signIn.pause().stop();
		Intent auth = nextStarted();
		assertTrue(auth.getBooleanExtra(WebAuthActivity.EXTRA_KEY_FACEBOOK_LOGIN, false));
		facebookAuth(auth);
		// Resume only after facebookAuth has stored the token, so the connect request made on
		// resume has a token to send.
		signIn.restart().start().resume();
		return nextStarted();
	}

	/** WebAuthActivity signing in with Facebook until the token is stored. */
	static void facebookAuth(Intent auth) throws Exception {
		// setup runs create, start and resume. The login itself finishes later, so the test waits
		// until the Facebook login is stored.
		Robolectric.buildActivity(WebAuthActivity.class, auth).setup();
		waitFor(() -> WebAuthActivity.isLoggedinToFacebook(app()));
	}

	/**
	 * Twitter's sign-in as the user runs it: WebAuthActivity (auth.twitter) gets the sign-in page
	 * from api_twitter_oauth and shows it in TwitterDialog; the page (fetched as the WebView would)
	 * leads to the callback URL, which the dialog hands back to WebAuthActivity; back on the
	 * sign-in screen the app asks api_twitter_connect. Returns the screen the app opens next.
	 */
	static Intent twitterSignIn() throws Exception {
		ActivityController<SignInActivity> signIn = signInScreen();
		signIn.get().findViewById(R.id.signin_with_twitter).performClick();
		signIn.pause().stop();
		Intent auth = nextStarted();
		assertTrue(auth.getBooleanExtra(WebAuthActivity.EXTRA_KEY_TWITTER_LOGIN, false));
		twitterAuth(auth);
		signIn.restart().start().resume();
		return nextStarted();
	}

	/** WebAuthActivity signing in with Twitter until the access token is stored. */
	static void twitterAuth(Intent auth) throws Exception {
		ActivityController<WebAuthActivity> web = Robolectric.buildActivity(WebAuthActivity.class, auth).setup();
		// The TwitterDialog can appear after setup returns, once the sign-in page has come back,
		// so the test waits for it to be showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView sits somewhere inside the dialog's decor view, so it is searched for rather
		// than looked up by id.
		WebView page = findWebView(dialog.getWindow().getDecorView());
		// Robolectric's WebView does not load pages, so the last URL it was asked to load is
		// fetched here to learn where the page redirects.
		String callback = redirectOf(shadowOf(page).getLastLoadedUrl());
		assertTrue(callback, callback.startsWith(WebAuthActivity.FENNERIA_CALLBACK_URL));
		// Handing the callback to the page's WebViewClient plays the navigation the real WebView
		// would make. The client answers by starting an intent whose data is the callback.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		Intent back = nextStarted();
		assertEquals(callback, back.getDataString());
		// Delivers that intent to the running WebAuthActivity as a new intent, then waits until
		// the Twitter login is stored.
		web.newIntent(back);
		waitFor(() -> WebAuthActivity.isLoggedinToTwitter(app()));
	}

	/**
	 * Depth-first search in child order. Returns the first WebView found, or null when the tree
	 * has none.
	 */
	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Loads the page over HTTP as the WebView would and returns where it sends the browser. */
	static String redirectOf(String pageUrl) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(pageUrl).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible. Any other
		// status fails the test.
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		String location = http.getHeaderField("Location");
		http.disconnect();
		return location;
	}

	/** Fills the sign-up form's missing fields and sends it; returns the screen it opens. */
	static Intent completeSignUp(SignUpActivity form) throws Exception {
		setText(form, R.id.sign_up_field_firstname_edit, "New");
		setText(form, R.id.sign_up_field_lastname_edit, "User");
		// The e-mail is unique per run. In the Facebook flow these calls overwrite the prefilled
		// names and e-mail.
		setText(form, R.id.sign_up_field_email_edit, "user" + System.nanoTime() + "@mail.example");
		setText(form, R.id.sign_up_field_password_edit, "pw");
		form.findViewById(R.id.common_action_bar_action_button).performClick();
		return nextStarted();
	}

	static void setText(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void assertOpens(Class<?> screen, Intent next) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/**
	 * Signs in with Facebook (or Twitter) as a new user, then as the one it is linked to: the
	 * server stand-in first forgets any earlier link of the account, so it answers "new" and the app
	 * opens sign-up (filled from Facebook), which links the account; the next sign-in with it opens
	 * the app.
	 */
	static void signInLinked(boolean facebook) throws Exception {
		// startOnce makes sure the server is running, and forgetLink drops any link an earlier
		// test made, so the first sign-in is answered as new.
		FenneriaServer.startOnce().forgetLink(facebook);
		Intent next = facebook ? facebookSignIn() : twitterSignIn();
		assertOpens(SignUpActivity.class, next);
		assertEquals(facebook ? "FACEBOOK" : "TWITTER", next.getStringExtra(SignInActivity.EXTRA_SIGNIN_TYPE));
		SignUpActivity form = open(next);
		// Only the Facebook flow is checked for a prefilled form and photo; the Twitter form
		// arrives without them.
		if (facebook) {
			assertEquals("Fen", text(form, R.id.sign_up_field_firstname_edit));
			assertEquals("Neria", text(form, R.id.sign_up_field_lastname_edit));
			assertEquals("fen.neria@mail.example", text(form, R.id.sign_up_field_email_edit));
			assertEquals("Female", text(form, R.id.sign_up_field_gender_edit));
			assertEquals("1990-01-23", text(form, R.id.sign_up_field_birthday_edit));
			ImageView photo = (ImageView) form.findViewById(R.id.sign_up_field_photo_edit);
			assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		}
		assertOpens(LoadingActivity.class, completeSignUp(form));
		// Completing sign-up from a social account turns on sharing to that service.
		assertTrue(facebook ? CommonActivity.willShareOnFacebook(app()) : CommonActivity.willShareOnTwitter(app()));
		// Both the app's preferences and the social login are cleared, so the second round repeats
		// the whole web sign-in instead of reusing a stored token.
		CommonActivity.clearPref(app());
		WebAuthActivity.signout(app());
		next = facebook ? facebookSignIn() : twitterSignIn();
		assertOpens(LoadingActivity.class, next);
		assertTrue(CommonActivity.getUserToken(app()).length() > 0);
		// The stored connect response now records the link to the service just used.
		UserConnect.AccountLinks links = CommonActivity.getUserConnect(app()).getAccount_links();
		assertTrue(facebook ? links.isFacebook() : links.isTwitter());
		assertTrue(facebook ? CommonActivity.willShareOnFacebook(app()) : CommonActivity.willShareOnTwitter(app()));
	}

	@Test
	public void facebookSignInOpensSignUpForANewUserAndTheAppForALinkedOne() throws Exception {
		signInLinked(true);
		assertTrue(WebAuthActivity.getFacebookAccessToken(app()).startsWith("100001|"));
	}

	/**
	 * Signed out, the user signs in with Facebook again while offline: the old session cannot be
	 * ended at Facebook, yet it is dropped, so the sign-in dialog runs once the network is back.
	 */
	@Test
	public void facebookSignInOfflineDropsTheEarlierSession() throws Exception {
		Intent auth = new Intent(app(), WebAuthActivity.class).putExtra(WebAuthActivity.EXTRA_KEY_FACEBOOK_LOGIN, true);
		facebookAuth(auth);
		String earlier = WebAuthActivity.getFacebookAccessToken(app());
		WebAuthActivity.signout(app());
		// Offline is on only for the create call and is switched off in finally, so a failure
		// cannot leave later tests offline.
		Facebook.setOffline(true);
		try {
			Robolectric.buildActivity(WebAuthActivity.class, auth).create();
		} finally {
			Facebook.setOffline(false);
		}
		// The login completes once the network is back, and a token different from the earlier one
		// shows that the old session was dropped rather than reused.
		waitFor(() -> WebAuthActivity.isLoggedinToFacebook(app()));
		assertNotEquals(earlier, WebAuthActivity.getFacebookAccessToken(app()));
	}

	@Test
	public void twitterSignInOpensSignUpForANewUserAndTheAppForALinkedOne() throws Exception {
		signInLinked(false);
		// Besides the access token, the Twitter login stores a token secret and the account's
		// screen name.
		assertTrue(WebAuthActivity.getTwitterTokenSecret(app()).length() > 0);
		assertEquals("fenneria_fan", WebAuthActivity.getTwitterScreenName(app()));
	}
}
