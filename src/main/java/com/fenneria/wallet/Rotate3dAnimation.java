/*
 * Animation that builds each frame's matrix with a Camera. The angle is interpolated linearly
 * between the two limits, and the Z offset grows or shrinks with time according to reverse. The
 * result is pivoted on the given centre.
 */
package com.fenneria.wallet;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis from fromDegrees to toDegrees around (centerX, centerY). With
 * reverse the view moves away along Z up to depthZ; without it the view comes back from depthZ.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final Camera mCamera = new Camera();

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Rotating from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();

		// save and restore keep one frame's translation and rotation from adding up on the shared
		// Camera in the next frame.
		mCamera.save();
		if (mReverse) {
			// With depthZ 300 at time 0.25, this gives Z 75 while moving away; without reverse,
			// the same time gives 225 while coming back.
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Shifts the pivot to (centerX, centerY), so the turn happens about that point rather than
		// the view's origin.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
