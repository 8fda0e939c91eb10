/*
 * Root of the scan-history tab's activity group: on creation it starts ScanHistoryListActivity as
 * its first child activity.
 */
package com.fenneria.history;

import android.content.Intent;
import android.os.Bundle;

import com.fenneria.common.CommonActivityGroup;

public class ScanHistoryActivityGroup extends CommonActivityGroup
{
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent toHistory =new Intent(this,ScanHistoryListActivity.class);
		super.startChildActivity(toHistory);
		}
}
