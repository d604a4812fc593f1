/*
 * Collects the details of an advance cab booking (pickup and drop addresses, trip type, vehicle
 * type, date, time and an optional promo code) and either books the trip or asks for a fare
 * estimate. Both buttons call BtnSendEvent, which validates the form, geocodes both addresses and
 * starts Preparedata to download a distance result for the two points. Preparedata parses that
 * result into the shared distdur string and then hands the trip to Util.BookNowTask or to
 * Util.GetTripEstimateClientFreeApp. Date and time come from managed dialogs and are kept in the
 * year, month, day, hour and minute fields.
 */
package com.miravio.tripeyesclient.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.tripeyesclient.activity.R;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.io.IOException;
import java.sql.Time;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookLaterActivity extends ActionBarActivity
{
	/**
	 * Pickup and drop coordinates; BtnSendEvent overwrites both with the first geocoder match
	 * before any booking or estimate is sent.
	 */
	LatLng fromlatlong=null, tolatlong=null;
	TextView tvpick, tvdrop;
	/**
	 * Stays null until a vehicle radio button is chosen; the checks for a checked button come
	 * before it is used.
	 */
	String VehType;
	/**
	 * duty_type holds the compact key sent as "duty_type" in the estimate request, while
	 * svduty_type holds the spaced label. disper, distyp, promo_code and ispromoapply are promo
	 * state written through setPromo and sent with the trip.
	 */
	String distdur="", city=null, state=null, country=null, duty_type = "Point To Point", disper = "0", distyp = "0", promo_code = "";
	Button counter_time, dt_entry, btnCncl, btnapply, btsnd, btngetest;
	int ispromoapply = 0;
	/**
	 * The date fields hold a 0-based month after the date picker sets them, but a 1-based month
	 * after the button text is parsed back.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	Intent intent;
	MainApplication mainApp;
	RadioGroup rgvhl, rgduty_type;
	TextView dtlspc, dtls;
	DBUtilities db;
	EditText etcoupon;
	/**
	 * Chosen pickup time in epoch milliseconds, set only after the date and time checks pass.
	 */
	long ts;
	/**
	 * lybtnsc holds the action buttons and prog the progress view; every failure path hides prog
	 * and shows lybtnsc again.
	 */
	LinearLayout lybtnsc,prog;
	/**
	 * Null until a trip type is chosen; the validation code tests it next to the radio group's own
	 * checked id.
	 */
	String svduty_type=null;
	/**
	 * Wires the views and their listeners, seeds the date and time fields from the current clock
	 * and clears any promo state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_booklater);
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		intent = getIntent();
		// Reads the "latlong" extra through getExtras(), so the activity expects to be started
		// with extras present.
		fromlatlong = (LatLng) intent.getExtras().get("latlong");
		
		lybtnsc = (LinearLayout)findViewById(R.id.lybtnsc);
		prog= (LinearLayout)findViewById(R.id.prog);
		
		tvpick = (TextView) findViewById(R.id.tvpick);
		tvpick.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens place search for the pickup; request code and "flag" are both 9, and
				// onActivityResult looks for result code 9 to fill tvpick.
				Intent intent = new Intent(BookLaterActivity.this, PlaceSearchActivity.class);
				if (fromlatlong != null) 
				{
					intent.putExtra("latlong",fromlatlong);
				}
				intent.putExtra("flag", "9");
				startActivityForResult(intent, 9);
			}
		});
		tvdrop = (TextView) findViewById(R.id.tvdrop);
		tvdrop.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The drop search also receives the pickup coordinates, and uses 10 for the flag
				// and request code.
				Intent intent = new Intent(BookLaterActivity.this, PlaceSearchActivity.class);
				if (fromlatlong != null) 
				{
					intent.putExtra("latlong", fromlatlong);
				}
				intent.putExtra("flag", "10");
				startActivityForResult(intent, 10);
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		counter_time = (Button) findViewById(R.id.counter_time);
		calendar = Calendar.getInstance();
		
		Date date = calendar.getTime();
		// Starts the time picker at the current hour and minute, read with the deprecated Date
		// getters.
		hour = date.getHours();
		minute = date.getMinutes();
		// "Set Time" and "Set Date" act as markers meaning nothing has been chosen yet; the
		// validation code compares button text against them.
		counter_time.setText("Set Time");
		counter_time.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Ids 111 and 999 are matched in onCreateDialog to build the time picker and the
				// date picker.
				showDialog(111);
			}
		});
		dt_entry = (Button) findViewById(R.id.dt_entry);

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		dt_entry.setText("Set Date");
		dt_entry.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDialog(999);
			}
		});
		
		rgvhl = (RadioGroup)findViewById(R.id.rgvhl);
		rgvhl.setOnCheckedChangeListener
		(
				new RadioGroup.OnCheckedChangeListener() 
				{
	                @Override
	                public void onCheckedChanged(RadioGroup group, int checkedId)
	                {
	                	// Maps the checked vehicle button to the type string sent with the trip;
	                	// an id that matches no branch leaves VehType unchanged.
	                	if(checkedId==R.id.rcar)
	                	{
	                		VehType = "Hback";
	                	}
	                	else if(checkedId==R.id.rsedan)
	                	{
	                		VehType = "Sedan";
	                		
	                	}
	                	else if(checkedId==R.id.rsuv)
	                	{
	                		VehType = "SUV";
	                		
	                	}
	                    
	                }
	             }
		);
		
		rgduty_type= (RadioGroup)findViewById(R.id.rgduty_type);
		
		rgduty_type.setOnCheckedChangeListener
		(
				new RadioGroup.OnCheckedChangeListener() 
				{
	                @Override
	                public void onCheckedChanged(RadioGroup group, int checkedId)
	                {
	                	// Each choice sets two forms of the trip type, for example rp2p gives the
	                	// label "Point To Point" and the key "Point2Point"; any other id clears
	                	// only svduty_type.
	                	if(checkedId==R.id.rp2p)
	                	{
	                		svduty_type = "Point To Point";
	                		duty_type="Point2Point";
	                	}
	                	else if(checkedId==R.id.rpckg)
	                	{
	                		svduty_type = "Local Package";
	                		duty_type = "LocalPackage";
	                	}
	                	else if(checkedId==R.id.rout)
	                	{
	                		svduty_type = "Outstation";
	                		duty_type = "Outstation";                		
	                	}
	                	else svduty_type = null;
	                    
	                }
	             }
		);
		
		
		
		btsnd=(Button) findViewById(R.id.btsnd);
		btsnd.setOnClickListener(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Argument 0 books the trip; the estimate button passes 1.
						BtnSendEvent(0);
					}
				}
				);
		
		
		btnCncl =(Button) findViewById(R.id.btncncl);
		btnCncl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling resets the promo fields and removes the stored "promodtl" and
				// "estprc" settings, but only when they hold non-blank text.
				setPromo("0",0.0,0, "");
				if(db.getValue4Key("promodtl")!=null && !db.getValue4Key("promodtl").trim().isEmpty())
					db.deleteSettingsKey("promodtl");
				if(db.getValue4Key("estprc")!=null && !db.getValue4Key("estprc").trim().isEmpty())
					db.deleteSettingsKey("estprc");
				// Returns result code 3 with "res" set to "cancelled", put on the intent this
				// activity was started with.
				intent.putExtra("res", "cancelled");
				setResult(3,intent);
				finish();	
			}
		});
		
		btnapply =(Button) findViewById(R.id.btnapply);
		// The apply button stays hidden until the coupon text first changes.
		btnapply.setVisibility(View.GONE);
		
		dtlspc=(TextView) findViewById(R.id.dtlspc);
		dtlspc.setVisibility(View.GONE);
		
		dtls= (TextView)findViewById(R.id.dtls);
		dtls.setVisibility(View.GONE);
		
		btnapply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order (trip type, vehicle, promo text, date, time, not in the
				// past), and only the first failure is reported.
				if(svduty_type==null)
				{
					Toast.makeText(getBaseContext(), "Please Select Trip Type.", Toast.LENGTH_LONG).show();
					etcoupon.clearFocus();
				}
				else if(rgduty_type.getCheckedRadioButtonId()==-1)
				{
					Toast.makeText(getBaseContext(), "Please Select Trip Type", Toast.LENGTH_SHORT).show();
					etcoupon.clearFocus();
				}
				
				else if (rgvhl.getCheckedRadioButtonId() == -1)
				{
					Toast.makeText(getBaseContext(), "Please Select Vehicle Type", Toast.LENGTH_SHORT).show();
					etcoupon.clearFocus();
				}
				else
				{
				promo_code = etcoupon.getText().toString();
				// getText().toString() does not return null, so in practice only blank text
				// reaches this branch.
				if(promo_code==null || promo_code.trim().isEmpty())
				{
					etcoupon.clearFocus();
					etcoupon.requestFocus();
					etcoupon.setError("Enter Valid Promo Code");
				}
				else
				{
					if(dt_entry.getText().toString().equalsIgnoreCase("Set Date"))
					{
						Toast.makeText(getBaseContext(), "Please Select Date.", Toast.LENGTH_LONG).show();
						etcoupon.clearFocus();
					}
					else if(counter_time.getText().toString().equalsIgnoreCase("Set Time"))
					{
						Toast.makeText(getBaseContext(), "Please Select Time.", Toast.LENGTH_LONG).show();
						etcoupon.clearFocus();
					}
					else
					{
						// The date button text is "day/month/year" with a 1-based month, so the
						// parsed month can go straight into the "MM" slot.
						String[] dateParts = dt_entry.getText().toString().split("/");
						year = Integer.parseInt(dateParts[2]);
						month = Integer.parseInt(dateParts[1]);
						day = Integer.parseInt(dateParts[0]);
						SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy:HHmm");
						Date dts = null;
						try 
						{
						    // For example day 7, month 3 and hour 9, minute 5 give "0703" + year +
						    // ":0905", read back as that local date at 09:05.
						    dts = df.parse(pad(day) + pad(month) + dateParts[2] + ":"
						    		+ pad(hour)+pad(minute));
						} 
						catch (ParseException e1) 
						{
							e1.printStackTrace();
						}
						ts = dts.getTime();
						// A time earlier than now is refused.
						if(ts< new Date().getTime())
						{
							Toast.makeText(getBaseContext(), "Please Select Proper Date & Time.", Toast.LENGTH_LONG).show();
							prog.setVisibility(View.GONE);
							lybtnsc.setVisibility(View.VISIBLE);
						}
						else
						{
							dtlspc.setVisibility(View.VISIBLE);
							// Makes dtlspc visible and hands it to the application object before
							// the promo check is started.
							mainApp.setDtls(dtlspc);
							try {
								// Sends the promo code with the trip label, the chosen time in
								// milliseconds and the vehicle type.
								Util.checkPromoCode(BookLaterActivity.this,mainApp,db,promo_code,svduty_type, ts, VehType);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
					
					
				}
			}
			}
		});
		
		etcoupon = (EditText)findViewById(R.id.etcoupon);
		etcoupon.setVisibility(View.VISIBLE);
		etcoupon.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Any edit, even one that clears the text, shows the apply button.
				btnapply.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			
		});
		
		////get Estimate Before Booking///
		btngetest =(Button) findViewById(R.id.btngetest);
		btngetest.setOnClickListener(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Argument 1 makes Preparedata request a fare estimate instead of booking.
						BtnSendEvent(1);
					}
				}
				);
		
		
		
		
		// setPromo turns 0.0 into the string "0.0", so disper no longer holds the "0" it was
		// declared with.
		setPromo("0",0.0,0, "");
		
	}
	
	/**
	 * Shared by booking (isEst 0) and estimate (isEst 1). The action buttons are hidden at once,
	 * and each branch that stops early shows them again; only the path that starts Preparedata
	 * leaves the progress view up.
	 */
	public void BtnSendEvent(int isEst)
	{
		lybtnsc.setVisibility(View.GONE);
		prog.setVisibility(View.VISIBLE);
		// The checked-id test and the svduty_type test show the same message, so both sources of
		// the trip type must agree.
		if(rgduty_type.getCheckedRadioButtonId()==-1)
		{
			Toast.makeText(getBaseContext(), "Please Select Trip Type", Toast.LENGTH_SHORT).show();
			prog.setVisibility(View.GONE);
			lybtnsc.setVisibility(View.VISIBLE);
			
		}
		else if (svduty_type==null) 
		{
			Toast.makeText(getBaseContext(), "Please Select Trip Type", Toast.LENGTH_SHORT).show();
			prog.setVisibility(View.GONE);
			lybtnsc.setVisibility(View.VISIBLE);
			
		}
		else if (rgvhl.getCheckedRadioButtonId() == -1)
		{
			Toast.makeText(getBaseContext(), "Please Select Vehicle Type", Toast.LENGTH_SHORT).show();
			prog.setVisibility(View.GONE);
			lybtnsc.setVisibility(View.VISIBLE);
			
		}
		else if(tvpick.getText().toString().length()>=1
				&&!tvpick.getText().toString().equalsIgnoreCase("PICK UP LOCATION"))
		{
			// Matches the typed address text with up to three results; an IOException leaves addr
			// null and ends in the pickup error message.
			Geocoder g = new Geocoder(getBaseContext());
			List<Address> addr =null;
			try 
			{
				 	addr = g.getFromLocationName(tvpick.getText().toString(),3);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if(addr!=null && addr.size()!=0)
			{
				// Up to three matches are requested, and fromlatlong takes the first, best one.
				// This replaces any location passed in through the "latlong" extra.
				for(int i1=0; i1<addr.size();i1++)
				{
					Address add=addr.get(i1);
					fromlatlong = new LatLng(add.getLatitude(),add.getLongitude());
					break;
				}
				
				// The drop address is geocoded only after the pickup succeeds and when its text is
				// not the "DROP LOCATION" placeholder.
				if(tvdrop.getText().toString().length()>=1
						&&!tvdrop.getText().toString().equalsIgnoreCase("DROP LOCATION"))
				{
					addr =null;
					try 
					{
						 	addr = g.getFromLocationName(tvdrop.getText().toString(),3);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					
					if(addr!=null && addr.size()!=0)
					{
						// City, state and country come from string resources, not from the
						// geocoder results.
						city = getBaseContext().getResources().getString(R.string.city);
						state = getBaseContext().getResources().getString(R.string.state);
						country = getBaseContext().getResources().getString(R.string.country);
						for(int i1=0; i1<addr.size();i1++)
						{
							Address add=addr.get(i1);
							tolatlong = new LatLng(add.getLatitude(),add.getLongitude());
							break;
						}
						// The URL is built before the date and time checks, so a failed check
						// drops it unused.
						String url = Util.getDistanceUrl( fromlatlong, tolatlong);
						
						
						// Date and time are checked only here, after geocoding; failures return at
						// once and restore the buttons.
						if(dt_entry.getText().toString().equalsIgnoreCase("Set Date"))
						{
							Toast.makeText(getBaseContext(), "Please Select Date.", Toast.LENGTH_SHORT).show();
							prog.setVisibility(View.GONE);
							lybtnsc.setVisibility(View.VISIBLE);
							return;
						}
						else if(counter_time.getText().toString().equalsIgnoreCase("Set Time"))
						{
							Toast.makeText(getBaseContext(), "Please Select Time.", Toast.LENGTH_SHORT).show();
							prog.setVisibility(View.GONE);
							lybtnsc.setVisibility(View.VISIBLE);
							return;
						}
						else
						{
							// Same parse as the apply button: text "7/3/year" becomes "0703year"
							// with the padded hour and minute.
							String[] dateParts = dt_entry.getText().toString().split("/");
							year = Integer.parseInt(dateParts[2]);
							month = Integer.parseInt(dateParts[1]);
							day = Integer.parseInt(dateParts[0]);
							SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy:HHmm");
							Date dts = null;
							try 
							{
							    dts = df.parse(pad(day) + pad(month) + dateParts[2] + ":"
							    		+ pad(hour)+pad(minute));
							} 
							catch (ParseException e1) 
							{
								e1.printStackTrace();
							}
							ts = dts.getTime();
							if(ts< new Date().getTime())
							{
								Toast.makeText(getBaseContext(), "Please Select Proper Date & Time.", Toast.LENGTH_SHORT).show();
								prog.setVisibility(View.GONE);
								lybtnsc.setVisibility(View.VISIBLE);
								return;
							}
						}
						
						// Preparedata starts only when all three resource values are non-null and
						// non-blank.
						if (city != null && state != null && country != null) 
						{
							if(!city.trim().isEmpty() && !state.trim().isEmpty() && !country.trim().isEmpty())
								new Preparedata(BookLaterActivity.this,isEst).execute(new String[]{url});
							else
							{
								Toast.makeText(getApplicationContext(),"Please Provide Proper Location", Toast.LENGTH_SHORT).show();
								prog.setVisibility(View.GONE);
								lybtnsc.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(),"Please Provide Proper Location", Toast.LENGTH_SHORT).show();
							prog.setVisibility(View.GONE);
							lybtnsc.setVisibility(View.VISIBLE);
														
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),"Please Click On Drop Location & Provide Address", Toast.LENGTH_SHORT).show();
						prog.setVisibility(View.GONE);
						lybtnsc.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					Toast.makeText(getBaseContext(), "Please Click On Drop Location & Provide Address", Toast.LENGTH_SHORT).show();
					prog.setVisibility(View.GONE);
					lybtnsc.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Please Click On Pick Up Location & Provide Address", Toast.LENGTH_SHORT).show();
				prog.setVisibility(View.GONE);
				lybtnsc.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), "Please Click On Pick Up Location & Provide Address", Toast.LENGTH_SHORT).show();
			prog.setVisibility(View.GONE);
			lybtnsc.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * The action bar home arrow behaves like the back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) 
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Holds the moment read in onCreate; it is not updated later.
	 */
	Calendar calendar;
	
	DatePickerDialog dpd;
	TimePickerDialog tpd;
	/**
	 * Pads to two digits for the date pattern: 7 gives "07", 12 gives "12".
	 */
	private String pad(int c) {
		if (c >= 10)
			return c + "";
		else
			return "0" + c;
	}

	/**
	 * Stores the 0-based month from the picker, and showDate adds one for display.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			showDate();
		}
	};

	/**
	 * For example year Y, month 2, day 5 shows as "5/3/Y".
	 */
	private void showDate() {
		dt_entry.setText(day + "/" + (month + 1) + "/" + year);
	}

	/**
	 * The managed-dialog API calls this once per id and reuses the dialog after that, so the
	 * seeding here applies to the first showing of each dialog.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		if (id == 999) {
			String str = dt_entry.getText().toString();
			if (str.equalsIgnoreCase("Set Date")) {
				return new DatePickerDialog(this, myDateListener, year, month,
						day);
			} else {
				// Reads back the shown "day/month/year" text and subtracts one from the month
				// because the picker takes a 0-based month.
				String[] dateParts = str.split("/");
				year = Integer.parseInt(dateParts[2]);
				month = Integer.parseInt(dateParts[1]);
				day = Integer.parseInt(dateParts[0]);
				return new DatePickerDialog(this, myDateListener, year,
						month - 1, day);
			}
		}

		else if (id == 111)
		{
			// The last argument false opens the picker in 12-hour mode.
			return new TimePickerDialog(this, timePickerListener, hour, minute,false);
		}

		return null;
	}

	/**
	 * Saves the 24-hour values that the timestamp parsing uses, and shows them in 12-hour form.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			 hour = selectedHour;  
	            minute = selectedMinute;  
	            counter_time.setText(getTime(hour, minute));
		}
	};

	/**
	 * Builds a time of day with seconds at zero and formats it, so 14 and 5 give "02:05 PM" in an
	 * English locale.
	 */
	public String getTime(int hr, int min) 
	{
		Time tme = new Time(hr, min, 0);// seconds set to zero
		Format formatter;
		formatter = new SimpleDateFormat("hh:mm a");
		return formatter.format(tme);
	}
	
	// handle result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, 9 for pickup and 10 for drop; the label changes only when
		// the result carries an "addr" extra.
		if (resultCode == 9) 
		{
			if (data.getExtras().toString() != null
					|| data.getExtras().toString() != "")
				if (data.getExtras().containsKey("addr"))
					tvpick.setText(data.getStringExtra("addr"));
		}
		
		if (resultCode == 10) 
		{
			if (data.getExtras().toString() != null
					|| data.getExtras().toString() != "")
				if (data.getExtras().containsKey("addr"))
					tvdrop.setText(data.getStringExtra("addr"));
		}
		
	}
	
	/**
	 * Downloads the distance result in the background and then books or estimates on the UI
	 * thread, reading the activity's fields for the trip details.
	 */
	private class Preparedata extends AsyncTask<String, Void, String>
	{
		Activity ctx;
		int isEst=0;
		protected Preparedata(Activity context,int isEstimated) {
			ctx = context;
			isEst=isEstimated;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Returns null when the download throws IOException, and onPostExecute treats that like an
		 * "Error" reply.
		 */
		protected String doInBackground(String... url) 
		{
			String data = null;
			try 
			{
				data = Util.downloadUrl(url[0]);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				// A failed download restores the buttons and stops, so no booking or estimate is
				// sent.
				if(result==null || result.equalsIgnoreCase("Error"))
				{
					Toast.makeText(ctx.getApplicationContext(),"Some error occurred. Please try after sometime.", Toast.LENGTH_LONG).show();
					prog.setVisibility(View.GONE);
					lybtnsc.setVisibility(View.VISIBLE);
					return;
				}
				else
				{
					JSONObject jObject = new JSONObject(result);
					JSONArray jRows = jObject.getJSONArray("rows");
					JSONObject jRow = null;
					JSONArray jElements = null;
					JSONObject jElement = null;
					JSONObject jDistance=null;
					JSONObject jDuration=null;
					
					String dist = "";
					String dur = "";
					String eds="";
					String ets="";
					// Walks every row and element, so when there are several the last element's
					// distance and duration win.
					for (int k = 0; k < jRows.length(); k++) {
						
						try {
							jRow = (JSONObject) jRows.get(k);
							jElements = jRow.getJSONArray("elements");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						for (int j = 0; j < jElements.length(); j++) {
							try {
								jElement = (JSONObject) jElements.get(j);
								
								jDistance=(JSONObject)jElement.get("distance");
								dist = jDistance.getString("text").toString();
								eds=jDistance.getString("value").toString();
								
								jDuration=(JSONObject)jElement.get("duration");
								dur = jDuration.getString("text").toString();
								ets=jDuration.getString("value").toString();
								
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Joins four values with two spaces, for example "12.5 km  25 mins  12500
					// 1500", for the split further down.
					distdur = dist+"  "+dur+"  "+eds+"  "+ets;
				}
				
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				prog.setVisibility(View.GONE);
				lybtnsc.setVisibility(View.VISIBLE);
				return;
			}
			// Reads the coupon text again, so a code typed after the apply check is still sent.
			promo_code = etcoupon.getText().toString();
			prog.setVisibility(View.GONE);
			lybtnsc.setVisibility(View.VISIBLE);
			
			// Booking goes straight to BookNowTask; the estimate path first checks and converts
			// distdur.
			if(isEst==0)
			{
				// The time passed is ts minus 1,800,000 ms, which is 30 minutes before the chosen
				// time; trip type 2 is also the "trp_typ" used in the estimate.
				Util.BookNowTask(mainApp, tvpick.getText()
						.toString(), tvdrop.getText().toString(),fromlatlong, tolatlong,
						distdur, VehType, ts-1800000l, BookLaterActivity.this, 2, 
						null, null, null, city, state, country,svduty_type, disper, distyp, promo_code, ispromoapply);
			}
			else
			{
				if(distdur!=null && distdur!="")
				{
					String[] parts = distdur.split("  ");
					// Exactly four parts are needed; a double space inside the distance or
					// duration text would change the count and show an error.
					if(parts.length==4)
					{
						// The third and fourth parts are the raw numeric values; parseDouble
						// throws on non-numeric text.
						double tot_km= Double.parseDouble(parts[2]);
						double etc= Double.parseDouble(parts[3]);
						
						JSONObject jsonObj = new JSONObject();
						try {
							
							jsonObj.put("tenant_id", db.getValue4Key("tenant"));
							// Scales the numbers down: 12500 becomes 12.5 km, a duration of 1500
							// becomes (int)(1500/60) = 25, and tsDiff becomes 1500 * 1000 =
							// 1,500,000.
							jsonObj.put("tot_km", tot_km/1000);
							jsonObj.put("etc", (int)(etc/60));
							jsonObj.put("tsDiff", etc*1000);
							jsonObj.put("veh_type",VehType);
							jsonObj.put("duty_type", duty_type);
							jsonObj.put("duty_type_est",svduty_type);
							jsonObj.put("trvl_ts", ts);
							jsonObj.put("city",city);
			        		jsonObj.put("state", state);
			        		jsonObj.put("country", country);
			        		jsonObj.put("url",db.getValue4Key("url"));
			                
			                // Second object carrying the trip details, passed to the estimate task
			                // next to the request body.
			                JSONObject jObjTrip = new JSONObject();
			                jObjTrip.put("adrs_frm", tvpick.getText().toString());
			                jObjTrip.put("adrs_to", tvdrop.getText().toString());
							jObjTrip.put("frmLocLat", fromlatlong.latitude);
							jObjTrip.put("frmLocLon", fromlatlong.longitude);
							jObjTrip.put("tolocLat", tolatlong.latitude);
							jObjTrip.put("tolocLon", tolatlong.longitude);
			                jObjTrip.put("distdur",distdur);
			                jObjTrip.put("vhcl_typ", VehType);
			                jObjTrip.put("ts", ts);
			                jObjTrip.put("trp_typ",2);
			                jObjTrip.put("city",city);
			                jObjTrip.put("state", state);
			                jObjTrip.put("country", country);
			                jObjTrip.put("duty_type", svduty_type);
			                jObjTrip.put("disper", disper);
			                jObjTrip.put("distyp", distyp);
			                jObjTrip.put("promo_code", promo_code);
							jObjTrip.put("ispromoapply", ispromoapply);
							
							dtls.setVisibility(View.VISIBLE);
							mainApp.setDtls(dtls);
							// The estimate task gets the trip object in its constructor and the
							// request JSON as its execute argument.
							Util.GetTripEstimateClientFreeApp FareEstTask= new Util.GetTripEstimateClientFreeApp(BookLaterActivity.this, jObjTrip, mainApp);
							FareEstTask.execute(new JSONObject[]{jsonObj});
							
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					else
					{
						Toast.makeText(ctx.getApplicationContext(),"Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
						prog.setVisibility(View.GONE);
						lybtnsc.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					Toast.makeText(ctx.getApplicationContext(),"Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
					prog.setVisibility(View.GONE);
					lybtnsc.setVisibility(View.VISIBLE);
				}
			}
	
		}// end of method
	}
	/**
	 * Public setter for the promo state sent with the trip; disper is stored as the string form of
	 * the double.
	 */
	public void setPromo(String distyp, double disper, int ispromoapply, String promo_code)
	{
		this.distyp=distyp;
		this.disper=disper + "";
		this.ispromoapply = ispromoapply;
		this.promo_code=promo_code;
	}

}
