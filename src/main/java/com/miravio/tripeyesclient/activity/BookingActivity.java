/*
 * Drives the customer booking screen: a map whose centre is the pickup point, a vehicle-type
 * choice with nearby-vehicle markers and an arrival estimate, a drop-location search, a fare
 * estimate, promo-code checks and the final booking request. The pickup address comes from
 * reverse-geocoding the map centre as the device location changes. The drop point comes from a
 * search-screen result that is geocoded and then passed through DownloadTask and ParserTask to
 * fill distdur with distance and duration. Fields such as latLng, fromlatLng, tolatLng, distdur,
 * VehType, duty_type and the promo values are state shared by the button handlers, so the "now"
 * button must fix the pickup before the drop, estimate and booking steps can succeed. Broadcast
 * receivers, plus a repeating 30-second alarm that onResume starts and onPause cancels, refresh
 * vehicle positions and react to allotment or cancellation, while stored settings keys decide
 * which follow-up dialogs onResume shows.
 */
package com.miravio.tripeyesclient.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miravio.tripeyesclient.model.ConnectionDetector;
import com.miravio.tripeyesclient.model.DirectionsJSONParser;
import com.miravio.tripeyesclient.model.GPSTracker;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends ActionBarActivity {

	/**
	 * Null until initilizeMap obtains it from the map fragment; showVehicles fetches it again if
	 * it is still null.
	 */
	GoogleMap googleMap;
	MarkerOptions markerOptions;
	/**
	 * latLng is the map-centre point computed in the my-location listener and used for pickup and
	 * vehicle lookups; tolatLng is the geocoded drop point, which stays null until drop geocoding
	 * succeeds and is reset by cancelbook.
	 */
	LatLng latLng, tolatLng;
	/**
	 * Vehicle markers keyed by device id. showVehicles replaces this map on each call, so markers
	 * for vehicles missing from the latest list are removed from the map.
	 */
	HashMap<Integer, Marker> mapMarkers = new HashMap<Integer, Marker>();
	
	Button imgbtnZoom, imgbtnUnzoom, dp_location, bnow, bltr, bkcncl,bknow, btngetest, btnapply;
	ImageView btncenter, btnmyloc, btnarrow;
	TextView et_location,dtls;
	TextView btm;
	TextView dtlspc;
	
	LinearLayout lyreq, prog, lbtn, ltyp, lybknow;
	
	/**
	 * Snapshot of latLng taken when the "now" button accepts the pickup; the directions URL and
	 * the trip JSON use this value, not the live centre.
	 */
	LatLng fromlatLng;
	
	GPSTracker gps;

	Location location;
	
	String toAddr = "";
	/**
	 * Result of DirectionsJSONParser.parseDist. It is split on two spaces into four parts
	 * (distance text, duration text, metres, seconds), and it is set to null when ParserTask
	 * cannot use the result.
	 */
	String distdur="";
	/**
	 * Filled from string resources once the drop address geocodes; the estimate and booking
	 * buttons refuse to run while any of the three is null or blank.
	 */
	String city=null,state=null,country=null;
	String duty_type=null;
	/**
	 * Starts as "0", but setPromo stores the string form of a double, so after onCreate it reads
	 * "0.0".
	 */
	String disper="0";		// disc in per
	String distyp="0";		// disc in rs or %

	/**
	 * Set true before the directions download starts; no other line in this class reads it.
	 */
	Boolean distdurFLAG= false;
	String addressText="";
	String fromAddr="";
	
	DBUtilities db;
	MainApplication mainApp;
	
	RadioGroup rgvhl, rgduty_type;

	/**
	 * One of "Hback", "Sedan" or "SUV", set by selectType and compared case-insensitively with
	 * each vehicle's catTyp in showVehicles; while it is null the "now" button refuses to proceed.
	 */
	String  VehType = null;
	
	String promo_code = "";
	int	ispromoapply = 0;

	/**
	 * Centre points at the last vehicle refresh and at the last reverse geocode. onCreate sets
	 * both to null so that the first location change triggers both refreshes.
	 */
	LatLng lastLatlong, lastLatlongGeo;
	
	/**
	 * Vehicle-type index: 0 hatchback, 1 sedan, 2 SUV. It defaults to sedan and is read by brMain
	 * on each alarm tick.
	 */
	int type = 1;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	/**
	 * Display label for the trip type, paired with duty_type; the rgduty_type listener sets both
	 * together.
	 */
	String svduty_type = null;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String mActivityTitle;
	
	/**
	 * Wires the whole screen when a customer name is stored, otherwise sends the user to
	 * SignUpActivity and finishes. The no-internet dialog does not stop the setup that follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		cd = new ConnectionDetector(getApplicationContext());
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Internet Connection is not present
            showAlertDialog(BookingActivity.this, "No Internet Connection", "Please Enable your internet connection.", false);
        }
        
		mDrawerList = (ListView) findViewById(R.id.navList);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mActivityTitle = getTitle().toString();

		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();

		// check user
		String checkUser = db.getValue4Key("cust_name"); 
		
		if (checkUser != null && checkUser != "") {

			addDrawerItems();
			setupDrawer();
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
			
			imgbtnZoom = (Button) findViewById(R.id.ZoomButton);
			imgbtnZoom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					googleMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			});
			
			imgbtnUnzoom = (Button) findViewById(R.id.UnZoomButton);
			imgbtnUnzoom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					googleMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			});
			
			lyreq = (LinearLayout)findViewById(R.id.lyreq);
			// The request panel starts hidden; onResume shows it when a trip request id is stored,
			// and changeVisivibilityForFutureIndent can also show it.
			lyreq.setVisibility(View.GONE);
			lbtn = (LinearLayout)findViewById(R.id.lbtn);
			ltyp = (LinearLayout)findViewById(R.id.ltyp);
			
			rgvhl = (RadioGroup)findViewById(R.id.rgvhl);
			rgduty_type = (RadioGroup)findViewById(R.id.rgduty_type);
			
			// Maps each trip-type radio to a display label and a server value. Any other id,
			// including -1 when cancelbook clears the selection, sets both to null.
			rgduty_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.rp2p) {
						svduty_type = "Point To Point";
						duty_type = "Point2Point";
					} else if(checkedId == R.id.rpckg) {
						svduty_type = "Local Package";
						duty_type = "LocalPackage";
					} else if(checkedId == R.id.rout) {
						svduty_type = "Outstation";
						duty_type = "Outstation";
					} else {
						duty_type = null;
						svduty_type = null;
					}
				}
			});
			
			et_location = (TextView)findViewById(R.id.et_location);
			// Opens the place search with flag "1" for the pickup. onActivityResult branches on
			// the result code returned by that screen, not on request code 1.
			et_location.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BookingActivity.this, PlaceSearchActivity.class); 
					if(latLng != null) intent.putExtra("latlong", latLng);
					intent.putExtra("flag", "1");
					startActivityForResult(intent, 1);
				}
			});
			
			lybknow = (LinearLayout) findViewById(R.id.lybknow);
			
			dtls = (TextView) findViewById(R.id.dtls);
			dtls.setVisibility(View.GONE);
			dtls.setText("");
			
			prog = (LinearLayout)findViewById(R.id.prog); 
			
			dp_location = (Button)findViewById(R.id.dp_location);
			// Before opening the search with flag "2", it registers dp_location and dtls with
			// mainApp, so the result handler writes the chosen address into the button and
			// ParserTask writes the distance into dtls.
			dp_location.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// -1 means no trip-type radio is checked.
					if(rgduty_type.getCheckedRadioButtonId() == -1){
						 Toast.makeText(getBaseContext(), 
								 "Please Select Trip Type", Toast.LENGTH_SHORT).show();
						 etcoupon.clearFocus();
					} else {
						if(svduty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else{
							Intent intent = new Intent(BookingActivity.this, PlaceSearchActivity.class);
							intent.putExtra("latlong", fromlatLng);
							intent.putExtra("flag", "2");
							mainApp.setDrop(dp_location);
							mainApp.setDtls(dtls);
							// Clearing dtls makes the estimate and booking buttons reject the trip
							// until ParserTask fills in the distance for the new drop point.
							dtls.setText("");
							startActivityForResult(intent, 2);
						}
					}
				}
			});

			dtlspc = (TextView) findViewById(R.id.dtlspc);
			dtlspc.setVisibility(View.GONE);
			
			btnapply = (Button)findViewById(R.id.btnapply);
			btnapply.setVisibility(View.GONE);

			// etcoupon is declared near the bottom of the class, next to showRatingAlert.
			etcoupon = (EditText) findViewById(R.id.etcoupon);
			etcoupon.setVisibility(View.VISIBLE);
			etcoupon.requestFocus();
			etcoupon.clearFocus();
			// Any edit to the coupon text reveals the apply button; the "now" button and
			// cancelbook hide it again.
			etcoupon.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					btnapply.setVisibility(View.VISIBLE);
				}
			});
			
			// Needs a trip type and a non-blank code. It points mainApp's detail view at dtlspc so
			// the promo check result appears there, then passes the duty type, current time and
			// vehicle type to Util.checkPromoCode.
			btnapply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if(rgduty_type.getCheckedRadioButtonId() == -1){
						 Toast.makeText(getBaseContext(), 
								 "Please Select Trip Type", Toast.LENGTH_SHORT).show();
						 etcoupon.clearFocus();
					} else {
						if(svduty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else{
							promo_code = etcoupon.getText().toString();
							if(promo_code!= null && !promo_code.trim().isEmpty()){
								dtlspc.setVisibility(View.VISIBLE);
								mainApp.setDtls(dtlspc);
								
								try {
									Util.checkPromoCode(BookingActivity.this, mainApp, db, promo_code, duty_type, new Date().getTime(), VehType);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								etcoupon.clearFocus();
								etcoupon.requestFocus();
								etcoupon.setError("Enter Valid Promo Code");
							}
						}
					}
				}
			});
			
			btngetest = (Button)findViewById(R.id.btngetest);
			// Fare estimate. The checks run in order (trip type, drop text, drop coordinates,
			// distance shown, distdur shape, city/state/country); the first failure shows a toast
			// and stops.
			btngetest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					promo_code = etcoupon.getText().toString();
					
					if(rgduty_type.getCheckedRadioButtonId() == -1){
						 Toast.makeText(getBaseContext(), 
								 "Please Select Trip Type", Toast.LENGTH_SHORT).show();
						 etcoupon.clearFocus();
					} else {
						if(svduty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else if(duty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else if(dp_location.getText().toString().length() < 1 || (dp_location.getText().toString().equalsIgnoreCase("Drop location"))){
						 Toast.makeText(BookingActivity.this, "Please Provide Drop Location.", Toast.LENGTH_LONG).show();
						}else if(tolatLng == null) {
							Toast.makeText(BookingActivity.this, "Unable to find Location, Please try with other near by Address.", Toast.LENGTH_LONG).show();
						}else if(dtls.getVisibility() == View.GONE || dtls.getText().toString().length() < 1) {
							Toast.makeText(BookingActivity.this, "Unable to find Location, Please try with other near by Address.", Toast.LENGTH_LONG).show();
						} else {
							if(distdur == null || distdur == "") {
								Toast.makeText(BookingActivity.this.getApplicationContext(), "Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
							}else{
								// For example, "12.3 km  25 mins  12345  1500" splits into four
								// parts; any other count means the parse was unusable.
								String[] parts = distdur.split("  "); 
								if(parts.length != 4) {
									Toast.makeText(BookingActivity.this.getApplicationContext(), "Some error occurred. Please try again.", Toast.LENGTH_LONG).show();
								}else{
									// Tracing the example: 12345 m gives tot_km 12.345, and 1500 s
									// gives etc 25 minutes and tsDiff 1,500,000 ms.
									double tot_km = Double.parseDouble(parts[2]);	// meter
									double etc = Double.parseDouble(parts[3]) ; 	//seconds
									
									if(city == null || state == null || country == null || city.trim().isEmpty() || state.trim().isEmpty() || country.trim().isEmpty()){
										Toast.makeText(getApplicationContext(), "Please Provide Proper Location", Toast.LENGTH_SHORT).show();
									}else{
										// jsonObj is the request handed to execute; jObjTrip
										// carries the trip details to the task's constructor.
										JSONObject jsonObj = new JSONObject();
										try {
											jsonObj.put("tenant_id", db.getValue4Key("tenant"));
											jsonObj.put("tot_km", tot_km/1000);				// meter to km
											jsonObj.put("etc", ((int)(etc/60)));		 		// sec to min
											jsonObj.put("tsDiff", etc*1000);					//sec to msec
											jsonObj.put("veh_type", VehType);
											jsonObj.put("duty_type", duty_type);
											jsonObj.put("duty_type_est", svduty_type);
											
											jsonObj.put("city", city);
											jsonObj.put("state", state);
											jsonObj.put("country", country);
											jsonObj.put("url", db.getValue4Key("url"));
											
											jsonObj.put("trvl_ts", new Date().getTime());
											
											JSONObject jObjTrip = new JSONObject();
											jObjTrip.put("adrs_frm", et_location.getText().toString());
											jObjTrip.put("adrs_to", toAddr);
											jObjTrip.put("frmLocLat", fromlatLng.latitude);
											jObjTrip.put("frmLocLon", fromlatLng.longitude);
											jObjTrip.put("tolocLat", tolatLng.latitude);
											jObjTrip.put("tolocLon", tolatLng.longitude);
											jObjTrip.put("distdur", distdur);
											jObjTrip.put("vhcl_typ", VehType);
											// The trip timestamp is now plus 30*60*1000 =
											// 1,800,000 ms, that is, 30 minutes ahead.
											jObjTrip.put("ts", new Date().getTime()+30*60*1000);
											jObjTrip.put("trp_typ", 1);
											jObjTrip.put("city", city);
											jObjTrip.put("state", state);
											jObjTrip.put("country", country);
											jObjTrip.put("duty_type", duty_type);
											jObjTrip.put("disper",disper);
											jObjTrip.put("distyp",distyp);
											jObjTrip.put("promo_code", promo_code);
											jObjTrip.put("ispromoapply", ispromoapply);
											
											// dtls is made visible and registered again so the
											// estimate task writes its result into it.
											dtls.setVisibility(View.VISIBLE);
											mainApp.setDtls(dtls);
											
											Util.GetTripEstimateClientFreeApp FareEstTask = new Util.GetTripEstimateClientFreeApp( BookingActivity.this, jObjTrip, mainApp);
											FareEstTask.execute(jsonObj);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			});

			bknow = (Button)findViewById(R.id.bknow);
			// Runs the same checks as the estimate button, with the distance-shown check before
			// the coordinates check, then asks for confirmation in showSureBookingAlert.
			bknow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(rgduty_type.getCheckedRadioButtonId() == -1){
						 Toast.makeText(getBaseContext(), 
								 "Please Select Trip Type", Toast.LENGTH_SHORT).show();
						 etcoupon.clearFocus();
					} else {
						if(svduty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else if(duty_type == null){
							Toast.makeText(BookingActivity.this, "Please Select Trip Type.", Toast.LENGTH_LONG).show();
						}else if(dp_location.getText().toString().length() < 1 || (dp_location.getText().toString().equalsIgnoreCase("Drop location"))){
							Toast.makeText(BookingActivity.this, "Please Provide Drop Location.", Toast.LENGTH_LONG).show();
						}else if(dtls.getVisibility() == View.GONE || dtls.getText().toString().length() < 1) {
							Toast.makeText(BookingActivity.this, "Unable to find Location, Please try with other near by Address.", Toast.LENGTH_LONG).show();
						}else if(tolatLng == null) {
							Toast.makeText(BookingActivity.this, "Unable to find Location, Please try with other near by Address.", Toast.LENGTH_LONG).show();
						}else if(city == null || state == null || country == null || city.trim().isEmpty() || state.trim().isEmpty() || country.trim().isEmpty()){
							Toast.makeText(getApplicationContext(), "Please Provide Proper Location", Toast.LENGTH_SHORT).show();
						}else{
							// The code is read from the text box at booking time, whether or not
							// the apply button was pressed.
							promo_code = etcoupon.getText().toString();
							showSureBookingAlert();
						}
					}
				}
			});
			
			bkcncl = (Button)findViewById(R.id.bkcncl);
			bkcncl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelbook();
				}			
			});

			// Initial layout: the drop button and booking panel are hidden, and the vehicle-type
			// row is shown until "now" is pressed.
			dp_location.setVisibility(View.INVISIBLE);
			lybknow.setVisibility(View.GONE);
			ltyp.setVisibility(View.VISIBLE);
			
			btncenter = (ImageView) findViewById(R.id.ivcntr);

			// *** MAP *** //
			btnmyloc = (ImageView) findViewById(R.id.imgMyLocation);
			// Creates a new GPSTracker on each tap and recentres the camera on a fix. Without
			// location access it shows the GPS dialog, whose Cancel button finishes this activity.
			btnmyloc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gps = new GPSTracker(BookingActivity.this);
			        if (gps.canGetLocation()) {
						location = gps.getLocation();
						if (location != null) {
							onLocationChanged(location);
						} else {
							Toast.makeText(BookingActivity.this, "Location error", Toast.LENGTH_SHORT).show();
						}
			        }else {
			        	showGPSSettingsAlert();
					}
				}
			});
			
			bnow =(Button)findViewById(R.id.bnow);
			// Confirms the pickup. It rejects the placeholder texts, any text containing "null",
			// "--" in btm (no vehicle estimate), an existing stored trip request, and a missing
			// vehicle type; otherwise it copies latLng to fromlatLng and switches to the
			// drop/booking panel.
			bnow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(et_location.getText().toString().equalsIgnoreCase("Location not found") || et_location.getText().toString().equalsIgnoreCase("Pick up location")){
						Toast.makeText(BookingActivity.this, "Please Select Proper Address.", Toast.LENGTH_SHORT).show();
					}else if(et_location.getText().toString().contains("null")){
						Toast.makeText(BookingActivity.this, "Please Select Proper Address.", Toast.LENGTH_SHORT).show();
					}else if(btm.getText().toString().equalsIgnoreCase("--")){
						Toast.makeText(BookingActivity.this, "No Any Vehicle Available Right Now. \nPlease Try After Some Time.", Toast.LENGTH_SHORT).show();
					}else{
						if(db.getValue4Key("tripindentid") != null){
							Toast.makeText(BookingActivity.this, "Your trip is already requested Please Wait.", Toast.LENGTH_SHORT).show();
						}else{
							if(VehType == null) {
								Toast.makeText(BookingActivity.this, "Please Select Your Vehicle Type", Toast.LENGTH_SHORT).show();
								
							} else {
								fromlatLng = latLng;
								dp_location.setText("Drop location");
								dp_location.setVisibility(View.VISIBLE);
								lybknow.setVisibility(View.VISIBLE);
								ltyp.setVisibility(View.GONE);
								
								etcoupon.requestFocus();
								etcoupon.clearFocus();
								btnapply.setVisibility(View.GONE);
								
							}
						}
					}
				}
			});

			// btm has to be found before initilizeMap and choiceVehical run, because both can
			// reach selectType, which writes to it.
			btm =(TextView)findViewById(R.id.btm);
			bltr =(Button)findViewById(R.id.bltr);
			// Opens the book-later screen with request code 3; that result branch does nothing
			// with the returned data.
			bltr.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BookingActivity.this, BookLaterActivity.class);
					if(latLng != null) intent.putExtra("latlong", latLng);
					startActivityForResult(intent, 3);	
				}
			});
			
			
			// *** MAP *** //
			try {
				// Loading map
				initilizeMap();

			} catch (Exception e3) {
				Log.e("initialize error", e3.toString());
			}
			
			choiceVehical();
			
			// These receivers are unregistered in onDestroy; brMain receives the alarm broadcast
			// that onResume schedules.
			registerReceiver(brAlloted, new IntentFilter("com.tripeyesclient.ALLOTED"));
			registerReceiver(brMain, new IntentFilter("com.example.MAIN"));
			registerReceiver(brCancelled, new IntentFilter("com.tripeyesclient.CANCELLED"));
			
			lastLatlong = null;
			lastLatlongGeo = null;
			
			// set promo initial
			setPromo("0", 0.0, 0, "");

		} else {

			Toast.makeText(BookingActivity.this, "Please Register first", 2000).show();
			// GO to Register Form
			startActivity(new Intent(BookingActivity.this, SignUpActivity.class));
			finish();
		}
	}

	// cancellation
	public void cancelbook() {
		svduty_type = null;
		// Clearing the group fires the rgduty_type listener with -1 when something was checked,
		// which nulls duty_type as well.
		rgduty_type.check(-1);
		if(btnapply.getVisibility() == View.VISIBLE){
			btnapply.setVisibility(View.GONE);
		}
		if(db.getValue4Key("estprc")!= null && !db.getValue4Key("estprc").trim().isEmpty()){
			db.deleteSettingsKey("estprc");
		} 
		
		dtls.setText("");
		dtls.setVisibility(View.GONE);
		
		// PROMO AREA START
		dtlspc.setText("");
		dtlspc.setVisibility(View.GONE);
		etcoupon.setText("");
		promo_code ="";
		tolatLng = null;
		dp_location.setText("Drop location");
		setPromo("0", 0.0, 0, "");
		
		if(db.getValue4Key("promodtl")!= null && !db.getValue4Key("promodtl").trim().isEmpty()){
			db.deleteSettingsKey("promodtl");
		} 
		// PROMO AREA END
		
		dp_location.setVisibility(View.INVISIBLE);
		lybknow.setVisibility(View.GONE);
		ltyp.setVisibility(View.VISIBLE);
		
	}
	
	private void choiceVehical() {
		// Maps the vehicle radios to type 0, 1 or 2 and refreshes the vehicle display for that
		// type.
		rgvhl.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rcar:
					type = 0;
					selectType(type);
					break;
				case R.id.rsedan:
					type = 1;
					selectType(type);
					break;
				case R.id.rsuv:
					type = 2;
					selectType(type);
					break;				
				}
			}
		});
	}
	
	
	//Receiver
	private BroadcastReceiver brAlloted = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Intent in = new Intent(BookingActivity.this, TripVehicleArrivalActivity.class);
				startActivity(in);
				finish();
			
			} catch (Exception e) {}
			}
	};
	/**
	 * Restores the main panels and stores "cancelled" = "yes", so onResume shows the dialog again
	 * until one of its buttons deletes the key.
	 */
	private BroadcastReceiver brCancelled = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
		    		lyreq.setVisibility(View.GONE);
		    		lbtn.setVisibility(View.VISIBLE);
					ltyp.setVisibility(View.VISIBLE);
					
					db.insertSettingNameValue("cancelled", "yes");
					showCancelAlert();
				}catch(Exception e){/*Do nothing*/}
			}
	};

	/**
	 * The click positions 0 to 4 follow the order of this array, so reordering the items means
	 * changing the branches below.
	 */
	private void addDrawerItems() {
		String[] menuItem = { "Profile", "Trip History", "Upcoming Bookings",
				"Contact Support", "Fare Chart" };
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuItem);
		mDrawerList.setAdapter(mAdapter);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mDrawerLayout.closeDrawers();
						if (position == 0) { // profile
							Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
							startActivity(intent);
						} else if (position == 1) {	// History
							Intent intent = new Intent(getApplicationContext(), TripHistoryActivity.class);
							startActivity(intent);
						} else if (position == 2) { // upcoming booking
							Intent intent = new Intent(getApplicationContext(), UpcomingBookingsActivity.class);
							startActivity(intent);
						} else if (position == 3) {	// support
							Intent intent = new Intent(Intent.ACTION_DIAL);
							// ACTION_DIAL only fills in the support number; the user still has to
							// place the call.
							intent.setData(Uri.parse("tel:"+ getBaseContext().getResources().getString(R.string.customersupport)));
							startActivity(intent);
						} else if (position == 4) {	// fare chart
							Intent intent = new Intent(getApplicationContext(), FareChartActivity.class);
							startActivity(intent);
						} 
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
		
	}

	/* function to load map if not loaded */
	public void initilizeMap() {
		// check if map is created successfully or not
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				
				gps = new GPSTracker(this);
		        if (gps.canGetLocation()) {
					location = gps.getLocation();
					if (location != null) {
						onLocationChanged(location);
					}
		        }
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(false);
				googleMap.getUiSettings().setRotateGesturesEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(false);

				googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(final Location location) {
						
						// The far-right corner gives the map width as x and the near-left corner
						// gives the height as y. Halving both and adding 40 pixels gives the
						// tracked point; for a 1080 by 1600 map that is (540, 840).
						VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
						Point x = googleMap.getProjection().toScreenLocation(vr.farRight);
						Point y = googleMap.getProjection().toScreenLocation(vr.nearLeft);
						Point centerPoint = new Point(x.x / 2, y.y / 2 + 40);
						latLng = googleMap.getProjection().fromScreenLocation(centerPoint);
		
						// On the first callback both markers are set and one address lookup and
						// one vehicle refresh run.
						if (lastLatlong == null || lastLatlongGeo == null) {
							lastLatlong = latLng;
							lastLatlongGeo = latLng;
							new GeocoderTaskLL().execute(latLng); // address
							selectType(type); // vehicles
						}
						// geo
						try {
							// The reference check skips the first callback, where lastLatlongGeo
							// is the same object as latLng. After that the address is looked up
							// again only when Util.distance times 1000 exceeds 25.
							if (lastLatlongGeo != latLng && Util.distance(latLng.latitude, latLng.longitude, lastLatlongGeo.latitude, lastLatlongGeo.longitude) * 1000 > 25) {
								try {
									new GeocoderTaskLL().execute(latLng);
									lastLatlongGeo = latLng;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {e.printStackTrace();}
						
						// vehicles
						try {
							// Vehicles use a threshold of 60 instead of 25, so they refresh after
							// a larger drift than the address does.
							if (lastLatlong != latLng && Util.distance( latLng.latitude, latLng.longitude, lastLatlong.latitude, lastLatlong.longitude) * 1000 > 60) {
								try {
										selectType(type);
										lastLatlong = latLng;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {e.printStackTrace();}
						
					}
				});
				

			}
		}
	}

	/**
	 * Moves the camera, then animates to zoom 14. The local latLng hides the field, so the field
	 * changes only through the my-location listener.
	 */
	public void onLocationChanged(Location location) {
		// Getting latitude of the current location
		double latitude = location.getLatitude();

		// Getting longitude of the current location
		double longitude = location.getLongitude();

		// Creating a LatLng object for the current location
		LatLng latLng = new LatLng(latitude, longitude);

		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
		
	}

	/**
	 * Sets VehType and shows "--" until Util.getVehicalLocData fills btm; any position other than
	 * 0 to 2 sets VehType to null and btm to "NA".
	 */
	private void selectType(int position) {
		switch (position) {
		case 0:
			VehType = "Hback";
			btm.setText("--");
			Util.getVehicalLocData(latLng, BookingActivity.this,	mainApp, btm);
			break;
		case 1:
			VehType = "Sedan";
			btm.setText("--");
			Util.getVehicalLocData(latLng, BookingActivity.this,	mainApp, btm);
			break;
		case 2:
			VehType = "SUV";
			btm.setText("--");
			Util.getVehicalLocData(latLng, BookingActivity.this,	mainApp, btm);
			break;
		default:
			VehType = null;
			btm.setText("NA");
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			if(data.getExtras().toString() != null || data.getExtras().toString() != ""){
				if(data.getExtras().containsKey("addr")){ 
					new GeocoderTask().execute(data.getStringExtra("addr"));
				}

		}
		}
		if ( resultCode == 2 ) {
			if(data.getExtras().toString() != null || data.getExtras().toString() != ""){
				// toAddr is cleared first, so a result without "addr" leaves it null.
				toAddr = null;
				if(data.getExtras().containsKey("addr")){ 
					toAddr = data.getStringExtra("addr");
					
					// getDrop holds the button registered by the drop-location click; if none is
					// registered, the last dialog is dismissed instead.
					if(mainApp.getDrop()!= null){
						try{
							mainApp.getDrop().setText(toAddr);
						}catch(Exception e){e.printStackTrace();}
					}else{
						try {
							if(alert.isShowing()){
								alert.dismiss();
							}
						} catch (Exception e) {e.printStackTrace();}
					}
					
					Geocoder geocoder = new Geocoder(getApplicationContext());
					 List<Address> addresses = null;
					 try {
						 // Asks for up to 3 matches; the loop below keeps only the first.
						 addresses = geocoder.getFromLocationName(toAddr, 3);
					 } catch (IOException e) {
						 e.printStackTrace();
					 }
					 if(addresses != null && addresses.size() != 0){
						 
						 // City, state and country come from string resources, not from the
						 // geocoded address.
						 city = getBaseContext().getResources().getString(R.string.city);
						 state = getBaseContext().getResources().getString(R.string.state);
						 country= getBaseContext().getResources().getString(R.string.country);
					 // only the first, best match becomes the drop point
					 for(int i=0;i<addresses.size();i++) {
						 Address address = (Address) addresses.get(i);
						 // drop location coordinates
						 tolatLng = new LatLng(address.getLatitude(), address.getLongitude());
						 break;
						 }
					 
		// dist
					distdurFLAG = true;
					// The route runs from fromlatLng, so the pickup must already have been
					// accepted by the "now" button.
					String url = Util.getDirectionsUrl(fromlatLng, tolatLng);
					DownloadTask downloadTask = new DownloadTask();
					// Start downloading the directions data
					downloadTask.execute(url);
				}else{
					// Reached when the drop address returned no geocoding match.
					Toast.makeText(getApplicationContext(), "Please Click Drop Location", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		}
		
		if ( resultCode == 3 ) {
			if(data.getExtras().toString() == null){
				data.getExtras().toString();
			}
		}
		
		if ( resultCode == 4 ) {
			if(data.getExtras().toString() != null || data.getExtras().toString() != ""){
				Toast.makeText(getApplicationContext(), data.getStringExtra("res"), Toast.LENGTH_SHORT).show();
			}
		}
		if ( resultCode == 55 ) {
			if(data.getExtras().toString() != null || data.getExtras().toString() != ""){
				if(data.getExtras().containsKey("addr")){ 
					new GeocoderTask().execute(data.getStringExtra("addr"));
				}
			}
		}
		
	}

	/**
	 * Downloads the directions response in the background behind a non-cancelable progress dialog,
	 * then hands the body to ParserTask. A failed download returns "", which fails JSON parsing
	 * and ends in the "try other address" toast.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		ProgressDialog mProgressDialog;
		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";
			try {
				// Fetching the data from web service
				data = Util.downloadUrl(url[0]);
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Its own dialog is dismissed before ParserTask shows a second one.
			mProgressDialog.dismiss();

			// Invokes the thread for parsing the JSON data
			ParserTask parserTask = new ParserTask();

			// Start parsing the JSON data
			parserTask.execute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(BookingActivity.this, "",
					"Processing...");
			mProgressDialog.setCancelable(false);
		}
	}

	//dist
	private class ParserTask extends AsyncTask<String, Integer, String> {

		ProgressDialog mProgressDialog;
		@Override
		protected String doInBackground(String... jsonData) {

			String distance = "";

			try {
				JSONObject jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Getting the distance and duration as a string
				distance = parser.parseDist(jObject);

			} catch (Exception e) {
				 e.printStackTrace();
			}
			return distance;
		}

		@Override
		protected void onPostExecute(String DistDur) {

			mProgressDialog.dismiss();

			distdur = DistDur;
			// A missing result leaves distdur null, which the estimate button reports as an error.
			if(distdur == null || distdur == ""){
				distdur = null;
				Toast.makeText(BookingActivity.this, "Please try with other near by Address", Toast.LENGTH_LONG).show();
				
			}else{
				String[] parts = distdur.split("  "); 
				
				// parts: distance text, duration text, distance (m), duration (s)
				if(parts.length != 4){
					distdur = null;
					Toast.makeText(BookingActivity.this, "Please try with other near by Address", Toast.LENGTH_LONG).show();
					
				}else{
					// Writes into whichever TextView mainApp currently holds, which is dtls after
					// a drop-location click.
					mainApp.getDtls().setText("Estimated Distance & Time : "+ parts[0] + " "+ parts[1]);
					mainApp.getDtls().setVisibility(View.VISIBLE);
					distdur = DistDur;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(BookingActivity.this, "",
					"Processing...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Forward-geocodes a pickup address from the search screen, moves the camera to the first
	 * match and writes its address text into et_location.
	 */
	private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(String... locationName) {

			// Cancellation is checked only before the lookup starts.
			if (isCancelled ()) {
				return null;
			} else {
				// Creating an instance of Geocoder class
				Geocoder geocoder = new Geocoder(getBaseContext());
				List<Address> addresses = null;

				try {
					// Getting a maximum of 3 Address that matches the input
					// text
					addresses = geocoder.getFromLocationName(locationName[0], 3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return addresses;
			}
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {

			if (addresses == null || addresses.size() == 0) {
				Toast.makeText(getApplicationContext(), "No Location found", Toast.LENGTH_SHORT).show();
			} else {
				// Only the first, best match moves the camera and sets the text.
				for (int i = 0; i < addresses.size(); i++) {
					Address address = (Address) addresses.get(i);
				
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(address.getLatitude(), address.getLongitude())));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

					// An address with one line gives that line alone. The "now" button rejects any
					// pickup text that contains "null".
					addressText = address.getMaxAddressLineIndex() > 0 ? String.format("%s, %s",
							address.getAddressLine(0), address.getAddressLine(1)) : address.getAddressLine(0);
					if (addressText != null && addressText.length() > 0) {
						et_location.setText("" + addressText);
					}
					break;
				}
		}
	}
	}

	/**
	 * Reverse-geocodes the map centre into et_location and fromAddr; started by the my-location
	 * listener.
	 */
	public class GeocoderTaskLL extends AsyncTask<LatLng, Void, List<Address>> {

		@Override
		public List<Address> doInBackground(LatLng... params) {

			List<Address> addresses = null;
			try {
				if (getApplicationContext() != null) {

					Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
					double latitude = params[0].latitude;
					double longitude = params[0].longitude;
					// Up to 3 results are requested; only the first is read.
					addresses = geocoder.getFromLocation(latitude, longitude, 3);
				}
			} catch (Exception e1) {e1.printStackTrace();}
			return addresses;
		}

		@Override
		public void onPostExecute(List<Address> addresses) {

			if (addresses == null || addresses.size() == 0) {
				et_location.setText("Location not found");
			} else {
				// only the first address is used
				for (int i = 0; i < addresses.size(); i++) {
					Address address = (Address) addresses.get(i);
					addressText = address.getMaxAddressLineIndex() > 0 ? String.format("%s, %s",
							address.getAddressLine(0), address.getAddressLine(1)) : address.getAddressLine(0);
					break;
				}
				// An address without lines leaves addressText null; null or an empty string keeps
				// the "Location not found" text.
				if (addressText != null && addressText.length() > 0) {
					et_location.setText("" + addressText);
					fromAddr =  addressText;
				} else {
					et_location.setText("Location not found");
				}
			}
		}
	}

	/**
	 * Returns false and shows str as the field error when the text is blank after trimming;
	 * returns true when there is text.
	 */
	public boolean isEmpty(EditText et, String str) {
		boolean bol;
		if (et.getText().toString().trim().length() < 1) {
			et.clearFocus();
			et.requestFocus();
			et.setError(str);
			bol = false;
		}else
		{	bol =true;}
		return bol;

	}
	
	/**
	 * Draws the vehicles whose catTyp matches VehType, moves existing markers by device id and
	 * adds new ones, removes markers for vehicles no longer listed, then sends up to the three
	 * nearest to Util.DownloadTimeTask to fill tv with an arrival time.
	 */
	public void showVehicles(JSONArray jArray, TextView tv) {
		
		if(googleMap == null) googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		if(jArray.length() >= 1){
			
			JSONObject jObj = new JSONObject();
			// Keyed by distance, so iteration runs nearest first; two vehicles at exactly the same
			// distance keep only the later URL.
			TreeMap<Double, String> tmDistUrl = new TreeMap<Double, String>();
			HashMap<Integer, Marker> tmpArrayMarkers = new HashMap<Integer, Marker>();
			
			for(int i =0; i< jArray.length(); i++){
				try {
					jObj = new JSONObject(""+ jArray.get(i));
					if(jObj.has("catTyp")){
						String catTyp = jObj.getString("catTyp");
						if(catTyp.equalsIgnoreCase(VehType)){
							// The device id is read as a long and narrowed to int for the marker
							// keys.
							int devID = (int)jObj.getLong("devID");
							float deg = Util.getDgree4Vch(jObj);
							LatLng tmpLatLng = new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon"));

							Marker marker;
							if(mapMarkers.containsKey(devID)){
								marker = mapMarkers.get(devID);
								marker.setRotation(deg);
								// Removing reused ids here leaves mapMarkers holding only vehicles
								// absent from this update, which the loop below removes from the
								// map.
								mapMarkers.remove(devID);
								
								Util.animateMarker(marker, tmpLatLng, googleMap);
							}else{
								marker = googleMap.addMarker(new MarkerOptions().rotation(deg).position(tmpLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.dvc_carb)));
							}
							tmpArrayMarkers.put(devID, marker);
							// Distances are measured from lastLatlong, the centre at the last
							// vehicle refresh, not from the live latLng.
							double distance = Util.distance(lastLatlong.latitude,	lastLatlong.longitude, tmpLatLng.latitude, tmpLatLng.longitude);
							String url = Util.getDistanceUrl(lastLatlong, tmpLatLng);
							tmDistUrl.put(distance, url);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			for(Integer dev : mapMarkers.keySet()){
				Marker tmpMarker = mapMarkers.get(dev);
				tmpMarker.remove();
			}
			// alive
			mapMarkers = new HashMap<Integer, Marker>();
			// The empty map created on the line above is replaced at once by this update's
			// markers.
			mapMarkers = tmpArrayMarkers;
			
			// With no vehicle of the chosen type, all map markers are cleared and tv shows "--",
			// which makes the "now" button refuse.
			if(tmDistUrl.size() == 0){
				mapMarkers = new HashMap<Integer, Marker>();
				googleMap.clear();
				tv.setText("--");
			}else{
			int count = 0;
			String urls[] = new String[3];
			// The array holds min(3, size) entries; for example, 2 matching vehicles give an array
			// of length 2.
			if(tmDistUrl.size() < 3){
				urls = new String[tmDistUrl.size()];
			}
			for (Map.Entry<Double, String> m : tmDistUrl.entrySet()) { 
				// Only the nearest entry can be under 0.1 because iteration is ascending; in that
				// case it shows "5 Min" and returns without starting the time download.
				if(Double.parseDouble(m.getKey().toString()) < 0.1){
					tv.setText("5 Min");
					return;
				}
				urls[count] = m.getValue().toString();
				count ++;
				if(count == 3) break;
			}
			Util.DownloadTimeTask downloadTimeTask = new Util.DownloadTimeTask(tv, urls);
			downloadTimeTask.execute(new String[][] {});	
			}
		}else{
			// An empty list clears all markers but leaves tv's text unchanged.
			mapMarkers = new HashMap<Integer, Marker>();
			googleMap.clear();
		}
		
	}
	
	private void setupDrawer() {
        // The toggle resets the title to the activity title on both open and close, and asks for
        // the options menu to be rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu(); // Creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu(); // Creates call to onPrepareOptionsMenu()
            }
        };
       
        // Tie DrawerLayout events to the ActionBarToggle
		mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /*
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (item.getItemId() == R.id.action_settings || mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onResume() {
		super.onResume();

		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();

		// check user
		String checkUser = db.getValue4Key("cust_name"); 
		
		if (checkUser != null && checkUser != "") {

			// repeating alarm, set here and stopped in onPause. The broadcast fires right away and
			// then every 30 seconds (30*1000 ms). brMain handles it and refreshes nearby vehicles.
			((AlarmManager)getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), 30*1000, PendingIntent.getBroadcast(this, 0, new Intent("com.example.MAIN"), 0));

			// Each dialog below overwrites the alert field, so after several have been shown it
			// refers to the last one.
			if (db.getValue4Key("cancelled") != null && db.getValue4Key("cancelled").equalsIgnoreCase("yes")) {
				showCancelAlert();
			}
			
			if (db.getValue4Key("finished") != null && db.getValue4Key("finished").equalsIgnoreCase("yes")) {
				showFinishAlert();
			}
			
			if (db.getValue4Key("jObjRating") != null && !db.getValue4Key("jObjRating").trim().isEmpty()) {
				showRatingAlert();
			}
			
			if (db.getValue4Key("UBC") != null && db.getValue4Key("UBC").equalsIgnoreCase("yes")) {
				showUpcomingBookingAlert();
			}
			
			lyreq.setVisibility(View.GONE);
			lbtn.setVisibility(View.VISIBLE);
			ltyp.setVisibility(View.VISIBLE);
			
			// Keeps the booking panel open when the user was already past the "now" step.
			if(lybknow.getVisibility() == View.VISIBLE){
				ltyp.setVisibility(View.GONE);
			}
					
			// A stored trip request takes priority over both cases above and shows only the
			// request panel.
			if(db.getValue4Key("tripindentid") != null){
				lyreq.setVisibility(View.VISIBLE);
				lbtn.setVisibility(View.GONE);
				ltyp.setVisibility(View.GONE);
				lybknow.setVisibility(View.GONE);
			}
			
			gps = new GPSTracker(this);
	        if (gps.canGetLocation()) {
				location = gps.getLocation();
				if (location == null) {
					Toast.makeText(this, "Location error", Toast.LENGTH_SHORT).show();
				}
	        }else {
	        	showGPSSettingsAlert();
			}
			
	        // A stored device id sends the user straight to the arrival screen and finishes this
	        // one.
	        if( db.getValue4Key("devID") != null){
	        	Intent intent = new Intent(BookingActivity.this, TripVehicleArrivalActivity.class);
				startActivity(intent);
				finish();
	        }
			
		} else {

			Toast.makeText(BookingActivity.this, "Please Register first", 2000).show();
			// GO to Register Form
			startActivity(new Intent(BookingActivity.this, SignUpActivity.class));
			finish();
		}
		
		
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0, new Intent("com.example.MAIN"), 0));
	}

	   @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        try{
	        	unregisterReceiver(brAlloted); 
	        	unregisterReceiver(brCancelled);
	        	unregisterReceiver(brMain);
	        }catch(Exception e){e.printStackTrace();}		        
	    }
    
    /**
     * Each of types 0, 1 and 2 makes the same refresh call for the current centre; any other type
     * does nothing.
     */
    BroadcastReceiver brMain = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (type) {
			case 0:
				Util.getVehicalLocData(latLng, BookingActivity.this, mainApp, btm);
				break;
			case 1:
				Util.getVehicalLocData(latLng, BookingActivity.this, mainApp, btm);
				break;
			case 2:
				Util.getVehicalLocData(latLng, BookingActivity.this, mainApp, btm);
				break;
			default:
				break;
			}
		}
	};
    
	/**
	 * Fits the camera to the LatLng items in the array with 50 pixels of padding. Items that
	 * cannot be cast are skipped, and LatLngBounds.Builder.build throws IllegalStateException if
	 * none were included.
	 */
	public void setMapCamera(JSONArray jArry) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (int i =0; i< jArry.length(); i++) {
            try {
				b.include((LatLng) jArry.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        LatLngBounds bounds = b.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
        googleMap.animateCamera(cu);
    }
	
	/**
	 * A non-cancelable dialog whose OK button opens the system settings screen.
	 */
	private void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
 
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
 
       alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	 Intent intent = new Intent(Settings.ACTION_SETTINGS);
                 startActivity(intent);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
	
	/**
	 * Holds the most recently created dialog; onActivityResult dismisses it when no drop button is
	 * registered.
	 */
	AlertDialog alert;
	/**
	 * Both buttons delete the "cancelled" key, so the dialog stops reappearing in onResume after
	 * either choice.
	 */
	public void     showCancelAlert  ()  {
        AlertDialog.Builder builder1     =   new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder1.setMessage("Trip Cancelled");
        builder1.setCancelable(false);     
	  		
       LayoutInflater factory = getLayoutInflater();
	  		View dialogView = factory.inflate(R.layout.dailog_can_fin, null);         
	  		builder1.setView(dialogView);
	  		TextView tvcanfin = (TextView)dialogView.findViewById(R.id.tvcanfin);
	  		      
	  		  String canmsg = "Dear Sir / Ma'm, \nSorry for your inconvenience.\nYour trip request is cancelled.\nDo you want to contact customer support about it?";
	  		  tvcanfin.setText(canmsg);   
       
        builder1.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                db.deleteSettingsKey("cancelled");
	                Intent intent = new Intent(Intent.ACTION_DIAL);
	    			intent.setData(Uri.parse("tel:"+ getBaseContext().getResources().getString(R.string.customersupport)));
	    			startActivity(intent);
	            }
	        });
        
        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	 db.deleteSettingsKey("cancelled");
	                dialog.cancel();
	            }
	        });
	          alert = builder1.create();
	          alert.show();
       
	}
	
	/**
	 * Both buttons delete the "finished" key; any error while building the dialog is swallowed.
	 */
	public void     showFinishAlert  ()  {
		try{
        AlertDialog.Builder builder1     =   new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder1.setMessage("Trip Finished");
        builder1.setCancelable(false);        
	  		
	       LayoutInflater factory = getLayoutInflater();
		  		View dialogView = factory.inflate(R.layout.dailog_can_fin, null);         
		  		builder1.setView(dialogView);
		  		TextView tvcanfin = (TextView)dialogView.findViewById(R.id.tvcanfin);
		  		      
		  		  String canmsg = "Dear Sir / Ma'm, \nYour trip seems to be finished.\nIs there any problem & you want to contact customer support about it?";
		  		  tvcanfin.setText(canmsg);   
	       
	        builder1.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                db.deleteSettingsKey("finished");
		                Intent intent = new Intent(Intent.ACTION_DIAL);
		    			intent.setData(Uri.parse("tel:"+ getBaseContext().getResources().getString(R.string.customersupport)));
		    			startActivity(intent);
		            }
		        });
	        
	        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	 db.deleteSettingsKey("finished");
		                dialog.cancel();
		            }
		        });
		        alert = builder1.create();
		     // Showing Alert Message
		        alert.show();
		}catch(Exception e){/*Do nothing*/}
	    }
	
	/** Method that alerts that booking is done succesfully */
    public void     showUpcomingBookingAlert  ()  {
		// Both buttons delete the "UBC" key; YES also opens the upcoming bookings screen.
		try{
        AlertDialog.Builder builder1     =   new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder1.setMessage("Booked Successfully");
        builder1.setCancelable(false);        
	  		
	       LayoutInflater factory = getLayoutInflater();
		  		View dialogView = factory.inflate(R.layout.dailog_can_fin, null);         
		  		builder1.setView(dialogView);
		  		TextView tvcanfin = (TextView)dialogView.findViewById(R.id.tvcanfin);
		  		      
		  		  String canmsg = "Dear Sir / Ma'm, \nYour request accepted successfully.\nYou can check its status in \"UPCOMING BOOKING\".\nDo you want to check right now?";
		  		  tvcanfin.setText(canmsg);   
	       
	        builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                db.deleteSettingsKey("UBC");
		                Intent intent = new Intent(getApplicationContext(), UpcomingBookingsActivity.class);
		                startActivity(intent);
		            }
		        });
	        
	        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	 db.deleteSettingsKey("UBC");
		                dialog.cancel();
		            }
		        });
		        alert = builder1.create();
		     // Showing Alert Message
		        alert.show();
		}catch(Exception e){/*Do nothing*/}
    }
	
	/** Method that shows customer confirmation whether to "Book" or not */
    public void     showSureBookingAlert  ()  {
    	// On YES it resets the booking panels and calls Util.BookNowTask with the shared trip
    	// state and the panels it may toggle. On NO it runs cancelbook, discarding the drop and
    	// promo state.
    	try{
        AlertDialog.Builder builder1     =   new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder1.setMessage("Book");
        builder1.setCancelable(false);        
	  		
	       LayoutInflater factory = getLayoutInflater();
		  		View dialogView = factory.inflate(R.layout.dailog_can_fin, null);         
		  		builder1.setView(dialogView);
		  		TextView tvcanfin = (TextView)dialogView.findViewById(R.id.tvcanfin);
		  		      
		  		  String canmsg = "Are You Sure Want To Book ?";
		  		  tvcanfin.setText(canmsg);   
	       
	        builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                
		            	dp_location.setVisibility(View.INVISIBLE);
		        		lybknow.setVisibility(View.GONE);
		        		ltyp.setVisibility(View.VISIBLE);
		        		
		        		dtls.setText("");
		        		dtls.setVisibility(View.GONE);
		        		dtlspc.setText("");
		                dtlspc.setVisibility(View.GONE);
		                
		                Util.BookNowTask(mainApp, et_location.getText().toString(), 
			        			toAddr, fromlatLng, tolatLng, distdur, VehType,new Date().getTime(), BookingActivity.this, 1, 
			        			lyreq, lbtn, ltyp, city, state, country, svduty_type, disper, distyp, promo_code, ispromoapply);
		            }
		        });
	        
	        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                cancelbook();
		            	dialog.cancel();
		            }
		        });
		        alert = builder1.create();
		     // Showing Alert Message
		        alert.show();
		}catch(Exception e){/*Do nothing*/}
    }
	
	/** Method that changes visibility for future booking  */
	public void changeVisivibilityForFutureIndent (){
		// Shows the request panel and hides the button and vehicle-type rows.
		lyreq.setVisibility(View.VISIBLE);
		lbtn.setVisibility(View.GONE);
		ltyp.setVisibility(View.GONE);
	}
	
	/** Method to show alert if GPS is not On in the User's device */
	public void showGPSSettingsAlert() {
		  // OK opens the location settings; Cancel finishes the whole activity, not just the
		  // dialog.
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
	        // Setting Dialog Title
	        alertDialog.setTitle("GPS is not enabled.");
	               // Setting Dialog Message
	              alertDialog.setMessage("Do you want to go to settings menu?");
	                 // On pressing Settings button
	              alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                     BookingActivity.this.startActivity(intent);
	                     dialog.cancel();
	                }
	            });
	              alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                  dialog.cancel();
	                  BookingActivity.this.finish();
	                }
	            });
	              alertDialog.setCancelable(false);
	        // Showing Alert Message
	            alertDialog.show();
	        }
	
	/** Method that sets promo code */
	public void setPromo(String distyp, double disper, int ispromoapply, String promo_code) {
		// disper is stored as the string form of the double, for example 10.0 becomes "10.0".
		this.distyp = distyp;
		this.disper = disper+"";
		this.ispromoapply = ispromoapply;
		this.promo_code = promo_code;
	}
	
	EditText etcoupon;
    /**
     * Adds isdrvgood, tenant_id and the rating to the stored jObjRating JSON (or to an empty
     * object), wraps it in a one-item array with the url, and sends it with Util.RateTripTask. The
     * stored key is deleted first so the dialog does not return in onResume.
     */
    public void showRatingAlert() {
		
    	try{
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder1.setMessage("Rate Your Trip");
            builder1.setCancelable(false);
    		
    		LayoutInflater inflater = this.getLayoutInflater();
    	    View dialogView = inflater.inflate(R.layout.dialog_rating, null);
    	    builder1.setView(dialogView);
    	    TextView tvrate = (TextView)dialogView.findViewById(R.id.tvrate);
		      
		  		  String canmsg = "Dear Sir / Ma'm, \nYour trip is finished.\nDo you want to provide rating?";
		  		tvrate.setText(canmsg);
		  		tvrate.setVisibility(View.GONE);
		  		
		  		final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
		  		
		  		final RadioGroup rgdr = (RadioGroup)dialogView.findViewById(R.id.rgdr);
		  		
		  		 builder1.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
		  	            @Override
		            public void onClick(DialogInterface dialog, int id) {
		  	          	  
		  	          	JSONObject jsnObj = new JSONObject();
		  	          	try {
		  	          		if(db.getValue4Key("jObjRating")!= null && !db.getValue4Key("jObjRating").trim().isEmpty()) {
			  	          		jsnObj = new JSONObject(db.getValue4Key("jObjRating"));
			  	          	}
		  	          		
		  	          		
	  	              	// isdrvgood stays 1 unless the "bad" radio is checked, so sending with no
	  	              	// choice counts as good.
	  	              	int isdrvgood = 1;
	  	              	if(rgdr.getCheckedRadioButtonId()==R.id.drvbad){
	  	              		isdrvgood = 0;
	  	              	}
							jsnObj.put("isdrvgood", isdrvgood);
							jsnObj.put("tenant_id", db.getValue4Key("tenant"));
							// The rating is sent as a string, for example 4.5 becomes "4.5".
							jsnObj.put("rating", String.valueOf(ratingBar.getRating()));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
		  	          	
		  	          	JSONArray jArry = new JSONArray();
		  	          	jArry.put(jsnObj);
		  	          	
		  	          	JSONObject jObj = new JSONObject();
		  	          	try {
		  	          		jObj.put("url", db.getValue4Key("url"));
		  	          		jObj.put("jArr", jArry);
		  	          		
						} catch (JSONException e) {
							e.printStackTrace();
						}
		  	          	
		  	            try{
		  	            	db.deleteSettingsKey("jObjRating");
		  	            	
		  	            	Util.RateTripTask ratetriptsk = new Util.RateTripTask(BookingActivity.this, mainApp);
		  	            	ratetriptsk.execute(jObj);
		  	            }catch(Exception e){e.printStackTrace();}
		            }
		        });
		  		
		  		
		  		
		  		 builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			                // Declining deletes the stored rating data too, so the dialog is not
			                // shown again.
			                if(db.getValue4Key("jObjRating")!= null && !db.getValue4Key("jObjRating").trim().isEmpty()) {
			                	db.deleteSettingsKey("jObjRating");
			                }
			                dialog.cancel();
			            }
			        });
    	    alert = builder1.create();
  		      alert.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }	

	
}
