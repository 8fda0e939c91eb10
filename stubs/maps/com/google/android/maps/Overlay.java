/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: Overlay, a layer that a MapView draws over its map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Called by MapView twice per frame, first with shadow true, then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
