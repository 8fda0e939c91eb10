/*
 * Hosts child activities in one window through LocalActivityManager and keeps their class names as
 * a back stack in which each class appears at most once. Starting a child pushes it and shows its
 * window. When a child finishes, the top entry is destroyed and popped, and the one below is
 * restarted with its own last intent. Once only one entry or none remains, the whole group
 * finishes. Back presses go either to the parent LoadingActivity's action bar back button or to an
 * exit confirmation, and every child must be a CommonActivity.
 */
package com.fenneria.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.fenneria.LoadingActivity;
import com.fenneria.R;

import common.utils.DialogUtils;
import common.utils.LoggingUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityGroup extends ActivityGroup
{

	private List<String> mChildActivitiesTracker = new ArrayList<String>();

	public void startChildActivity(Intent intent)
	{
		// The intent needs an explicit component; its class name is both the LocalActivityManager
		// id and the stack entry.
		String activityId = intent.getComponent().getClassName();

		LoggingUtils.debug(this.getLocalClassName(), "try to start child activity :" + activityId);
		Window window = this.getLocalActivityManager().startActivity(activityId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null)
		{
			// A child is tracked only when a window came back. Restarting a tracked class clears
			// it and the entries above it first, so each child is tracked once.
			int tracked = this.mChildActivitiesTracker.indexOf(activityId);
			// For example, with [A, B, C] and B restarted, index 1 clears [B, C] and then B is
			// added, leaving [A, B].
			if (tracked >= 0)
				this.mChildActivitiesTracker.subList(tracked, this.mChildActivitiesTracker.size()).clear();
			this.mChildActivitiesTracker.add(activityId);
			this.setContentView(window.getDecorView());

		}
	}

	@Override
	public void finishFromChild(Activity child)
	{
		// This is the index of the top entry: size 1 gives 0 and size 0 gives -1, and both finish
		// the group.
		int childCount = this.mChildActivitiesTracker.size() - 1;
		if (childCount < 1)
			super.finish();
		else
		{
			LocalActivityManager manager = this.getLocalActivityManager();
			// With [A, B, C] this destroys C, removes index 2 and then restarts B at index 1.
			manager.destroyActivity(this.mChildActivitiesTracker.get(childCount), true);
			this.mChildActivitiesTracker.remove(childCount);

			String nextActivityClassName = this.mChildActivitiesTracker.get(childCount - 1);
			// The entry below must still be alive in the manager, because its stored intent is
			// reused unchanged.
			Intent lastIntent = manager.getActivity(nextActivityClassName).getIntent();
			Window newWindow = manager.startActivity(nextActivityClassName, lastIntent);
			if (newWindow != null)
			{
				this.setContentView(newWindow.getDecorView());
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		LoggingUtils.warning(this.getLocalClassName(), "onBackPressed");

		Activity parent = this.getParent();
		// getCurrentActivity throws when the child is not a CommonActivity, and the branch below
		// requires the parent to be a LoadingActivity.
		if ( this.getCurrentActivity().navigationClass() != null)
		{
			// A bare View with the back button id is passed so the parent handles it like a tap on
			// the action bar back button.
			View backClickSimulate = new View(getApplicationContext());
			backClickSimulate.setId(R.id.common_action_bar_back_button);
			LoadingActivity rootActivity = (LoadingActivity)parent;
			rootActivity.onActionBarUserInteraction(backClickSimulate);
		}
		else
		{
			int length = this.mChildActivitiesTracker.size();
			// With an empty stack the back key does nothing; otherwise confirming the dialog
			// finishes the parent activity.
			if (length > 0)
			{
				DialogUtils.showAlertDialog(this.getParent(), this.getString(R.string.app_name), this.getString(R.string.exit_alert), this.getString(R.string.ok), this.getString(R.string.cancel),
						new FinishActivityCallback(getParent()));
			}
		}
	}

	@Override
	public CommonActivity getCurrentActivity()
	{
		// A null current child also fails instanceof, so this throws when no child has been
		// started.
		if (!(super.getCurrentActivity() instanceof CommonActivity))
			throw new IllegalStateException("Child activity should be an instance of CommonActivity");
		else
			return (CommonActivity) super.getCurrentActivity();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LoggingUtils.warning(this.getLocalClassName(), "on resume called.");
	}
}
