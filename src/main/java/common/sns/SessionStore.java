/*
 * Saves and loads a Facebook session's access token and expiry in one private preferences file.
 * save writes both values in one commit. restore copies them back into the given session and
 * leaves the validity decision to the session itself.
 */
package common.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps a Facebook session in the "facebook-session" preferences, the file FacebookManager reads
 * on restore and clears on logout.
 */
public class SessionStore {

    /**
     * Used both as the preferences file name and as the only key into that file.
     */
    private static final String KEY = "facebook-session";

    /**
     * Writes the token and its expiry; returns whether the commit succeeded.
     */
    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(Facebook.TOKEN, session.getAccessToken());
        editor.putLong(Facebook.EXPIRES, session.getAccessExpires());
        // commit writes synchronously and returns false when the write fails.
        return editor.commit();
    }

    /**
     * Loads the stored token and expiry into the session, then reports whether it is valid.
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Without a saved session, the token is set to null and the expiry to 0.
        session.setAccessToken(savedSession.getString(Facebook.TOKEN, null));
        session.setAccessExpires(savedSession.getLong(Facebook.EXPIRES, 0));
        return session.isSessionValid();
    }

    /**
     * common use of private constructor not be instantiated.
     */
    private SessionStore() {
    }
}
