/*
 * Checks the splash screen's start-up: the version check against the server, the forced update
 * prompt, and the error paths for a stopped server and for no network. The first test pauses the
 * screen during its wait to show that nothing is started while it is away. It then resumes the
 * screen so the check runs again and hands over to sign up.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start and version check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	@Test
	public void sameVersionHandsOverToSignUp() throws Exception {
		ActivityController<SplashActivity> screen = launch(SplashActivity.class);
		final SplashActivity splash = screen.get();
		// leaving during the wait starts nothing; coming back checks again and hands over
		waitUntil(() -> splash.background != null);
		screen.pause();
		Thread.sleep(4500);
		assertNull(started(splash));
		screen.resume();
		waitUntil(() -> startedActivity(splash, SignUpActivity.class));
		// The checked version is kept under ver once the hand-over happens.
		assertEquals("1.0", db.getValue4Key("ver"));
		// the icon stands apart from the splash background
		java.awt.image.BufferedImage icon = javax.imageio.ImageIO.read(splash.getResources().openRawResource(R.drawable.ic_ccc));
		assertNotEquals(splash.getResources().getColor(R.color.primary), icon.getRGB(16, 16));
	}

	@Test
	public void forcedOtherVersionAsksForUpdate() throws Exception {
		// A different version with force set makes the screen ask for an update instead of going
		// on.
		server.data().put("version", new org.json.JSONObject().put("ver", "2.0").put("force", 1));
		final SplashActivity splash = start(SplashActivity.class);
		waitUntil(() -> showsText(latestDialog(), "Your Application Is Out Of Date."));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> started(splash) != null);
		Intent store = started(splash);
		// Accepting opens the store page for the app's package with a view intent and finishes the
		// splash.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("details?id=com.miravio.tripeyesclient.activity"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverDownShowsConnectionError() throws Exception {
		server.stop();
		start(SplashActivity.class);
		waitUntil(() -> "Connection Error.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noNetworkAsksToEnableIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the prompt is shown at once, without any wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(SplashActivity.class);
		assertTrue(showsText(latestDialog(), "Please Enable your internet connection."));
	}
}
