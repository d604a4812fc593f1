/*
 * Opens a screen listing upcoming bookings. onCreate binds the list and the action bar, then asks
 * Util.getLaterBookings for the data. ShowBooking fills the list with the rows it is given. Each
 * ShowBooking call replaces the adapter, so the list shows only the latest rows.
 */
package com.miravio.tripeyesclient.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ListView;

import com.miravio.tripeyesclient.model.CustomUpcomingBookingAdapter;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class UpcomingBookingsActivity extends ActionBarActivity {
	
	DBUtilities db;
	MainApplication mainApp;
	
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the content view
		setContentView(R.layout.layout_later_bookings);
		
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		listView = (ListView) findViewById(R.id.lvlaterbookings);
	
		getSupportActionBar().setTitle("Upcoming Booking");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The request runs once per activity creation and onResume does not repeat it; a
		// JSONException is only logged.
		try {
			Util.getLaterBookings(
					UpcomingBookingsActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


	/**
	 * Builds a new adapter over the given rows with the list_item_later layout and the screen
	 * width in pixels.
	 */
	public void ShowBooking(ArrayList<HashMap<String, String>> grpList) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		CustomUpcomingBookingAdapter customBookingAdapter = new CustomUpcomingBookingAdapter(
				UpcomingBookingsActivity.this, R.layout.list_item_later,
				grpList, width);
		listView.setAdapter(customBookingAdapter);
	}

  

}
