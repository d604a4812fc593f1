/*
 * Drives the booking screen through the ride-now flow under Robolectric, using the test base's
 * fake server, settings store and location fixes. The rideNow helper signs in, places the device,
 * waits for the nearby-vehicle time and the geocoded pickup, then opens the ride-now panel. The
 * dropAt helper then picks a trip type and a drop place through the place search screen and waits
 * for the route estimate. Each test calls these two helpers in that order. It then checks
 * estimates, promo codes, booking and the trip estimate screen against the screen, the settings
 * store and what the server stored.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Ride now with drop, estimate, promo code, booking and the trip estimate screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class RideNowTest extends AppTestSupport {

	/**
	 * The booking screen under test, set by rideNow; every other helper and test reads it, so
	 * rideNow must run first.
	 */
	BookingActivity booking;

	/** Booking screen at FC Road with sedans near, "now" tapped. */
	private void rideNow() throws Exception {
		signedIn();
		// A location is given both before and after the screen starts, since the wait below needs
		// a position for the vehicle time and the pickup address.
		fix(18.5204, 73.8567);
		booking = start(BookingActivity.class);
		fix(18.5204, 73.8567);
		// Waits for the vehicle time ending in min and for the pickup place resolved from the fix,
		// so the panel opens with both in place.
		waitUntil(() -> booking.btm.getText().toString().endsWith(" min") && booking.et_location.getText().toString().equals("FC Road, Pune"));
		booking.bnow.performClick();
		assertEquals(View.VISIBLE, booking.lybknow.getVisibility());
	}

	/** Trip type and drop place chosen: the route gives distance and time. */
	private void dropAt(String place) throws Exception {
		// A trip type must be chosen first; without one, the drop field only toasts, as the first
		// test checks.
		booking.rgduty_type.check(R.id.rp2p);
		booking.dp_location.performClick();
		// Tapping the drop field starts the place search screen; flag 2 marks it as the drop
		// picker, and the same value comes back as the request code.
		Intent picker = shadowOf(booking).getNextStartedActivity();
		assertEquals(PlaceSearchActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("2", picker.getStringExtra("flag"));
		shadowOf(booking).receiveResult(picker, 2, new Intent().putExtra("addr", place));
		// The route lookup runs in the background, and its distance and time replace the details
		// text.
		waitUntil(() -> booking.dtls.getText().toString().startsWith("Estimated Distance & Time : "));
	}

	@Test
	public void dropAndEstimateOpenTheTripEstimate() throws Exception {
		rideNow();
		booking.dp_location.performClick();
		// Without a trip type the drop field refuses with a toast and opens no picker.
		assertEquals("Please Select Trip Type", ShadowToast.getTextOfLatestToast());
		dropAt("Pune Airport");
		assertEquals("Pune Airport", booking.dp_location.getText().toString());
		// Distance is a decimal number of km; time is a whole number of minutes.
		assertTrue(booking.dtls.getText().toString().matches("Estimated Distance & Time : [0-9.]+ km \\d+ mins"));

		booking.btngetest.performClick();
		// Getting an estimate replaces the distance line with the charge, stores the same charge
		// under estprc and starts the trip estimate screen.
		waitUntil(() -> booking.dtls.getText().toString().startsWith("Estimated Charge : "));
		String charge = booking.dtls.getText().toString().substring("Estimated Charge : ".length());
		assertEquals(charge, db.getValue4Key("estprc"));
		Intent estimate = shadowOf(booking).getNextStartedActivity();
		assertEquals(TripEstimateActivity.class.getName(), estimate.getComponent().getClassName());
		// The estimate screen starts from the very intent the booking screen built, so its pickup
		// and drop come from those extras.
		TripEstimateActivity screen = start(TripEstimateActivity.class, estimate);
		assertEquals("FC Road, Pune", ((TextView) screen.findViewById(R.id.tvpick)).getText().toString());
		assertEquals("Pune Airport", ((TextView) screen.findViewById(R.id.tvdrop)).getText().toString());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.dynamiclayout);
		// Six fare rows; the texts checked below must appear somewhere among them.
		assertEquals(6, rows.getChildCount());
		assertTrue(holds(rows, "Minimum fixed Charge") && holds(rows, "59") && holds(rows, "Per KM Charge"));
	}

	@Test
	public void promoCodeKnownUnknownAndEmpty() throws Exception {
		rideNow();
		booking.rgduty_type.check(R.id.rp2p);
		// An empty code sets an error on the field instead of being checked.
		booking.etcoupon.setText("");
		booking.btnapply.performClick();
		assertEquals("Enter Valid Promo Code", booking.etcoupon.getError().toString());

		booking.etcoupon.setText("FLAT50");
		booking.btnapply.performClick();
		// A flat code is reported in Rs: disper holds the amount, ispromoapply becomes 1 and
		// promo_code keeps the code.
		waitUntil(() -> booking.dtlspc.getText().toString().equals("Applied promotion is 50.0 Rs/-."));
		assertEquals("50.0", booking.disper);
		assertEquals(1, booking.ispromoapply);
		assertEquals("FLAT50", booking.promo_code);

		booking.etcoupon.setText("TEN");
		booking.btnapply.performClick();
		// For this percent code the reply sets distyp to 1 and the text ends in %.
		waitUntil(() -> booking.dtlspc.getText().toString().equals("Applied promotion is 10.0 %."));
		assertEquals("1", booking.distyp);

		booking.etcoupon.setText("NOPE");
		booking.btnapply.performClick();
		waitUntil(() -> booking.dtlspc.getText().toString().equals("Sorry, Promotion not applicable."));
		// An unknown code sets ispromoapply back to 0 after the earlier codes had set it to 1.
		assertEquals(0, booking.ispromoapply);
	}

	@Test
	public void bookNowAndASecondRequestIsRefused() throws Exception {
		rideNow();
		dropAt("Swargate");
		booking.bknow.performClick();
		// Booking asks for confirmation before anything is sent.
		AlertDialog sure = (AlertDialog) latestDialog();
		assertTrue(showsText(sure, "Are You Sure Want To Book ?"));
		// Declining resets the panel: it hides, the trip type choices show again and no trip type
		// stays checked.
		sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> booking.lybknow.getVisibility() == View.GONE && booking.ltyp.getVisibility() == View.VISIBLE);
		assertEquals(-1, booking.rgduty_type.getCheckedRadioButtonId());

		// The trip type was cleared, so dropAt has to pick it again before booking.
		booking.bnow.performClick();
		dropAt("Swargate");
		booking.bknow.performClick();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming stores the server's trip id under tripindentid and shows the request panel.
		waitUntil(() -> db.getValue4Key("tripindentid") != null && booking.lyreq.getVisibility() == View.VISIBLE);
		JSONObject stored = server.booking(Integer.parseInt(db.getValue4Key("tripindentid")));
		// Ride-now bookings are stored with bking_typ 1; book-later ones in ScreensTest use 2.
		assertEquals(1, stored.getInt("bking_typ"));
		assertEquals("Swargate", stored.getJSONObject("wrk").getString("adrs_to"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your trip request is accepted successfully."));
		// An alarm for the ride status receiver is set once the request is accepted.
		assertNotNull(scheduledAlarm(com.miravio.tripeyesclient.service.BroadcastReceiverGetIndentStatus.class.getName()));

		// While a request is pending, tapping now only toasts and opens nothing.
		booking.bnow.performClick();
		assertEquals("Your trip is already requested Please Wait.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tripEstimateBooksOrCancels() throws Exception {
		rideNow();
		dropAt("Hadapsar");
		// Applying the promo stores promodtl, which a cancel on the estimate screen removes.
		booking.etcoupon.setText("FLAT50");
		booking.btnapply.performClick();
		waitUntil(() -> db.getValue4Key("promodtl") != null);
		booking.btngetest.performClick();
		waitUntil(() -> booking.dtls.getText().toString().startsWith("Estimated Charge : "));
		Intent estimate = shadowOf(booking).getNextStartedActivity();

		// The same estimate intent starts two screens in turn: one to cancel, one to book.
		TripEstimateActivity cancelled = start(TripEstimateActivity.class, estimate);
		cancelled.findViewById(R.id.btncncl).performClick();
		// Cancelling drops the stored promo details and returns to booking.
		assertNull(db.getValue4Key("promodtl"));
		assertTrue(startedActivity(cancelled, BookingActivity.class));

		final TripEstimateActivity booked = start(TripEstimateActivity.class, estimate);
		booked.findViewById(R.id.btsnd).performClick();
		// Sending from the estimate screen books the trip and then returns to booking.
		waitUntil(() -> db.getValue4Key("tripindentid") != null && startedActivity(booked, BookingActivity.class));
		JSONObject wrk = server.booking(Integer.parseInt(db.getValue4Key("tripindentid"))).getJSONObject("wrk");
		assertEquals("Hadapsar", wrk.getString("adrs_to"));
		// The drop latitude comes from the geocoder's first match for the place.
		assertEquals("the first of two matches", 18.5089, wrk.getDouble("tolat"), 1e-6);
		assertEquals("FLAT50", wrk.getString("promo_code"));
		assertEquals(1, wrk.getInt("ispromoapply"));
		// The travel time sent equals the ts in the jObjTrip extra, so the trip is booked for the
		// time the estimate was made for.
		assertEquals(new JSONObject(estimate.getStringExtra("jObjTrip")).getLong("ts"), wrk.getLong("trvl_ts"));
	}
}
