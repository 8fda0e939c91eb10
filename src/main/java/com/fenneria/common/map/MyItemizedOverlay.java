/*
 * Map overlay that keeps its OverlayItems in a list and hands them to ItemizedOverlay through size
 * and createItem. addOverlay appends an item, repopulates the overlay and redraws the map view so
 * that the new marker appears.
 */
package com.fenneria.common.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Marker layer of LocationViewActivity: every item is drawn with the given marker, its bottom
 * centre on the item's point.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private MapView mMapView;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		mMapView = mapView;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate() reads the list again through size() and createItem().
		populate();
		// Forces the map to redraw with the newly populated item.
		mMapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
