package com.fenneria.radar;

import android.content.Intent;
import android.os.Bundle;

import com.fenneria.common.CommonActivityGroup;

/**
 * Activity group that starts RadarActivity as its child when created, so the radar screen runs
 * inside the group.
 */
public class RadarActivityGroup extends CommonActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent toRadar = new Intent(this,RadarActivity.class);
		super.startChildActivity(toRadar);
	}
}
