/*
 * Drives BookingActivity against StubServer and GazetteerGeocoder. A GPS fix centres the map,
 * reverse geocodes the pickup and loads nearby vehicles of the checked vehicle type, and the
 * refresh alarm reloads them. Tests change server.data() between alarm firings to alter what the
 * next refresh returns. They poll with waitUntil because lookups and travel-time downloads finish
 * on background threads.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.tripeyesclient.util.Util;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Nearby vehicles on the booking screen, and its side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class BookingActivityTest extends AppTestSupport {

	static List<Integer> shownVehicles(BookingActivity booking) {
		// A copy of the marker map's keys, which the assertions treat as vehicle ids.
		return new ArrayList<Integer>(booking.mapMarkers.keySet());
	}

	@Test
	public void fixShowsPickUpAndVehiclesOfTheChosenType() throws Exception {
		signedIn();
		// Set before launch so the position is already the last known one when the screen starts,
		// which the camera assertions rely on.
		fix(18.5204, 73.8567);
		ActivityController<BookingActivity> screen = launch(BookingActivity.class);
		final BookingActivity booking = screen.get();
		assertEquals(18.5204, booking.googleMap.getCameraTarget().latitude, 1e-6);
		assertEquals(14, booking.googleMap.getZoom(), 0);
		// The second fix reaches the running screen as a new location update.
		fix(18.5204, 73.8567);
		waitUntil(() -> booking.et_location.getText().toString().equals("FC Road, Pune"));
		waitUntil(() -> shownVehicles(booking).size() == 2 && booking.btm.getText().toString().endsWith(" min"));
		assertTrue(shownVehicles(booking).containsAll(java.util.Arrays.asList(101, 102)));
		assertEquals(2, booking.googleMap.getMarkers().size());
		assertEquals(R.id.rsedan, booking.rgvhl.getCheckedRadioButtonId());

		// Switching the radio button filters again: ids 103 and 104 replace 101 and 102 once the
		// travel time is back.
		booking.rgvhl.check(R.id.rcar);
		waitUntil(() -> shownVehicles(booking).contains(103) && shownVehicles(booking).contains(104)
				&& shownVehicles(booking).size() == 2 && booking.btm.getText().toString().endsWith(" min"));

		// the 30 s alarm refreshes them: a hatchback that drove away is gone
		JSONObject far = server.data().getJSONArray("vehicles").getJSONObject(3);
		// Moving vehicle index 3 more than a degree away from the pickup makes the next refresh
		// drop it.
		far.put("lat", 19.5).put("lon", 75.0);
		fireAlarm("com.example.MAIN");
		waitUntil(() -> shownVehicles(booking).equals(java.util.Collections.singletonList(103)));

		// the refresh alarm rests while the screen is away
		screen.pause();
		// Pausing must cancel the alarm, and resuming must schedule it again, or the fireAlarm
		// below fails.
		assertNull(scheduledAlarm("com.example.MAIN"));
		screen.resume();
		fireAlarm("com.example.MAIN");
	}

	@Test
	public void noVehicleOfTheTypeNearShowsDashes() throws Exception {
		signedIn();
		// Closest to the gazetteer's one-line Jejuri entry, with no vehicle of the default type
		// nearby.
		fix(18.70, 74.10);
		final BookingActivity booking = start(BookingActivity.class);
		fix(18.70, 74.10);
		waitUntil(() -> "Jejuri, Purandar".equals(booking.et_location.getText().toString()) && booking.mapMarkers.isEmpty()
				&& "--".equals(booking.btm.getText().toString()));
		booking.bnow.performClick();
		assertEquals("No Any Vehicle Available Right Now. \nPlease Try After Some Time.", ShadowToast.getTextOfLatestToast());
		// a picked pickup takes the first match, one line as it comes
		for (String[] pick : new String[][] { { "Hadapsar", "Hadapsar, Pune" }, { "Jejuri", "Jejuri, Purandar" } }) {
			booking.et_location.performClick();
			// The place search's answer is passed back with result code 1 and only the short name.
			// For example, addr Hadapsar matches both Hadapsar and Hadapsar Gadital in the
			// gazetteer, and the field must read Hadapsar, Pune.
			shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivity(), 1, new Intent().putExtra("addr", pick[0]));
			waitUntil(() -> pick[1].equals(booking.et_location.getText().toString()));
		}
		booking.rgvhl.check(R.id.rsuv);
		waitUntil(() -> shownVehicles(booking).equals(java.util.Collections.singletonList(106)) && booking.btm.getText().toString().endsWith(" min"));

		// a vehicle right at the centre is five minutes away without asking the distance service
		server.data().getJSONArray("vehicles").getJSONObject(5).put("lat", booking.lastLatlong.latitude).put("lon", booking.lastLatlong.longitude);
		fireAlarm("com.example.MAIN");
		waitUntil(() -> "5 Min".equals(booking.btm.getText().toString()));
	}

	@Test
	public void travelTimeSkipsALookupThatFails() throws Exception {
		final TextView time = new TextView(RuntimeEnvironment.getApplication());
		// A single lookup against the maps server gives the reference time that the mixed runs
		// must match.
		String good = Util.getDistanceUrl(new LatLng(18.5204, 73.8567), new LatLng(18.5018, 73.8636));
		String failing = server.mapsUrl() + "missing";
		new Util.DownloadTimeTask(time, new String[] { good }).execute();
		waitUntil(() -> time.getText().length() > 0);
		String alone = time.getText().toString();
		assertTrue(alone.matches("[1-9]\\d* min"));
		// A failing URL before or after the good one must leave the shown time unchanged, so a
		// failed lookup adds nothing to the result.
		for (String[] urls : new String[][] { { good, failing }, { failing, good } }) {
			time.setText("");
			new Util.DownloadTimeTask(time, urls).execute();
			waitUntil(() -> time.getText().length() > 0);
			assertEquals(alone, time.getText().toString());
		}
	}

	@Test
	public void bookingInProgressShowsRequestPanel() throws Exception {
		signedIn();
		int id = bookedTrip();
		// Deleting the stored id leaves only the server's record of the booking; the screen must
		// find it there and store the same id again.
		db.deleteSettingsKey("tripindentid");
		fix(18.5204, 73.8567);
		final BookingActivity booking = start(BookingActivity.class);
		fix(18.5204, 73.8567);
		waitUntil(() -> booking.lyreq.getVisibility() == View.VISIBLE && db.getValue4Key("tripindentid") != null);
		assertEquals(String.valueOf(id), db.getValue4Key("tripindentid"));
		assertEquals(View.GONE, booking.lbtn.getVisibility());
	}

	@Test
	public void drawerOpensEveryScreen() throws Exception {
		signedIn();
		BookingActivity booking = start(BookingActivity.class);
		ListView menu = (ListView) booking.findViewById(R.id.navList);
		// Menu positions 0 to 4 in order; null marks the customer-support entry, which dials
		// instead of opening a screen.
		Class<?>[] screens = { ProfileActivity.class, TripHistoryActivity.class, UpcomingBookingsActivity.class, null, FareChartActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// getView builds the row so that performItemClick has a view to pass; position and id
			// are both i.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			Intent intent = shadowOf(booking).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_DIAL, intent.getAction());
				assertEquals("tel:" + booking.getString(R.string.customersupport), intent.getDataString());
			} else {
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			}
		}
	}
}
