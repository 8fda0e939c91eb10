/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: MapController, which moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mMapView;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Centres the map on the point (at once: there is no animation here). */
	public void animateTo(GeoPoint point) {
		mCenter = point;
		mMapView.invalidate();
	}

	/** Sets the zoom level, kept within 1..21 as Maps does; returns the level now in use. */
	public int setZoom(int zoomLevel) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mMapView.invalidate();
		return mZoom;
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	int getZoom() {
		return mZoom;
	}
}
