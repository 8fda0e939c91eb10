/*
 * Robolectric applies each class here to its @Implements target. RealActivityGroup and
 * RealTabActivity inherit ParentShadow unchanged, so groups and tab activities get the same parent
 * lookup and finishing.
 */
package com.fenneria.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows named in robolectric.properties so that tabs and activity groups run their real code:
 * the child's parent is the group, the group's current activity is the child, a finishing child
 * goes through its group, tabs start their intents (see ROBOLECTRIC.md).
 */
public class GroupShadows {

	@Implements(Activity.class)
	public static class ParentShadow extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the framework's own mParent field, so the parent is whatever the framework
			// attached when the group started the child.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** A child that finishes asks its group to finish it, as the real code does. */
		@Implementation
		@Override
		protected void finish() {
			// With no parent the activity finishes like any other.
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentShadow {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Pins this flag to false for every caller, so activities never take the path that the flag
	 * guards.
	 */
	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class NoSandboxFlags {
		@Implementation
		public static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
