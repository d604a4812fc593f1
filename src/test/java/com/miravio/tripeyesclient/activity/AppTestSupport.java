/*
 * Base class for the activity tests. Each test gets a fresh StubServer, and the app's settings
 * database and Util.mapsApiBase are pointed at it, so the app's REST and maps calls reach it.
 * Helpers set up state through the paths the app itself uses: settings keys, GPS fixes, a real
 * ride-now REST call and a driver endpoint. They also drive Robolectric's main looper and inspect
 * alarms, started intents and dialogs. Background work runs on real threads, so tests poll with
 * waitUntil instead of asserting right away.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miravio.tripeyesclient.rest.RESTRideNow;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Starts the server stand-in for each test and points the app's settings at it. */
public abstract class AppTestSupport {

	protected StubServer server;
	protected DBUtilities db;

	@Before
	public void startServer() throws Exception {
		// Started first, because the settings written below need its URL.
		server = StubServer.start();
		db = ((MainApplication) RuntimeEnvironment.getApplication()).getDB();
		db.insertSettingNameValue("url", server.url());
		db.insertSettingNameValue("tenant", "1");
		// A static field, so it keeps pointing at this test's server until the next test's setup
		// overwrites it.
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
		// The provider is enabled before the fix is simulated, because GPSTracker reads only
		// enabled providers and would otherwise not see this position.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** A ride-now booking of this customer, stored as the app stores it after booking. */
	protected int bookedTrip() throws Exception {
		JSONObject wrk = new JSONObject().put("mob_no", "9876543210").put("veh_typ", "Sedan").put("duty_type", "Point To Point")
				.put("adrs_from", "FC Road, Pune").put("adrs_to", "Swargate, Pune").put("frmlat", 18.5204).put("frmlon", 73.8567)
				.put("tolat", 18.5018).put("tolon", 73.8636).put("trvl_ts", System.currentTimeMillis());
		// The booking is created on the server through the app's own REST client; the answer's
		// alldevgeopathrep field carries the new trip id.
		String answer = RESTRideNow.execute(server.url(), new JSONArray().put(new JSONObject().put("tenant", "1").put("bking_typ", 1).put("wrk", wrk)));
		String id = new JSONObject(answer).getString("alldevgeopathrep");
		// Saved as tripindentid, as the app saves it; the id must be numeric, or parseInt throws.
		db.insertSettingNameValue("tripindentid", id);
		return Integer.parseInt(id);
	}

	/** The driver's part, played on the server stand-in. */
	protected void driver(JSONObject change) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/driver").openConnection();
		connection.setDoOutput(true);
		// setDoOutput makes this a POST whose body is the change as UTF-8 JSON.
		connection.getOutputStream().write(change.toString().getBytes("UTF-8"));
		if (connection.getResponseCode() != 200) {
			fail("driver call refused");
		}
		connection.getInputStream().close();
	}

	/** A back end on this machine that answers every request with one body; counts the connections clients close. */
	protected static class FixedReply {
		final ServerSocket socket;
		final AtomicInteger closed = new AtomicInteger();
		final byte[] reply;

		FixedReply(String body) throws IOException {
			// Content-Length counts UTF-8 bytes, not characters, so a body with non-ASCII text is
			// still framed correctly.
			reply = ("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.getBytes("UTF-8").length + "\r\n\r\n" + body)
					.getBytes("UTF-8");
			// Port 0 lets the system choose a free loopback port, which url() reads back.
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			// The accept loop runs on its own thread for as long as the socket accepts. Each
			// connection gets another thread, so a client that keeps its connection open never
			// blocks new ones.
			new Thread(() -> {
				try {
					while (true) {
						Socket connection = socket.accept();
						new Thread(() -> serve(connection)).start();
					}
				} catch (IOException e) {
					// accept failed: this back end takes no more connections
				}
			}).start();
		}

		@SuppressWarnings("deprecation")
		private void serve(Socket connection) {
			try {
				DataInputStream in = new DataInputStream(connection.getInputStream());
				int length = 0;
				// Reads header lines until the client closes. Each blank line ends one request's
				// headers, so every request on a kept-alive connection gets the reply.
				for (String line; (line = in.readLine()) != null;) {
					if (line.toLowerCase().startsWith("content-length:")) {
						// substring(15) skips the 15 characters of content-length:, so a line
						// reading Content-Length: 42 gives 42.
						length = Integer.parseInt(line.substring(15).trim());
					} else if (line.isEmpty()) {
						// The body is read and thrown away so that the next request's headers
						// start cleanly. length is reset so a following request without
						// Content-Length reads no body.
						in.readFully(new byte[length]);
						length = 0;
						connection.getOutputStream().write(reply);
					}
				}
				// Counted only when readLine returns null, that is, when the client closed its
				// side; a reset lands in the catch and is not counted.
				closed.incrementAndGet();
				connection.close();
			} catch (IOException e) {
				// the client reset the connection
			}
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** The scheduled alarm whose broadcast is for the given receiver class or action, or null. */
	protected static PendingIntent scheduledAlarm(String target) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Matches either the action or an explicit component class name, so one helper finds
			// both kinds of alarm; the first match in the shadow's list wins.
			if (target.equals(intent.getAction()) || (intent.getComponent() != null && intent.getComponent().getClassName().equals(target))) {
				return alarm.operation;
			}
		}
		return null;
	}

	/** Fires that alarm; the test fails when there is none. */
	protected static void fireAlarm(String target) throws Exception {
		PendingIntent operation = scheduledAlarm(target);
		if (operation == null) {
			fail("no alarm for " + target);
		}
		operation.send();
		// Idling delivers the broadcast sent by the PendingIntent before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds. Each round idles the looper first, so results
		// posted from background threads are delivered before the condition is checked.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return launch(type).get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	/** Starts the screen and keeps its controller, for tests that pause, resume or destroy it. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible; the
		// idle afterwards runs anything those callbacks posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		// peek leaves the intent queued, so repeated checks see the same intent, whereas
		// getNextStartedActivity would consume it.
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
		// Only a dialog that is still showing counts, and its whole decor view tree is searched.
		return dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search for any TextView, buttons and edit fields included, whose text contains
	 * the string rather than equals it.
	 */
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
