/*
 * Walks the sign-up screen's panels (register, OTP, sign in, forgot password and new password)
 * against the fake server and the settings store. A fresh screen is opened before each test. Small
 * helpers type into and click views by id, and shown tells which panel is visible. register
 * submits a complete, valid form to reach the OTP panel, after which the OTP, login and customer
 * settings are checked. Some tests seed settings or point the url setting at a fixed reply to
 * reach states the server would not give.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, verify OTP, sign in, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest extends AppTestSupport {

	/**
	 * Replaced in the test that seeds settings first, because the screen chooses its panel when it
	 * starts.
	 */
	SignUpActivity signUp;

	@Before
	public void open() {
		signUp = start(SignUpActivity.class);
	}

	private void type(int id, String text) {
		((EditText) signUp.findViewById(id)).setText(text);
	}

	private void click(int id) {
		signUp.findViewById(id).performClick();
	}

	private boolean shown(int id) {
		return signUp.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A name outside Latin-1, as the server must keep it. */
	static final String NAME = "\u0906\u0936\u093e \u0930\u093e\u0935";

	/**
	 * Opens the register panel and submits a full form with a matching password pair; the stored
	 * name is later compared with NAME, so it must come back unchanged.
	 */
	private void register(String number) throws Exception {
		click(R.id.b_reg);
		type(R.id.nm, NAME);
		type(R.id.eid, "asha@mail.com");
		type(R.id.cno, number);
		type(R.id.pw, "secret");
		type(R.id.pw2, "secret");
		click(R.id.b_reg_reg);
	}

	@Test
	public void registerReachesOtpPanel() throws Exception {
		click(R.id.b_reg);
		type(R.id.nm, "Asha Rao");
		// Each submit reports one bad field, in form order: email, then number, then the password
		// pair.
		type(R.id.eid, "asha@mail");
		click(R.id.b_reg_reg);
		assertEquals("Please Enter Valid Email Address.", signUp.eid.getError().toString());
		type(R.id.eid, "asha.rao+taxi@pune-mail.co.in");
		type(R.id.cno, "98765");
		click(R.id.b_reg_reg);
		assertEquals("Please Enter Valid Number.", signUp.cno.getError().toString());
		type(R.id.cno, "9876543210");
		type(R.id.pw, "secret");
		// Password matching is case-sensitive.
		type(R.id.pw2, "Secret");
		click(R.id.b_reg_reg);
		assertEquals("Password Doesn't Match. Please Enter Correct Password.", signUp.pw2.getError().toString());

		register("9876543210");
		waitUntil(() -> shown(R.id.ly_otp));
		assertEquals(NAME, db.getValue4Key("cust_name"));
		assertEquals("9876543210", db.getValue4Key("mob_no"));
		// After registering, login stays false until the OTP is entered, and the OTP is four
		// digits.
		assertEquals("false", db.getValue4Key("login"));
		assertTrue(db.getValue4Key("otp").matches("\\d{4}"));
		assertTrue(db.getValue4Key("ts") != null);
		// The gcm token may arrive after the panel shows, so it gets its own wait.
		waitUntil(() -> db.getValue4Key("gcm") != null);
	}

	@Test
	public void knownNumberGoesToSignIn() throws Exception {
		register("9876543210");
		waitUntil(() -> shown(R.id.ly_otp));
		// Registering the same number again sends the user to sign in with the number filled in.
		register("9876543210");
		waitUntil(() -> shown(R.id.ly_signin));
		assertEquals("9876543210", signUp.cnosignin.getText().toString());
		assertEquals("Number Already Registered. Please Sign In Here.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otpWrongThenRight() throws Exception {
		register("9876543210");
		waitUntil(() -> shown(R.id.ly_otp));
		// Picks a four-digit code that surely differs from the stored one.
		type(R.id.eotp, "0000".equals(db.getValue4Key("otp")) ? "1111" : "0000");
		click(R.id.btsbotp);
		// A wrong code is refused on the field at once, before any wait.
		assertEquals("incorrect OTP.", signUp.eotp.getError().toString());
		type(R.id.eotp, db.getValue4Key("otp"));
		click(R.id.btsbotp);
		waitUntil(() -> startedActivity(signUp, BookingActivity.class));
		assertEquals("true", db.getValue4Key("login"));
	}

	@Test
	public void otpRefusedByTheServerKeepsTheUserOut() throws Exception {
		// Seeding a name, number, OTP and login false makes the screen open straight on the OTP
		// panel.
		db.insertSettingNameValue("cust_name", NAME);
		db.insertSettingNameValue("mob_no", "9000000001");
		db.insertSettingNameValue("otp", "1234");
		db.insertSettingNameValue("login", "false");
		signUp = start(SignUpActivity.class);
		assertTrue(shown(R.id.ly_otp));
		type(R.id.eotp, "1234");
		click(R.id.btsbotp);
		waitUntil(() -> "Something went wrong. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("false", db.getValue4Key("login"));
		// Nothing is started, so the user stays on the sign-up screen.
		assertNull(started(signUp));
	}

	@Test
	public void signInChecksNumberAndPassword() throws Exception {
		click(R.id.b_signin);
		// Sign-in checks a blank number first, then a blank password, and only then the number's
		// length.
		click(R.id.btsbsignin);
		assertEquals("Please Enter Contact Number.", signUp.cnosignin.getError().toString());
		type(R.id.cnosignin, "123");
		click(R.id.btsbsignin);
		assertEquals("Please Enter Password.", signUp.pwsignin.getError().toString());
		type(R.id.pwsignin, "secret");
		click(R.id.btsbsignin);
		assertEquals("Please Enter Valid Number.", signUp.cnosignin.getError().toString());

		type(R.id.cnosignin, "9000000000");
		type(R.id.pwsignin, "secret");
		click(R.id.btsbsignin);
		// An unknown number switches the screen to the register panel.
		waitUntil(() -> shown(R.id.ly_reg));
		assertEquals("Number Not Registered. Please First Register Here.", ShadowToast.getTextOfLatestToast());

		register("9876543210");
		waitUntil(() -> shown(R.id.ly_otp));
		click(R.id.b_signin);
		type(R.id.cnosignin, "9876543210");
		type(R.id.pwsignin, "SECRET");
		click(R.id.btsbsignin);
		// The first wrong password is reported only after the server answers; the next one,
		// differing only in case, is refused before any wait.
		waitUntil(() -> signUp.pwsignin.getError() != null);
		assertEquals("Please Enter Correct Password.", signUp.pwsignin.getError().toString());
		signUp.pwsignin.setError(null);
		type(R.id.pwsignin, "Secret");
		click(R.id.btsbsignin);
		assertEquals("Please Enter Correct Password.", signUp.pwsignin.getError().toString());
		type(R.id.pwsignin, "secret");
		click(R.id.btsbsignin);
		waitUntil(() -> startedActivity(signUp, BookingActivity.class));
		assertEquals("true", db.getValue4Key("login"));
		assertEquals(NAME, db.getValue4Key("cust_name"));
	}

	@Test
	public void signInReplyWithAnOtpAsksForIt() throws Exception {
		// The fixed reply carries an OTP, a ts and the customer as a nested JSON string, which
		// sends the screen to the OTP panel.
		db.insertSettingNameValue("url", new FixedReply("{\"alldevgeopathrep\":{\"otp\":\"4321\",\"ts\":1,"
				+ "\"cus\":\"{\\\"cust_name\\\":\\\"Asha\\\",\\\"mob_no\\\":\\\"9876543210\\\",\\\"psswd\\\":\\\"secret\\\"}\"}}").url());
		click(R.id.b_signin);
		type(R.id.cnosignin, "9876543210");
		type(R.id.pwsignin, "secret");
		click(R.id.btsbsignin);
		waitUntil(() -> shown(R.id.ly_otp));
		assertEquals("4321", db.getValue4Key("otp"));
		assertEquals("false", db.getValue4Key("login"));
		assertNull(started(signUp));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		register("9876543210");
		waitUntil(() -> shown(R.id.ly_otp));
		// The registration OTP is removed, so the wait below passes only on the one the
		// forgot-password request stores.
		db.deleteSettingsKey("otp");
		click(R.id.b_signin);
		click(R.id.tvfpw);
		type(R.id.cnofrgt, "9876543210");
		click(R.id.btsbfrgt);
		waitUntil(() -> shown(R.id.ly_otp) && db.getValue4Key("otp") != null);
		type(R.id.eotp, db.getValue4Key("otp"));
		click(R.id.btsbotp);
		// In the forgot flow, a right OTP opens the new-password panel instead of booking.
		assertTrue(shown(R.id.ly_pwNew));
		type(R.id.pwNew, "newsecret");
		type(R.id.pwNew2, "NewSecret");
		click(R.id.btsbupdtpw);
		assertEquals("Password Doesn't Match. Please Enter Correct Password.", signUp.pwNew2.getError().toString());
		type(R.id.pwNew2, "newsecret");
		click(R.id.btsbupdtpw);
		assertEquals("true", db.getValue4Key("login"));
		assertTrue(startedActivity(signUp, BookingActivity.class));

		waitUntil(() -> db.getValue4Key("gcm") != null);
		// Earlier started activities are cleared, so the last wait sees only the one this sign-in
		// starts.
		org.robolectric.Shadows.shadowOf(signUp).clearNextStartedActivities();
		// With the stored password removed, this sign-in reaches booking only if the new password
		// is accepted.
		db.deleteSettingsKey("psswd");
		click(R.id.b_signin);
		type(R.id.cnosignin, "9876543210");
		type(R.id.pwsignin, "newsecret");
		click(R.id.btsbsignin);
		waitUntil(() -> startedActivity(signUp, BookingActivity.class));
	}

	@Test
	public void forgotPasswordForUnknownNumberGoesToRegister() throws Exception {
		click(R.id.b_signin);
		click(R.id.tvfpw);
		type(R.id.cnofrgt, "9000000000");
		click(R.id.btsbfrgt);
		waitUntil(() -> shown(R.id.ly_reg));
		// An unknown number gets no OTP stored.
		assertNull(db.getValue4Key("otp"));
	}
}
