package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Starts the server stand-in for each test and points the app's settings at it. */
public abstract class AppTestSupport {

	protected StubServer server;
	protected DBUtilities db;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		db = ((MainApplication) RuntimeEnvironment.getApplication()).getDB();
		db.insertSettingNameValue("url", server.url());
		db.insertSettingNameValue("tenant", "1");
		Util.mapsApiBase = server.mapsUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A customer who has signed in on this device. */
	protected void signedIn() {
		db.insertSettingNameValue("cust_name", "Asha Rao");
		db.insertSettingNameValue("email_id", "asha@mail.com");
		db.insertSettingNameValue("mob_no", "9876543210");
		db.insertSettingNameValue("login", "true");
	}

	/** The device's GPS reports this position, as last known and as a new fix. */
	protected static void fix(double lat, double lon) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	protected static boolean startedActivity(Activity activity, Class<?> type) {
		Intent intent = started(activity);
		return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether a shown view under root, or the dialog, holds the text. */
	protected static boolean showsText(Dialog dialog, String text) {
		return dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text);
	}

	protected static boolean holds(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
