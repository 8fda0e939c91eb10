/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that cannot be
 * had here. It is its own small Facebook: authorize() issues a session for its one user (id
 * 100001) as the sign-in dialog would, request("me") answers that user, and posts to me/feed and
 * me/photos are answered with a new id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	public static final int FORCE_DIALOG_AUTH = -1;

	/** The one user of this stand-in. */
	static final String USER_ID = "100001";
	private static final String USER_JSON = "{\"id\":\"" + USER_ID + "\","
			+ "\"first_name\":\"Fen\",\"last_name\":\"Neria\",\"name\":\"Fen Neria\","
			+ "\"email\":\"fen.neria@mail.example\",\"gender\":\"female\","
			+ "\"birthday\":\"01/23/1990\","
			+ "\"link\":\"http://www.facebook.com/profile.php?id=" + USER_ID + "\"}";
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicInteger POSTS = new AtomicInteger();

	private static volatile boolean sOffline;

	private String mAccessToken;
	private long mAccessExpires;

	/** Takes the device off the network (or back on), as far as logout's call to the service goes. */
	public static void setOffline(boolean offline) {
		sOffline = offline;
	}

	/**
	 * The app ID is ignored here; the SDK's constructor keeps it and refuses a null one with
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Signs the user in: on the main looper, as the dialog would answer, the session is issued (a
	 * token "100001|<random hex>" valid for 60 days) and the listener gets its token and expires_in
	 * (seconds, as a string).
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		// Permissions and activityCode are ignored: no single sign-on activity or dialog is
		// started as in the SDK, and the session is made by this class.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				byte[] secret = new byte[16];
				RANDOM.nextBytes(secret);
				StringBuilder token = new StringBuilder(USER_ID).append('|');
				for (byte b : secret) {
					token.append(String.format("%02x", b & 0xff));
				}
				setAccessToken(token.toString());
				setAccessExpires(System.currentTimeMillis() + SESSION_SECONDS * 1000);

				Bundle values = new Bundle();
				values.putString(TOKEN, mAccessToken);
				values.putString(EXPIRES, String.valueOf(SESSION_SECONDS));
				listener.onComplete(values);
			}
		});
	}

	/** Ends the session; answers "true" as the service does. Offline it throws and the session stays. */
	public String logout(Context context) throws MalformedURLException, IOException {
		if (sOffline) {
			throw new IOException("Unable to resolve host \"graph.facebook.com\"");
		}
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public String request(String graphPath)
			throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * The SDK sends this to graph.facebook.com; here the answer is built locally, and any path
	 * other than GET me or POST me/feed or me/photos gets an error answer.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (!isSessionValid()) {
			return error("OAuthException", "An active access token must be used");
		}
		if (!mAccessToken.startsWith(USER_ID + "|")) {
			return error("OAuthException", "Invalid OAuth access token.");
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		if (!post && "me".equals(path)) {
			return USER_JSON;
		}
		if (post && ("me/feed".equals(path) || "me/photos".equals(path))) {
			return "{\"id\":\"" + USER_ID + "_" + POSTS.incrementAndGet() + "\"}";
		}
		return error("GraphMethodException", "Unsupported " + (post ? "post" : "get")
				+ " request: " + graphPath);
	}

	private static String error(String type, String message) {
		return "{\"error\":{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}}";
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}
}
