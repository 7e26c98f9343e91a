/*
 * Robolectric shadows for the tab host, tab spec, tab activity and activity group, plus one for
 * the SDK sandbox check, which take effect only where a test's configuration lists them. The
 * TabActivity and ActivityGroup shadows extend the Activity shadow, so all three share its
 * getParent.
 */
package com.pellalia.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android as the app's host: these displace Robolectric's own TabHost, TabActivity and
 * ActivityGroup shadows so that the real classes run, and the tab groups start their screens.
 */
public class HostShadows {

	/**
	 * These shadows bind to their classes but implement no methods, so calls reach the framework
	 * code.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** An activity started by a group has the group as its parent, as on Android. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected Activity getParent() {
			// Returns whatever the framework stored in Activity's private mParent field, which is
			// null for an activity that was started without a parent.
			return ReflectionHelpers.getField(activity, "mParent");
		}
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is reported as not being a sandbox activity intent, whatever it
			// contains.
			return false;
		}
	}
}
