/*
 * Shows the splash screen and, on every resume, either asks the user to turn on networking or
 * seeds settings and starts a version check. The version, server URL and tenant are written into
 * DBUtilities from string resources. A JSON request is then passed, together with the shared
 * MainApplication, to Util.CheckAppVersionTask. startBGthread and UpdateAppPopUp are public for
 * callers outside this class. onPause interrupts the waiting thread, so leaving the screen cancels
 * the timed move to SignUpActivity.
 */
package com.miravio.tripeyesclient.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miravio.tripeyesclient.model.ConnectionDetector;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	LinearLayout progsp;
	MainApplication mainApp;
	DBUtilities db;
	/**
	 * Null until startBGthread runs; onPause reads it to interrupt the wait.
	 */
	Thread background;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splash);
		
		progsp = (LinearLayout) findViewById(R.id.progsp);
		// Stays hidden until a version check actually starts.
		progsp.setVisibility(View.GONE);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Connectivity is checked again on each resume, so coming back from the settings screen
		// runs the whole flow again.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (!isInternetPresent) {
			
			showAlertDialog(SplashActivity.this, "No Internet Connection","Please Enable your internet connection.", false);
			
		} else {
			
			mainApp = (MainApplication) getApplicationContext();
			db = mainApp.getDB();
			// The stored "ver" is written from R.string.ver when it is missing, blank, or
			// different ignoring case; otherwise it is left as is.
			if (db.getValue4Key("ver") != null && !db.getValue4Key("ver").trim().isEmpty()) {
				String XMLAppVer = getBaseContext().getResources().getString(R.string.ver);
				if (!XMLAppVer.equalsIgnoreCase(db.getValue4Key("ver"))) {
					db.insertSettingNameValue("ver", XMLAppVer);
				}
			} else {
				db.insertSettingNameValue("ver", getBaseContext().getResources().getString(R.string.ver));
			}
			
			if(db.getValue4Key("url")== null|| db.getValue4Key("url").trim().isEmpty()){
				
				String strIP = getBaseContext().getResources().getString(R.string.ip);
				String strPort = getBaseContext().getResources().getString(R.string.port);
				String project = getBaseContext().getResources().getString(R.string.proj);
				String strWEBURL = "http://" + strIP + ":" + strPort + project;
				db.insertSettingNameValue("url", strWEBURL);
			}
			
			// The tenant is likewise seeded only when it is missing or blank.
			if(db.getValue4Key("tenant")== null|| db.getValue4Key("tenant").trim().isEmpty()){
				db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
			}
			
			try {
				progsp.setVisibility(View.VISIBLE);
				// Publishing the progress view on the shared application object makes it reachable
				// by code outside this activity.
				mainApp.setProg(progsp);
				// Request shape: {"url": storedUrl, "jArr": [{"tenant": storedTenant}]}.
				JSONObject jObj = new JSONObject();
				jObj.put("tenant", db.getValue4Key("tenant"));
				JSONArray jArry = new JSONArray();
				jArry.put(jObj);

				JSONObject jObj1 = new JSONObject();
				jObj1.put("url", db.getValue4Key("url"));
				jObj1.put("jArr", jArry);


				Util.CheckAppVersionTask task = new Util.CheckAppVersionTask(this,mainApp);
				task.execute(new JSONObject[] { jObj1 });


			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving during the wait stops the hand-over; onResume checks the version and starts it again.
		if (background != null) {
			background.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	public void startBGthread(){
		// Starts a thread and waits for 4,000 milliseconds
		background = new Thread() {
			public void run() {

				try {

					sleep(4000);

					// After 4000 milliseconds (4 sec) finish current 
					// activity and start a new activity
					Intent i = new Intent(getBaseContext(), SignUpActivity.class);
					startActivity(i);

					finish();
				} catch (Exception e) {
				}
			}
		};

		background.start();

	}

	/**
	 * The prompt cannot be cancelled, and both buttons finish the splash. "Yes" first tries the
	 * market: scheme and falls back to the web store page when no activity handles it.
	 */
	public void UpdateAppPopUp(String title,String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				final String appPackageName = getBaseContext().getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				} catch (Exception e) {
					Log.e("PlayStore", "NotFound");
					Toast.makeText(getApplicationContext(), "PlayStore Not Found.", Toast.LENGTH_LONG).show();
				}
				finish();
			}


		});

		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				finish();			
			}
		});

		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The dialog cannot be cancelled, so the only way out is OK, which opens system settings
		// without finishing this activity; onResume checks the connection again on return.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));

			}
		});

		// Showing Alert Message
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
}
