/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: ItemizedOverlay, a layer of items each drawn with a marker at its point.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rebuilds the item list from createItem(0 .. size() - 1); call it after the data changes. */
	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			mItems.add(createItem(i));
		}
	}

	/** Sets the marker's bounds so its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = Math.max(marker.getIntrinsicWidth(), 0);
		int h = Math.max(marker.getIntrinsicHeight(), 0);
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Unlike Maps, the shadow pass draws nothing here. Every item is also drawn with the
		// default marker only.
		if (shadow || mDefaultMarker == null) {
			return;
		}
		Point p = new Point();
		for (Item item : mItems) {
			mapView.toPixels(item.getPoint(), p);
			Rect bounds = mDefaultMarker.getBounds();
			if (p.x + bounds.right < 0 || p.x + bounds.left > mapView.getWidth()
					|| p.y + bounds.bottom < 0 || p.y + bounds.top > mapView.getHeight()) {
				continue;
			}
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
