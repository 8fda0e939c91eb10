/*
 * Gallery that tilts each child through a static transformation computed at draw time. The further
 * a child's centre lies from the gallery's padded centre, the more it turns, up to 60 degrees
 * either way.
 */
package com.fenneria.wallet;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items are turned about the Y axis, away from the centre.
 */
public class CoverFlow extends Gallery {

	private static final float MAX_ROTATION = 60f;
	private final Camera mCamera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this setting, the Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int width = child.getWidth();
		// A child that is not yet laid out has width 0; it is drawn untransformed, and the
		// division by width below is avoided.
		if (width == 0) {
			return true;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		// With width 200, gallery centre 360 and child centre 260, the angle is 100*60/200 = 30
		// degrees. A child more than one width off-centre is clamped at 60.
		int childCenter = child.getLeft() + width / 2;
		// Proportional to the distance from the centre, one item width giving the full angle.
		float rotation = Math.max(-MAX_ROTATION,
				Math.min(MAX_ROTATION, (center - childCenter) * MAX_ROTATION / width));
		Matrix matrix = t.getMatrix();
		// save and restore keep this one shared Camera from carrying one child's rotation into the
		// next.
		mCamera.save();
		mCamera.rotateY(rotation);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the pivot to the child's centre makes it turn in place rather than about its
		// top-left corner.
		matrix.preTranslate(-width / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}
}
