/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: MapActivity, the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows route information (the Maps terms ask every MapActivity). */
	protected abstract boolean isRouteDisplayed();
}
