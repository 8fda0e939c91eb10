/*
 * Runs Facebook and Twitter sign-in from a title-less activity and keeps the resulting tokens in a
 * private SharedPreferences file, which the static getters and logout methods read and clear for
 * the rest of the app. Intent extras choose the flow in onCreate. Facebook goes through
 * FacebookManager and FbAuthorizeListener, which builds a FacebookUserInfo from the Graph profile.
 * Twitter is a two-step OAuth exchange with the app server, run in WebAuthAsyncTask: it fetches a
 * request token and authorize URL and shows TwitterDialog, then onNewIntent receives the callback
 * URI and trades the verifier for access tokens. When a dialog was started and the window regains
 * focus, mHasStartedDialog makes the activity close itself.
 */
package com.fenneria.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fenneria.R;
import com.fenneria.common.model.request.FacebookUserInfo;

import common.sns.FacebookManager;
import common.sns.SessionStore;
import common.sns.TwitterDialog;
import common.utils.DownloadUtils;
import common.utils.ImageConvertUtil;
import common.utils.LoggingUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAuthActivity extends Activity {

	private static final String TAG = WebAuthActivity.class.getSimpleName();
	/**
	 * The preferences file is named after the simple class name, so every static accessor below
	 * opens the same file.
	 */
	private static final String AUTH_PREF_FILE = TAG;
	/**
	 * Sent to the server as callback_url and passed to TwitterDialog; onNewIntent only acts on
	 * URIs that start with it.
	 */
	public static final String FENNERIA_CALLBACK_URL = "fenneria://twitter_callback";
	
	private static final String PREF_KEY_TWITTER_LOGGED_IN = "key.twitter_loggedin";
	private static final String PREF_KEY_TWITTER_TOKEN = "key.twitter_token";
	private static final String PREF_KEY_TWITTER_TOKEN_SECRET = "key.twitter_token_secret";
	private static final String PREF_KEY_TWITTER_USER_ID = "key.twitter_user_id";
	private static final String PREF_KEY_TWITTER_SCREEN_NAME = "key.twitter_screen_name";
	private static final String PREF_KEY_FACEBOOK_LOGGED_IN = "key.facebook_logged_in";
	private static final String PREF_KEY_FACEBOOK_ACCESS_TOKEN = "key.facebook_access_token";
	private static final String PREF_KEY_FACEBOOK_EXPIRATION_DATE = "key.facebook_expiration_date";
	
	private Dialog mLoginDialog;
	/**
	 * The request token, its secret and the authorize URL are filled in by isValidTokenReady, and
	 * askForTwitterAccessToken reads the token and secret later in the same instance.
	 */
	private String mOauthToken;
	private String mOauthSecret;
	private String mAuth_url;
	/**
	 * True while a login dialog is open; onWindowFocusChanged uses it to detect that the dialog
	 * has closed.
	 */
	private boolean mHasStartedDialog;

	public static final String EXTRA_KEY_TWITTER_LOGIN = "auth.twitter";
	public static final String EXTRA_KEY_FACEBOOK_LOGIN = "auth.fb";

	AsyncTask<String, Void, String> mAsyncTask;
	/**
	 * Holds the last FacebookUserInfo built by processFacebookUserInfo and stays null until one is
	 * built; being static, it outlives this activity instance.
	 */
	public static Object facebookUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// check incoming request and proceed.
		Intent from = getIntent();
		// Both extras are checked independently, so an intent carrying both starts the Facebook
		// flow and the Twitter flow.
		Boolean loginFacebook = from.getBooleanExtra(EXTRA_KEY_FACEBOOK_LOGIN, false);
		if (loginFacebook) {
			signinWithFacebook();
		}

		Boolean loginTwitter = from.getBooleanExtra(EXTRA_KEY_TWITTER_LOGIN, false);
		if (loginTwitter) {
			signInWithTwitter();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LoggingUtils.warning(
				TAG,
				"onWindowFocusChanged() : hasFocus? : " + hasFocus
						+ ", startedDialog? : " + mHasStartedDialog);
		super.onWindowFocusChanged(hasFocus);
		// Focus returning while a dialog was started means the dialog was dismissed, so the
		// activity leaves through onBackPressed, which also cancels any running task.
		if (hasFocus && mHasStartedDialog) {
			LoggingUtils.warning(TAG, "web auth closed.");
			onBackPressed();
			mHasStartedDialog = false;
		}
	}

	private void signinWithFacebook() {
		String fbAppId = getResources().getString(R.string.fb_appId);
		final FacebookManager fbMgr = new FacebookManager(this, fbAppId);
		// Logs out first, so authorized() is expected to be false and the authorize dialog path is
		// normally taken.
		fbMgr.logout();
		if (fbMgr.authorized()) {
			processFacebookUserInfo(fbMgr);
		} else {
			fbMgr.authorize(new FbAuthorizeListener(fbMgr));
			// Set after authorize so that the focus change when the Facebook dialog closes
			// finishes this activity.
			mHasStartedDialog = true;
		}
	}

	private void signInWithTwitter() {
		// Runs the first OAuth step off the UI thread; onPostExecute either shows the dialog or
		// closes the activity.
		mAsyncTask = new WebAuthAsyncTask(JobType.AUTH_TWITTER);
		mAsyncTask.execute();
	}

	private void processFacebookUserInfo(FacebookManager fbMgr) {
		JSONObject fbUser = fbMgr.requestUserAsJson();
		LoggingUtils.debug(TAG, "facebook user : " + fbUser);

		try {
			// prepare facebook user info...
			FacebookUserInfo fbUserInfo = new FacebookUserInfo();
			// getString throws JSONException for any missing field, and the catch below then
			// closes the activity.
			fbUserInfo.setFirstName(fbUser.getString("first_name"));
			fbUserInfo.setLastName(fbUser.getString("last_name"));
			fbUserInfo.setEmail(fbUser.getString("email"));

			// check for m and f
			String gender = fbUser.getString("gender").replaceFirst("^m", "M");
			// Only a leading m or f is capitalised: "male" becomes "Male" on the line above, while
			// "female" passes that line unchanged and becomes "Female" here.
			gender = gender.replaceFirst("^f", "F");
			fbUserInfo.setGender(gender);

			// check for date format
			String birthday = fbUser.getString("birthday");
			if (StringUtils.isEmpty(birthday)) {
				fbUserInfo.setBirthday("");
			} else {
				birthday = convertDateFormat(birthday);
				fbUserInfo.setBirthday(birthday);
			}

			// get facebook profile picture
			String link = fbUser.getString("link");
			// Takes the text after the last "id=", so ".../profile.php?id=12345" gives "12345";
			// without "id=", lastIndexOf returns -1 and the substring starts at index 2.
			String lastStr = link.substring(link.lastIndexOf("id=") + 3);
			String profilePictureUrlString = formProfilePictureUrlString(lastStr);
			Bitmap profilePictureBitmap = DownloadUtils
					.downloadIamgeAsBitmap(profilePictureUrlString);

			fbUserInfo.setPhotoBitmap(profilePictureBitmap);
			byte[] photoByteArray = ImageConvertUtil
					.convertBitmapToByeteArray(profilePictureBitmap);
			fbUserInfo.setPhoto(photoByteArray);
			// The shared value is set only after every field and the photo are filled, so a
			// failure above leaves the previous value in place.
			facebookUserInfo = fbUserInfo;
			LoggingUtils.debug(TAG, fbUserInfo.toString());

		} catch (JSONException e) {
			LoggingUtils.error(TAG, e.getMessage());
			// cannot process facebook login info.
			onBackPressed();
		} catch (IOException e) {
			LoggingUtils.error(TAG, e.getMessage());
			// cannot process facebook login info.
			onBackPressed();
		}
	}

	/**
	 * Turns MM/DD/YYYY into YYYY-MM-DD: "06/15/1990" becomes "06-15-1990", substring(6) gives
	 * "1990" and substring(0, 5) gives "06-15", so the result is "1990-06-15". Inputs shorter than
	 * six characters throw IllegalArgumentException, which processFacebookUserInfo does not catch.
	 */
	private String convertDateFormat(String birthday) {
		if (birthday == null || birthday.length() < 6) {
			throw new IllegalArgumentException(
					"argument is not valid : " + birthday);
		}
		birthday = birthday.replace("/", "-");
		return new StringBuilder(birthday.substring(6)).append("-")
				.append(birthday.substring(0, 5)).toString();
	}

	private String formProfilePictureUrlString(String userId) {
		String photoFriendlyString =
				"http://graph.facebook.com/" + userId + "/picture?type=large";
		return photoFriendlyString;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return the callback instead of the launch
		// intent.
		super.setIntent(intent);
		Uri uri = intent.getData();
		if (uri != null &&	uri.toString().startsWith(FENNERIA_CALLBACK_URL)) {
			// get access token and secret and finish the activity
			mHasStartedDialog = false;
			// The flag was cleared just above so that the focus regained as the dialog closes does
			// not finish the activity while the exchange runs.
			mAsyncTask = new WebAuthAsyncTask(JobType.REQUEST_ACCESS_TOKEN, uri);
			mAsyncTask.execute();
		} else {
			LoggingUtils.error(TAG, "error. end of universe. why? " + uri);
		}
	}

	/**
	 * Receives the Facebook dialog result. Only onComplete stores anything; errors are logged and
	 * cancel does nothing, which leaves onWindowFocusChanged to close the activity.
	 */
	class FbAuthorizeListener implements Facebook.DialogListener {

		private FacebookManager mFbManager;

		public FbAuthorizeListener(FacebookManager mgr) {
			mFbManager = mgr;
		}

		@Override
		public void onComplete(Bundle values) {

			Facebook fb = mFbManager.getFacebookObject();

			// persist this session
			SessionStore.save(fb, getApplicationContext());

			// The session is saved first, then the profile is built, and the preferences below are
			// written even if processFacebookUserInfo failed and called onBackPressed.
			processFacebookUserInfo(mFbManager);
			SharedPreferences.Editor editor = getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit();
			
			editor.putString(PREF_KEY_FACEBOOK_ACCESS_TOKEN, fb.getAccessToken());
			// The expiry is stored as the long from getAccessExpires, and
			// getFacebookExpirationDate turns it back into a date string.
			editor.putLong(PREF_KEY_FACEBOOK_EXPIRATION_DATE, fb.getAccessExpires());
			editor.putBoolean(PREF_KEY_FACEBOOK_LOGGED_IN, true);
			editor.commit();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			LoggingUtils.error(TAG, e.getMessage());
		}

		@Override
		public void onError(DialogError e) {
			LoggingUtils.error(TAG, e.getMessage());
		}

		@Override
		public void onCancel() {
			// canceled user. does not process
		}

	}

	// provide access to service side. these values are stored in SharedPrefence
	public static String getTwitterToken(Context c) {
		// Like every accessor below, returns "" or false when the key was never written or was
		// removed by a logout.
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getString(PREF_KEY_TWITTER_TOKEN, "");
	}

	public static String getTwitterTokenSecret(Context c) {
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getString(PREF_KEY_TWITTER_TOKEN_SECRET,
						"");
	}

	public static String getTwitterScreenName(Context c) {
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getString(PREF_KEY_TWITTER_SCREEN_NAME,
						"");
	}

	public static boolean isLoggedinToTwitter(Context c) {
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getBoolean(PREF_KEY_TWITTER_LOGGED_IN, false);
	}

	public static boolean isLoggedinToFacebook(Context c) {
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getBoolean(PREF_KEY_FACEBOOK_LOGGED_IN, false);
	}

	public static String getFacebookAccessToken(Context c) {
		return c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getString(PREF_KEY_FACEBOOK_ACCESS_TOKEN,
						"");
	}

	public static String getFacebookExpirationDate(Context c) {
		long t = c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE)
				.getLong(PREF_KEY_FACEBOOK_EXPIRATION_DATE, 0);
		// The stored value is read as epoch milliseconds, so with no stored value the 0 default
		// yields the 1970 epoch in GMT.
		Date date = new Date(t);

		return date.toGMTString();
	}

	public static void signout(Context c) {
		// Clears the whole file, so Twitter and Facebook state are removed together.
		c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit().clear().commit();
	}
	
	public static void logoutFacebook(Context c) {
		SharedPreferences.Editor editor = c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit();
		editor.remove(PREF_KEY_FACEBOOK_ACCESS_TOKEN);
		editor.remove(PREF_KEY_FACEBOOK_EXPIRATION_DATE);
		editor.remove(PREF_KEY_FACEBOOK_LOGGED_IN);
		editor.commit();
		
		// Reads the flag back after the commit so the log shows the resulting state.
		LoggingUtils.error(TAG, "facebook logged out :" + isLoggedinToFacebook(c));
	}

	public static void logoutTwitter(Context c) {
		SharedPreferences.Editor editor = c.getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit();
		// Only the token, the secret and the flag are removed; the user id and screen name keys
		// remain, so getTwitterScreenName still returns the old name.
		editor.remove(PREF_KEY_TWITTER_TOKEN);
		editor.remove(PREF_KEY_TWITTER_TOKEN_SECRET);
		editor.remove(PREF_KEY_TWITTER_LOGGED_IN);
		editor.commit();
		LoggingUtils.error(TAG, "twitter logged out :" + isLoggedinToTwitter(c));
	}

	@Override
	public void onBackPressed() {
		// cancel a pending or running task before leaving.
		if (mAsyncTask == null) {
			super.onBackPressed();
		} else {
			AsyncTask.Status status = mAsyncTask.getStatus();
			// A pending or running task is cancelled with interruption and dropped before the
			// activity finishes; a finished task needs no cleanup.
			if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Runs on the background thread. It posts the common parameters plus callback_url and returns
	 * the raw response body for isValidTokenReady.
	 */
	private String askForTwitterCallbackUrl() {
		List<NameValuePair> prams = FenneRiaServerUtils.getCommonPostParameters(getApplicationContext());
		prams.add(new BasicNameValuePair("callback_url", FENNERIA_CALLBACK_URL));

		String response = FenneRiaServerUtils.requestWithPostMethod(getString(R.string.api_twitter_oauth), prams);

		return response;
	}

	/**
	 * Expects a body shaped like {"oauth": ...} whose oauth value is itself JSON with oauth_token,
	 * oauth_token_secret and url. Returns false for a null body or any parse failure. On success
	 * it sets the three fields, which showTwitterAuthDialog and askForTwitterAccessToken depend
	 * on.
	 */
	private boolean isValidTokenReady(String s) {
		JSONObject wholeResponse = null;
		boolean isValid = false;
		if(s != null) {
			try {
				wholeResponse = new JSONObject(s);
				JSONObject jsonObj;
				jsonObj = new JSONObject(wholeResponse.getString("oauth"));
				mOauthToken = jsonObj.getString("oauth_token");
				mOauthSecret = jsonObj.getString("oauth_token_secret");
				mAuth_url = jsonObj.getString("url");

			} catch (JSONException e) {
				LoggingUtils.error(TAG, e.getMessage());
				// cannot process twitter token info.
				return isValid;
			}
			
			isValid = (
					mAuth_url != null && 
					mOauthSecret != null && 
					mOauthToken != null);
		}
		
		return isValid;
	}

	private void showTwitterAuthDialog() {
		// start to sign in using dialog.
		mLoginDialog = new TwitterDialog(this, mAuth_url, FENNERIA_CALLBACK_URL);

		mLoginDialog.show();
		// Set after show so that the focus change when the dialog closes can finish the activity,
		// unless onNewIntent has cleared the flag first.
		mHasStartedDialog = true;
	}

	/**
	 * Second OAuth step: sends the request token, its secret and the oauth_verifier query
	 * parameter to the same endpoint. On "oauth_success" (case-insensitive) it commits the access
	 * token, secret, user id and screen name and sets the flag true; any other status commits the
	 * flag as false. Returns the result of commit, or false on a JSON error.
	 */
	private boolean askForTwitterAccessToken(Uri uri) {
		String verifier = uri.getQueryParameter("oauth_verifier");
		LoggingUtils.debug(TAG, "OAuthTwitter uri = " + uri.toString());
		LoggingUtils.debug(TAG, "OAuthTwitter verifier =" + verifier);

		// exchange verifier to token and secret
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(getApplicationContext());
		params.add(new BasicNameValuePair("oauth_token", mOauthToken));
		params.add(new BasicNameValuePair("oauth_token_secret", mOauthSecret));
		params.add(new BasicNameValuePair("oauth_verifier", verifier));

		String resp = FenneRiaServerUtils.requestWithPostMethod(
				getString(R.string.api_twitter_oauth), params);
		LoggingUtils.error(TAG, "final response received :" + (resp != null));
		
		boolean success = false;
		JSONObject wholeResp;
		try {
			wholeResp = new JSONObject(resp);
			String status = wholeResp.getString("status");
			if( status.equalsIgnoreCase("oauth_success".trim()) ) {
				JSONObject authJson = new JSONObject(wholeResp.getString("oauth"));
				String twitter_token = authJson.getString("twitter_token");
				String twitter_token_secret = authJson.getString("twitter_token_secret");
				String twitter_userId = authJson.getString("twitter_user_id");
				String twitter_screen_name = authJson.getString("twitter_screen_name");
				
				SharedPreferences.Editor editor = getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit();
				editor.putString(PREF_KEY_TWITTER_TOKEN, twitter_token);
				editor.putString(PREF_KEY_TWITTER_TOKEN_SECRET, twitter_token_secret);
				editor.putString(PREF_KEY_TWITTER_USER_ID, twitter_userId);
				editor.putString(PREF_KEY_TWITTER_SCREEN_NAME, twitter_screen_name);
				editor.putBoolean(PREF_KEY_TWITTER_LOGGED_IN, true);
				success = editor.commit();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences(AUTH_PREF_FILE, MODE_PRIVATE).edit();
				editor.putBoolean(PREF_KEY_TWITTER_LOGGED_IN, false);
				success = editor.commit();
			}
		} catch (JSONException e) {
			LoggingUtils.error(TAG, e.getMessage());
		}
		return success;
	}

	// ////////////////////////////////
	// private class and enums
	// ////////////////////////////////

	private enum JobType {
		AUTH_TWITTER, REQUEST_ACCESS_TOKEN
	}

	/**
	 * Both jobs do their work in doInBackground and finish in onPostExecute on the UI thread; the
	 * params passed to execute are ignored.
	 */
	class WebAuthAsyncTask extends AsyncTask<String, Void, String> {

		private JobType job;
		private Uri uri;

		public WebAuthAsyncTask(JobType job) {
			this.job = job;
		}
		
		public WebAuthAsyncTask(JobType job, Uri uri) {
			this(job);
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (job != null) {
				switch (job) {
				case AUTH_TWITTER:
					break;
				default:
					break;
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// A null job returns "", and onPostExecute then closes the activity.
			if (job == null) {
				return result;
			}

			switch (job) {
			case AUTH_TWITTER:
				return askForTwitterCallbackUrl();
			case REQUEST_ACCESS_TOKEN:
				// The exchange writes its outcome to preferences itself, so the task returns ""
				// and onPostExecute only closes the activity.
				askForTwitterAccessToken(uri);
				break;
			default:
				break;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (job == null) {
				onBackPressed();
				return;
			}
			switch (job) {
			case AUTH_TWITTER:
				// A valid response opens the authorize dialog; anything else closes the activity
				// without showing one.
				if( isValidTokenReady(result) ) {
					 showTwitterAuthDialog();
				} else {
					onBackPressed();
				}
				break;
			case REQUEST_ACCESS_TOKEN:
				onBackPressed();
				break;

			default:
				break;
			}

		}
	}
}
