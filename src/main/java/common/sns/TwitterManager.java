/*
 * Runs an OAuth 1.0a login against Twitter and then uses the saved token pair. authorize fetches a
 * request token through the static signpost provider and consumer and shows a TwitterDialog at the
 * returned URL. When the host Activity later gets an Intent whose data starts with the callback
 * URL, requestAccessKeyAndToken trades its oauth_verifier for an access token pair and saves it in
 * the twitter_oauth_prefs file. The constructor reads that pair once into fields and sets the
 * authorized flag from it. requestUserScreenName signs a verify_credentials call with the pair and
 * caches the screen name, while updateTwitterStatus posts through jtwitter with the pair read from
 * preferences.
 */
package common.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import common.utils.LoggingUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class TwitterManager {

    /**
     * The three OAuth endpoints used by provider: request token, access token, and the page where
     * the user signs in.
     */
    public static final String REQUEST_URL = "https://twitter.com/oauth/request_token";
    public static final String ACCESS_TOKEN_URL = "https://twitter.com/oauth/access_token";
    public static final String AUTH_URL = "https://twitter.com/oauth/authorize";
    private static final String TAG = TwitterManager.class.getSimpleName();

    /**
     * Keys in PREFERENCE_FILE; TWITTER_USER_ID holds the screen name written by
     * requestUserScreenName.
     */
    public static final String PREF_KEY_ACCESS_TOKEN = "access_token";
    public static final String PREF_KEY_ACCESS_SECRET = "access_secret";
    public static final String PREFERENCE_FILE = "twitter_oauth_prefs";
    public static final String TWITTER_USER_ID = "twitter_userId";

    /**
     * Used by updateTwitterStatus to build its own client; the shared consumer uses the keys given
     * to whichever instance created it first.
     */
    private String mConsumerKey;
    private String mConsumerSecret;
    private String mCallbackUrl;
    /**
     * Copied from preferences only in the constructor, and requestUserScreenName signs with these,
     * so a pair saved later is not seen by this instance.
     */
    private String mAccessToken;
    private String mAccessTokenSecret;
    /**
     * Set once in the constructor from whether a saved pair exists; neither
     * requestAccessKeyAndToken nor logout changes it.
     */
    private boolean mAuthorized;

    private Activity mHost;
    /**
     * Static, so the request token that authorize sets on it is still held when
     * requestAccessKeyAndToken runs on another instance in the same process.
     */
    private static OAuthConsumer consumer;
    /**
     * Shared across instances like consumer; it carries the flow between retrieving the request
     * token and the access token.
     */
    private static OAuthProvider provider = new DefaultOAuthProvider(REQUEST_URL, ACCESS_TOKEN_URL, AUTH_URL);
    public static final String SCREEN_NAME = "screen_name";
    public static final String TWITTER_API = "https://api.twitter.com/1/account/verify_credentials.json";
    private Dialog loginDialog;

    public TwitterManager(Activity host, String consumerKey, String consumerSecret,
            String callbackUrl) {

        // One call checks all three values; a null or empty one throws before any field or
        // preference is touched.
        if (StringUtils.isEmpty(consumerKey, consumerSecret, callbackUrl)) {
            throw new RuntimeException("none of the parameters should be empty or null");
        }

        this.mHost = host;
        this.mCallbackUrl = callbackUrl;
        this.mConsumerKey = consumerKey;
        this.mConsumerSecret = consumerSecret;

        // Only reads preferences, so it can run before consumer exists.
        this.mAuthorized = restoreIfSessionValid();

        // Created only when absent, so a later instance built with other keys keeps the first
        // consumer and its keys.
        consumer = consumer == null ? new DefaultOAuthConsumer(consumerKey, consumerSecret) : consumer;
        provider = provider == null ? new DefaultOAuthProvider(REQUEST_URL, ACCESS_TOKEN_URL, AUTH_URL) : provider;
 
    }

    /**
     * Returns false when the request token cannot be had (network failure or rejected consumer),
     * so no dialog is shown; true when the dialog is shown or the user is already authorized.
     */
    public boolean authorize() {
        /*
         * if user already authorized, then cancel the authorization process.
         */
        if (mAuthorized) {
            LoggingUtils.debug(TAG, "user already authorized. cancel authorize.");
            // The flag only means a pair was stored; it is not checked against the server.
            return true;
        }

        try {
            // signpost stores the request token and secret on consumer and returns the sign-in URL
            // for that token; mCallbackUrl is sent as the redirect target after sign-in.
            String authURL = provider.retrieveRequestToken(consumer, mCallbackUrl);
            LoggingUtils.debug(TAG, "authURL= " + authURL);

            // Each call builds a new dialog and replaces any earlier one held in loginDialog.
            loginDialog = new TwitterDialog(mHost, authURL, mCallbackUrl);
            loginDialog.show();
            return true;
        }
        catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        }
        catch (OAuthNotAuthorizedException e) {
            e.printStackTrace();
        }
        catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
        }
        catch (OAuthCommunicationException e) {
            e.printStackTrace();
        }
        // Reached after any of the four OAuth failures.
        return false;
    }

    public boolean requestAccessKeyAndToken() {
        Intent intent = mHost.getIntent();
        Uri uri = intent.getData();
        String verifier = "";
        boolean savedTokenKey = false;

        if (uri != null && uri.toString().startsWith(mCallbackUrl)) {
            verifier = uri.getQueryParameter("oauth_verifier");

            LoggingUtils.debug(TAG, "OAuthTwitter uri = " + uri.toString());
            LoggingUtils.debug(TAG, "OAuthTwitter verifier =" + verifier);
        }

        if (StringUtils.isNotEmpty(verifier)) {

            try {
                // Uses the request token still on the static consumer and replaces it with the
                // access pair on success, so this must follow authorize in the same process.
                provider.retrieveAccessToken(consumer, verifier);
            }
            catch (OAuthMessageSignerException e) {
                e.printStackTrace();
                // Each OAuth failure returns false with nothing saved.
                return savedTokenKey;
            }
            catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
                return savedTokenKey;
            }
            catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
                return savedTokenKey;
            }
            catch (OAuthCommunicationException e) {
                e.printStackTrace();
                return savedTokenKey;
            }
        }
        else {
            // No verifier (cancelled or denied): consumer holds only the request token.
            return savedTokenKey;
        }

        // Saves the access token pair that consumer now holds. Returns true only if both are
        // non-empty and the commit succeeds.
        String accessToken = consumer.getToken();
        String accessTokenSecret = consumer.getTokenSecret();

        if (StringUtils.isNotEmpty(accessToken, accessTokenSecret)) {
            SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preference.edit();
            editor.putString(PREF_KEY_ACCESS_TOKEN, accessToken);
            editor.putString(PREF_KEY_ACCESS_SECRET, accessTokenSecret);
            // mAuthorized and the cached token fields keep their constructor values.
            savedTokenKey = editor.commit();
        }

        return savedTokenKey;
    }

    public String requestUserScreenName() {
        String userScreenName = "";
        // Returns "" at once when no pair was stored at construction.
        if (mAuthorized) {
            HttpURLConnection request = null;

            try {
                URL url = new URL(TWITTER_API);
                request = (HttpURLConnection)url.openConnection();
                // Puts this instance's pair on the shared consumer, replacing whatever token it
                // held, then signs the connection's request.
                consumer.setTokenWithSecret(mAccessToken, this.mAccessTokenSecret);
                consumer.sign(request);

                Log.d(TAG, "Sending request to Twitter...");
                request.connect();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            }
            catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            }
            catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }

            /*
             * converting inputstream to string.
             */
            String response = "";
            try {
                // getInputStream throws on an I/O error or an error status, leaving response "".
                response = StringUtils.convertStreamToString(request.getInputStream());
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            /*
             * putting the screen_name into shared preference.
             */
            try {
                if (StringUtils.isNotEmpty(response)) {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws when screen_name is absent, so userScreenName stays "" and
                    // nothing is stored.
                    userScreenName = jsonObj.getString(SCREEN_NAME);
                    LoggingUtils.debug(TAG, "Twitter sceen name =" + userScreenName);

                    if (!StringUtils.isEmpty(userScreenName)) {
                        SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE,
                                Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = preference.edit();
                        // Cached so getUserScreenName can answer without a network call.
                        editor.putString(TWITTER_USER_ID, userScreenName);
                        editor.commit();
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return userScreenName;
    }

    private boolean restoreIfSessionValid() {
        // A missing key reads as null, and both values must be non-empty for the session to count
        // as restored.
        SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        this.mAccessToken = preference.getString(PREF_KEY_ACCESS_TOKEN, null);
        this.mAccessTokenSecret = preference.getString(PREF_KEY_ACCESS_SECRET, null);

        // Only presence is checked; an expired or revoked pair still counts as a session.
        return StringUtils.isNotEmpty(this.mAccessToken, this.mAccessTokenSecret);
    }

    public String updateTwitterStatus(String status) {
        String tweetId = "";
        // Reads the pair fresh from preferences rather than the fields, so a pair saved by
        // requestAccessKeyAndToken is used without a new instance.
        SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        String accessToken = preference.getString(PREF_KEY_ACCESS_TOKEN,null);
        String accessTokenSecret = preference.getString(PREF_KEY_ACCESS_SECRET, null);

        if (StringUtils.isNotEmpty(accessToken, accessTokenSecret)) {
            // Each call builds a new jtwitter client from the app keys and the user's pair; the
            // shared signpost consumer is not involved.
            OAuthSignpostClient authClient = new OAuthSignpostClient(mConsumerKey,mConsumerSecret,accessToken,accessTokenSecret);
            Twitter twitter = new Twitter(null,authClient);
            // Compares with the user's latest status text; posting "hello" twice in a row sends
            // only the first and returns "" for the second.
            if (!twitter.getStatus().text.equals(status)) {
                // Returns the new tweet's id as text; "" means nothing was posted.
                tweetId = twitter.updateStatus(status).getId().toString();
            }
            else {
                Log.d(TAG, "you are sending duplicate tweet. ignored.");
            }
        }
        return tweetId;
    }

    public boolean authorized() {
        // Reflects only the check made in the constructor.
        return this.mAuthorized;
    }
    
    public void logout() {
        LoggingUtils.debug(TAG, "logout twitter. removing auth_tokens");
        SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Clears every key in PREFERENCE_FILE, both the token pair and the cached screen name;
        // this instance's fields and mAuthorized keep their values, so only a new instance reads
        // as logged out.
        preference.edit().clear().commit();
    }
    
    public String getUserScreenName() {
        SharedPreferences preference = mHost.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Returns "" until requestUserScreenName has stored a name, and again after logout.
        return preference.getString(TWITTER_USER_ID, "");
    }
}
