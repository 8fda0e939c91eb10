/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that cannot be
 * had here: Util.parseJson, which reads a Graph API answer.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** Parses a Graph API answer; an answer holding "error" is thrown as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Unlike the SDK, a bare true or false answer (as logout returns) and an error_code answer
		// are not special-cased here.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
