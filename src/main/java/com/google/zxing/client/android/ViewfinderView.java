/*
 * Paints the scan overlay on every draw from the current view size, with no cached geometry.
 * getFrame computes a centred square, and onDraw darkens the four bands around it and draws a
 * border inside its edge. It then draws either the bitmap last given to putQropInCameraFrame or a
 * laser line. Setting or clearing the bitmap invalidates the view, so the next draw switches
 * between the two.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenneria.R;

/**
 * Drawn over the camera preview: a centred square scan frame with the outside darkened and a
 * laser line. A bitmap given to putQropInCameraFrame is drawn inside the frame until cleared.
 */
public final class ViewfinderView extends View {

	/**
	 * Border thickness in pixels. It is drawn inside the frame, so it does not grow the square.
	 */
	private static final int FRAME_BORDER = 2;
	private static final int LASER_HEIGHT = 2;

	/**
	 * A single paint is shared by every shape; its colour is reset before each group of shapes.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mMaskColor;
	private final int mFrameColor;
	private final int mLaserColor;
	/**
	 * When null, the laser is drawn in its place.
	 */
	private Bitmap mQropBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskColor = context.getResources().getColor(R.color.viewfinder_mask);
		mFrameColor = context.getResources().getColor(R.color.viewfinder_frame);
		mLaserColor = context.getResources().getColor(R.color.viewfinder_laser);
	}

	/**
	 * Shows the bitmap inside the scan frame; null clears it.
	 */
	public void putQropInCameraFrame(Bitmap bitmap) {
		mQropBitmap = bitmap;
		invalidate();
	}

	private Rect getFrame(int width, int height) {
		// The side is three fifths of the shorter edge. For a 480x800 view: side = 480*3/5 = 288,
		// left = (480-288)/2 = 96, top = (800-288)/2 = 256, which gives Rect(96, 256, 384, 544).
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect frame = getFrame(width, height);

		// darken everything outside the frame
		mPaint.setColor(mMaskColor);
		// The top and bottom bands span the full width, and the side bands cover only the frame's
		// height, so no pixel is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		// frame border
		mPaint.setColor(mFrameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + FRAME_BORDER, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + FRAME_BORDER, frame.bottom, mPaint);
		canvas.drawRect(frame.right - FRAME_BORDER, frame.top, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - FRAME_BORDER, frame.right, frame.bottom, mPaint);

		if (mQropBitmap != null) {
			// A null source rectangle takes the whole bitmap and scales it into the frame, borders
			// included.
			canvas.drawBitmap(mQropBitmap, null, frame, mPaint);
		} else {
			// laser line across the middle of the frame
			mPaint.setColor(mLaserColor);
			int middle = frame.centerY();
			// LASER_HEIGHT / 2 is 1, so the line runs from middle-1 to middle+1, which is 2
			// pixels. It is inset by the border so it does not cover the frame's sides.
			canvas.drawRect(frame.left + FRAME_BORDER, middle - LASER_HEIGHT / 2, frame.right - FRAME_BORDER, middle + LASER_HEIGHT / 2, mPaint);
		}
	}
}
