/*
 * Shows a fare estimate for a trip whose details arrive as JSON in the launching intent, and lets
 * the user book it or go back. onCreate parses "jObjTrip" into the trip fields and "pricest" into
 * label/value rows added to a dynamic layout, then fills the summary views. The send button passes
 * those fields to Util.BookNowTask. The cancel button clears any stored promo detail and returns
 * to BookingActivity.
 */
package com.miravio.tripeyesclient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TripEstimateActivity extends ActionBarActivity {

	Intent intent;
	String adrs_frm = "";
	String adrs_to = "";
	LatLng frmLoc;
	LatLng toloc;
	String distdur = "";
	String vhcl_typ = "";
	String city="";
	String	state="";
	String	country="";
	String	duty_type="";
	/**
	 * disper and distyp default to "0" and the other strings to empty; these defaults reach the
	 * views and the booking call when the intent has no "jObjTrip".
	 */
	String disper = "0";
	String distyp="0";

	String promo_code="";
	int ispromoapply=0;

	long ts;
	int trp_typ;
	TextView tvtt, tvdrop;
	Button btsnd;
	LinearLayout dynamiclayout;
	TextView tvpick;
	MainApplication mainApp;
	TextView tvest,tvVehtyp;
	TextView tvts;
	Button btnCncl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_estimate);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle("Trip Estimate");

		dynamiclayout = (LinearLayout) findViewById(R.id.dynamiclayout);
		tvpick = (TextView) findViewById(R.id.tvpick);
		tvdrop = (TextView) findViewById(R.id.tvdrop);
		tvtt = (TextView) findViewById(R.id.tvtt);
		tvVehtyp = (TextView) findViewById(R.id.tvvt);
		tvts = (TextView) findViewById(R.id.tvts);
		tvest = (TextView) findViewById(R.id.tvest);

		intent = getIntent();
		try {

			// Each value is read with get(), which throws JSONException for a missing key. The
			// catch below then skips the remaining fields and every price row, while fields
			// already read keep their values.
			if (intent.getExtras().containsKey("jObjTrip")) {

				// The extra is turned into a string by concatenation and parsed again, so either a
				// JSON String or an object whose toString is JSON will work.
				JSONObject jObjTrip = new JSONObject(""
						+ intent.getExtras().get("jObjTrip"));

				adrs_frm = ""+jObjTrip.get("adrs_frm");
				adrs_to =""+jObjTrip.get("adrs_to");
				frmLoc = new LatLng(
						Double.parseDouble(""+
								jObjTrip.get("frmLocLat")),
								Double.parseDouble(""+
										jObjTrip.get("frmLocLon")));
				toloc = new LatLng(
						Double.parseDouble(""+
								jObjTrip.get("tolocLat")),
								Double.parseDouble(""+
										jObjTrip.get("tolocLon")));
				distdur = ""+jObjTrip.get("distdur");
				vhcl_typ = ""+jObjTrip.get("vhcl_typ");
				ts = Long.parseLong(""+jObjTrip.get("ts"));
				trp_typ = Integer.parseInt(""+jObjTrip.get("trp_typ"));

				city=""+jObjTrip.get("city");
				state=""+jObjTrip.get("state");
				country=""+jObjTrip.get("country");
				duty_type = ""+jObjTrip.get("duty_type");
				disper =""+jObjTrip.get("disper");
				distyp = ""+jObjTrip.get("distyp");

				promo_code=""+jObjTrip.get("promo_code");

				// Unlike the other fields, getInt needs a number or a numeric string here;
				// anything else throws JSONException.
				ispromoapply=jObjTrip.getInt("ispromoapply");

			}

			// A row is added only for each key that is present, always in this fixed order, so the
			// screen lists only the charges the JSON carries.
			if(intent.getExtras().containsKey("pricest")){

				JSONObject jObjpricest = new JSONObject(""+
						intent.getExtras().get("pricest"));

				if(jObjpricest.has("fixedChrg")){
					addLayout("Minimum fixed Charge",
							""+jObjpricest.get("fixedChrg")
							,dynamiclayout);
				}

				if(jObjpricest.has("perMinExt")){

					// For example, swapMin 15 and perMinExt 20 give the row "Per 15 Minute Charge"
					// with value 20.
					if(jObjpricest.has("swapMin")){
						addLayout("Per "+jObjpricest.get("swapMin")+" Minute Charge",
								""+jObjpricest.get("perMinExt")
								,dynamiclayout);
					}else{
						addLayout("Per Minute Charge",
								""+jObjpricest.get("perMinExt")
								,dynamiclayout);
					}
				}

				if(jObjpricest.has("perKmExt")){
					addLayout("Per KM Charge",
							""+jObjpricest.get("perKmExt")
							,dynamiclayout);
				}

				if(jObjpricest.has("max_km")){
					addLayout("Minimum KMs",
							""+jObjpricest.get("max_km")
							,dynamiclayout);
				}

				// The value is shown as given with a minutes suffix; for example, 120 becomes "120
				// minutes".
				if(jObjpricest.has("max_hr")){
					addLayout("Maximum Time",
							""+jObjpricest.get("max_hr")+" minutes"
							,dynamiclayout);
				}

				if(jObjpricest.has("driverbata")){
					addLayout("Driver Allowance",
							""+jObjpricest.get("driverbata")
							,dynamiclayout);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tvpick.setText(adrs_frm);
		tvdrop.setText(adrs_to);

		tvtt.setText(duty_type);
		tvVehtyp.setText(vhcl_typ);
		tvts.setText(""+ Util.getDateFromTS(ts));

		// distdur is split on double spaces and shown only when there are exactly four parts. For
		// example, "12  km  25  mins" gives ["12","km","25","mins"], and "12 km" is displayed.
		if(distdur!=null && distdur!=""){

			String dtdur[] = distdur.split("  ");

			if(dtdur.length==4){
				tvest.setText(""+dtdur[0]+" "+dtdur[1]);
			}

		}
		// Both click listeners below read mainApp, so it is assigned before they are attached.
		mainApp = ((MainApplication) getApplicationContext());
		btsnd = (Button) findViewById(R.id.btsnd);
		btsnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// The time passed is ts minus 1,800,000, which is thirty minutes when counted in
				// milliseconds. The three nulls and the other arguments are positional, so their
				// order must match BookNowTask's parameters.
				Util.BookNowTask(
						mainApp, 
						adrs_frm, 
						adrs_to, 
						frmLoc, 
						toloc, 
						distdur, 
						vhcl_typ, 
						ts-1800000l, 
						TripEstimateActivity.this, 
						trp_typ, 
						null, 
						null, 
						null, 
						city, 
						state, 
						country, 
						duty_type, 
						disper,
						distyp,
						promo_code,
						ispromoapply);

			}
		});

		btnCncl = (Button) findViewById(R.id.btncncl);
		btnCncl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Removes any stored "promodtl" before returning to BookingActivity. Finishing
				// this screen keeps Back from returning to the estimate.
				DBUtilities db = mainApp.getDB();
				if (db.getValue4Key("promodtl") != null
						&& !db.getValue4Key("promodtl").trim()
						.isEmpty()) {
					db.deleteSettingsKey("promodtl");
				}
				
				startActivity(new Intent(TripEstimateActivity.this,BookingActivity.class));
				finish();
			}
		});
	}

	/**
	 * Builds one row: a horizontal LinearLayout holding two bold 16sp TextViews, label then value,
	 * each with weight 1 so they split the width evenly. The row is appended to the end of
	 * parentLayout, so rows appear in call order.
	 */
	public void addLayout(String txtLbl, String LblVal,LinearLayout parentLayout){

	
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(llp);
		layout.setPadding(2, 2, 2, 2);


		TableLayout.LayoutParams viewChckBox = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,1);

		final TextView tvLbl = new TextView(this);
		tvLbl.setLayoutParams(viewChckBox);
		// The color resource must read as a string that Color.parseColor accepts, such as
		// "#000000"; otherwise it throws IllegalArgumentException.
		tvLbl.setTextColor(Color.parseColor(getBaseContext().getResources().getString(R.color.black)));
		tvLbl.setText(txtLbl);
		tvLbl.setTextSize(16.0f);
		tvLbl.setTypeface(null,Typeface.BOLD);
		layout.addView(tvLbl);

		TableLayout.LayoutParams tbLayout = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,1);

		final TextView tvLblVal = new TextView(this);
		tvLblVal.setLayoutParams(tbLayout);
		tvLblVal.setTextColor(Color.parseColor(getBaseContext().getResources().getString(R.color.black)));
		tvLblVal.setText(LblVal);
		tvLblVal.setTextSize(16.0f);
		tvLblVal.setTypeface(null,Typeface.BOLD);
		layout.addView(tvLblVal);

		parentLayout.addView(layout);
	}

	/**
	 * Home is handled like Back; onCreate turns off the Up display on the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			return true;


		}
		return super.onOptionsItemSelected(item);
	}



}
