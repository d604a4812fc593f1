/*
 * Reads a cached position without registering for updates. The constructor calls getLocation once,
 * and each later call reads both providers' enabled state and last fix again. Every call
 * overwrites the shared canGetLocation and location fields.
 */
package com.miravio.tripeyesclient.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position from the GPS provider, or the network provider when GPS
 * has none. canGetLocation() is false when both providers are off.
 */
public class GPSTracker {

	private Context context;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			canGetLocation = isGPSEnabled || isNetworkEnabled;
			// Reset first, so a position from an earlier call is never returned when neither
			// provider now has a fix.
			location = null;
			if (isGPSEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && isNetworkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// Any failure is only printed, and the method returns whatever location held at the
			// throw, possibly null.
			e.printStackTrace();
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}
}
