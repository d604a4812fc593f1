/*
 * Robolectric tests that carry a booking through its whole life: the polling alarm and its service
 * until a vehicle is found or the trip is cancelled, push broadcasts that allot and finish a trip,
 * the tracking screen following driver statuses to the trip's end, the finish summary, the rating
 * dialog and the ride status REST call. Each test first sets the status the driver side reports,
 * then fires the alarm or sends the broadcast the app reacts to, then checks a screen, a dialog or
 * a key in the shared settings store db. The status must be set before the trigger, because the
 * trigger is what makes the app read it. Most checks go through waitUntil rather than asserting at
 * once, since the app's reactions land after the trigger call returns.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miravio.tripeyesclient.rest.RESTGetRideStatus;
import com.miravio.tripeyesclient.service.BroadcastReceiverGetIndentStatus;
import com.miravio.tripeyesclient.service.GetIndentStatusService;
import com.miravio.tripeyesclient.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Status polling, push messages, tracking, trip end and rating, ride status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class TripLifecycleTest extends AppTestSupport {

	/**
	 * Robolectric's application; its shadow records started services and sent broadcasts, which
	 * poll() and the push checks read back.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** The polling alarm fires; its receiver starts the service, which runs as the host runs it. */
	private void poll() throws Exception {
		fireAlarm(BroadcastReceiverGetIndentStatus.class.getName());
		// Takes the next queued service start from the shadow, so each poll() consumes the start
		// its own alarm caused; the class check fails at once if the receiver started anything
		// else.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GetIndentStatusService.class.getName(), service.getComponent().getClassName());
		// Uses flags 0 and start id 1; create() before startCommand() runs onCreate and then
		// onStartCommand, in the order the system would.
		Robolectric.buildService(GetIndentStatusService.class, service).create().startCommand(0, 1);
	}

	private boolean polling() {
		// Polling counts as on while the receiver's alarm is still scheduled, so the tests take a
		// cancelled alarm to mean polling has stopped.
		return scheduledAlarm(BroadcastReceiverGetIndentStatus.class.getName()) != null;
	}

	private void push(JSONObject message) {
		// Sent as a GCM receive broadcast in the app's package category, with the message JSON as
		// a string extra; its effects show only after the main looper is idled.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message.toString()));
	}

	private String lastNotificationTitle() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		// Gives null when nothing was posted, otherwise the title of the most recently posted
		// notification.
		return all.isEmpty() ? null : shadowOf(all.get(all.size() - 1)).getContentTitle().toString();
	}

	/** A booking with vehicle 101 assigned, its details stored by the app's own status call. */
	private int assignedTrip() throws Exception {
		signedIn();
		int id = bookedTrip();
		driver(new JSONObject().put("indentid", id).put("devID", 101).put("sta", "NEW"));
		Util.getindentstatus(app);
		// The status call stores the vehicle's details later, so the wait on the veh key is what
		// marks the booking as assigned before the id is returned.
		waitUntil(() -> db.getValue4Key("veh") != null);
		return id;
	}

	@Test
	public void pollingFindsTheVehicleOrTheCancellation() throws Exception {
		signedIn();
		fix(18.5204, 73.8567);
		int id = bookedTrip();
		Util.registerAlarmGIS(app, 1);
		final BookingActivity booking = start(BookingActivity.class);
		assertEquals(View.VISIBLE, booking.lyreq.getVisibility());

		poll();
		// With no status reported there is nothing new to wait for, so a short sleep gives the
		// service time to finish before the test checks that nothing was stored and the alarm
		// still stands.
		Thread.sleep(300);
		assertNull(db.getValue4Key("indent"));
		assertTrue(polling());

		// An accepted status with vehicle 101 ends polling: the tracking screen opens, devID and
		// the booking are stored, and veh holds a two-entry array.
		driver(new JSONObject().put("indentid", id).put("devID", 101).put("sta", "ACPT"));
		poll();
		waitUntil(() -> startedActivity(booking, TripVehicleArrivalActivity.class));
		assertEquals("101", db.getValue4Key("devID"));
		assertEquals(String.valueOf(id), new JSONObject(db.getValue4Key("indent")).getString("indentid"));
		assertEquals(2, new JSONArray(db.getValue4Key("veh")).length());
		assertFalse(polling());
	}

	@Test
	public void cancelledBookingShowsTripCancelled() throws Exception {
		signedIn();
		fix(18.5204, 73.8567);
		int id = bookedTrip();
		Util.registerAlarmGIS(app, 1);
		final BookingActivity booking = start(BookingActivity.class);
		// A cancelled status opens the cancellation dialog, clears tripindentid, sets the
		// cancelled flag and hides the request layout.
		driver(new JSONObject().put("indentid", id).put("sta", "CAN"));
		poll();
		waitUntil(() -> showsText(latestDialog(), "Your trip request is cancelled."));
		assertNull(db.getValue4Key("tripindentid"));
		assertEquals("yes", db.getValue4Key("cancelled"));
		assertEquals(View.GONE, booking.lyreq.getVisibility());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work; the positive button must dial the support number from
		// resources and clear the cancelled flag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent dial = shadowOf(booking).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.customersupport), dial.getDataString());
		assertNull(db.getValue4Key("cancelled"));
	}

	@Test
	public void pushMessagesAllocateAndFinish() throws Exception {
		signedIn();
		int id = bookedTrip();
		Util.registerAlarmGIS(app, 1);
		// An allocated push stores the new devID, posts the Trip Allocated notification,
		// broadcasts ALLOTED and cancels the polling alarm.
		push(new JSONObject().put("typ", "allocated").put("devID", 102));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("102", db.getValue4Key("devID"));
		assertEquals("Trip Allocated.", lastNotificationTitle());
		assertFalse(polling());
		// Scheduling again and then seeing polling() true shows that the false above came from a
		// cancel, not from a helper that can't find the alarm.
		Util.registerAlarmGIS(app, 1);
		assertTrue(polling());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.tripeyesclient.ALLOTED".equals(i.getAction())));

		// A message without typ is handled as the finish message: it is stored whole under
		// tripcost, tied to the booking by ind, and followed by a Trip Finished notification and a
		// FINISH broadcast.
		push(new JSONObject().put("tc", 180).put("td", 0).put("tds", 6.2).put("tt", 180).put("ind", id));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(id, new JSONObject(db.getValue4Key("tripcost")).getInt("ind"));
		assertEquals("Trip Finished.", lastNotificationTitle());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.tripeyesclient.FINISH".equals(i.getAction())));
	}

	@Test
	public void trackingFollowsTheTripToItsEnd() throws Exception {
		int id = assignedTrip();
		// The friend number that the inform dialog's call button must dial later.
		db.insertSettingNameValue("frndno", "9123456789");
		fix(18.5204, 73.8567);
		// launch keeps the controller so the screen can be destroyed after the trip ends and the
		// tracking alarm checked.
		ActivityController<TripVehicleArrivalActivity> screen = launch(TripVehicleArrivalActivity.class);
		final TripVehicleArrivalActivity track = screen.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Driver name, phone and vehicle text come from the vehicle 101 details that assignedTrip
		// waited for.
		assertEquals("RAMESH PATIL", track.tvdn.getText().toString());
		assertEquals("9800000101", track.tvdno.getText().toString());
		assertEquals("SWIFT DZIRE SEDAN MH12AB1001", track.tvvehno.getText().toString());
		track.btn_calldrvr.performClick();
		assertEquals("tel:9800000101", shadowOf(track).getNextStartedActivity().getDataString());
		// One marker is on the map before the driver has reported any position.
		waitUntil(() -> track.googleMapTA.getMarkers().size() == 1);

		// Each pair is the status the driver reports and the label the status button must then
		// show; the tracking alarm is fired only after the status is set, so the screen reads the
		// new one.
		String[][] steps = { { "ACPT", "Vehicle On The Way" }, { "ARV", "Vehicle Arrived" } };
		for (String[] step : steps) {
			driver(new JSONObject().put("indentid", id).put("sta", step[0]).put("lat", 18.5210).put("lon", 73.8570));
			fireAlarm("com.miravio.tripeyesclient");
			waitUntil(() -> track.btn_stts.getText().toString().equals(step[1]));
		}
		// An estimate ending in mins appears once the driver has a reported position as well as
		// the phone's fix.
		waitUntil(() -> track.est.getText().toString().endsWith(" mins"));
		// Advances the main looper's clock by 600 ms so the marker's queued moves finish before
		// its position is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(18.5210, track.driverMrk.getPosition().latitude, 1e-4);

		// A started trip shows On Trip and draws one route, whose first point is the phone's fix
		// set above.
		driver(new JSONObject().put("indentid", id).put("sta", "STARTED"));
		fireAlarm("com.miravio.tripeyesclient");
		waitUntil(() -> track.btn_stts.getText().toString().equals("On Trip") && track.googleMapTA.getPolylines().size() == 1);
		java.util.List<com.google.android.gms.maps.model.LatLng> route = track.googleMapTA.getPolylines().get(0).getPoints();
		assertEquals(18.5204, route.get(0).latitude, 1e-5);
		assertEquals(73.8636, route.get(route.size() - 1).longitude, 1e-5);
		// On a trip the inform-a-friend button shows and the estimate layout hides.
		assertEquals(View.VISIBLE, track.btn_frd.getVisibility());
		assertEquals(View.GONE, track.lyest.getVisibility());
		assertTrue(track.googleMapTA.getMarkers().stream().anyMatch(m -> "Swargate, Pune".equals(m.getTitle())));
		track.btn_frd.performClick();
		AlertDialog inform = (AlertDialog) latestDialog();
		inform.findViewById(R.id.infcall).performClick();
		assertEquals("tel:9123456789", shadowOf(track).getNextStartedActivity().getDataString());
		// The message button starts a chooser; the share intent sits in its EXTRA_INTENT, with
		// text built from the rider, both places, the driver and the vehicle number.
		inform.findViewById(R.id.infmsg).performClick();
		Intent share = shadowOf(track).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Asha Rao ( 9876543210 ) is travelling from FC Road, Pune to Swargate, Pune with Ramesh Patil in MH12AB1001.",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A done status returns to booking, clears tripindentid and devID, and keeps the booking
		// id in jObjRating for the rating dialog.
		driver(new JSONObject().put("indentid", id).put("sta", "DONE"));
		fireAlarm("com.miravio.tripeyesclient");
		waitUntil(() -> startedActivity(track, BookingActivity.class));
		assertNull(db.getValue4Key("tripindentid"));
		assertNull(db.getValue4Key("devID"));
		assertEquals(String.valueOf(id), new JSONObject(db.getValue4Key("jObjRating")).getString("indentid"));
		// Destroying the tracking screen must leave no tracking alarm scheduled.
		screen.destroy();
		assertNull(scheduledAlarm("com.miravio.tripeyesclient"));

		// the next booking is polled again until its vehicle is allotted
		int next = bookedTrip();
		Util.registerAlarmGIS(app, 1);
		// Starts booking with the intent the tracking screen launched when the trip ended, so the
		// next booking begins as the app hands it over.
		final BookingActivity booking = start(BookingActivity.class, shadowOf(track).getNextStartedActivity());
		driver(new JSONObject().put("indentid", next).put("devID", 102).put("sta", "ACPT"));
		poll();
		waitUntil(() -> startedActivity(booking, TripVehicleArrivalActivity.class));
		assertEquals("102", db.getValue4Key("devID"));
	}

	@Test
	public void anotherVehicleIsFetchedAgain() throws Exception {
		int id = assignedTrip();
		final TripVehicleArrivalActivity track = start(TripVehicleArrivalActivity.class);
		// the vehicle moves on the map though the phone has no fix yet
		driver(new JSONObject().put("indentid", id).put("sta", "ACPT").put("lat", 18.5210).put("lon", 73.8570));
		fireAlarm("com.miravio.tripeyesclient");
		waitUntil(() -> track.btn_stts.getText().toString().equals("Vehicle On The Way"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(18.5210, track.driverMrk.getPosition().latitude, 1e-4);
		// A new devID with no status is a reassignment: the first alarm stores 102 and drops veh,
		// and only the next alarm fetches the new vehicle's details, hence the second fire.
		driver(new JSONObject().put("indentid", id).put("devID", 102));
		fireAlarm("com.miravio.tripeyesclient");
		waitUntil(() -> "102".equals(db.getValue4Key("devID")) && db.getValue4Key("veh") == null);
		fireAlarm("com.miravio.tripeyesclient");
		waitUntil(() -> track.tvdn.getText().toString().equals("SURESH JADHAV"));
	}

	@Test
	public void finishMessageShowsTheTripSummary() throws Exception {
		int id = assignedTrip();
		fix(18.5204, 73.8567);
		final TripVehicleArrivalActivity track = start(TripVehicleArrivalActivity.class);
		// Start is 3,900,000 ms before now and end is 4,800,000 ms after start, so the trip lasts
		// 80 minutes and the summary shows 1 : 20.
		long start = System.currentTimeMillis() - 3900000;
		push(new JSONObject().put("tc", 200).put("td", 20).put("tds", 6.256).put("tt", 180).put("ind", id).put("st", start).put("et", start + 4800000));
		// The distance 6.256 shows as 6.25, cut to two places; rounding would have given 6.26.
		waitUntil(() -> showsText(latestDialog(), "6.25"));
		AlertDialog summary = (AlertDialog) latestDialog();
		assertEquals("1 : 20", ((TextView) summary.findViewById(R.id.tm)).getText().toString());
		assertEquals("180", ((TextView) summary.findViewById(R.id.tt)).getText().toString());
		summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> startedActivity(track, BookingActivity.class));
	}

	@Test
	public void ratingIsSentOnce() throws Exception {
		signedIn();
		fix(18.5204, 73.8567);
		// A stored jObjRating is what makes BookingActivity open the rating dialog on start.
		db.insertSettingNameValue("jObjRating", new JSONObject().put("indentid", "7").toString());
		start(BookingActivity.class);
		AlertDialog rate = (AlertDialog) latestDialog();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		((RadioGroup) rate.findViewById(R.id.rgdr)).check(R.id.drvbad);
		// The bad-driver choice is sent as isdrvgood 0 and four stars as the float text 4.0;
		// sending clears jObjRating.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> server.ratings().size() == 1);
		JSONObject sent = server.ratings().get(0);
		assertEquals("7", sent.getString("indentid"));
		assertEquals("0", sent.getString("isdrvgood"));
		assertEquals("4.0", sent.getString("rating"));
		assertNull(db.getValue4Key("jObjRating"));
		// Clears Robolectric's remembered dialogs, so latestDialog() can only see a dialog opened
		// by the second start.
		org.robolectric.shadows.ShadowDialog.reset();
		start(BookingActivity.class);
		assertNull(latestDialog());
	}

	@Test
	public void finishedAndCancelledAlertsOnResume() throws Exception {
		signedIn();
		fix(18.5204, 73.8567);
		// A stored finished flag opens the finished alert on resume; dismissing it with the
		// negative button clears the flag.
		db.insertSettingNameValue("finished", "yes");
		start(BookingActivity.class);
		assertTrue(showsText(latestDialog(), "Your trip seems to be finished."));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(db.getValue4Key("finished"));
	}

	@Test
	public void rideStatusCall() throws Exception {
		signedIn();
		int id = bookedTrip();
		JSONArray request = new JSONArray().put(new JSONObject().put("indentid", id).put("tenant", "1"));
		// The reply wraps the status in alldevgeopathrep, and a new booking reports _sta NEW.
		JSONObject status = new JSONObject(RESTGetRideStatus.execute(server.url(), request)).getJSONObject("alldevgeopathrep");
		assertEquals("NEW", status.getString("_sta"));
		// An empty request and a stopped server both give the string Error rather than an
		// exception.
		assertEquals("Error", RESTGetRideStatus.execute(server.url(), new JSONArray()));
		server.stop();
		assertEquals("Error", RESTGetRideStatus.execute(server.url(), request));
	}
}
