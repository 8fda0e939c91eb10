/*
 * Turns a qrop's JSON into a prefilled Android insert-contact screen, and first records the scan
 * in history unless the caller's name contains QropViewActivity. The same qropInfo is parsed
 * twice: Gson reads it into FenneRiaStandard for the history entry, and a JSONObject copies its
 * fields into Insert extras. getValue and putIfNotEmpty together pass on only fields that are
 * present and non-empty, so the contacts app leaves the others blank. A JSON parse failure is only
 * logged, and no screen opens.
 */
package com.fenneria.common;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.history.ScanHistoryListActivity;

import common.utils.LoggingUtils;
import common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CONTACT action: opens the contacts app's insert screen filled from the qrop.
 */
public class AddContact {

	private static final String TAG = AddContact.class.getSimpleName();

	public void add(String qropInfo, Context context, String qrUrl, String caller) {

		// This is a substring test on the caller's simple name, so any caller whose name contains
		// the activity's name skips the history save.
		if(!caller.contains(QropViewActivity.class.getSimpleName())){

			//Should save as history
			FenneRiaStandard fenneRiaStandard = new Gson().fromJson(qropInfo, FenneRiaStandard.class);
			ScanHistoryListActivity.saveAsHistory(context, fenneRiaStandard, qrUrl);
		}

		try{
			JSONObject json = new JSONObject(qropInfo);

			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

			putIfNotEmpty(intent, ContactsContract.Intents.Insert.NAME, getValue(json, "name"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.PHONE, getValue(json, "phone"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.EMAIL, getValue(json, "email"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.COMPANY, getValue(json, "company"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.JOB_TITLE, getValue(json, "job_title"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.POSTAL, getValue(json, "address"));
			putIfNotEmpty(intent, ContactsContract.Intents.Insert.NOTES, getValue(json, "description"));

			// The context may not be an activity, for example an application context, and starting
			// an activity from such a context requires this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		}catch (JSONException e) {
			LoggingUtils.debug(TAG, "JSON parse exception:" +e.getMessage());
		}
	}

	/**
	 * Returns null for a missing or JSON null field, rather than optString's "null".
	 */
	private String getValue(JSONObject json, String key) {
		if (json.isNull(key)) {
			return null;
		}
		// optString returns the text of any non-string value, so a number 5 becomes "5".
		return json.optString(key);
	}

	private void putIfNotEmpty(Intent intent, String extra, String value) {
		if (!StringUtils.isEmpty(value)) {
			intent.putExtra(extra, value);
		}
	}
}
