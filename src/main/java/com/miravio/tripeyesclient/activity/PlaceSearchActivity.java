package com.miravio.tripeyesclient.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miravio.tripeyesclient.model.PlaceAutocompleteAdapterGoogle;
import com.miravio.tripeyesclient.util.DBUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearchActivity extends ActionBarActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "ExtraActivity";
	protected GoogleApiClient mGoogleApiClient;
	private PlaceAutocompleteAdapterGoogle mAdapterPlace;
	private AutoCompleteTextView mAutocompleteView;
	private TextView mPlaceDetailsText;
	private LatLngBounds LATLNGBOUNDS = new LatLngBounds(
			new LatLng(2.131427392E09, 2.131427393E09),
			new LatLng(2.131427392E09, 2.131427393E09));
	String FLAGNO = "";
	MainApplication mainApp;
	DBUtilities db;
	JSONArray jArrayHist;
	String[] menuItem;
	ListView lvaddress;
	ArrayAdapter<String> mAdapter;
	Button bthc;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("PlaceSearch");
		intent = getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly
		// here and again for "flag" below.
		if (intent.getExtras().containsKey("latlong")) {
			LatLng latlong = (LatLng) intent.getExtras().get("latlong");
			// Bounds collapse to the single passed point, which becomes the location bias handed
			// to the autocomplete adapter; both branches replace the initial LATLNGBOUNDS value.
			LATLNGBOUNDS = new LatLngBounds(latlong, latlong);
		} else {
			// Fall back to the configured city location
			double cityLat = Double.parseDouble(getBaseContext().getResources()
					.getString(R.string.cityLat));
			double cityLon = Double.parseDouble(getBaseContext().getResources()
					.getString(R.string.cityLon));
			LatLng latlong = new LatLng(cityLat, cityLon);
			LATLNGBOUNDS = new LatLngBounds(latlong, latlong);
		}
		// FLAGNO picks the result code sent back. Only "1", "2", "9" and "10" finish the activity
		// with a result; any other value leaves the screen open after a pick.
		if (intent.getExtras().containsKey("flag")) {
			FLAGNO = intent.getExtras().getString("flag");
		}
		lvaddress = (ListView) findViewById(R.id.lvaddresses);
		bthc = (Button) findViewById(R.id.bthc);
		bthc.setVisibility(View.GONE);
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		jArrayHist = new JSONArray();
		try {
			// After a clear the key holds an empty string, which fails to parse. The exception is
			// caught, so jArrayHist stays an empty array and the clear button stays hidden.
			if (db.getValue4Key("jArrayHist") != null) {
				jArrayHist = new JSONArray(db.getValue4Key("jArrayHist"));
				bthc.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Show the address history, newest first
		menuItem = new String[] { "" };
		if (jArrayHist != null) {
			if (jArrayHist.length() > 0) {
				menuItem = new String[jArrayHist.length()];
				int j = 0;
				// Walks from the end so the most recently added address is listed first; entries
				// [A, B, C] give menuItem {C, B, A}. If an entry fails to read, j is not advanced
				// and the last slot stays null.
				for (int i = jArrayHist.length(); i > 0; i--) {
					try {
						menuItem[j] = ""
								+ jArrayHist.getJSONObject(i - 1).get("adr");
						j++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mAdapter = new ArrayAdapter<String>(this, R.layout.black_text,
				menuItem);
		lvaddress.setAdapter(mAdapter);

		lvaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String description = (String) parent
						.getItemAtPosition(position);
				if (description != null && description != "") {
					// The launching intent is reused as the result, so the extras it arrived with
					// ("latlong", "flag") go back to the caller alongside "addr".
					intent.putExtra("addr", description);
					if (FLAGNO.equalsIgnoreCase("1")) {
						setResult(1, intent);
						finish();
					} else if (FLAGNO.equalsIgnoreCase("2")) {
						setResult(2, intent);
						finish();
					} else if (FLAGNO.equalsIgnoreCase("9")) {
						setResult(9, intent);
						finish();
					}
					else if (FLAGNO.equalsIgnoreCase("10")) {
						setResult(10, intent);
						finish();
					}
				}
			}
		});
		bthc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jArrayHist.length() < 1) {
					Toast.makeText(PlaceSearchActivity.this,
							"There is nothing in your history.",
							Toast.LENGTH_SHORT).show();
				} else {
					// The key is rewritten as an empty string rather than left absent, which
					// onCreate then finds present but unparseable.
					db.deleteSettingsKey("jArrayHist");
					db.insertSettingNameValue("jArrayHist", "");
					jArrayHist = new JSONArray();
					menuItem = new String[] { "" };
					// The replacement adapter uses the platform list layout, not
					// R.layout.black_text.
					mAdapter = new ArrayAdapter<String>(PlaceSearchActivity.this,
							android.R.layout.simple_list_item_1,
							menuItem);
					lvaddress.setAdapter(mAdapter);
					bthc.setVisibility(View.GONE);
				}
			}
		});
		// Construct a GoogleApiClient for the {@link Places#GEO_DATA_API} using
		// AutoManage
		// functionality, which automatically sets up the API client to handle
		// Activity lifecycle
		// events.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, 0 /* clientId */, this)
				.addApi(Places.GEO_DATA_API).build();

		// Retrieve the AutoCompleteTextView that will display Place
		// suggestions.
		mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);

		// Register a listener that receives callbacks when a suggestion has
		// been selected
		mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

		// Retrieve the TextViews that will display details of the selected
		// place.
		mPlaceDetailsText = (TextView) findViewById(R.id.place_details);

		// Set up the adapter that will retrieve suggestions from the Places
		// Geo Data API within the chosen bounds.
		mAdapterPlace = new PlaceAutocompleteAdapterGoogle(this,
				mGoogleApiClient, LATLNGBOUNDS, null);
		mAutocompleteView.setAdapter(mAdapterPlace);
		
		//Clear Button Click
		Button clearButton = (Button) findViewById(R.id.button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mAutocompleteView.setText("");
            }
        });

	}

	/**
	 * Each pick is appended to the stored history before the result is returned. There is no size
	 * limit or duplicate check, so choosing the same place twice adds two entries.
	 */
	private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/*
			 * Retrieve the selected item from the Adapter. The adapter stores
			 * each Place suggestion in a AutocompletePrediction.
			 */
			final AutocompletePrediction item = mAdapterPlace.getItem(position);

			mPlaceDetailsText.setText(item.getFullText(null));
			//Set Address in intent if user direct touch on item
			intent.putExtra("addr", item.getFullText(null));
			//Save Addr at DB History Array
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("adr", item.getFullText(null) );
				jArrayHist.put(jObj);
				// The whole array is serialized again and overwrites the stored value on every
				// pick.
				db.insertSettingNameValue("jArrayHist", jArrayHist.toString() );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Uses the same result-code mapping as the history list, with the chosen full text in
			// "addr".
			if (FLAGNO.equalsIgnoreCase("1")) {
				setResult(1, intent);
				finish();
			} else if (FLAGNO.equalsIgnoreCase("2")) {
				setResult(2, intent);
				finish();
			}else if (FLAGNO.equalsIgnoreCase("9")) {
				setResult(9, intent);
				finish();
			}
			else if (FLAGNO.equalsIgnoreCase("10")) {
				setResult(10, intent);
				finish();
			}

		}
	};

	/**
	 * Callback for results from a Places Geo Data API query that shows the
	 * first place result in the details view on screen.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			// The buffer is released on both the failure and success paths.
			if (!places.getStatus().isSuccess()) {
				// Request did not complete successfully
				Log.e(TAG,
						"Place query did not complete. Error: "
								+ places.getStatus().toString());
				places.release();
				return;
			}
			// Get the Place object from the buffer.
			final Place place = places.get(0);

			// Show the address and location of the place in a TextView.
			mPlaceDetailsText
					.setText("" + place.getAddress() + place.getLatLng());
			places.release();
		}
	};

	private static Spanned formatPlaceDetails(Resources res, CharSequence name,
			String id, CharSequence address, CharSequence phoneNumber,
			Uri websiteUri) {
		return Html.fromHtml(res.getString(R.string.place_details, name, id,
				address, phoneNumber, websiteUri));

	}

	/**
	 * Called when the Activity could not connect to Google Play services and
	 * the auto manager could not resolve the error automatically. In this case
	 * the API is not available and the failure is logged.
	 * 
	 * @param connectionResult
	 *            can be inspected to determine the cause of the failure
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
				+ connectionResult.getErrorCode());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}

}
