/*
 * Dialog callback that finishes the given activity only on a positive click and drops the
 * reference after every outcome, so later calls do nothing.
 */
package com.fenneria.common;

import android.app.Activity;

import common.sns.AlertDialogCallback;

public class FinishActivityCallback implements AlertDialogCallback
{

	private Activity mActivity;

	public FinishActivityCallback(Activity activity)
	{
		this.mActivity = activity;
	}

	@Override
	public void onClickPositiveButton()
	{
		if (mActivity != null)
		{
			mActivity.finish();
		}
		mActivity = null;
	}

	@Override
	public void onClickNegativeButton()
	{
		mActivity = null;
	}

	@Override
	public void onCancelDialog()
	{
		mActivity = null;
	}
}
