/*
 * Checks the settings store's upsert, status and timestamp rules, then how every REST class and
 * its calling screens handle failure. callEvery calls each REST class once against one URL with a
 * single-row array. One test uses it to see every class answer Error on a refused status; another
 * checks that each class closes its connection on a fixed reply. The screen tests point the stored
 * url setting at a stopped server or at fixed replies. They then wait for the error toast and for
 * the progress dialog to close.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.miravio.tripeyesclient.rest.RESTAcceptGCM4ClientFreeApp;
import com.miravio.tripeyesclient.rest.RESTCheckAppVersion;
import com.miravio.tripeyesclient.rest.RESTCheckPromoCode;
import com.miravio.tripeyesclient.rest.RESTDeviceReg;
import com.miravio.tripeyesclient.rest.RESTGetDevLocatios;
import com.miravio.tripeyesclient.rest.RESTGetDrvVehDtls;
import com.miravio.tripeyesclient.rest.RESTGetLaterBookings;
import com.miravio.tripeyesclient.rest.RESTGetRideStatus;
import com.miravio.tripeyesclient.rest.RESTGetTripHistory;
import com.miravio.tripeyesclient.rest.RESTRideNow;
import com.miravio.tripeyesclient.rest.RESTSendOtp;
import com.miravio.tripeyesclient.rest.RESTSignInTask;
import com.miravio.tripeyesclient.rest.RESTTripRating;
import com.miravio.tripeyesclient.rest.RestGetTripEstimateClientFreeApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings store and the error paths of the REST classes and the screens that call them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndErrorsTest extends AppTestSupport {

	@Test
	public void settingsUpsertKeepTimesAndStatus() throws Exception {
		// A fresh insert has status NEW; updateSETTINGStatus moves it to SENT.
		db.insertSettingNameValue("gcm", "token-1");
		JSONObject first = db.getValueTS4Key("gcm");
		assertEquals("token-1", db.getValue4KeyWithStatus("gcm", "NEW"));
		db.updateSETTINGStatus("gcm", "SENT");
		assertNull(db.getValue4KeyWithStatus("gcm", "NEW"));
		// The short sleep makes the second insert's new_ts later than the first one's.
		Thread.sleep(5);
		// Inserting a key that exists replaces its value but keeps its status, here SENT.
		db.insertSettingNameValue("gcm", "token-2");
		assertEquals("token-2", db.getValue4KeyWithStatus("gcm", "SENT"));
		assertEquals("token-2", db.getValue4Key("gcm"));
		assertTrue(db.getValueTS4Key("gcm").getLong("new_ts") > first.getLong("new_ts"));
		// Deleting removes both the value and its timestamps.
		db.deleteSettingsKey("gcm");
		assertNull(db.getValue4Key("gcm"));
		assertNull(db.getValueTS4Key("gcm"));
	}

	/** Every REST call of the app, each answered by the back end at url. */
	private static String[] callEvery(String url) throws Exception {
		// One single-row array serves every call; the trip estimate call takes that row as an
		// object instead.
		JSONArray one = new JSONArray().put(new JSONObject().put("indentid", "1").put("isdrvgood", "1").put("tenant_id", "1").put("rating", "4"));
		return new String[] { RESTAcceptGCM4ClientFreeApp.execute(url, one), RESTCheckAppVersion.execute(url, one),
				RESTCheckPromoCode.execute(url, one), RESTDeviceReg.execute(url, one), RESTGetDevLocatios.execute(url, one),
				RESTGetDrvVehDtls.execute(url, one), RESTGetLaterBookings.execute(url, one), RESTGetRideStatus.execute(url, one),
				RESTGetTripHistory.execute(url, one), RESTRideNow.execute(url, one), RESTSendOtp.execute(url, one),
				RESTSignInTask.execute(url, one), RESTTripRating.execute(url, one),
				RestGetTripEstimateClientFreeApp.execute(url, one.getJSONObject(0)) };
	}

	@Test
	public void everyRestCallAnswersErrorOnARefusedStatus() throws Exception {
		// The server does not serve this path, so the status is refused, and every class maps it
		// to Error rather than throwing.
		for (String answer : callEvery(server.url() + "/missing")) {
			assertEquals("Error", answer);
		}
		// An empty array to the sign-in call also gives Error.
		assertEquals("Error", RESTSignInTask.execute(server.url(), new JSONArray()));
	}

	@Test
	public void everyRestCallClosesItsConnection() throws Exception {
		// FixedReply answers every request with the same body and counts closed connections in
		// closed.
		FixedReply reply = new FixedReply("{\"alldevgeopathrep\":1}");
		String[] answers = callEvery(reply.url());
		for (String answer : answers) {
			assertEquals("{\"alldevgeopathrep\":1}", answer);
		}
		// A connection may close after its answer is returned, so the count is awaited rather than
		// read at once.
		waitUntil(() -> reply.closed.get() == answers.length);
	}

	@Test
	public void screensToastWhenTheServerIsDown() throws Exception {
		// With the server stopped, sign-in and the upcoming list both end in the same error toast.
		server.stop();
		SignUpActivity signUp = start(SignUpActivity.class);
		signUp.findViewById(R.id.b_signin).performClick();
		((EditText) signUp.findViewById(R.id.cnosignin)).setText("9876543210");
		((EditText) signUp.findViewById(R.id.pwsignin)).setText("secret");
		signUp.findViewById(R.id.btsbsignin).performClick();
		waitUntil(() -> "Some Error Occured. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));

		signedIn();
		// The reset makes the second wait pass only on a toast from the upcoming bookings screen.
		ShadowToast.reset();
		start(UpcomingBookingsActivity.class);
		waitUntil(() -> "Some Error Occured. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listScreensCloseTheirProgressOnAReplyOutOfForm() throws Exception {
		signedIn();
		// An empty object and text that is not JSON both toast the error; alldevgeopathrep 0
		// closes the progress with no toast.
		String[] replies = { "{}", "not json", "{\"alldevgeopathrep\":0}" };
		for (int i = 0; i < replies.length; i++) {
			// Each round points the url setting at a new fixed reply, which the screen then uses
			// for its call.
			db.insertSettingNameValue("url", new FixedReply(replies[i]).url());
			ShadowToast.reset();
			start(UpcomingBookingsActivity.class);
			waitUntil(() -> !latestDialog().isShowing());
			assertEquals(i < 2 ? "Some Error Occured. Please try after sometime." : null, ShadowToast.getTextOfLatestToast());
		}
		db.insertSettingNameValue("url", new FixedReply("not json").url());
		ShadowToast.reset();
		TripHistoryActivity history = start(TripHistoryActivity.class);
		// The date is typed straight into the field, skipping the picker, so the call goes out
		// against the not-JSON reply.
		history.dt_from.setText("1/1/2020");
		history.btngo.performClick();
		waitUntil(() -> !latestDialog().isShowing() && "Some Error Occured. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
