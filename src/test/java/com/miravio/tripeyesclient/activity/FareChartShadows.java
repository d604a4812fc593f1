/*
 * Holds shadow classes that a test config can list to undo Robolectric's default behaviour for
 * tabs. The three empty ones carry no @Implementation methods, so their calls run the framework's
 * own code. NoSdkSandbox makes isSdkSandboxActivityIntent return false, so ordinary tab intents
 * are not treated as sandbox activity intents.
 */
package com.miravio.tripeyesclient.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the host start intent tabs as a device does: these replace Robolectric's recording shadows
 * of TabActivity, TabHost and TabSpec with the real classes, and answer API 35's sandbox check.
 */
public class FareChartShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
