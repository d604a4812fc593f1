/*
 * Walks PlaceSearchActivity through one growing history. Each open passes a fixed centre and a
 * flag, and the test checks that the flag comes back as the result code. It also checks that
 * picked places are saved, listed newest first and can be cleared. All four screens share the same
 * settings database, and that database carries the history from one screen to the next.
 */
package com.miravio.tripeyesclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pick a place, with its history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GazetteerGeocoder.class)
public class PlaceSearchActivityTest extends AppTestSupport {

	static PlaceSearchActivity open(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceSearchActivity.class);
		intent.putExtra("latlong", new LatLng(18.5204, 73.8567));
		intent.putExtra("flag", flag);
		return start(PlaceSearchActivity.class, intent);
	}

	@Test
	public void suggestionIsPickedReturnedAndRemembered() throws Exception {
		final PlaceSearchActivity search = open("2");
		final AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_places);
		text.setText("swarg");
		// Suggestions fill asynchronously; in the gazetteer only Swargate contains swarg.
		waitUntil(() -> text.getAdapter().getCount() == 1);
		// Position 0 picks the single suggestion, which must come back as its full two-line text.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(2, shadowOf(search).getResultCode());
		assertEquals("Swargate, Pune", shadowOf(search).getResultIntent().getStringExtra("addr"));
		assertTrue(search.isFinishing());

		final PlaceSearchActivity again = open("9");
		final AutoCompleteTextView text2 = (AutoCompleteTextView) again.findViewById(R.id.autocomplete_places);
		text2.setText("airport");
		waitUntil(() -> text2.getAdapter().getCount() == 1);
		text2.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Flag 9 comes back as result code 9, just as flag 2 did above.
		assertEquals(9, shadowOf(again).getResultCode());

		PlaceSearchActivity third = open("10");
		ListView history = (ListView) third.findViewById(R.id.lvaddresses);
		// Newest pick first: the airport, chosen second, heads the history.
		assertEquals("Pune Airport, Lohegaon", history.getAdapter().getItem(0));
		assertEquals("Swargate, Pune", history.getAdapter().getItem(1));
		// Picking from the history returns it the same way as a fresh suggestion, with the flag as
		// result code.
		history.performItemClick(null, 1, 1);
		assertEquals(10, shadowOf(third).getResultCode());
		assertEquals("Swargate, Pune", shadowOf(third).getResultIntent().getStringExtra("addr"));

		PlaceSearchActivity fourth = open("1");
		fourth.findViewById(R.id.bthc).performClick();
		assertEquals(View.GONE, fourth.findViewById(R.id.bthc).getVisibility());
		// Clearing stores an empty string under jArrayHist instead of removing the key.
		assertEquals("", db.getValue4Key("jArrayHist"));
		ListView cleared = (ListView) open("1").findViewById(R.id.lvaddresses);
		assertEquals(1, cleared.getAdapter().getCount());
		// An emptied history still lists one blank entry.
		assertEquals("", cleared.getAdapter().getItem(0));
	}
}
