/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer and a Google service that
 * cannot be had here: MapView, a plain ViewGroup that paints a background and, over it, its
 * overlays, placed on a Web Mercator projection around the controller's centre and zoom.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private static final int MAP_COLOR = Color.rgb(0xE8, 0xE4, 0xD8);
	private static final int SATELLITE_COLOR = Color.rgb(0x3A, 0x4A, 0x3A);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private boolean mSatellite;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		// Any Context is accepted here. The Maps MapView throws IllegalArgumentException unless it
		// is created inside a MapActivity, and it needs an apiKey attribute, which is not read
		// here.
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/** The live list of overlays, drawn in order. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** The stand-in draws no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return mController.getCenter();
	}

	public int getZoomLevel() {
		return mController.getZoom();
	}

	/** Screen position of a point: the map centre is the view's centre. */
	void toPixels(GeoPoint point, Point out) {
		// Maps exposes this conversion through getProjection(). In this stub it is package-private
		// on the view, and ItemizedOverlay is its caller.
		double scale = TILE_SIZE * Math.pow(2, getZoomLevel());
		GeoPoint c = getMapCenter();
		out.x = (int) Math.round((worldX(point) - worldX(c)) * scale) + getWidth() / 2;
		out.y = (int) Math.round((worldY(point) - worldY(c)) * scale) + getHeight() / 2;
	}

	private static double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, r - l, b - t);
			}
		}
	}
}
