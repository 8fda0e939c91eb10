/*
 * Gallery that replaces fling scrolling with a single D-pad key press, so a swipe at any speed
 * moves exactly one slide forward or back.
 */
package com.fenneria.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery for the slide show that moves one slide per fling.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous slide, to the left the next one.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// onKeyDown with a D-pad key moves the selection by one. Returning true consumes the
		// fling, so the Gallery's own momentum scroll never runs.
		onKeyDown(keyCode, null);
		return true;
	}
}
