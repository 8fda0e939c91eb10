/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: OverlayItem, one marked point of an ItemizedOverlay.
 */
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// The title and snippet are dropped; Maps keeps them for getTitle and getSnippet.
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
