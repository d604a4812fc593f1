/*
 * Checks two Util rules with fixed inputs: the heading a vehicle marker is turned to, taken from a
 * location's deg and bear fields, and the text a booking timestamp is shown as in India's time
 * zone.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;

import com.miravio.tripeyesclient.util.Util;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The heading rule the vehicle markers turn by, and the time shown for a booking. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	private static float heading(String locDtls) throws Exception {
		return Util.getDgree4Vch(new JSONObject().put("locDtls", new JSONObject(locDtls)));
	}

	@Test
	public void headingPrefersTheNewerOfDegreeAndBearing() throws Exception {
		assertEquals(90, heading("{deg:90}"), 0);
		assertEquals(45, heading("{bear:45}"), 0);
		// With both present, the one with the later timestamp wins, degts for deg and ts for bear;
		// a deg of 0 counts as absent, and no field at all gives 0.
		assertEquals(90, heading("{deg:90, bear:45, ts:100, degts:200}"), 0);
		assertEquals(45, heading("{deg:90, bear:45, ts:200, degts:100}"), 0);
		assertEquals(45, heading("{deg:0, bear:45}"), 0);
		assertEquals(0, heading("{}"), 0);
	}

	@Test
	public void bookingTimesShowIndianTimeOnAnIndianDevice() {
		TimeZone device = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			// Epoch 0 in Asia/Kolkata, UTC+5:30, is 05:30 AM on 1 Jan 1970; the finally restores
			// the JVM default so other tests keep their zone.
			assertEquals("01-Jan-1970 05:30 AM", Util.getDateFromTS(0));
		} finally {
			TimeZone.setDefault(device);
		}
	}
}
