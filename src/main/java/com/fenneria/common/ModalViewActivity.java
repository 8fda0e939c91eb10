/*
 * On creation, saves a scanned item to history from intent extras, unless the sender extra
 * contains QropViewActivity's simple name. It sets no layout and keeps no state.
 */
package com.fenneria.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.history.ScanHistoryListActivity;

import common.utils.LoggingUtils;
import common.utils.StringUtils;

public class ModalViewActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		String fromCls = this.getIntent().getStringExtra("extra.from.activity");
		// This is a substring test, so any sender string that contains that class name skips
		// saving.
		if(fromCls != null && fromCls.contains(QropViewActivity.class.getSimpleName()))
		{
			//Do nothing here. It's triggered from QropViewActivity
		}
		else
		{
			String qropInfo = this.getIntent().getStringExtra("extra.view.json");
			String qrUrl = this.getIntent().getStringExtra("extra.qr.url");
			// Nothing is saved when containsEmpty reports that either the JSON or the URL is
			// empty.
			if(StringUtils.containsEmpty(qropInfo, qrUrl))
			{
				//Do nothing here.
			}
			else
			{
				// The JSON is parsed into a FenneRiaStandard and stored together with its URL
				// through the application context.
				FenneRiaStandard qrop = new Gson().fromJson(qropInfo, FenneRiaStandard.class);
				ScanHistoryListActivity.saveAsHistory(this.getApplicationContext(), qrop, qrUrl);
				LoggingUtils.error(this.getLocalClassName(), "added to hisotry. qrop : " + qropInfo + "qr url :" + qrUrl);
			}
		}
	}
}
