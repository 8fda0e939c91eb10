/*
 * Screen that only supplies its layout, qrscanner_activity, to CommonActivity. Every other hook it
 * overrides either does nothing or returns null or zero, so it finds no views, runs no logic and
 * gives no navigation class, icon or text.
 */
package com.fenneria.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;

public class QRScannerActivity extends CommonActivity {

	@Override
	public void getReferenceToViews() {

	}

	@Override
	public void init() {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.qrscanner_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {

	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return null;
	}

	@Override
	public int navigationIconResource() {
		return 0;
	}

	@Override
	public Bitmap navigationIconBitmap() {
		return null;
	}

	@Override
	public String navigationText() {
		return null;
	}

}
