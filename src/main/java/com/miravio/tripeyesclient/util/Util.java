package com.miravio.tripeyesclient.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miravio.tripeyesclient.activity.BookLaterActivity;
import com.miravio.tripeyesclient.activity.BookingActivity;
import com.miravio.tripeyesclient.activity.IndentStatusAlarmActivity;
import com.miravio.tripeyesclient.activity.MainApplication;
import com.miravio.tripeyesclient.activity.R;
import com.miravio.tripeyesclient.activity.SplashActivity;
import com.miravio.tripeyesclient.activity.TripEstimateActivity;
import com.miravio.tripeyesclient.activity.TripHistoryActivity;
import com.miravio.tripeyesclient.activity.TripVehicleArrivalActivity;
import com.miravio.tripeyesclient.activity.UpcomingBookingsActivity;
import com.miravio.tripeyesclient.model.RoundImage;
import com.miravio.tripeyesclient.rest.RESTAcceptGCM4ClientFreeApp;
import com.miravio.tripeyesclient.rest.RESTCheckAppVersion;
import com.miravio.tripeyesclient.rest.RESTCheckPromoCode;
import com.miravio.tripeyesclient.rest.RESTDeviceReg;
import com.miravio.tripeyesclient.rest.RESTGetDevLocatios;
import com.miravio.tripeyesclient.rest.RESTGetDrvVehDtls;
import com.miravio.tripeyesclient.rest.RESTGetLaterBookings;
import com.miravio.tripeyesclient.rest.RESTGetTripHistory;
import com.miravio.tripeyesclient.rest.RESTRideNow;
import com.miravio.tripeyesclient.rest.RESTSendOtp;
import com.miravio.tripeyesclient.rest.RESTSignInTask;
import com.miravio.tripeyesclient.rest.RESTTripRating;
import com.miravio.tripeyesclient.rest.RestGetTripEstimateClientFreeApp;
import com.miravio.tripeyesclient.service.BroadcastReceiverGetIndentStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the nested tasks are plain AsyncTask subclasses; an AsyncTask
 * instance can be executed only once, so each helper below creates a new task for every request.
 */
public class Util {

	/** Base of Google's web service URLs; runs and tests point it at the stand-in server. */
	public static String mapsApiBase = "https://maps.googleapis.com/maps/api/";

	/**
	 * Registration starts two independent background jobs: a GCM registration and the
	 * device-registration request. The payload is built right after the GCM task is started, so
	 * the token that task obtains cannot be counted on to be in the store when gcm is read below;
	 * in that case "gcm" is sent as an empty string, and a later sendGCMToServer call can deliver
	 * the token. The caller's jsnObj is changed in place by gaining the tenant and gcm keys.
	 */
	public static void signUPCall(MainApplication mainApp, Activity context, JSONObject jsnObj, LinearLayout ly_reg, LinearLayout ly_signin, LinearLayout ly_otp, EditText cnosignin) throws Resources.NotFoundException, JSONException {
		DBUtilities db = mainApp.getDB();
		//Register on GCM
		Register2GCMTask taskGCM = new Register2GCMTask(mainApp, context);
		// Register2GCMTask writes the token under the gcm key only if registration succeeds; on
		// failure the key stays absent, and later code that checks for gcm == null starts
		// registration again.
		taskGCM.execute(new Void[] {});

		JSONArray jArry = new JSONArray();
		jsnObj.put("tenant", context.getResources().getString(R.string.tenant));
		if(db.getValue4Key("gcm") != null) {
			jsnObj.put("gcm", db.getValue4Key("gcm"));
		} else {
			jsnObj.put("gcm", "");
		}
		jArry.put(jsnObj);

		JSONObject jObj = new JSONObject();
		if (db.getValue4Key("url") == null || db.getValue4Key("url").trim().isEmpty()) {
			String strIP = context.getResources().getString(R.string.ip);
			String strPort = context.getResources().getString(R.string.port);
			String project = context.getResources().getString(R.string.proj);
			String strWEBURL = "http://" + strIP + ":" + strPort + project;
			db.insertSettingNameValue("url", strWEBURL);
			
		}
		// Saves the resource tenant when none is stored, because sendOTP2Srv, getDrvVehDtls,
		// getTripHistory and getLaterBookings read the tenant only from the store and have no
		// fallback of their own.
		if(db.getValue4Key("tenant") == null || db.getValue4Key("tenant").trim().isEmpty()){
			db.insertSettingNameValue("tenant", context.getResources().getString(R.string.tenant));
		}
		try {
			jObj.put("url", db.getValue4Key("url"));
			jObj.put("jArr", jArry);
			// RegisterDeviceTask owns the rest of the flow: it shows a blocking dialog, and on
			// success it stores otp, ts and the customer fields, then switches between the
			// sign-in, registration and OTP layouts.
			RegisterDeviceTask task1 = new RegisterDeviceTask(context, ly_reg, ly_signin, ly_otp, cnosignin);
			task1.execute(jObj); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the stored credentials and the GCM token to the server. Each field falls back when it
	 * is absent: tenant comes from resources, ts from the current epoch milliseconds (a long
	 * rather than the stored string), and otp and gcm become empty strings. SendGCMTask then marks
	 * the gcm setting SENT when the server answers 1. The context's application must be
	 * MainApplication because of the cast below.
	 */
	public static void sendGCMToServer(Context context) throws JSONException {
		MainApplication mainApp = (MainApplication)context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("mob_no", db.getValue4Key("mob_no"));
		jObj.put("email_id", db.getValue4Key("email_id"));
		// psswd is added only while it is stored; SignInTask deletes it after a successful
		// sign-in, so it is normally absent afterwards.
		if(db.getValue4Key("psswd") != null) {
			jObj.put("psswd", db.getValue4Key("psswd"));
		}
		if(db.getValue4Key("tenant") != null && !db.getValue4Key("tenant").trim().isEmpty()) {
			jObj.put("tenant", db.getValue4Key("tenant"));
		} else {
			jObj.put("tenant", context.getResources().getString(R.string.tenant));
		}
		if(db.getValue4Key("ts") != null && !db.getValue4Key("ts").trim().isEmpty()) {
			jObj.put("ts", db.getValue4Key("ts"));
		} else {
			jObj.put("ts", new Date().getTime());
		}
		
		if(db.getValue4Key("otp") != null && !db.getValue4Key("otp").trim().isEmpty()) {
			jObj.put("otp", db.getValue4Key("otp"));
		} else {
			// The lgn key is sent only in this branch, that is, only when no otp is stored.
			jObj.put("otp", "");
			jObj.put("lgn", "");
		}
		
		if(db.getValue4Key("gcm") != null && !db.getValue4Key("gcm").trim().isEmpty()) {
			jObj.put("gcm", db.getValue4Key("gcm"));
		} else {
			jObj.put("gcm", "");
		}
		JSONArray jArry = new JSONArray();
		jArry.put(jObj);
		String strWEBURL = "";
		// This is the same url fallback as in signUPCall, so the first helper to run fixes the
		// stored base for all the others.
		if (db.getValue4Key("url") == null || db.getValue4Key("url").trim().isEmpty()) {
			String strIP = context.getResources().getString(R.string.ip);
			String strPort = context.getResources().getString(R.string.port);
			String project = context.getResources().getString(R.string.proj);
			strWEBURL = "http://" + strIP + ":" + strPort + project;
			db.insertSettingNameValue("url", strWEBURL);
		} else {
			strWEBURL = db.getValue4Key("url");
		}
		JSONObject  jObjFinal = new JSONObject();
		jObjFinal.put("url", strWEBURL);
		jObjFinal.put("jArr", jArry);
		// SendGCMTask shows no dialog, so this call can come from a background context such as
		// getVehicalLocData without touching the screen.
		SendGCMTask tsk = new SendGCMTask(context);
		tsk.execute(jObjFinal);
	}
	
	/**
	 * Sends the stored registration fields and the otp for checking. Everything is read from the
	 * store, so RegisterDeviceTask, SignInTask or ForgotPasswordTask must already have saved otp
	 * and ts. With no stored url the method returns silently after the GCM task, if any, has been
	 * started. SendOTPTask signs the user in when the reply succeeds.
	 */
	public static void sendOTP2Srv(MainApplication mainApp, Activity context){
		DBUtilities db = mainApp.getDB();
		JSONObject  jObj = new JSONObject(); 
		JSONArray jArry = new JSONArray();
		try {
			// With org.json, putting a null value removes the key, so any setting absent from the
			// store is simply left out of the payload rather than sent as null.
			jObj.put("mob_no", db.getValue4Key("mob_no"));
			jObj.put("email_id",db.getValue4Key("email_id")); 
			jObj.put("tenant",db.getValue4Key("tenant"));
			jObj.put("otp",db.getValue4Key("otp"));
			jObj.put("ts",db.getValue4Key("ts"));
		
			// Without a stored token, GCM registration is started and gcm is left out of this
			// request; when the reply is -2, SendOTPTask registers again or resends the token.
			if(db.getValue4Key("gcm") != null) {
				jObj.put("gcm", db.getValue4Key("gcm"));
			} else {
				Register2GCMTask taskGCM = new Register2GCMTask(mainApp, context);
				taskGCM.execute(new Void[] {});
			}
			jArry.put(jObj);
			
			if (db.getValue4Key("url") == null) {
				return;
			}
			
			String strWEBURL = db.getValue4Key("url");
			JSONObject jObj1 = new JSONObject();
			jObj1.put("url", strWEBURL);
			jObj1.put("jArr", jArry); 
			SendOTPTask taskotp = new SendOTPTask(context);
			taskotp.execute(jObj1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects device identifiers and build properties into one object. The "" + prefix turns a
	 * null ANDROID_ID into the text "null" instead of leaving the key out. The two try blocks are
	 * separate, so a failure in the second one leaves androidId in place and skips only the fields
	 * after the point of failure, returning a partial object.
	 */
	public static JSONObject getDeviceDtls(Context context) {
		JSONObject jObj = new JSONObject();
		String androidId = ""
		+ Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try{jObj.put("androidId", androidId);} catch (Exception e) {e.printStackTrace();}
		try{jObj.put("imei", getIMEI(context));
		jObj.put("brand", Build.BRAND);
		jObj.put("model", Build.MODEL);
		jObj.put("version", Build.VERSION.RELEASE);
		} catch (Exception e) {}
		return jObj;
	}
	
	/**
	 * Returns "" when getDeviceId throws (for example, SecurityException without the phone-state
	 * permission, or a null manager), and "null" when it returns null, because of the string
	 * concatenation.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		try {
		imei = ""+tm.getDeviceId(); 
		} catch (Exception e) {
		}
		return imei;
	}
	
	/**
	 * Queries vehicles near latLng for BookingActivity. The vehicle-request flag is set before
	 * anything else and cleared by GetAllVehiclesTask.onPostExecute, so it marks a request in
	 * flight. The call also keeps the GCM token in step with the server before the vehicle request
	 * is sent. act must be a BookingActivity, because the task casts it when the reply arrives.
	 */
	public static void getVehicalLocData (LatLng latLng, Activity act, MainApplication mainApp, TextView tv) {
		mainApp.setGetVhlFlag(true);
		DBUtilities db = mainApp.getDB();
		if (latLng != null) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("lat", latLng.latitude);
				jObj.put("lon", latLng.longitude);
				// The search window sent with every vehicle request is fixed: lastMin 30 and
				// rangeKM 10.
				jObj.put("lastMin", 30);
				jObj.put("rangeKM", 10);
				jObj.put("mob_no", db.getValue4Key("mob_no"));
				jObj.put("tenant", act.getApplicationContext().getResources().getString(R.string.tenant));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If there is no token, registration starts. If a token exists, the store is asked for
			// it with status NEW, and a non-null answer sends it again. SendGCMTask and
			// SendOTPTask set the status to SENT once the server confirms, which stops further
			// resends from here.
			String gcm = db.getValue4Key("gcm");
			if (gcm == null) {
				Register2GCMTask tsk = new Register2GCMTask(mainApp, act);
				tsk.execute();
			} else {
				String val = db.getValue4KeyWithStatus("gcm", "NEW");
				if (val != null) {
					try {
						sendGCMToServer(act);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			JSONArray jArry = new JSONArray();
			jArry.put(jObj);
			JSONObject  jObj1= new JSONObject();
			// The url is taken as stored with no resource fallback, unlike signUPCall and
			// sendGCMToServer.
			String strWEBURL = db.getValue4Key("url");
			try {
				jObj1.put("url", strWEBURL);
				jObj1.put("jArr", jArry);
				GetAllVehiclesTask getallvehivlestask = new GetAllVehiclesTask(act, tv, mainApp);
				getallvehivlestask.execute(jObj1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds and sends a ride booking. estprc is used once: it is read, truncated to an int and
	 * deleted, so a later booking does not send the same estimate again. distdur has to hold
	 * exactly four fields separated by two spaces; otherwise the user gets a toast and nothing is
	 * sent. trp_typ goes out as bking_typ and also decides how BookNowTask handles the reply (1 or
	 * 2).
	 */
	public static void BookNowTask(MainApplication mainApp, 
			String       adrs_frm,
			String       adrs_to,
			LatLng		 frmLoc,
			LatLng		 toloc,
			String		 distdur,
			String		 vhcl_typ,
			long		 ts,
			Activity acti,
			int trp_typ, LinearLayout lyreq, LinearLayout lbtn, LinearLayout ltyp, String city, String state, String country, String duty_type, String disper, String distyp, String promo_code, int ispromoapply)
					{
		DBUtilities db = mainApp.getDB();
		
		JSONObject jObjcustmrDtls = new JSONObject();
		try {
			jObjcustmrDtls.put("duty_type", duty_type);
			jObjcustmrDtls.put("ride_typ", 4);
			jObjcustmrDtls.put("trptype", "Adhoc");
			jObjcustmrDtls.put("adrs_from", adrs_frm);
			jObjcustmrDtls.put("adrs_to", adrs_to);
			jObjcustmrDtls.put("cust_name", db.getValue4Key("cust_name"));
			jObjcustmrDtls.put("email_id", db.getValue4Key("email_id"));
			jObjcustmrDtls.put("mob_no", db.getValue4Key("mob_no"));
			jObjcustmrDtls.put("alt_mob_no", "");
			jObjcustmrDtls.put("disper", disper);
			jObjcustmrDtls.put("distyp", distyp);
			int estprc = 0;
			if (db.getValue4Key("estprc") != null && !db.getValue4Key("estprc").trim().isEmpty()) {
				 // The cast truncates toward zero: a stored "249.75" is sent as 249, and a value
				 // that cannot be parsed throws into the outer catch, which shows the "Something
				 // Went Wrong" toast.
				 estprc = (int)Double.parseDouble(db.getValue4Key("estprc"));
			     db.deleteSettingsKey("estprc");
			}
			jObjcustmrDtls.put("estprc", estprc);
			jObjcustmrDtls.put("msg_data", "");
			// frmLoc and toloc must not be null; a NullPointerException here ends in the same
			// outer catch and toast, and no request is made.
			jObjcustmrDtls.put("frmlat", frmLoc.latitude);
			jObjcustmrDtls.put("frmlon", frmLoc.longitude);
			jObjcustmrDtls.put("tolat", toloc.latitude);
			jObjcustmrDtls.put("tolon", toloc.longitude);
			// The value sent is always the caller's ts plus 1,800,000; the caller's own value is
			// never sent unchanged.
			jObjcustmrDtls.put("trvl_ts", 1800000L + ts);
			// tax is a fixed constant in every booking payload, whatever the route or promotion.
			jObjcustmrDtls.put("tax", 5.6);
			if (distdur != null && distdur != "") {
				// Expected format: distance, duration, eds and ets separated by two spaces
				String[] parts = distdur.split("  ");
				// Example: "12 km  25 mins  a  b" splits into four parts, giving tot_dist "12 km"
				// and tot_dur "25 mins". "12 km 25 mins" uses single spaces, splits into one part
				// and is rejected with the toast.
				if (parts.length == 4){
					String Dis = parts[0];
					String Dur = parts[1];
					String eds = parts[2];
					String ets = parts[3];
					jObjcustmrDtls.put("tot_dist", Dis);
					jObjcustmrDtls.put("tot_dur", Dur);
					jObjcustmrDtls.put("eds", eds);
					jObjcustmrDtls.put("ets", ets);
					jObjcustmrDtls.put("veh_typ", vhcl_typ);
					jObjcustmrDtls.put("city", city);
					jObjcustmrDtls.put("state", state);
					jObjcustmrDtls.put("country", country);
					jObjcustmrDtls.put("promo_code", promo_code);
					jObjcustmrDtls.put("ispromoapply", ispromoapply);
					String promodtl = "";
					// promodtl is the full promotion reply that CheckPromoCodeTask stored. It is
					// forwarded as-is and deleted by BookNowTask.onPostExecute when the reply
					// arrives.
					if (db.getValue4Key("promodtl") != null && !db.getValue4Key("promodtl").trim().isEmpty()) {
						promodtl = db.getValue4Key("promodtl");
					} 
					jObjcustmrDtls.put("promodtl", promodtl);
				} else {
					Toast.makeText(acti, "Please try with other near by Address", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(acti, "Please try with other near by Address", Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject  jsonObj= new JSONObject();	
	  		jsonObj.put("tenant",db.getValue4Key("tenant"));
	  		jsonObj.put("wrk",jObjcustmrDtls);
	  		jsonObj.put("bking_typ",trp_typ);
	  		// tmpl_id and ride_typ are fixed for every booking made through this method.
	  		jsonObj.put("tmpl_id",48);
			JSONArray jArry = new JSONArray();
			jArry.put(jsonObj);
			JSONObject  jsonObj1= new JSONObject();
			try {
				jsonObj1.put("url", db.getValue4Key("url"));
				jsonObj1.put("jArr", jArry); 
				// This creates the nested BookNowTask class, not a recursive call: the method and
				// the class share a name.
				BookNowTask taskbooknow = new BookNowTask(acti, trp_typ, lyreq, lbtn, ltyp);
				taskbooknow.execute(jsonObj1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			Toast.makeText(acti, "Something Went Wrong Plase Try Again", Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}
	}
	
	/**
	 * Polls the position of the vehicle assigned to the current trip and moves its marker on
	 * TripVehicleArrivalActivity. The constructor casts acti, so only that activity may be passed.
	 * A reply is applied only when its locDtls "i" matches the indentid inside the stored indent
	 * setting, so positions that belong to another trip are ignored.
	 */
	public static class GetDrv_VehDtls extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		Context context;
		TripVehicleArrivalActivity tripVhcArivalActivity;
		
		public GetDrv_VehDtls(Context context,Activity acti){
			this.context = context;
			tripVhcArivalActivity  = (TripVehicleArrivalActivity)acti;
		}
		@Override
		protected String doInBackground(JSONObject... params) {
			// retStr stays "" when the envelope cannot be read; onPostExecute then fails to parse
			// "" and swallows the exception, so the marker does not move.
			String retStr="";
			// Each parameter is sent in turn, but only the last reply is kept; the helpers in this
			// class always pass one envelope.
			for(JSONObject jObj : params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTGetDrvVehDtls.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				MainApplication mainApp = (MainApplication)context.getApplicationContext();
				DBUtilities db = mainApp.getDB();
				String MYTRIPINDENT = null;
				// With no stored indent, MYTRIPINDENT stays null, equalsIgnoreCase(null) returns
				// false, and no marker is drawn.
				if (db.getValue4Key("indent") != null) {
					String val = db.getValue4Key("indent");
					try {
						JSONObject jObjInd = new JSONObject(val);
						MYTRIPINDENT =  jObjInd.getString("indentid");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				JSONObject jObjRes = new JSONObject(result);
				if(jObjRes.has("alldevgeopathrep")){
					JSONObject jObj = jObjRes.getJSONObject("alldevgeopathrep");
					try {
						if(jObj.has("locDtls")){
							 // Building a JSONObject from getString accepts locDtls whether the
							 // server sent it as a nested object or as JSON text.
							 JSONObject jObjlocDtls = new JSONObject(jObj.getString("locDtls"));
							 // The heading is worked out before the indent check; when neither deg
							 // nor bear is usable, getDgree4Vch returns 0.
							 float deg = getDgree4Vch(jObj);
							 if(jObjlocDtls.has("i") && jObjlocDtls.getString("i").equalsIgnoreCase(MYTRIPINDENT)){
								 //If latitude and longitude are missing then do not change the marker and keep previous state.		
								 if(jObj.has("lat") && jObj.has("lon")){
									 tripVhcArivalActivity.showAssignedVehicle(jObj.getDouble("lat"), jObj.getDouble("lon"), deg);
								 }		
							 }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts indent-status polling only if it is not already running: a FLAG_NO_CREATE lookup with
	 * the same request code and intent returns null only when no matching PendingIntent exists, so
	 * repeated calls never reset the schedule. The alarm uses the elapsed-realtime clock, which
	 * ignores wall-clock changes, and the wakeup variant, so it also fires while the device
	 * sleeps.
	 */
	public static void registerAlarmGIS(Context context,int val){
		Intent i = new Intent(context, BroadcastReceiverGetIndentStatus.class);
		boolean alarmUp = (PendingIntent.getBroadcast(context, IndentStatusAlarmActivity.REQUEST_CODE_GETINDENTSTATUS, i, PendingIntent.FLAG_NO_CREATE) != null);
		if(alarmUp == false){
			PendingIntent sender = PendingIntent.getBroadcast(context, IndentStatusAlarmActivity.REQUEST_CODE_GETINDENTSTATUS, i, PendingIntent.FLAG_CANCEL_CURRENT);
			// We want the alarm to go off 3 seconds from now.
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 3 * 1000;
			// Schedule the alarm!
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);  
			// The interval is computed in int milliseconds: val 1 gives 20,000 and val 3 gives
			// 60,000; a val above 107,374 overflows int. Being inexact, the system may shift or
			// batch the deliveries.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstTime, val * 20 * 1000,sender);
		}
	}
	
	/**
	 * Requests position details for the assigned vehicle. The request is built only when the
	 * stored indent JSON has assn2, which is sent as devID together with its indentid. A stored
	 * indent that is not valid JSON, or that has assn2 but no indentid, throws JSONException to
	 * the caller. acti must be a TripVehicleArrivalActivity.
	 */
	public static void getDrvVehDtls(Context context, Activity acti) throws JSONException {
		MainApplication mainApp = (MainApplication)context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("tenant",db.getValue4Key("tenant"));
		String val = db.getValue4Key("indent");
		if (val != null) {
			JSONObject Jobj= new JSONObject(val);
			if(Jobj.has("assn2")){
				jObj.put("devID", Jobj.get("assn2"));
				jObj.put("indentid", Jobj.get("indentid"));
				JSONArray jArry = new JSONArray();
				jArry.put(jObj);
				String strWEBURL = db.getValue4Key("url");
				
				JSONObject jObjFinal = new JSONObject();
				jObjFinal.put("url", strWEBURL);
				jObjFinal.put("jArr", jArry);
				GetDrv_VehDtls tsk = new GetDrv_VehDtls(context,acti);
				tsk.execute(jObjFinal);
			}
		}
		
	}
	
	/**
	 * Performs a plain GET and returns the body, or null after any failure: the exception is
	 * logged, not thrown. Only a failure while closing the stream can surface as IOException.
	 * Callers must therefore check for null rather than catch.
	 */
	public static String downloadUrl(String strUrl) throws IOException {
		String data = null;
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// readLine strips the line terminators, so a body spread over several lines is joined
			// without separators; JSON still parses unless a string value itself spans lines.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.e("Exception while downloading url", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
	
	/**
	 * Builds a Distance Matrix request for one origin and one destination. Example: origin (12.5,
	 * 77.25) and destination (13.0, 77.5) give mapsApiBase +
	 * "distancematrix/json?origins=12.5,77.25&destinations=13.0,77.5&sensor=false". The
	 * coordinates print as digits, '.', '-' and ',' only, so no URL encoding is needed.
	 * EstimateTimeTask and DownloadTimeTask read "duration" from the reply.
	 */
	public static String getDistanceUrl(LatLng origin, LatLng dest) {
		String str_origin = "origins=" + origin.latitude + "," + origin.longitude;
		String str_dest = "destinations=" + dest.latitude + "," + dest.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		String output = "json";
		String url = mapsApiBase + "distancematrix/" + output + "?" + parameters;
		return url;
	}
	
	/**
	 * Same construction as getDistanceUrl, but uses the singular origin and destination parameters
	 * and the directions endpoint.
	 */
	public static String getDirectionsUrl(LatLng origin, LatLng dest) {
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		String output = "json";
		String url = mapsApiBase + "directions/" + output + "?" + parameters;
		return url;
	}
	
	/**
	 * Handles a push payload. With typ "allocated", it records devID, broadcasts ALLOTED, posts a
	 * notification and stops status polling; any other typ only shows an error toast. A payload
	 * without typ but with tc, td, tds and tt that belongs to the current trip is the finish
	 * message: it broadcasts FINISH, stores the payload as tripcost and posts a notification.
	 * NOTIFICATION_SERVICE is the service name passed to getSystemService.
	 */
	public static void setGCMControlStatements(String string, Context context, DBUtilities db, String NOTIFICATION_SERVICE) {
		try {
			JSONObject jObj = new JSONObject(string);
			Log.e("GCM PUSH ", "" + jObj);
			if (jObj != null && jObj.has("typ")) {
				String typ = jObj.getString("typ");
				if (typ.equalsIgnoreCase("allocated")) {
					// The allocation is accepted when no devID is stored yet or when the push
					// names the stored one; a push for any other devID is ignored entirely, with
					// no broadcast, no notification and no cancelled alarm.
					if (db.getValue4Key("devID") == null || db.getValue4Key("devID").equalsIgnoreCase("" + jObj.get("devID"))) {
						db.insertSettingNameValue("devID", "" + jObj.get("devID"));
						Intent in = new Intent();
						in.setAction("com.tripeyesclient.ALLOTED");
						context.sendBroadcast(in);
						
						Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Intent notificationIntent = new Intent(context, BookingActivity.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_EXCLUDE_STOPPED_PACKAGES | Intent.FLAG_DEBUG_LOG_RESOLUTION);
						// Both notifications use request code 0 and an identical intent, so they
						// share one PendingIntent that opens BookingActivity.
						PendingIntent intent2 = PendingIntent.getActivity(context, 0, notificationIntent, 0);
						Notification n = new Notification.Builder(context)
								.setContentTitle("Trip Allocated.")
								.setContentText("Open")
								.setSmallIcon(R.drawable.ic_ccc)
								.setContentIntent(intent2)
								.setSound(soundUri)
								.build();
						// Fields written after build() act on the Notification directly:
						// DEFAULT_ALL asks for the default sound, vibration and lights, and
						// FLAG_AUTO_CANCEL removes the notification when it is tapped.
						n.defaults = Notification.DEFAULT_ALL;
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
						n.flags |= Notification.FLAG_AUTO_CANCEL;
						n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						n.audioStreamType = AudioManager.STREAM_NOTIFICATION;
						// Notification id 0 is reused by the finish branch, so "Trip Finished."
						// replaces "Trip Allocated." in the shade instead of stacking.
						notificationManager.notify(0, n);
						
						// Vehicle is allotted, so stop polling the indent status.
						try {
							Intent i = new Intent(context, BroadcastReceiverGetIndentStatus.class);
							PendingIntent sender = PendingIntent.getBroadcast(context, IndentStatusAlarmActivity.REQUEST_CODE_GETINDENTSTATUS, i, 0);
							AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							am.cancel(sender);
							// Cancelling the PendingIntent as well as the alarm matters, because
							// registerAlarmGIS uses FLAG_NO_CREATE to tell whether polling is up;
							// if the intent survived, a later call would not start polling again.
							sender.cancel();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					Toast.makeText(context.getApplicationContext(), "internal error occured", Toast.LENGTH_LONG).show();
				}
			} else if (jObj != null && jObj.has("tc") && jObj.has("td") && jObj.has("tds") && jObj.has("tt")
					&& (db.getValue4Key("tripindentid") == null || db.getValue4Key("tripindentid").equalsIgnoreCase("" + jObj.get("ind")))) {
				// A second check against the indentid in the stored indent: a mismatch drops the
				// payload, while a stored indent that cannot be parsed is only logged and the
				// finish is still processed.
				if (db.getValue4Key("indent") != null) {
					String val = db.getValue4Key("indent");
					try {
						JSONObject jObjInd = new JSONObject(val);
						if (!("" + jObjInd.get("indentid")).equalsIgnoreCase("" + jObj.get("ind"))) {
							return;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				Intent in = new Intent();
				in.setAction("com.tripeyesclient.FINISH");
				context.sendBroadcast(in);
				// The whole payload is stored as JSON text under tripcost for code that reads the
				// finished trip's charges later.
				db.insertSettingNameValue("tripcost", jObj.toString());
				
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Intent notificationIntent = new Intent(context, BookingActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_EXCLUDE_STOPPED_PACKAGES | Intent.FLAG_DEBUG_LOG_RESOLUTION);
				PendingIntent intent2 = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				Notification n = new Notification.Builder(context)
						.setContentTitle("Trip Finished.")
						.setContentText("Open")
						.setSmallIcon(R.drawable.ic_ccc)
						.setContentIntent(intent2)
						.setSound(soundUri)
						.build();
				n.defaults = Notification.DEFAULT_ALL;
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				n.audioStreamType = AudioManager.STREAM_NOTIFICATION;
				notificationManager.notify(0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the nearby-vehicle reply for BookingActivity. If the reply carries an indentid above
	 * 0, the customer already has an active trip: the id is saved as tripindentid, the screen
	 * switches, and polling starts. Otherwise the veh array is handed to showVehicles. "Error", an
	 * absent alldevgeopathrep or an empty veh list set the text to "--" and show an empty list.
	 */
	public static class GetAllVehiclesTask extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		Activity acti;
		TextView tv;
		MainApplication mainApp;

		public GetAllVehiclesTask(Activity context, TextView tv, MainApplication mainApp2) {
			acti = context;
			this.tv = tv;
			mainApp = mainApp ;
		}

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr = "";
			for (JSONObject jObj : params) {
				try {
					String strUrl = jObj.getString("url");
					jArr = jObj.getJSONArray("jArr");
					retStr = RESTGetDevLocatios.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// This local mainApp shadows the field of the same name and is the one used for the
			// rest of the method.
			MainApplication mainApp = (MainApplication)acti.getApplicationContext();
			// The flag set by getVehicalLocData is cleared before the result is examined, so it is
			// cleared on error replies too.
			mainApp.setGetVhlFlag(false);
			JSONArray jArrayVeh = new JSONArray();
			
			if (result.equalsIgnoreCase("Error")) {
				this.tv.setText("--");
				((BookingActivity)acti).showVehicles(jArrayVeh, tv);
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")){
						jObjRes = jObjRes.getJSONObject("alldevgeopathrep");
						// indentid is parsed with Integer.parseInt; a non-numeric value throws
						// into the catch below and leaves the text view unchanged.
						if (jObjRes.has("indentid") && Integer.parseInt(jObjRes.getString("indentid")) > 0) {
							DBUtilities db = mainApp.getDB();
							db.insertSettingNameValue("tripindentid", jObjRes.getString("indentid"));
							((BookingActivity)acti).changeVisivibilityForFutureIndent();
							// If polling is already scheduled, registerAlarmGIS does nothing, so
							// repeated vehicle queries during an active trip do not restart the
							// alarm.
							registerAlarmGIS(acti.getApplicationContext(), 1);
						} else {
							jArrayVeh = jObjRes.getJSONArray("veh");
							if (jArrayVeh.length() < 1) {
								this.tv.setText("--");
								((BookingActivity)acti).showVehicles(jArrayVeh, tv);
								return;
							} else {
								((BookingActivity)acti).showVehicles(jArrayVeh, tv);
							}
						}
					} else {
						this.tv.setText("--");
						((BookingActivity)acti).showVehicles(jArrayVeh, tv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns 0 when the field is absent, blank or not a number; the "" + conversion accepts
	 * numbers and numeric strings alike. Examples: 12.5 or "12.5" give 12.5, "" gives 0, and "abc"
	 * gives 0 after logging. Despite the throws clause, every exception is caught inside.
	 */
	public static double getjObjFieldDouble(JSONObject jObj, String field) throws NumberFormatException, JSONException{
		double ret = 0;
		try {
			if (jObj.has(field) && !("" + jObj.get(field)).trim().isEmpty()) {
				ret = Double.parseDouble("" + jObj.get(field));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Checks a promo code and passes the outcome to the calling screen. A reply with err, a
	 * failure or a parse error means no promotion. A dis_typ of "Rupees" means a flat discount
	 * (distyp "0"); any other dis_typ means a percentage (distyp "1"). The reply is stored as
	 * promodtl for the booking. setPromo is called only when the activity's local class name
	 * matches BookingActivity or BookLaterActivity, ignoring case; other callers get only the text
	 * in mainApp.getDtls().
	 */
	public static class CheckPromoCodeTask extends AsyncTask<JSONObject, Void, String> {
		ProgressDialog mProgressDialog;
		JSONArray jArr;
		Activity activity;
		MainApplication mainApp;
		
		public CheckPromoCodeTask(Activity activity, MainApplication mainApp) {
			this.activity = activity;
			this.mainApp = mainApp;
		}
		
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj : params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTCheckPromoCode.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// These defaults are what setPromo receives whenever no promotion applies: type "0",
			// discount 0, not applied, empty code.
			String distyp = "0";
			double disper =0;
			int ispromoapply = 0;
			String promo_code = "";
		
			if (result.equalsIgnoreCase("Error")) {
				mainApp.getDtls().setText("Sorry, Promotion not applicable.");
				this.mProgressDialog.dismiss();
				
				if (activity.getLocalClassName().compareToIgnoreCase("BookingActivity") == 0) {
					((BookingActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
				} else if (activity.getLocalClassName().compareToIgnoreCase("BookLaterActivity") == 0) {
					((BookLaterActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
				}
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")) {
						jObjRes = jObjRes.getJSONObject("alldevgeopathrep");
						if (jObjRes.has("err")) {
							ispromoapply = 0;
							promo_code = "";
							mainApp.getDtls().setText("Sorry, Promotion not applicable.");
							this.mProgressDialog.dismiss();
							if (activity.getLocalClassName().compareToIgnoreCase("BookingActivity") == 0) {
								((BookingActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
							} else if (activity.getLocalClassName().compareToIgnoreCase("BookLaterActivity") == 0) {
								((BookLaterActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
							}
							return;
						}
						String str2 = "";
						if(jObjRes.has("dis_typ")){
							// Example: dis_typ "Rupees" with dis_val 50 gives distyp "0" and
							// disper 50.0, and shows "Applied promotion is 50.0 Rs/-."; dis_typ
							// "percent" with dis_val 10 gives distyp "1" and "Applied promotion is
							// 10.0 %.".
							if (("" + jObjRes.get("dis_typ")).equalsIgnoreCase("Rupees")) {
								distyp = "0";
								ispromoapply = 1;
								// The code is read from the request that was sent (jArr, kept by
								// doInBackground), not from the reply.
								if (jArr.getJSONObject(0).has("promo_code")) {
									promo_code = jArr.getJSONObject(0).getString("promo_code");
								} else  {
									promo_code = "";
								}
								DBUtilities db = mainApp.getDB();
								db.insertSettingNameValue("promodtl", jObjRes.toString());
								disper = getjObjFieldDouble(jObjRes, "dis_val");
								if (jObjRes.has("dis_val")) {
									str2 = "Applied promotion is " + getjObjFieldDouble(jObjRes, "dis_val") + " Rs/-.";
								}
							} else {
								distyp = "1";
								ispromoapply = 1;
								DBUtilities db = mainApp.getDB();
								db.insertSettingNameValue("promodtl", jObjRes.toString());
								disper = getjObjFieldDouble(jObjRes, "dis_val");
								if (jObjRes.has("dis_val")) {
									str2 = "Applied promotion is " + getjObjFieldDouble(jObjRes, "dis_val") + " %.";
								}
							}
						}
						// When the reply has no dis_typ, setPromo still runs with the defaults,
						// and the text is cleared to an empty string.
						if (activity.getLocalClassName().compareToIgnoreCase("BookingActivity") == 0) {
							((BookingActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
						} else if (activity.getLocalClassName().compareToIgnoreCase("BookLaterActivity") == 0) {
							((BookLaterActivity)activity).setPromo(distyp, disper, ispromoapply, promo_code);
						}
						mainApp.getDtls().setText(str2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ispromoapply = 0;
					promo_code = "";
					mainApp.getDtls().setText("Sorry, Promotion not applicable.");
					this.mProgressDialog.dismiss();
					if (activity.getLocalClassName().compareToIgnoreCase("BookingActivity") == 0) {
						((BookingActivity)activity).setPromo("0", 0.0, ispromoapply, promo_code);
					} else if (activity.getLocalClassName().compareToIgnoreCase("BookLaterActivity") == 0) {
						((BookLaterActivity)activity).setPromo("0", 0.0, ispromoapply, promo_code);
					}

				}
				// The dialog is non-cancelable, so it must be dismissed on every path; this call
				// covers the success and exception paths of the non-error branch.
				this.mProgressDialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is created on the main thread before the request starts, which is why
			// every onPostExecute path reaches a dismiss call.
			this.mProgressDialog = ProgressDialog.show(this.activity,"", "Please Wait Checking Promo...");
			this.mProgressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Sends a booking through RESTRideNow and acts on now_ltr. For 1, the reply value becomes
	 * tripindentid, status polling starts, and the layouts switch to the waiting view. For 2, a
	 * positive numeric reply sets UBC to "yes". Errors and replies without alldevgeopathrep
	 * restart BookingActivity.
	 */
	public static class BookNowTask extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		Activity acti;
		int now_ltr;
		LinearLayout lyreq;
		LinearLayout lbtn;
		LinearLayout ltyp;
		
		public BookNowTask(Activity context,int now_later, LinearLayout lyreq, LinearLayout lbtn, LinearLayout ltyp){
			acti = context;
			now_ltr = now_later;
			this.lyreq = lyreq;
			this.lbtn= lbtn;
			this.ltyp = ltyp;
		}
		
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj: params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTRideNow.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(acti,
				     "", "Processing your request...");
			mProgressDialog.setCancelable(false);
		}
	
		@Override
		protected void onPostExecute(String result) {
			MainApplication mainApp = (MainApplication)acti.getApplicationContext();
			DBUtilities db = mainApp.getDB();
			
			// promodtl is cleared whatever the outcome, so one promotion check applies to at most
			// one booking attempt.
			if (db.getValue4Key("promodtl") != null && !db.getValue4Key("promodtl").trim().isEmpty()) {
				db.deleteSettingsKey("promodtl");
			}
			 
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(acti.getApplicationContext(), "Some error occurred. Please try after sometime."  , Toast.LENGTH_LONG).show();
				this.mProgressDialog.dismiss();
				// On error the current screen is replaced by a fresh BookingActivity rather than
				// left in the pending state.
				acti.startActivity(new Intent(acti,BookingActivity.class));
				acti.finish();
			} else {
				try {
					JSONObject jObj = new JSONObject(result);
					// A reply that cannot be parsed is only logged here; the branches below parse
					// it again and handle the failure on their own.
					if (!jObj.has("alldevgeopathrep")) {
						Toast.makeText(acti.getApplicationContext(), "Some error occurred. Please try after sometime."  , Toast.LENGTH_LONG).show();
						acti.startActivity(new Intent(acti,BookingActivity.class));
						acti.finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (now_ltr == 1) {
					try {
						JSONObject jObjRes = new JSONObject(result);
						if(jObjRes.has("alldevgeopathrep")) {
							// tripindentid holds the raw reply value; getindentstatus and
							// getIndentandVhclDtls later parse it with Integer.parseInt, so the
							// server must return a number here.
							db.insertSettingNameValue("tripindentid", jObjRes.getString("alldevgeopathrep"));
							registerAlarmGIS(acti.getApplicationContext(),1);
							// With all three layouts given, the screen switches to the waiting
							// view in place; with any of them null, BookingActivity is restarted
							// instead.
							if (lyreq != null && lbtn != null && ltyp != null) {
							    lyreq.setVisibility(View.VISIBLE);
							    lbtn.setVisibility(View.GONE);
							    ltyp.setVisibility(View.GONE);
							} else 
							{
								acti.startActivity(new Intent(acti,BookingActivity.class));
								acti.finish();
						    }
							Toast.makeText(acti.getApplicationContext(), "Your trip request is accepted successfully. " +
									"Please wait for some time to get your driver details." , Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(acti.getApplicationContext(),"Some error occurred. Please try after sometime."  , Toast.LENGTH_LONG).show();
						if (lyreq != null && lbtn != null && ltyp != null) {
						   lyreq.setVisibility(View.GONE);
						   lbtn.setVisibility(View.GONE);
						   ltyp.setVisibility(View.VISIBLE);
						}
					}
				} else if (now_ltr == 2) {
					// res stays -1 when alldevgeopathrep is absent, which counts as failure.
					// Example: "57" gives res 57, so UBC is set and the success toast is shown.
					int res = -1;
					try {
						JSONObject jObjRes = new JSONObject(result);
						if(jObjRes.has("alldevgeopathrep")){
							res =  Integer.parseInt(jObjRes.getString("alldevgeopathrep"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (res > 0) {
						db.insertSettingNameValue("UBC", "yes");
						Toast.makeText(acti.getApplicationContext(), "Your request accepted successfully."  , Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(acti.getApplicationContext(), "Some Error occured. PleaseTry Again."  , Toast.LENGTH_LONG).show();
					}
					acti.startActivity(new Intent(acti,BookingActivity.class));
					acti.finish();
				}
				// This dismiss covers now_ltr 1 and 2 and any other value, which only closes the
				// dialog.
				this.mProgressDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Great-circle distance in kilometres by the spherical law of cosines. The central angle in
	 * degrees is turned into nautical miles (×60), then statute miles (×1.1515), then kilometres
	 * (×1.609344). Example: two points one degree of latitude apart on the same meridian give 60 ×
	 * 1.1515 × 1.609344 ≈ 111.19 km.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		  double theta = lon1 - lon2;
		  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		  dist = Math.acos(dist);
		  dist = rad2deg(dist);
		  dist = dist * 60 * 1.1515 * 1.609344;
		  return (dist);
  	}

	/**
	 * Example: 180 degrees gives π, and 90 gives π/2.
	 */
	private static double deg2rad(double deg) {
	  return (deg * Math.PI / 180.0);
	}

	public static double rad2deg(double rad) {
	  return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * Loads the customer's upcoming bookings into rows for UpcomingBookingsActivity.ShowBooking,
	 * so the activity must be of that class. Each row has id, st_adr, ed_adr, a formatted ts, sta,
	 * chuffername and car_no. An empty list only dismisses the dialog, without calling
	 * ShowBooking, so the screen keeps its previous content.
	 */
	public static class GetLaterBookingTask extends AsyncTask<JSONObject, Void, String>{
		ProgressDialog mProgressDialog;
		Activity activity;
		
		public GetLaterBookingTask(Activity activity){
			this.activity= activity;
		}
		
		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.activity,
				     "", "Processing your request...");
			this.mProgressDialog.setCancelable(false);
		}
		
		
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					JSONArray jArr =  jObj.getJSONArray("jArr");
					retStr = RESTGetLaterBookings.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String result) {
			 // An empty result also occurs when doInBackground could not read the envelope, so it
			 // is treated like "Error".
			 if (result.equalsIgnoreCase("Error") || result.equalsIgnoreCase("")) {
				 Toast.makeText(this.activity,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				 this.mProgressDialog.dismiss();
			 } else {
				JSONObject jObjRes = null;
				try {
					jObjRes = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray jArrayAdgpr = null;
				if(jObjRes != null && jObjRes.has("alldevgeopathrep")){
					try {
						jArrayAdgpr = jObjRes.getJSONArray("alldevgeopathrep");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					if (jArrayAdgpr == null || jArrayAdgpr.length() < 1) {
						this.mProgressDialog.dismiss();
						return;
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						String chuffername = "Not Yet Confirmed";
						String car_no = "Not Yet Confirmed";
						ArrayList<HashMap<String, String>> grpList =  new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < jArrayAdgpr.length(); i++) {
							try { 
								map = new HashMap<String, String>();
								// The placeholders are reset for every row, so one booking's
								// driver or car never carries over to the next.
								chuffername = "Not Yet Confirmed";
								car_no = "Not Yet Confirmed";
								JSONObject jObj = jArrayAdgpr.getJSONObject(i);
								map.put("id",""+jObj.get("jobid")); 
								map.put("st_adr", ""+jObj.get("adrs_from"));
							    map.put("ed_adr",""+ jObj.get("adrs_to"));
							    map.put("ts", getDateFromTS(jObj.getLong("trvl_ts")));
							    String sta = ""+jObj.get("_sta");
							    // Driver and car number replace "Not Yet Confirmed" only when
							    // assn2 is above 0 and the reply has those keys.
							    if (Integer.parseInt(""+jObj.get("assn2")) > 0) {
							    	if (jObj.has("chuffername")) {
							    		chuffername = ""+jObj.get("chuffername");
							    	}
							    	if (jObj.has("car_no")) {
							    		car_no = ""+jObj.get("car_no");
							    	}
							    }
							    // CAN and WFIN both show as Cancelled, with "--" for driver and
							    // car; any other status shows as Confirmed.
							    if (sta.equalsIgnoreCase("CAN") || sta.equalsIgnoreCase("WFIN")) {
							    	map.put("sta", "Cancelled");
							    	chuffername = "--";
							    	car_no = "--";
							    } else {
							    	map.put("sta", "Confirmed");
							    }
							    map.put("chuffername", chuffername);
							    map.put("car_no", car_no);
						        grpList.add(map);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
					      }
						((UpcomingBookingsActivity)activity).ShowBooking(grpList);
						this.mProgressDialog.dismiss();
				}
			 } else {
				 Toast.makeText(this.activity,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				 this.mProgressDialog.dismiss();
			 }
		  }
		}
	} 
	
	/**
	 * Loads trip history rows for TripHistoryActivity.ShowHistory from each entry's client_data:
	 * addresses, start time, Total as trip_cost, the gmapURL when present, and the driver and
	 * vehicle with "--" fallbacks. An entry without client_data is still added, as an empty map.
	 */
	public static class GetTripHistory extends AsyncTask<JSONObject, Void, String>{
		ProgressDialog mProgressDialog;
		Activity context;
		
		public GetTripHistory(Activity context){
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.context,
				     "", "Processing your request...");
			this.mProgressDialog.setCancelable(false);
		}
		
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					JSONArray jArr =  jObj.getJSONArray("jArr");
					retStr = RESTGetTripHistory.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String result) {
			 if (result.equalsIgnoreCase("Error") || result.equalsIgnoreCase("")) {
				 Toast.makeText(this.context,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				 this.mProgressDialog.dismiss();
			 } else {
				JSONObject jObjRes = null;
				try {
					jObjRes = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray jArrayAdgpr = null;
				if(jObjRes != null && jObjRes.has("alldevgeopathrep")){
					try {
						jArrayAdgpr = jObjRes.getJSONArray("alldevgeopathrep");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					if (jArrayAdgpr == null || jArrayAdgpr.length() < 1) {
						this.mProgressDialog.dismiss();
						return;
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						ArrayList<HashMap<String, String>> grpList =  new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < jArrayAdgpr.length(); i++) {
							try { 
								JSONObject jObj = jArrayAdgpr.getJSONObject(i);
								map = new HashMap<String, String>();
								if (jObj.has("client_data")) {
									JSONObject jObjcd = jObj.getJSONObject("client_data");
									map.put("st_adr", ""+jObjcd.get("tripStart_loc"));
									map.put("ed_adr", ""+jObjcd.get("tripEnd_loc"));
									map.put("ts", getDateFromTS(jObjcd.getLong("Trip_start_Time")));
									map.put("trip_cost", ""+jObjcd.get("Total"));
									if (jObj.has("gmapURL")) {
										map.put("map", ""+jObj.get("gmapURL"));
									}
									if (jObjcd.has("chuffername")) {
										map.put("drive_name", ""+jObjcd.get("chuffername"));
									} else {
										map.put("drive_name", "--");
									}
									// drive_no, model and made are always empty strings, because
									// the reply supplies no values for them here.
									map.put("drive_no", "");
									map.put("model", "");
									map.put("made", "");
									if (jObjcd.has("car_no")) {
										map.put("vehicle_no", ""+jObjcd.get("car_no"));
									} else {
										map.put("vehicle_no", "--");
									}
								}
								grpList.add(map);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						((TripHistoryActivity)context).ShowHistory(grpList);
						this.mProgressDialog.dismiss();
					}
				} else {
					Toast.makeText(this.context,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					this.mProgressDialog.dismiss();
				}
			 }
		}
	}
	
	/**
	 * Downloads one Distance Matrix reply from url[0] and puts a human-readable duration text into
	 * tv. When there are several rows or elements, the last readable duration wins; a reply with
	 * none sets the text to "", and a failed download (null) leaves the text unchanged.
	 */
	public static class EstimateTimeTask extends  AsyncTask<String, Void, String> {
		Activity ctx;
		TextView tv;
		
		public EstimateTimeTask(Activity context, TextView tv){
			this.ctx = context;
			this.tv = tv;
		}
		
		@Override
		protected void onPreExecute() {
		}
		

		@Override
		protected String doInBackground(String... url) {
			String data = null;
			try {
				data = downloadUrl(url[0]);
			} catch(IOException e) {
				e.printStackTrace();	
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null){
				try {
					JSONObject jObject = new JSONObject(result);
					JSONArray jRows = jObject.getJSONArray("rows");
					JSONArray jElements = null;
					String dur = null;
					for (int k=0;k<jRows.length();k++){
						try {
							jElements = ((JSONObject)jRows.get(k)).getJSONArray("elements");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						for (int j=0;j<jElements.length();j++){
							try {
								dur = ((JSONObject)((JSONObject)jElements.get(j)).get("duration")).getString("text").toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (dur != null) {
						tv.setText(dur);
					} else {
						tv.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			
			}	
		}
	}
	
	/**
	 * Downloads a Distance Matrix reply for each URL given to the constructor (the arguments
	 * passed to execute are ignored) and shows the shortest duration in whole minutes. Null or
	 * blank URLs leave a null slot, which is skipped. Example: durations of 420 s, 185 s and none
	 * give 7, 3 and MAX_VALUE, so "3 min" is shown.
	 */
	public static class DownloadTimeTask extends AsyncTask<String[], Void, String[]> {
		TextView tv;
		String[] urlarray;
		String url = "";
		
		public DownloadTimeTask(TextView tv , String [] UrlArray){
			this.tv = tv;
			this.urlarray = UrlArray;
		}
		
		@Override
		protected String[] doInBackground(String[]... urls) {
			// Slots stay null for skipped URLs and for downloads that failed, since downloadUrl
			// returns null instead of throwing.
			String[] data= new String[urlarray.length];
			try {
			   for(int i=0; i < urlarray.length; i++){
				   url = urlarray[i];
				   if (url != null && url.trim().length() > 0) {
				       data[i] =  downloadUrl(url);
				   }
			   }
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return data;
		}
		 
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// result always has the length of urlarray, so only an empty URL array reaches the
			// "--" in the else branch.
			if (result.length >= 1) {
			   JSONArray jArry= new JSONArray(); 
			   int TimeArr[] = new int[result.length];
			   // MAX_VALUE marks "no duration", so after sorting the real values come first and a
			   // MAX_VALUE at index 0 means nothing was found.
			   Arrays.fill(TimeArr, Integer.MAX_VALUE);
			   // The text set inside this loop is provisional; the sorted minimum below always
			   // overwrites it.
			   Integer min = 5;
			   
			   for (int k = 0;k < result.length;k++){
				   try {
					   if(result[k] == null) {
						    continue;
					   }
					   JSONObject jObject = new JSONObject(result[k]);
					   JSONArray jRows = jObject.getJSONArray("rows");
					   String duration = null;
					   JSONArray jElements = null;
					   for (int i = 0; i < jRows.length();i++){
						   try {
							    jElements = ((JSONObject)jRows.get(i)).getJSONArray("elements");
						  } catch (JSONException e1) {
							   e1.printStackTrace();
						  }
						  for (int j = 0; j < jElements.length(); j++) {
							  try {
								 duration = ((JSONObject)((JSONObject)jElements.get(j)).get("duration")).getString("value").toString();
							  } catch(Exception e) {
								e.printStackTrace();
							  }
						  }
						  if (duration != null) {
						      // Duration value is in seconds and integer division floors it: 185
						      // seconds becomes 3 minutes and 59 seconds becomes 0.
						      TimeArr[k] = Integer.parseInt(duration)/60;
						      if (min > TimeArr[k]) {
						          min = TimeArr[k];
						          tv.setText(min + " min");
						      }
						  }
					   }
					   
					   if(k == 0) {
						   min = TimeArr[k];
						   tv.setText(min + " min");
					   }
				   } catch (JSONException e) {
					e.printStackTrace();
				   }
			   }
			   Arrays.sort(TimeArr);
			   // Example: a TimeArr of {MAX, 7, 3} sorts to {3, 7, MAX} and shows "3 min"; if
			   // every entry is MAX, "--" is shown.
			   if (TimeArr[0] < Integer.MAX_VALUE) {
				   tv.setText(TimeArr[0] + " min");
			   } else {
		           tv.setText("--");
			   }
			}else {
		        tv.setText("--");
		    }
		}
	}
	
	/**
	 * True when latLong lies within radius metres of the point given by the cityLat and cityLon
	 * string resources, with the boundary counted as inside. Those resources must parse as
	 * doubles, or NumberFormatException reaches the caller.
	 */
	public static boolean checkInRadius(LatLng latLong, Context context, double radius) {
		double cityLat = Double.parseDouble(context.getResources().getString(R.string.cityLat));
		double cityLon = Double.parseDouble(context.getResources().getString(R.string.cityLon));
		double distance =  distanceInMeter(latLong.latitude, latLong.longitude, cityLat, cityLon);
		
		if (distance <= radius) {
			return true;
		} 
		return false;
	}
	
	
	/**
	 * Same formula as distance, scaled to metres: one degree of latitude gives about 111,189 m.
	 */
	public static double distanceInMeter(double lat1, double lon1, double lat2, double lon2) {
		  double theta = lon1 - lon2;
		  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		  dist = Math.acos(dist);
		  dist = rad2deg(dist);
		  dist = dist * 60 * 1.1515 * 1.609344;
		  return (dist * 1000);
	}
	
	/**
	 * Moves the marker in a straight line over 500 ms, re-posting itself on a Handler every 16 ms,
	 * so it must be called on a thread with a Looper, normally the main thread. The start point is
	 * passed through the map projection to screen pixels and back, so the animation begins from
	 * the marker's pixel-snapped position.
	 */
	public static void animateMarker(final Marker marker, final LatLng toPosition, GoogleMap googleMap) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = googleMap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Move linearly from the start position to the target over 500 ms.
				float t = interpolator.getInterpolation(Math.min(1f, elapsed / 500.0f));
				// Example: 250 ms after the start t is 0.5, so the marker is at the midpoint of
				// start and target; 600 ms clamps t to 1, giving exactly the target.
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Because t is clamped to 1, the last frame sets the exact target, and the loop
				// then stops re-posting.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	
	// Uses "deg" or "bear" from locDtls; when both are set, "deg" wins only if "degts" is newer than "ts".
	public static float getDgree4Vch(JSONObject jObj) {
		// Values of 0 or below count as absent. Examples: deg 90, bear 45, degts 200, ts 100 gives
		// 90; the same with degts 100 gives 45; deg 90 with no bear gives 90. If degts is present
		// but ts is not, getLong throws and the result stays 0.
		float deg = 0;
		try {
			JSONObject jObjlocDtls = jObj.getJSONObject("locDtls");
			if (jObjlocDtls.has("deg") && jObjlocDtls.getDouble("deg") > 0) {
				if (jObjlocDtls.has("bear") && jObjlocDtls.getDouble("bear") > 0) {
					if (jObjlocDtls.has("degts") && jObjlocDtls.getLong("degts") > jObjlocDtls.getLong("ts")) {
						deg = (float) jObjlocDtls.getDouble("deg");
					} else {
						deg = (float) jObjlocDtls.getDouble("bear");
					}
				} else {
					deg = (float) jObjlocDtls.getDouble("deg");
				}
			} else if (jObjlocDtls.has("bear") && jObjlocDtls.getDouble("bear") > 0) {
				deg = (float) jObjlocDtls.getDouble("bear");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deg;
	}
	
	// Same as getDgree4Vch, but reads the non-GPS location details ("nlocDtls").
	public static float getDgree4VchNonGPS(JSONObject jObj) {
		// If nlocDtls is absent, getJSONObject throws, the exception is logged, and 0 is returned.
		float deg = 0;
		try {
			JSONObject jObjlocDtls = jObj.getJSONObject("nlocDtls");
			if (jObjlocDtls.has("deg") && jObjlocDtls.getDouble("deg") > 0) {
				if (jObjlocDtls.has("bear") && jObjlocDtls.getDouble("bear") > 0) {
					if (jObjlocDtls.has("degts") && jObjlocDtls.getLong("degts") > jObjlocDtls.getLong("ts")) {
						deg = (float) jObjlocDtls.getDouble("deg");
					} else {
						deg = (float) jObjlocDtls.getDouble("bear");
					}
				} else {
					deg = (float) jObjlocDtls.getDouble("deg");
				}
			} else if (jObjlocDtls.has("bear") && jObjlocDtls.getDouble("bear") > 0) {
				deg = (float) jObjlocDtls.getDouble("bear");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deg;
	}
	
	
	/**
	 * Formats an epoch-millisecond value as IST wall-clock time, whatever the device's zone. Any
	 * exception falls back to the raw number as text.
	 */
	public static String getDateFromTS(long ts){
		 String s;
		 try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("IST");
			calendar.setTimeInMillis(ts);
			// The instant is shifted forward by the IST offset and then printed as UTC. Example:
			// ts 0 plus 19,800,000 ms (+05:30) prints "01-Jan-1970 05:30 AM".
			calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm a");
			// the calendar already holds IST time, so no device offset is added on top
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
     	    Date currenTimeZone = calendar.getTime();
     	    s = sdf.format(currenTimeZone);		
		} catch (Exception e) {
			s = ts + "";
		}
		return s;
	}
	
	/**
	 * Fetches the indent and vehicle details for TripIndetnt. When the reply's indentid matches
	 * and its indent has both assn2 and GRP_DVC, the indent and devID are stored if absent. The
	 * veh array is then stored if absent and non-empty, and DEVDTLS is broadcast so listeners can
	 * read it. An empty alldevgeopathrep means the request is still pending. Unlike
	 * GetIndentStatusTask, this task never cancels polling.
	 */
	public static class GetIndentandVhclDtlsTask extends AsyncTask<JSONObject, Void, String>{
		Context ctx;
		Integer TripIndetnt;
		JSONArray jArr;
		  
		public GetIndentandVhclDtlsTask(Context context, Integer TripIndetnt){
			this.ctx = context;
			this.TripIndetnt = TripIndetnt;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr = "";
			for(JSONObject jObj : params){
				try {
					String strUrl = jObj.getString("url");
					jArr = jObj.getJSONArray("jArr");
					retStr = RESTGetDrvVehDtls.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equalsIgnoreCase("Error")){
				Toast.makeText(this.ctx.getApplicationContext(), "Please try after sometime.", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")){
						JSONObject jObjAdgpr = jObjRes.getJSONObject("alldevgeopathrep");
						if(jObjAdgpr.length() < 1 ){
							Toast.makeText(this.ctx.getApplicationContext(), "Please wait some time. Your request is in progress.", Toast.LENGTH_SHORT).show();
						} else {
							if(jObjAdgpr.has("indent")){
								JSONObject jObjIndent = jObjAdgpr.getJSONObject("indent");
								
								// Replies for a trip other than the one the task was created for
								// are ignored.
								if(jObjIndent.has("indentid") && Integer.parseInt(jObjIndent.getString("indentid")) == this.TripIndetnt.intValue()){
									if(jObjIndent.has("assn2") && jObjIndent.has("GRP_DVC")){
											MainApplication mainApp = (MainApplication) ctx.getApplicationContext();
											DBUtilities db = mainApp.getDB();
											// The values are written once: a later reply never
											// overwrites them. Once GetIndentStatusTask deletes
											// them on cancellation, a new trip can store fresh
											// ones.
											if (db.getValue4Key("indent") == null) {
												db.insertSettingNameValue("indent", jObjIndent.toString());
												db.insertSettingNameValue("devID", jObjIndent.getString("assn2"));
											} 
											if(db.getValue4Key("veh") == null){
												if(jObjAdgpr.has("veh")){
													JSONArray jArryVeh = jObjAdgpr.getJSONArray("veh");
													if( jArryVeh.length() > 0){
														db.insertSettingNameValue("veh", jObjAdgpr.getJSONArray("veh").toString());
														Intent in = new Intent();
														in.setAction("com.tripeyesclient.DEVDTLS");
														this.ctx.sendBroadcast(in);
													}
												}
											}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Handles each indent-status poll for TripIndetnt. A status of CAN or WFIN deletes indent,
	 * devID and tripindentid and broadcasts CANCELLED; after that getindentstatus builds no
	 * further request, because it needs tripindentid. Otherwise the matching indent is stored
	 * once, and when veh is first stored, polling is cancelled and ALLOTED is broadcast.
	 */
	public static class GetIndentStatusTask extends AsyncTask<JSONObject, Void, String>{
		Context ctx;
		Integer TripIndetnt;
		JSONArray jArr;
		  
		public GetIndentStatusTask(Context context, Integer TripIndetnt){
			this.ctx = context;
			this.TripIndetnt = TripIndetnt;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr = "";
			for(JSONObject jObj : params){
				try {
					String strUrl = jObj.getString("url");
					jArr = jObj.getJSONArray("jArr");
					retStr = RESTGetDrvVehDtls.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equalsIgnoreCase("Error")){
				Toast.makeText(this.ctx.getApplicationContext(), "Please try after sometime.", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")){
						JSONObject jObjAdgpr = jObjRes.getJSONObject("alldevgeopathrep");
						if(jObjAdgpr.length() >= 1 ){
							// If _sta is absent, getString throws, and the catch below drops the
							// reply without any change.
							if (jObjAdgpr.getString("_sta").equalsIgnoreCase("CAN") || jObjAdgpr.getString("_sta").equalsIgnoreCase("WFIN")) {
								Toast.makeText(ctx.getApplicationContext(), "Sorry for your inconvenience. Your trip is cancelled.", Toast.LENGTH_SHORT).show();
								MainApplication mainApp = (MainApplication)ctx.getApplicationContext();
								DBUtilities db = mainApp.getDB();
								db.deleteSettingsKey("indent");
								db.deleteSettingsKey("devID");
								db.deleteSettingsKey("tripindentid");
								Intent in = new Intent();
								in.setAction("com.tripeyesclient.CANCELLED");
								ctx.sendBroadcast(in);
							} else {
								if(jObjAdgpr.has("indent")){
									JSONObject jObjIndent = jObjAdgpr.getJSONObject("indent");
									if(jObjIndent.has("indentid") && Integer.parseInt(jObjIndent.getString("indentid")) == this.TripIndetnt.intValue()){
										// Any assn2 of 0 or above passes here, and GRP_DVC is not
										// required, unlike in GetIndentandVhclDtlsTask.
										if(jObjIndent.has("assn2") && Integer.parseInt(jObjIndent.getString("assn2")) >=0){
												MainApplication mainApp = (MainApplication)ctx.getApplicationContext();
												DBUtilities db = mainApp.getDB();
												if (db.getValue4Key("indent") == null) {
													db.insertSettingNameValue("indent", jObjIndent.toString());
													db.insertSettingNameValue("devID", jObjIndent.getString("assn2"));
												} 
												if(db.getValue4Key("veh") == null){
													if(jObjAdgpr.has("veh")){
														JSONArray jArryVeh = jObjAdgpr.getJSONArray("veh");
														if( jArryVeh.length() > 0){
															db.insertSettingNameValue("veh", jObjAdgpr.getJSONArray("veh").toString());
															
															// Stop polling the indent status.
															Intent i = new Intent(this.ctx, BroadcastReceiverGetIndentStatus.class);
															PendingIntent sender = PendingIntent.getBroadcast(this.ctx, IndentStatusAlarmActivity.REQUEST_CODE_GETINDENTSTATUS, i, 0);
															AlarmManager am = (AlarmManager)this.ctx.getSystemService(Context.ALARM_SERVICE); 
															am.cancel(sender);
															sender.cancel();
															
															Intent in = new Intent();
															in.setAction("com.tripeyesclient.ALLOTED");
															this.ctx.sendBroadcast(in);
														}
													}
												}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	/**
	 * Requests indent and vehicle details. The indent id comes from tripindentid, else from the
	 * stored indent JSON; if neither exists, no request is made. devID is sent when stored. The id
	 * must be numeric, because Integer.parseInt throws NumberFormatException to the caller
	 * otherwise.
	 */
	public static void getIndentandVhclDtls(Context context) throws JSONException {
		MainApplication mainApp = (MainApplication)context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("tenant",db.getValue4Key("tenant"));
		if(db.getValue4Key("tripindentid") != null){
			jObj.put("indentid", db.getValue4Key("tripindentid"));
		}
		else if(db.getValue4Key("indent") != null){
			JSONObject jObjIndent = new JSONObject(db.getValue4Key("indent"));
			jObj.put("indentid", jObjIndent.get("indentid"));
		}else{
			return;
		}
		if(db.getValue4Key("devID") != null){
			jObj.put("devID", db.getValue4Key("devID"));
		}
		jObj.put("dtl",1);
		JSONArray jArry = new JSONArray();
		jArry.put(jObj);
		JSONObject jObjFinal = new JSONObject();
		jObjFinal.put("url",db.getValue4Key("url"));
		jObjFinal.put("jArr", jArry);
		GetIndentandVhclDtlsTask tsk =  new GetIndentandVhclDtlsTask(context, Integer.parseInt(jObj.getString("indentid")));
		tsk.execute(jObjFinal);
	}
	
	/**
	 * Builds a status request only while tripindentid is stored; that key is set by BookNowTask
	 * and GetAllVehiclesTask and deleted when the trip is cancelled. devID is included when
	 * present. A non-numeric tripindentid makes Integer.parseInt throw to the caller.
	 */
	public static void getindentstatus(Context context) throws JSONException {
		MainApplication mainApp = (MainApplication)context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("tenant",db.getValue4Key("tenant"));
		if(db.getValue4Key("tripindentid") != null){
			jObj.put("indentid", db.getValue4Key("tripindentid"));
			if(db.getValue4Key("devID") != null) {
				jObj.put("devID", db.getValue4Key("devID"));
			}
			jObj.put("dtl",1);
			JSONArray jArry = new JSONArray();
			jArry.put(jObj);
			JSONObject jObjFinal = new JSONObject();
			jObjFinal.put("url",db.getValue4Key("url"));
			jObjFinal.put("jArr", jArry);
			GetIndentStatusTask tsk =  new GetIndentStatusTask(context, Integer.parseInt(db.getValue4Key("tripindentid")));
			tsk.execute(jObjFinal);
		}
	}
	
	/**
	 * Requests a price estimate and opens TripEstimateActivity with the trip and the price JSON as
	 * extras. est_Total is shown and stored as estprc, which the BookNowTask helper then sends
	 * once and deletes. An err reply, or a reply with neither key, only closes the dialog.
	 */
	public static class GetTripEstimateClientFreeApp extends AsyncTask<JSONObject, Void, String>{
		ProgressDialog mProgressDialog;
		Activity activity;
		JSONObject jObjTrip;
		MainApplication mainApp;
		
		public GetTripEstimateClientFreeApp(Activity activity, JSONObject jObjTrip, MainApplication mainApp){
			this.activity= activity;
			this.jObjTrip = jObjTrip;
			this.mainApp = mainApp;
		}
		
		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.activity,
				     "", "Processing your request...");
			this.mProgressDialog.setCancelable(false);
		}
		
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					// Unlike the other tasks, the whole envelope, url key included, is passed to
					// the REST call instead of a jArr array.
					retStr = RestGetTripEstimateClientFreeApp.execute(strUrl,jObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String result) {
			 if (result.equalsIgnoreCase("Error")) {
				 Toast.makeText(this.activity,"Some Error Occurred.", Toast.LENGTH_LONG).show();
				 this.mProgressDialog.dismiss();
			 } else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("pricest")){
						// Building from the string form accepts pricest either as a nested object
						// or as JSON text.
						JSONObject jObjpricest = new JSONObject(""+ jObjRes.get("pricest"));
						if (jObjpricest.has("est_Total")) {
							this.mainApp.getDtls().setText("Estimated Charge : "  + jObjpricest.get("est_Total"));
							DBUtilities db = mainApp.getDB();
						    db.insertSettingNameValue("estprc", "" + jObjpricest.get("est_Total"));
						 }
						this.activity.startActivity(new Intent(this.activity, TripEstimateActivity.class)
								.putExtra("jObjTrip", jObjTrip.toString()).putExtra("pricest", jObjpricest.toString()));
					} else if(jObjRes.has("err")){
					}
				} catch (Exception e) {
				   e.printStackTrace();
				}
				this.mProgressDialog.dismiss();
			}
		} 
	}
	
	/**
	 * Downloads an image from the URL given to the constructor (the execute arguments are ignored)
	 * and shows it as a RoundImage. Any failure while downloading or building the drawable is only
	 * logged, and the ImageView keeps whatever it showed before.
	 */
	public static class DownloadImageTask extends AsyncTask<String, String, String>  {
		Bitmap bmp;
		ImageView img;
		String strUrl;

		public DownloadImageTask(ImageView profile, String url) {
			img = profile;
			strUrl =  url;
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
		  		URL url = new URL(strUrl);
				InputStream is = new BufferedInputStream(url.openStream());
				bmp = BitmapFactory.decodeStream(is); 
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				
			return null;
		}

		@Override
		protected void onPostExecute(String result) { 	
			try {
				RoundImage roundedImage = new RoundImage(bmp);
				img.setImageDrawable(roundedImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Registers with GCM using the project_number string resource. The token is stored under gcm
	 * only when one was obtained, so after a failure the key stays absent and the next gcm == null
	 * check starts registration again.
	 */
	public static class Register2GCMTask extends AsyncTask <Void,Void,String>{
		DBUtilities db = null;
		GoogleCloudMessaging gcm;
		String token  = null;
		MainApplication cloziApp;
		Context context;
		
		public Register2GCMTask(MainApplication cloziApp, Context context){
			this.cloziApp = cloziApp;
			this.context = context;
			db = cloziApp.getDB();
		}
		
		@Override
		protected void onPreExecute(){
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try{
				gcm = GoogleCloudMessaging.getInstance(context);
		    	token = gcm.register(context.getString(R.string.project_number));
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return token;
		}
		
		@Override
		protected void onPostExecute(String result){
			if (result != null){
				db.insertSettingNameValue("gcm", token);
			}
		}
	}
	
	/**
	 * Handles the device-registration reply. A res of "AR" switches to the sign-in layout with the
	 * mobile number filled in. A reply with otp stores the otp and shows the OTP layout; with ts
	 * it also stores ts, the customer fields from the request, login "false", the tenant and the
	 * url. Any other shape shows an error toast.
	 */
	public static class RegisterDeviceTask extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		String strUrl;
		Activity context;
		LinearLayout ly_signin,ly_reg,ly_otp;
		EditText cnosignin;
		
		public RegisterDeviceTask(Activity context, LinearLayout ly_reg, LinearLayout ly_signup, LinearLayout ly_otp, EditText cnosignin){
			this.context = context;
			this.ly_reg = ly_reg; 
			this.ly_signin = ly_signup;
			this.ly_otp = ly_otp;
			this.cnosignin = cnosignin;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(context.getApplicationContext(), "Please try after sometime."  , Toast.LENGTH_LONG).show();
				this.mProgressDialog.dismiss();
			} else {
				MainApplication mainApp = (MainApplication)context.getApplicationContext();
				DBUtilities db = mainApp.getDB();
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")){
						 String str = jObjRes.get("alldevgeopathrep").toString();	
						 JSONObject jObjRes1 = new JSONObject(str);
						 this.mProgressDialog.dismiss();
						 // A res value other than "AR" changes nothing on screen; the dialog is
						 // simply dismissed.
						 if(jObjRes1.has("res")){
							 if(jObjRes1.getString("res").equalsIgnoreCase("AR")){
								 this.ly_reg.setVisibility(View.GONE);
								 this.ly_signin.setVisibility(View.VISIBLE);
								 this.ly_otp.setVisibility(View.GONE);
								
								 JSONObject jObj = jArr.getJSONObject(0);
								 if (jObj.has("mob_no")) {
									 cnosignin.setText(""+jObj.get("mob_no"));
								 }
								 Toast.makeText(context.getApplicationContext(), "Number Already Registered. Please Sign In Here."  , Toast.LENGTH_LONG).show();
								 return;
							 }
						 }else{
							 if(jObjRes1.has("otp")){
								 String otp = jObjRes1.getString("otp");
								 db.insertSettingNameValue("otp", otp);
								 this.ly_reg.setVisibility(View.GONE);
								 this.ly_signin.setVisibility(View.GONE);
								 this.ly_otp.setVisibility(View.VISIBLE);
								 if(jObjRes1.has("ts")){
									 String ts = jObjRes1.getString("ts");
									 db.insertSettingNameValue("ts", ts);
									//Get Customer Dtls from jArr 
									 try {
										JSONObject jObj = jArr.getJSONObject(0);
										db.insertSettingNameValue("cust_name", jObj.getString("cust_name"));
										db.insertSettingNameValue("email_id", jObj.getString("email_id"));
										db.insertSettingNameValue("mob_no", jObj.getString("mob_no"));
										db.insertSettingNameValue("login", "false");
										db.insertSettingNameValue("tenant", jObj.getString("tenant"));
										// strUrl is the base that doInBackground actually used, so
										// the store keeps the server that answered this
										// registration.
										db.insertSettingNameValue("url", strUrl);
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
										this.mProgressDialog.dismiss();
										return;
									}
								 } else {
									 Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
									 this.mProgressDialog.dismiss();
									 return;
								 }
							 } else {
								 Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								 this.mProgressDialog.dismiss();
								 return;
							 }
						 }
					}else{
						Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						this.mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					this.mProgressDialog.dismiss();
					return;
				}
				this.mProgressDialog.dismiss();
			}
		}
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj: params){
				try {
					// The url is kept in a field because onPostExecute saves it to the store after
					// a successful registration.
					this.strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTDeviceReg.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
		

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.context,
				     "Registering...", "Registering the device with server...");
			this.mProgressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Handles the sign-in reply. NR switches to registration. cus without otp compares the psswd
	 * in the reply with the psswd sent in the request: a match deletes the stored psswd, sets
	 * login "true" and opens BookingActivity; a mismatch marks the password field with an error.
	 * cus without psswd asks the user to reset the password. cus with otp follows the
	 * forgot-password path and shows the OTP layout.
	 */
	public static class SignInTask extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		String strUrl;
		Activity activity;
		LinearLayout ly_signin,ly_reg,ly_otp;
		EditText pwsignin;
		MainApplication mainApp;
		
		public SignInTask(Activity activity, LinearLayout ly_reg, LinearLayout ly_signin, EditText pwsignin, LinearLayout ly_otp,  MainApplication mainApp){
			this.activity = activity;
			this.ly_reg = ly_reg;
			this.ly_signin = ly_signin;
			this.pwsignin = pwsignin;
			this.ly_otp = ly_otp;
			this.mainApp = mainApp;
		}

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.activity,
				     "", "Processing your request...");
			this.mProgressDialog.setCancelable(false);
		}
		
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj: params){
				try {
					this.strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTSignInTask.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("Error") || result.equalsIgnoreCase("")) {
				Toast.makeText(this.activity,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				this.mProgressDialog.dismiss();
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")){
						 String str = jObjRes.get("alldevgeopathrep").toString();	
						 JSONObject jObjRes1 = new JSONObject(str);
						 this.mProgressDialog.dismiss();
						 if(jObjRes1.has("res")){
						    if(jObjRes1.getString("res").equalsIgnoreCase("NR")){
						    	Toast.makeText(this.activity.getApplicationContext(), "Number Not Registered. Please First Register Here."  , Toast.LENGTH_LONG).show();
						    	this.ly_signin.setVisibility(View.GONE);
						    	this.ly_reg.setVisibility(View.VISIBLE);
								return;
						    }
						 } else if(jObjRes1.has("cus") && !jObjRes1.has("otp")) { 
							 String cust = jObjRes1.getString("cus");
							 JSONObject jObjCus = new JSONObject(cust);
							 // Update stored DB elements if available
							 MainApplication mainApp = (MainApplication) this.activity.getApplicationContext();
							 DBUtilities db = mainApp.getDB();
							 try {
								 if(jObjCus.has("cust_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cust_name"));
								 } else if(jObjCus.has("cus_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cus_name"));
								 }
								 if(jObjCus.has("email_id")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email_id"));
								 } else if(jObjCus.has("email")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email"));
								 }
								 if(jObjCus.has("mob_no")){
									 db.insertSettingNameValue("mob_no", jObjCus.getString("mob_no"));
								 }
								 if(jObjCus.has("psswd")){
									 
									 db.insertSettingNameValue("psswd", jObjCus.getString("psswd"));
									 db.insertSettingNameValue("login", "false");
								 }else{
									 db.deleteSettingsKey("psswd");
									 db.insertSettingNameValue("login", "false");
									 Toast.makeText(this.activity.getApplicationContext(), "Please Click On Forgot Password & Update With New One."  , Toast.LENGTH_LONG).show();
								     this.ly_signin.setVisibility(View.VISIBLE);
								     this.ly_reg.setVisibility(View.GONE);
								     this.mProgressDialog.dismiss();
									return;
								 }
								 this.mProgressDialog.dismiss();
								 // The comparison uses the psswd from the request object jArr[0];
								 // if the request had none, getString throws and the error toast
								 // is shown.
								 if(jObjCus.getString("psswd").equals(jArr.getJSONObject(0).getString("psswd"))){
									 db.deleteSettingsKey("psswd");
									 db.insertSettingNameValue("login", "true");
									 this.activity.startActivity(new Intent(this.activity, BookingActivity.class));
									 this.activity.finish();					
									 return;
								 }else{
									 pwsignin.setText("");
									 pwsignin.clearFocus();
									 pwsignin.requestFocus();
									 pwsignin.setError("Please Enter Correct Password.");
									 this.ly_signin.setVisibility(View.VISIBLE);
								 }
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								this.mProgressDialog.dismiss();
								return;
							}
							 
						 } else if(jObjRes1.has("cus") && jObjRes1.has("otp")){ 
							 try {
								 DBUtilities db = mainApp.getDB();
								 String otp = jObjRes1.getString("otp");
								 db.insertSettingNameValue("otp", otp);
								 // FORGETFLAG tells the OTP step that it was reached through the
								 // forgot-password path rather than through registration.
								 this.mainApp.setFORGETFLAG(true);
								 if(jObjRes1.has("ts")){
									 String ts = jObjRes1.getString("ts");
									 db.insertSettingNameValue("ts", ts);
								}
								 
								 String cust = jObjRes1.getString("cus");
								 JSONObject jObjCus = new JSONObject(cust);
								 if(jObjCus.has("cust_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cust_name"));
								 } else if(jObjCus.has("cus_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cus_name"));
								 }
								 if(jObjCus.has("email_id")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email_id"));
								 } else if(jObjCus.has("email")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email"));
								 }
								 if(jObjCus.has("mob_no")){
									 db.insertSettingNameValue("mob_no", jObjCus.getString("mob_no"));
								 }
								 db.insertSettingNameValue("login", "false");
								 this.ly_otp.setVisibility(View.VISIBLE);
								 this.ly_reg.setVisibility(View.GONE);
						    } catch (JSONException e) {
							   e.printStackTrace();
							   Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							   this.mProgressDialog.dismiss();
							   return;
						    }
							 
						 } else {
							 Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							 this.mProgressDialog.dismiss();
							 return;
						 }
					}else{
						Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						this.mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					this.mProgressDialog.dismiss();
					return;
				}
			}
		}
	

	}
	
	/**
	 * Sends a forgot-password request through the same REST call as sign-in and accepts only two
	 * reply shapes: NR, which switches to registration, and cus with otp, which stores the otp, ts
	 * and customer fields, sets FORGETFLAG and login "false", and shows the OTP layout. Every
	 * other reply ends with an error toast.
	 */
	public static class ForgotPasswordTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		String strUrl;
		Activity activity;
		LinearLayout ly_frgt,ly_otp,ly_reg;
		MainApplication mainApp;
		
		public ForgotPasswordTask(MainApplication mainApp, Activity activity, LinearLayout ly_frgt, LinearLayout ly_otp,LinearLayout ly_reg){
			this.activity = activity;
			this.ly_frgt = ly_frgt;
			this.ly_otp = ly_otp;
			this.mainApp = mainApp;
			this.ly_reg=ly_reg;
		}

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = ProgressDialog.show(this.activity, "", "Processing your request...");
			this.mProgressDialog.setCancelable(false);
		}
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr = "";
			for (JSONObject jObj: params) {
				try {
					this.strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTSignInTask.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("Error") || result.equalsIgnoreCase("")) {
				Toast.makeText(this.activity,"Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				this.mProgressDialog.dismiss();
			} else {
				try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")) {
						 String str = jObjRes.get("alldevgeopathrep").toString();	
						 JSONObject jObjRes1 = new JSONObject(str);
						 this.mProgressDialog.dismiss();
						 if(jObjRes1.has("res")) {
						    if(jObjRes1.getString("res").equalsIgnoreCase("NR")) {
						    	Toast.makeText(this.activity.getApplicationContext(), "Number Not Registered. Please First Register Here."  , Toast.LENGTH_LONG).show();
						        this.ly_frgt.setVisibility(View.GONE);
						        this.ly_reg.setVisibility(View.VISIBLE);
						        this.ly_otp.setVisibility(View.GONE);
								return;
						    }
						 } else if(jObjRes1.has("cus") && jObjRes1.has("otp")) {
							 try {
								 DBUtilities db = mainApp.getDB();
								 String otp = jObjRes1.getString("otp");
								 db.insertSettingNameValue("otp", otp);
								 this.mainApp.setFORGETFLAG(true);
								 if(jObjRes1.has("ts")) {
									 String ts = jObjRes1.getString("ts");
									 db.insertSettingNameValue("ts", ts);
								}
								 String cust = jObjRes1.getString("cus");
								 JSONObject jObjCus = new JSONObject(cust);
								 if(jObjCus.has("cust_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cust_name"));
								 } else if(jObjCus.has("cus_name")){
									 db.insertSettingNameValue("cust_name", jObjCus.getString("cus_name"));
								 }
								 if(jObjCus.has("email_id")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email_id"));
								 } else if(jObjCus.has("email")){
									 db.insertSettingNameValue("email_id", jObjCus.getString("email"));
								 }
								 if(jObjCus.has("mob_no")){
									 db.insertSettingNameValue("mob_no", jObjCus.getString("mob_no"));
								 }
								 db.insertSettingNameValue("login", "false");
								 this.ly_otp.setVisibility(View.VISIBLE);
								 this.ly_frgt.setVisibility(View.GONE);
								 this.ly_reg.setVisibility(View.GONE);
						    } catch (JSONException e) {
							   e.printStackTrace();
							   Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							   this.mProgressDialog.dismiss();
						    }
						 } else {
							 Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							 this.mProgressDialog.dismiss();
						 }
					} else {
						Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						this.mProgressDialog.dismiss();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(this.activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					this.mProgressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Delivers the GCM token. A reply of 1 sets the gcm setting's status to SENT, which stops
	 * getVehicalLocData from sending it again; any other number leaves the status as it is. A
	 * non-numeric reply is logged and ignored.
	 */
	public static class SendGCMTask extends AsyncTask<JSONObject, Void, String>{
		JSONArray jArr;
		Context context;

		public SendGCMTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr = "";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTAcceptGCM4ClientFreeApp.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String s) {
			 if (s.equalsIgnoreCase("Error")) {
				  Toast.makeText(this.context.getApplicationContext(), "Something went wrong. Please try after sometime." , Toast.LENGTH_LONG).show();
			 } else {
				try {
					JSONObject jObjRes = new JSONObject(s);
					if(jObjRes.has("alldevgeopathrep")){
						 String strRes = jObjRes.get("alldevgeopathrep").toString();	
						 if(Integer.parseInt(strRes) == 1){
							 MainApplication mainApp = (MainApplication)this.context.getApplicationContext();
							 DBUtilities db = mainApp.getDB();
							 db.updateSETTINGStatus("gcm", "SENT");
						 }
					}
				} catch (Exception e) {
				  e.printStackTrace();
				}
			}
		} 
	}
	
	/**
	 * Checks the OTP and signs in. A reply of "1" marks gcm SENT, and "-2" registers or resends
	 * the token; both then set login "true" and open BookingActivity. Any other value, an absent
	 * alldevgeopathrep or a parse failure shows an error toast and keeps the user on the OTP
	 * screen.
	 */
	public static class SendOTPTask extends AsyncTask<JSONObject, Void, String>{
		ProgressDialog mProgressDialog;
		Activity Acti;
		JSONArray jArr;
		
		public SendOTPTask(Activity context) {
			this.Acti = context;
		}
		
		@Override
		protected void onPreExecute(){
		 this.mProgressDialog = ProgressDialog.show(this.Acti,
		     "Checking...", "Checking the OTP with server...");
		 this.mProgressDialog.setCancelable(false);
		}
	
		@Override
		protected String doInBackground(JSONObject... params){
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTSendOtp.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String s) {
			 if (s.equalsIgnoreCase("Error")) {
				Toast.makeText(this.Acti.getApplicationContext(), "Something went wrong. Please try after sometime."  , Toast.LENGTH_LONG).show();
				this.mProgressDialog.dismiss();
			 } else {
				try {
					JSONObject jObjRes = new JSONObject(s);
					if(jObjRes.has("alldevgeopathrep")){
						 String strRes = jObjRes.get("alldevgeopathrep").toString();	
						 MainApplication mainApp = (MainApplication)this.Acti.getApplicationContext();
						 DBUtilities db = mainApp.getDB();
						 if (strRes.equals("-2") != true) {
							 if (strRes.equals("1")) {
								 db.updateSETTINGStatus("gcm", "SENT");
							 } else {
								 Toast.makeText(this.Acti.getApplicationContext(), "Something went wrong. Please try after sometime."  , Toast.LENGTH_LONG).show(); 
								 this.mProgressDialog.dismiss();
								 return;
							 }
						 } else {
							 if (db.getValue4Key("gcm") == null) {
								 Register2GCMTask taskGCM = new Register2GCMTask(mainApp, this.Acti.getApplicationContext());
								 taskGCM.execute(new Void[] {});
							 } else {
								 // sendGCMToServer may throw JSONException; the catch below then
								 // shows the error toast, and the user is not signed in.
								 Util.sendGCMToServer(this.Acti);
							 }
						 }
						 db.insertSettingNameValue("login", "true");
						 this.mProgressDialog.dismiss();
						 this.Acti.startActivity(new Intent(this.Acti, BookingActivity.class));
						 this.Acti.finish();
						 return; 
					}
				} catch (Exception e) {
				  e.printStackTrace();
				}
				Toast.makeText(this.Acti.getApplicationContext(), "Something went wrong. Please try after sometime."  , Toast.LENGTH_LONG).show(); 
				this.mProgressDialog.dismiss();
			 }
		}
	}
	
	/**
	 * Checks the app version from SplashActivity, so acti must be of that class. An update prompt
	 * appears only when force is 1 and the server's ver differs, ignoring case, from the stored
	 * ver setting; a null stored ver also counts as different. Every other well-formed reply
	 * continues startup through startBGthread, while errors leave the splash screen showing a
	 * toast.
	 */
	public static class CheckAppVersionTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		DBUtilities db=null;
		MainApplication cloziApp;
		Activity acti;
		
		public CheckAppVersionTask(Activity acti, MainApplication cloziApp) {
			this.cloziApp = cloziApp;
			this.acti = acti;
			db = cloziApp.getDB();
		}
		
		@Override
		protected void onPreExecute() {
			
		}
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTCheckAppVersion.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String result) {
		
			this.cloziApp.getProg().setVisibility(View.GONE);
			
			if (result.equalsIgnoreCase("Error")) {
				 Toast.makeText(this.acti.getApplicationContext(), "Connection Error."  , Toast.LENGTH_LONG).show();
			} else {
				 try {
					JSONObject jObjRes = new JSONObject(result);
					if(jObjRes.has("alldevgeopathrep")) {
						JSONObject jObjAppVer = jObjRes.getJSONObject("alldevgeopathrep");
						if(jObjAppVer.has("ver") && jObjAppVer.has("force")) {
							// force is parsed with Integer.parseInt; a non-numeric value throws
							// into the catch below, which shows the error toast.
							int force = Integer.parseInt(jObjAppVer.getString("force"));
							if(force == 1) {
								String appVer = jObjAppVer.getString("ver");
								if(appVer.equalsIgnoreCase(this.db.getValue4Key("ver"))) {
									((SplashActivity)acti).startBGthread();
								}else {
								    ((SplashActivity)acti).UpdateAppPopUp("Please Update Application", "Your Application Is Out Of Date.\nDo You Want To Upadte?");
								}
							} else {
								((SplashActivity)acti).startBGthread();
							}
						}else{
							((SplashActivity)acti).startBGthread();
						}
					} else {
						Toast.makeText(this.acti.getApplicationContext(), "Something went wrong. Please try after sometime."  , Toast.LENGTH_LONG).show();
					}
				 } catch (Exception e) {
			         e.printStackTrace();
			         Toast.makeText(this.acti.getApplicationContext(), "Something went wrong. Please try after sometime."  , Toast.LENGTH_LONG).show();
				 }
			}
		}
	}
	
	/**
	 * Builds the promo-check request: ispromoapply is always 0 here, and the city, state and
	 * country come from string resources. The tenant goes under the key "tenant_id", not "tenant",
	 * with the resource tenant as fallback. The url fallback is the same as in signUPCall, and
	 * CheckPromoCodeTask applies the reply.
	 */
	public static void checkPromoCode(Activity acti, MainApplication mainApp, DBUtilities db,
			String promo_code,String duty_type, long ts ,String veh_typ) throws JSONException{
		
		JSONObject jObj = new JSONObject();
		jObj.put("mob_no", db.getValue4Key("mob_no"));

         jObj.put("duty_type",duty_type);
         jObj.put("trvl_ts",ts);
         jObj.put("veh_typ",veh_typ);
         jObj.put("city",acti.getResources().getString(R.string.city));
       jObj.put("state",acti.getResources().getString(R.string.state));
       jObj.put("country",acti.getResources().getString(R.string.country));
       jObj.put("promo_code",promo_code);
       jObj.put("ispromoapply",0);
       
        if (db.getValue4Key("tenant")== null || db.getValue4Key("tenant").trim().isEmpty()) {
      	  
      	  jObj.put("tenant_id", acti.getResources().getString(R.string.tenant));
        }else{
        	jObj.put("tenant_id", db.getValue4Key("tenant"));
        	
        }
        JSONArray jArry = new JSONArray();
		jArry.put(jObj);
		String strWEBURL = "";
		if (db.getValue4Key("url") == null || db.getValue4Key("url").trim().isEmpty()) {
			String strIP = acti.getResources().getString(R.string.ip);
			String strPort = acti.getResources().getString(R.string.port);
			String project = acti.getResources().getString(R.string.proj);
			strWEBURL = "http://" + strIP + ":" + strPort + project;
			db.insertSettingNameValue("url", strWEBURL);
		} else {
			strWEBURL = db.getValue4Key("url");
		}
		JSONObject  jObjFinal = new JSONObject();
		jObjFinal.put("url", strWEBURL);
		jObjFinal.put("jArr", jArry);
		CheckPromoCodeTask tsk = new CheckPromoCodeTask(acti,mainApp);
		tsk.execute(jObjFinal);
	}


	/**
	 * Sends a trip rating through RESTTripRating; onPostExecute ignores the reply, so the user
	 * sees no confirmation and no error.
	 */
	public static class RateTripTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		DBUtilities db=null;
		MainApplication cloziApp;
		Activity acti;
		
		public RateTripTask(Activity acti, MainApplication cloziApp) {
			this.cloziApp = cloziApp;
			this.acti = acti;
			db = cloziApp.getDB();
		}
		
		@Override
		protected void onPreExecute() {
			
		}
	
		@Override
		protected String doInBackground(JSONObject... params) {
			String retStr="";
			for(JSONObject jObj:params){
				try {
					String strUrl = jObj.getString("url");
					jArr =  jObj.getJSONArray("jArr");
					retStr = RESTTripRating.execute(strUrl,jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return retStr;
		}
	 
		@Override
		protected void onPostExecute(String result) {
		}
	}
	
	/**
	 * Requests the history between the caller's ts (frm_dt) and the current epoch milliseconds
	 * (to_dt), for the stored mobile number sent as cstno.
	 */
	public static void getTripHistory(Activity context, long ts) throws JSONException {
		MainApplication mainApp = (MainApplication)context.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("tenant",db.getValue4Key("tenant"));
		jObj.put("frm_dt", ts);
		jObj.put("to_dt", new Date().getTime());
		jObj.put("cstno", db.getValue4Key("mob_no"));
		
		JSONArray jArry = new JSONArray();
		jArry.put(jObj);
		JSONObject jObjFinal = new JSONObject();
		jObjFinal.put("url",db.getValue4Key("url"));
		jObjFinal.put("jArr", jArry);
		GetTripHistory historytsk = new GetTripHistory(context);
		historytsk.execute(jObjFinal);
	}
	
	/**
	 * Requests the upcoming bookings for the stored tenant and mobile number; GetLaterBookingTask
	 * shows them on the calling activity, which must be an UpcomingBookingsActivity.
	 */
	public static void getLaterBookings(Activity activity) throws JSONException {
		MainApplication mainApp = (MainApplication)activity.getApplicationContext();
		DBUtilities db = mainApp.getDB();
		JSONObject jObj= new JSONObject();
		jObj.put("tenant",db.getValue4Key("tenant"));
		jObj.put("cstno", db.getValue4Key("mob_no"));
		
		JSONArray jArry = new JSONArray();
		jArry.put(jObj);
		JSONObject jObjFinal = new JSONObject();
		jObjFinal.put("url",db.getValue4Key("url"));
		jObjFinal.put("jArr", jArry);
		GetLaterBookingTask laterbookingtsk = new  GetLaterBookingTask(activity);
		laterbookingtsk.execute(jObjFinal);
	}
}
