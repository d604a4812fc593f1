/*
 * Keeps process-wide state on the Application object: view references, flags, a location and one
 * lazily created DBUtilities that activities fetch by casting the application context. onCreate
 * clears the view references and the vehicle flag, and getDB creates the database helper on first
 * use and returns that same helper afterwards.
 */
package com.miravio.tripeyesclient.activity;

import android.app.Application;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.tripeyesclient.util.DBUtilities;

public class MainApplication extends Application {

	/**
	 * Activities store views here; for example, SplashActivity stores its progress layout through
	 * setProg.
	 */
	TextView dtls;
	LinearLayout prog;
	public TextView getDtls() {
		return dtls;
	}

	public void setDtls(TextView dtls) {
		this.dtls = dtls;
	}

	public LinearLayout getProg() {
		return prog;
	}

	public void setProg(LinearLayout prog) {
		this.prog = prog;
	}

	Button drop;

	/**
	 * The field is a Button but is returned as a TextView, which Button extends.
	 */
	public TextView getDrop() {
		return drop;
	}

	public void setDrop(Button drop) {
		this.drop = drop;
	}

	boolean FORGETFLAG;

	public boolean isFORGETFLAG() {
		return FORGETFLAG;
	}

	public void setFORGETFLAG(boolean fORGETFLAG) {
		FORGETFLAG = fORGETFLAG;
	}

	boolean getVhlFlag;

	public boolean isGetVhlFlag() {
		return getVhlFlag;
	}

	public void setGetVhlFlag(boolean getVhlFlag) {
		this.getVhlFlag = getVhlFlag;
	}

	LatLng latlong;

	public LatLng getLatlong() {
		return latlong;
	}

	public void setLatlong(LatLng latlong) {
		this.latlong = latlong;
	}

	public void resetAll() {

	}

	/**
	 * Goes through getDB so the helper exists; an exception is only printed.
	 */
	public void setState() {

		try {
			db = getDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DBUtilities db = null;

	@Override
	public void onCreate() {
		super.onCreate();

		getVhlFlag = false;
		drop = null;
		dtls = null;
		prog = null;

	}

	/**
	 * The first call creates the helper from this context and later calls return it. If
	 * construction throws, db stays null, null is returned, and the next call tries again.
	 */
	public DBUtilities getDB() {

		try {
			if (db == null)
				db = new DBUtilities(this);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	@Override
	public void onLowMemory() {
		Log.e("onLowMemory", "onLowMemory");
		super.onLowMemory();
	}

}
