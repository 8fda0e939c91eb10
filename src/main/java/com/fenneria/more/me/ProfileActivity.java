/*
 * Shows the user's server profile page in a WebView and links a Facebook or Twitter account to it.
 * The page URL is the api_me string followed by the user token. When a page load starts on a URL
 * containing "fbconnect" or "twitter-connect", the web client records mType, starts
 * WebAuthActivity for that network and reloads the profile. On the next onResume, if
 * WebAuthActivity reports a login, an AccountLinkerAsyncTask posts the tokens to that network's
 * link endpoint. A reply with an error shows the message and logs out of that network; any other
 * reply stores the link flags and reloads the profile.
 */
package com.fenneria.more.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.common.model.response.UserConnect;
import com.fenneria.more.MoreActivity;

import common.utils.LoggingUtils;
import common.utils.StringUtils;
import common.utils.ToastUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileActivity extends CommonActivity {

	public enum AccountLinkType {
		FACEBOOK, TWITTER
	};

	/**
	 * Fixed mobile user-agent string sent with every page the WebView requests.
	 */
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	private static final String TAG = ProfileActivity.class.getSimpleName();
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the web client's onPageStarted and read and cleared by onResume.
	 */
	private AccountLinkType mType;

	@Override
	public void getReferenceToViews() {
	}

	@Override
	public void init() {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.profile_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		mWebView = (WebView) super.findViewById(R.id.profile_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUserAgentString(USER_AGENT);
		mWebView.setWebViewClient(new SnsWebViewClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(profielUrl());
		// Attached to the parent activity when hosted in a group, otherwise to this one;
		// onPageFinished dismisses it.
		mProgressDialog = ProgressDialog.show(
				this.getParent() == null ? this : this.getParent(), "",
				getResources().getString(R.string.loading), true);
	}

	/** {@inheritDoc} */
	@Override
	public Class<? extends Activity> navigationClass() {
		return MoreActivity.class;
	}

	/** {@inheritDoc} */
	@Override
	public String navigationText() {
		return getString(R.string.more);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mType is set only when a connect link was intercepted. It is cleared on the first
		// resume after that, so each tap on Connect links once.
		if (mType != null) {
			Context c = getApplicationContext();
			switch (mType) {
			case FACEBOOK:
				if (WebAuthActivity.isLoggedinToFacebook(c)) {
					linkFbAccount();
				}
				break;
			case TWITTER:
				if (WebAuthActivity.isLoggedinToTwitter(c)) {
					linkTwAccount();
				}
				break;
			}
			mType = null;
		}
	}

	private void linkTwAccount() {
		Context c = getApplicationContext();
		AccountLinkerAsyncTask task = new AccountLinkerAsyncTask(
				WebAuthActivity.getTwitterToken(c),
				WebAuthActivity.getTwitterTokenSecret(c),
				CommonActivity.getUserToken(c), mType);
		task.execute();
	}

	private void linkFbAccount() {
		Context c = getApplicationContext();
		AccountLinkerAsyncTask task = new AccountLinkerAsyncTask(
				WebAuthActivity.getFacebookAccessToken(c),
				WebAuthActivity.getFacebookExpirationDate(c),
				CommonActivity.getUserToken(c), mType);
		task.execute();
	}

	private String profielUrl() {
		// The token is appended with no separator, so the api_me string must end exactly where the
		// token begins.
		return new StringBuilder(String.valueOf(getString(R.string.api_me)))
				.append(CommonActivity.getUserToken(getApplicationContext()))
				.toString();
	}

	private class AccountLinkerAsyncTask extends
			AsyncTask<Void, Void, String> {
		private String mToken;
		/**
		 * Holds the Twitter token secret or the Facebook expiration date, depending on linkType.
		 */
		private String mSecrectOrExpirationDate;
		private String mFenneRiaToken;
		private AccountLinkType linkType;
		private ProgressDialog mProgress;

		public AccountLinkerAsyncTask(String token, String secret,
				String qropToken, AccountLinkType linkType) {
			this.mToken = token;
			this.mSecrectOrExpirationDate = secret;
			this.mFenneRiaToken = qropToken;
			this.linkType = linkType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = ProgressDialog.show(
					getParent() == null ? ProfileActivity.this : getParent(), "",
					getString(R.string.linking));
		}

		@Override
		protected String doInBackground(Void... params) {
			Context c = getApplicationContext();
			List<NameValuePair> basicParams = FenneRiaServerUtils
					.getCommonPostParameters(c);
			// Every link request sends the user token as "token" on top of the common parameters.
			basicParams.add(new BasicNameValuePair("token", mFenneRiaToken));

			String linkerUrl = "";

			// Both enum values set a URL and two extra parameters, named differently for each
			// network.
			switch (linkType) {
			case FACEBOOK:
				basicParams.add(new BasicNameValuePair("access_token", mToken));
				basicParams.add(new BasicNameValuePair("expiration_date",
						mSecrectOrExpirationDate));
				linkerUrl = getString(R.string.api_link_facebook);
				break;
			case TWITTER:
				basicParams.add(new BasicNameValuePair("twitter_token", mToken));
				basicParams.add(new BasicNameValuePair("twitter_token_secret",
						mSecrectOrExpirationDate));
				linkerUrl = getString(R.string.api_link_twitter);
				break;
			}

			return FenneRiaServerUtils.requestWithPostMethod(linkerUrl,
					basicParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty reply only closes the dialog; the page is not reloaded and no message is
			// shown.
			if (StringUtils.isEmpty(result)) {
				mProgress.dismiss();

			} else {
				UserConnect connect = null;
				try {
					connect = new Gson().fromJson(result, UserConnect.class);
				} catch (JsonSyntaxException e) {
					// an unreadable response is left null and only closes the dialog
				}
				if (connect == null) {
					mProgress.dismiss();
				} else {
					LoggingUtils.warning(TAG, "linking response : " + connect);
					String status = connect.getStatus();
					// A missing status is treated as empty, so the reply falls through to the
					// success branch.
					if (status == null) {
						status = "";
					}

					Context c = getApplicationContext();

					// After an error, logging out makes onResume's login check fail until the user
					// authorizes that network again.
					if (status.equalsIgnoreCase("error")) {
						mProgress.dismiss();
						ToastUtils.showShortToast(c,
								(String) connect.getError().get("message"));

						switch (linkType) {
						case FACEBOOK:
							WebAuthActivity.logoutFacebook(c);
							break;
						case TWITTER:
							WebAuthActivity.logoutTwitter(c);
							break;
						}

					} else {
						// The share flag is always set from the reply, but the stored UserConnect
						// is updated only if one already exists.
						UserConnect prefUC = getUserConnect(c);

						switch (linkType) {
						case FACEBOOK:
							boolean fbLinkOK = connect.getAccount_links()
									.isFacebook();
							setFacebookShare(c, fbLinkOK);
							if (prefUC != null) {
								prefUC.getAccount_links().setFacebook(fbLinkOK);
								saveUserConnect(c, prefUC);
							}
							break;
						case TWITTER:
							boolean twLinkOK = connect.getAccount_links()
									.isTwitter();
							setTwitterShare(c, twLinkOK);
							if (prefUC != null) {
								prefUC.getAccount_links().setTwitter(twLinkOK);
								saveUserConnect(c, prefUC);
							}

							break;
						}

						mProgress.dismiss();
						// Reloads the profile so the page shows the new link state.
						mWebView.loadUrl(profielUrl());
					}
				}
			}
		}

	}

	private class SnsWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			LoggingUtils.debug(TAG, "web view finished loading");
			super.onPageFinished(view, url);
			// Runs after each finished page, including every reload, and dismisses the dialog
			// opened in processBusinessLogic.
			mProgressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// Plain substring match, with Facebook checked first, so a URL containing both markers
			// is handled as Facebook.
			if (url.contains("fbconnect")) {
				LoggingUtils.warning(TAG, "deal with fb");
				mType = AccountLinkType.FACEBOOK;
				Intent webAuth = new Intent(ProfileActivity.this, WebAuthActivity.class);
				webAuth.putExtra("auth.fb", true);
				startActivity(webAuth);
				// Replaces the connect page with the profile page while WebAuthActivity runs in
				// front.
				view.loadUrl(profielUrl());
			} else if (url.contains("twitter-connect")) {
				LoggingUtils.warning(TAG, "deal with tw");
				mType = AccountLinkType.TWITTER;
				Intent webAuth = new Intent(ProfileActivity.this, WebAuthActivity.class);
				webAuth.putExtra("auth.twitter", true);
				startActivity(webAuth);
				view.loadUrl(profielUrl());
			} else {
				// Any other URL gets the default handling.
				super.onPageStarted(view, url, favicon);
				LoggingUtils.debug(TAG, "web view page started :" + url);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LoggingUtils.debug(TAG, "web view page error :" + description);
		}
	}

}
