/*
 * When created, this group builds an intent for the ZXing CaptureActivity and passes it to the
 * inherited startChildActivity.
 */
package com.fenneria.scan;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.android.CaptureActivity;
import com.fenneria.common.CommonActivityGroup;

public class ScanActivityGroup extends CommonActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent scanner = new Intent(ScanActivityGroup.this,
									CaptureActivity.class);
	
		startChildActivity(scanner);
		
	}	
	
}
