/*
 * Wraps one legacy Facebook SDK session bound to a host Activity. The constructor restores a saved
 * token, authorize opens the login dialog with PERMISSIONS, and the request methods call the Graph
 * API paths me, me/feed and me/photos. Every call goes through the one Facebook object, whose
 * token and expiry decide authorized(). Session data lives in the private "facebook-session"
 * preferences file, which restore and getUserScreenName read and logout clears. Network and parse
 * failures are printed and turned into empty strings or an empty JSONObject rather than thrown.
 */
package common.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import common.utils.LoggingUtils;
import common.utils.SharedPreferenceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();

    /**
     * Scopes requested each time authorize opens the login dialog.
     */
    public static final String[] PERMISSIONS =
            new String[] {"offline_access", "read_stream", "publish_stream"};

    private Facebook mFb;
    private Activity mActivity;

    public FacebookManager(Activity activity, String appId) {
        mActivity = activity;
        mFb = new Facebook(appId);
        // Restore runs here, so authorized() can already be true right after construction without
        // any dialog.
        restoreFacebookFromSesion();
    }

    public void authorize(Facebook.DialogListener facebookAuthSuccessCallback) {
        // With a valid session the dialog is skipped and the listener is never called, so callers
        // must check authorized() themselves.
        if (!authorized()) {
            // FORCE_DIALOG_AUTH makes the SDK use its web dialog rather than single sign-on.
            mFb.authorize(mActivity, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
                    facebookAuthSuccessCallback);
        }
        else {
            Log.d(TAG, "you are already logged in.");
        }
    }
    
    public void logout() {
        try {
            mFb.logout(this.mActivity);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Ends the session here even when the request fails (offline), and clears the same
            // "facebook-session" file that session restore and getUserScreenName read, so a later
            // instance starts logged out.
            mFb.setAccessToken(null);
            mFb.setAccessExpires(0);
            if (SharedPreferenceUtils.clearSharePreference(mActivity, "facebook-session")) {
                LoggingUtils.debug(TAG, "facebook logged out.");
            }
        }
    }

    private void restoreFacebookFromSesion() {
        // The stored token and expiry are copied from facebook-session onto mFb only when the
        // SessionStore.restore call returns true.
        if (canRestoreFacebook()) {
            SharedPreferences pref = mActivity.getSharedPreferences(
                    "facebook-session", Context.MODE_PRIVATE);
            // A missing token stays null, which leaves authorized() false even though restore
            // succeeded.
            String fb_token = pref.getString(Facebook.TOKEN, null);
            Long fb_expire = pref.getLong(Facebook.EXPIRES, 0);
            mFb.setAccessToken(fb_token);
            mFb.setAccessExpires(fb_expire);
        }
    }

    private boolean canRestoreFacebook() {
        return SessionStore.restore(mFb, mActivity.getApplicationContext());
    }

    private String requestUser() {
        try {
            // Raw JSON text of the current user's profile; an I/O failure yields "" instead.
            return mFb.request("me");
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public JSONObject requestUserAsJson() {
        JSONObject jsonObj = null;
        if (authorized()) {
            try {
                // An empty string from requestUser fails to parse and lands in the JSONException
                // catch, and an error body is caught as FacebookError.
                jsonObj = Util.parseJson(requestUser());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (FacebookError e) {
                e.printStackTrace();
            }
        }
        // Never returns null: not authorized, network failure and parse failure all give an empty
        // JSONObject, so callers test for keys rather than null.
        if (jsonObj == null) {
            return new JSONObject();
        }
        else {
            return jsonObj;
        }

    }

    public Facebook getFacebookObject() {
        return mFb;
    }

    public Activity getHostAcitvity() {
        return mActivity;
    }

    public String uploadPhotoToWall(FacebookPostMessage photoMessage) {
        String response = "";
        try {
            // Unlike postToWall there is no login check here; the bundle carries either a URL or
            // raw bytes under "picture", depending on which setPicture was used.
            response = mFb.request("me/photos", photoMessage.toParameters(), "POST");
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public String postToWall(FacebookPostMessage message) {
        String response = "";
        // The login check comes first, so a null message while logged out returns the notice
        // string instead of throwing.
        if (authorized()) {
            if (message == null) {
                throw new RuntimeException("hey, you are posting an null object to facebook. That's bad.");
            }
            try {
                response = mFb.request("me/feed", message.toParameters(), "POST");
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            // This text has the same type as a server response, so callers check authorized()
            // beforehand or compare against it.
            response = "You have not logged in yet.";
        }
        return response;
    }

    public boolean authorized() {
        // Decided locally from mFb's token and expiry; no network call.
        return mFb.isSessionValid();
    }

    public String getUserScreenName() {
        SharedPreferences preference = mActivity.getSharedPreferences(
                "facebook-session", Context.MODE_PRIVATE);
        // Returns "" when the file has no name entry, for example right after logout cleared it.
        return preference.getString("name", "");
    }
}
