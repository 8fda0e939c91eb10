/*
 * Opens the "url" field of a scanned item's JSON in an external app, first saving the item to scan
 * history unless the caller is QropViewActivity. The JSON is parsed twice: Gson maps it into
 * FenneRiaStandard for the history entry, and org.json reads only the url.
 */
package com.fenneria.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.history.ScanHistoryListActivity;

import common.utils.LoggingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Video {

	private static final String TAG = Video.class.getSimpleName();

	public static void watch(String qropInfo, Context context, String qropUrl,String caller) {


		// caller must be non-null. Any caller string containing "QropViewActivity" skips the
		// history save.
		if(!caller.contains(QropViewActivity.class.getSimpleName())){

			//Should save as history
			FenneRiaStandard fenneRiaStandard = new Gson().fromJson(qropInfo, FenneRiaStandard.class);
			ScanHistoryListActivity.saveAsHistory(context, fenneRiaStandard,qropUrl);
		}

		try{


			JSONObject json = new JSONObject(qropInfo);
			String url = json.getString("url");			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);


		}catch (JSONException e) {
			// A missing url field or malformed JSON is only logged, and no activity starts.
			LoggingUtils.debug(TAG, "JSON parse exception:" +e.getMessage());

		}



	}

}
