/*
 * Stand-in for Google Play services' GoogleMap. It keeps markers, lines, camera and listeners in
 * memory and draws nothing. With the my-location layer on, it hands the device's GPS fixes
 * (android.location.LocationManager) to its OnMyLocationChangeListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private OnMyLocationChangeListener myLocationListener;
	private boolean myLocationEnabled;

	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (myLocationListener != null) {
				myLocationListener.onMyLocationChange(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes, Looper.getMainLooper());
		} else {
			manager.removeUpdates(fixes);
		}
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			int width = width() - 2 * update.padding, height = height() - 2 * update.padding;
			if (width <= 0 || height <= 0) {
				throw new IllegalStateException("Map size can't be 0");
			}
			LatLngBounds bounds = update.bounds;
			target = bounds.getCenter();
			double spanX = Math.max(1e-9, 256 * (Projection.unitX(bounds.northeast.longitude) - Projection.unitX(bounds.southwest.longitude)));
			double spanY = Math.max(1e-9, 256 * (Projection.unitY(bounds.southwest.latitude) - Projection.unitY(bounds.northeast.latitude)));
			zoom = (float) Math.min(21, Math.log(Math.min(width / spanX, height / spanY)) / Math.log(2));
			return;
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		zoom = Math.max(2, Math.min(21, zoom + update.zoomBy));
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once in this stub; Play services animates the camera over time.
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, width(), height());
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public void addPolyline(PolylineOptions options) {
		// Returns nothing here; Play services returns a Polyline the caller can change or remove
		// later.
		polylines.add(options);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** What the map holds, for runs and tests to read: it draws nothing. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/**
	 * Not in the Play services map, which gives the target and zoom through getCameraPosition.
	 */
	public LatLng getCameraTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}

	private int width() {
		// Falls back to the screen size before layout, so a bounds update works here where Play
		// services throws Map size can't be 0.
		return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
	}
}
