/*
 * Lets the user pick a start date, checks that it is not in the future, and asks
 * Util.getTripHistory for trips from that moment; ShowHistory then puts rows into the list. The
 * chosen date lives in two places: the year, month and day fields, and the dt_from button text in
 * day/month/year form. The go button and the dialog both parse that text back into the fields. The
 * picker listener writes the fields first and then rewrites the button text, so the text is the
 * value that is finally sent.
 */
package com.miravio.tripeyesclient.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.miravio.tripeyesclient.model.CustomTripHistoryAdapter;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class TripHistoryActivity extends ActionBarActivity {
	
	ListView listView;
	Button dt_from,btngo;
	/**
	 * Start of the chosen day in epoch milliseconds, in the default time zone, as passed to
	 * Util.getTripHistory.
	 */
	long ts;
	DatePickerDialog dpd;
	Calendar calendar;
	private int year;
	/**
	 * Holds the picker's 0-based month after a pick, but the 1-based month after the go button or
	 * onCreateDialog parses the button text.
	 */
	private int month;
	private int day;
	/**
	 * Date row that is hidden once a valid date is submitted; nothing in this class shows it
	 * again.
	 */
	LinearLayout lydt;
	DBUtilities db;
	MainApplication mainApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the content view
		setContentView(R.layout.layout_trip_histrory);
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		listView = (ListView) findViewById(R.id.listView);
		lydt = (LinearLayout) findViewById(R.id.lydt);
		dt_from = (Button) findViewById(R.id.dt_from);
		// The fields default to today, so the first picker opens on the current date.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// This placeholder doubles as the no-date-chosen marker: both click handlers and
		// onCreateDialog compare against it, so changing it here means changing those checks too.
		dt_from.setText("Set From Date");
		dt_from.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Id 999 is matched in onCreateDialog; showDialog builds the dialog there on first
				// use and reuses it on later calls.
				showDialog(999); 
			}
		});
		
		btngo = (Button) findViewById(R.id.btngo);
		btngo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (dt_from.getText().toString().equalsIgnoreCase("Set From Date")) {
					Toast.makeText(getBaseContext(), "Please Select Date.", Toast.LENGTH_SHORT).show();
				}
				 else {
					 // The text is day/month/year with a 1-based month, as written by showDate.
					 String []arr =dt_from.getText().toString().split("/");
					 year = Integer.parseInt(arr[2]);
					 month = Integer.parseInt(arr[1]);
					 day = Integer.parseInt(arr[0]);
					 Date dts = null;
					 SimpleDateFormat df =new SimpleDateFormat("ddMMyyyy");
					try {
						// Zero-padding gives a fixed-width ddMMyyyy string, for example day 5 and
						// month 3 become 0503 followed by the year. The parsed value is midnight
						// at the start of that day.
						dts = df.parse(pad(day)+pad(month)+arr[2]);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					ts = dts.getTime();
					Date d = new Date();
					long l = d.getTime();
					// Because ts is midnight of the chosen day, today always passes this check,
					// while any later day is refused.
					if (ts>l) {
						Toast.makeText(getBaseContext(), "Please Select Past Date.", Toast.LENGTH_SHORT).show();
					} else {
						try {
							lydt.setVisibility(View.GONE);
							Util.getTripHistory(TripHistoryActivity.this,ts);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	
		getSupportActionBar().setTitle("Trip History");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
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
	 * Builds a fresh adapter from the given rows on each call, replacing any previous list. The
	 * screen width in pixels is passed so the adapter can size the map images.
	 */
	public void ShowHistory(ArrayList<HashMap<String, String>> grpList) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		CustomTripHistoryAdapter customEmployeeAdapter = new CustomTripHistoryAdapter(
				TripHistoryActivity.this, R.layout.list_item_trip_history,
				grpList,width);
		listView.setAdapter(customEmployeeAdapter);
	}
	
	@Override 
    protected Dialog onCreateDialog(int id) { 
        // Only id 999, the from-date picker, is handled; any other id returns null.
        if (id == 999) {
        	DatePickerDialog dialog;
        	String d = dt_from.getText().toString();
        	// With no date chosen yet, the picker opens on the fields, which hold today from
        	// onCreate or the last pick.
        	if (d.equalsIgnoreCase("Set From Date")) {
        		dialog = new DatePickerDialog(this, myDateListener, year, month, day); 
			} else {
				String []arr =dt_from.getText().toString().split("/");
				 // Parsing also overwrites the fields, leaving month 1-based here.
				 year = Integer.parseInt(arr[2]);
				 month = Integer.parseInt(arr[1]);
				 day = Integer.parseInt(arr[0]);
				 // the shown month is 1-based, the picker expects 0-based
				 dialog = new DatePickerDialog(this, myDateListener, year, month-1, day); 
			}
            return dialog;
        }
        return null;
    }

    /**
     * Called when the user confirms a date; monthOfYear arrives 0-based.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int yearApp, int monthOfYear,
				int dayOfMonth) {
			year = yearApp;
			month = monthOfYear;
			day = dayOfMonth;
			showDate();
		}
	};
	
	private void showDate() { 
		// Adds 1 so the month shows 1-based, for example picker month 0 appears as 1.
		dt_from.setText(day + "/" + (month + 1) + "/" + year); 
	}

	
	/**
	 * Left-pads single digits to two characters for the ddMMyyyy parse, so 7 becomes 07 and 12
	 * stays 12.
	 */
	private String pad(int d) {
		return (d < 10) ? "0" + d : new StringBuilder(String.valueOf(d))
				.toString();
	} 

}
