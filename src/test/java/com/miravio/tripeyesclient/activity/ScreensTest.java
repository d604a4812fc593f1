/*
 * Drives the book-later, upcoming bookings, trip history, profile and fare chart screens under
 * Robolectric, against the test base's fake server and settings store. Small helpers answer the
 * screens' date, time and place pickers as a user would, idling the main looper so each pick
 * reaches the screen before the next step. Book later is walked through every refusal before it
 * books, then through a distance lookup that cannot connect. The list screens are fed bookings
 * seeded on the server and checked row by row. The fare chart runs under the extra shadows listed
 * in the config.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.tripeyesclient.util.Util;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Book later, upcoming bookings, trip history, profile, fare chart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GazetteerGeocoder.class, FareChartShadows.RealTabActivity.class, FareChartShadows.RealTabHost.class,
		FareChartShadows.RealTabSpec.class, FareChartShadows.NoSdkSandbox.class })
public class ScreensTest extends AppTestSupport {

	/** Picks the date on the screen's date picker dialog. */
	private static void pickDate(View button, Calendar day) {
		// Clicking the button opens the picker, and the newest dialog is taken to be that picker.
		button.performClick();
		DatePickerDialog dialog = (DatePickerDialog) latestDialog();
		// Calendar months are zero-based and so is the picker's month, so MONTH passes through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's listener run and write the date into the screen
		// before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// Works like pickDate but for the time picker; hour is on a 24-hour clock.
	private static void pickTime(View button, int hour, int minute) {
		button.performClick();
		TimePickerDialog dialog = (TimePickerDialog) latestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void pickPlace(BookLaterActivity later, View field, String place) {
		field.performClick();
		Intent picker = shadowOf(later).getNextStartedActivity();
		assertEquals(PlaceSearchActivity.class.getName(), picker.getComponent().getClassName());
		// The flag extra the screen put on the picker intent is sent back as the request code, so
		// each field gets its own result; the place returns in the addr extra.
		shadowOf(later).receiveResult(picker, Integer.parseInt(picker.getStringExtra("flag")), new Intent().putExtra("addr", place));
	}

	@Test
	public void bookLaterRefusesAPastTimeAndBooksAFutureOne() throws Exception {
		signedIn();
		fix(18.5204, 73.8567);
		final BookingActivity booking = start(BookingActivity.class);
		fix(18.5204, 73.8567);
		// The later screen receives the position as a LatLng extra, so the test waits until the
		// booking screen has one.
		waitUntil(() -> booking.latLng != null);
		booking.bltr.performClick();
		Intent later = shadowOf(booking).getNextStartedActivity();
		assertTrue(later.getExtras().get("latlong") instanceof LatLng);
		final BookLaterActivity screen = start(BookLaterActivity.class, later);

		// Each send below is refused with a toast for the first missing input, in this order: trip
		// type, pickup, date, then a time in the past.
		screen.btsnd.performClick();
		assertEquals("Please Select Trip Type", ShadowToast.getTextOfLatestToast());
		screen.rgduty_type.check(R.id.rp2p);
		screen.rgvhl.check(R.id.rsedan);
		screen.btsnd.performClick();
		assertEquals("Please Click On Pick Up Location & Provide Address", ShadowToast.getTextOfLatestToast());
		pickPlace(screen, screen.tvpick, "FC Road, Pune");
		pickPlace(screen, screen.tvdrop, "Hadapsar");
		screen.btsnd.performClick();
		assertEquals("Please Select Date.", ShadowToast.getTextOfLatestToast());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday at 10:30 is in the past whatever the current time, so the send is refused.
		pickDate(screen.dt_entry, yesterday);
		pickTime(screen.counter_time, 10, 30);
		screen.btsnd.performClick();
		assertEquals("Please Select Proper Date & Time.", ShadowToast.getTextOfLatestToast());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Only the date is picked again; the 10:30 time from before is kept.
		pickDate(screen.dt_entry, tomorrow);
		// Asking for an estimate shows the charge and starts the trip estimate screen.
		screen.btngetest.performClick();
		waitUntil(() -> startedActivity(screen, TripEstimateActivity.class));
		assertTrue(screen.dtls.getText().toString().startsWith("Estimated Charge : "));

		// the distance service can't be reached: nothing is sent and the buttons come back
		String maps = Util.mapsApiBase;
		// Opening and closing a socket on port 0 yields a local port with nothing listening, so
		// calls to it are refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		Util.mapsApiBase = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		screen.btsnd.performClick();
		waitUntil(() -> screen.lybtnsc.getVisibility() == View.VISIBLE && screen.prog.getVisibility() == View.GONE);
		// Server ids start at 1 (the successful booking below gets 1), so an empty slot at 1 shows
		// nothing reached the server.
		assertNull(server.booking(1));
		// Restoring the base lets the next send reach the route service again.
		Util.mapsApiBase = maps;

		screen.btsnd.performClick();
		waitUntil(() -> startedActivity(screen, BookingActivity.class));
		assertEquals("Your request accepted successfully.", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.booking(1);
		// Book-later requests are stored with bking_typ 2.
		assertEquals(2, stored.getInt("bking_typ"));
		assertEquals("the first of two matches", 18.5089, stored.getJSONObject("wrk").getDouble("tolat"), 1e-6);
		Calendar travel = Calendar.getInstance();
		travel.setTimeInMillis(stored.getJSONObject("wrk").getLong("trvl_ts"));
		// The stored travel time is the picked day at the picked 10:30, read back in the local
		// time zone.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), travel.get(Calendar.DAY_OF_MONTH));
		assertEquals(10, travel.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, travel.get(Calendar.MINUTE));

		// The booking screen starts from the intent the later screen sent, and that intent makes
		// it show the success dialog.
		BookingActivity back = start(BookingActivity.class, shadowOf(screen).getNextStartedActivity());
		assertTrue(showsText(latestDialog(), "Your request accepted successfully."));
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(startedActivity(back, UpcomingBookingsActivity.class));
		// After the dialog is confirmed, the UBC setting is no longer stored.
		assertNull(db.getValue4Key("UBC"));
	}

	// Books a trip through the test base, then edits the server's record into a book-later one
	// with the given drop, and returns its id.
	private int laterBooking(String to) throws Exception {
		int id = bookedTrip();
		server.booking(id).put("bking_typ", 2).getJSONObject("wrk").put("adrs_to", to);
		return id;
	}

	@Test
	public void upcomingBookingsListsRows() throws Exception {
		signedIn();
		int first = laterBooking("Swargate, Pune");
		// A driver update with a device id shows the first booking as confirmed, with that
		// device's driver and vehicle.
		driver(new JSONObject().put("indentid", first).put("devID", 105));
		int second = laterBooking("Hadapsar, Pune");
		// A CAN status shows the second booking as cancelled; the third gets no update and shows
		// no driver.
		driver(new JSONObject().put("indentid", second).put("sta", "CAN"));
		laterBooking("Pune Airport, Lohegaon");
		final UpcomingBookingsActivity screen = start(UpcomingBookingsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lvlaterbookings);
		// The list loads in the background; rows are then built straight from the adapter, first
		// booking first.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(String.valueOf(first), ((TextView) row.findViewById(R.id.tp_id)).getText().toString());
		assertEquals("Swargate, Pune", ((TextView) row.findViewById(R.id.ed_adr)).getText().toString());
		assertEquals("Status : Confirmed", ((TextView) row.findViewById(R.id.sta)).getText().toString());
		assertEquals("Driver Name : Prakash Pawar", ((TextView) row.findViewById(R.id.chuffername)).getText().toString());
		assertEquals("Vehicle No : MH12AB1005", ((TextView) row.findViewById(R.id.car_no)).getText().toString());
		View cancelled = list.getAdapter().getView(1, null, list);
		assertEquals("Status : Cancelled", ((TextView) cancelled.findViewById(R.id.sta)).getText().toString());
		View open = list.getAdapter().getView(2, null, list);
		assertEquals("Driver Name : Not Yet Confirmed", ((TextView) open.findViewById(R.id.chuffername)).getText().toString());
	}

	@Test
	public void tripHistoryRefusesAFutureDateAndListsPastTrips() throws Exception {
		signedIn();
		int id = bookedTrip();
		// The trip is started on a device and then finished, so history has a completed trip to
		// list.
		driver(new JSONObject().put("indentid", id).put("devID", 101).put("sta", "STARTED"));
		driver(new JSONObject().put("indentid", id).put("sta", "DONE"));
		final TripHistoryActivity screen = start(TripHistoryActivity.class);
		screen.btngo.performClick();
		assertEquals("Please Select Date.", ShadowToast.getTextOfLatestToast());
		Calendar day = Calendar.getInstance();
		// Two days ahead is refused; stepping back three lands on yesterday, and today's trip is
		// listed, so the chosen date is a start bound.
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(screen.dt_from, day);
		screen.btngo.performClick();
		assertEquals("Please Select Past Date.", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DAY_OF_MONTH, -3);
		pickDate(screen.dt_from, day);
		screen.btngo.performClick();
		waitUntil(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 1);
		View row = screen.listView.getAdapter().getView(0, null, screen.listView);
		assertEquals("FC Road, Pune", ((TextView) row.findViewById(R.id.st_adr)).getText().toString());
		assertEquals("59", ((TextView) row.findViewById(R.id.tp_cost)).getText().toString());
		assertEquals("Driver Name : Ramesh Patil", ((TextView) row.findViewById(R.id.drive_name)).getText().toString());
		assertEquals("Vehicle Number : MH12AB1001", ((TextView) row.findViewById(R.id.vehicle_no)).getText().toString());
	}

	@Test
	public void profileShowsDetailsAndSavesTheFriendNumber() throws Exception {
		signedIn();
		ProfileActivity screen = start(ProfileActivity.class);
		assertEquals("Asha Rao", screen.nm.getText().toString());
		assertEquals("9876543210", screen.cno.getText().toString());
		// Name, email and number are shown read-only.
		assertTrue(!screen.nm.isEnabled() && !screen.eid.isEnabled() && !screen.cno.isEnabled());
		EditText friend = screen.ealt;
		// Nine digits are refused with an error and nothing is stored; ten digits are saved under
		// frndno.
		friend.setText("912345678");
		screen.balt.performClick();
		assertEquals("Please Enter Valid Number", friend.getError().toString());
		assertNull(db.getValue4Key("frndno"));
		friend.setText("9123456789");
		screen.balt.performClick();
		assertEquals("9123456789", db.getValue4Key("frndno"));
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		// edit, update with a longer email address, sign out
		assertEquals(View.VISIBLE, screen.bedit.getVisibility());
		screen.bedit.performClick();
		// An address with capitals, dots and a hyphenated domain must pass without a field error.
		screen.eid.setText("Asha.Rao@Mail.Pune-City.co.in");
		screen.bupdt.performClick();
		assertNull(screen.eid.getError());
		assertEquals(View.VISIBLE, screen.bsout.getVisibility());
		// Signing out removes the stored name, and a profile screen opened afterwards sends the
		// user to sign up.
		screen.bsout.performClick();
		assertNull(db.getValue4Key("cust_name"));
		assertTrue(startedActivity(start(ProfileActivity.class), SignUpActivity.class));
	}

	@Test
	public void fareChartHasThreeTabs() throws Exception {
		FareChartActivity chart = start(FareChartActivity.class);
		TabHost tabs = chart.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		String[] pages = { "Point To Point fares", "Local Package fares", "Outstation fares" };
		for (int i = 0; i < pages.length; i++) {
			// Idling after each switch lets the tab's content be built before its text is checked.
			tabs.setCurrentTab(i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(holds(tabs.getCurrentView(), pages[i]));
		}
		// The tab labels carry the short name on their own.
		assertTrue(holds(tabs.getTabWidget(), "Outstation"));
	}
}
