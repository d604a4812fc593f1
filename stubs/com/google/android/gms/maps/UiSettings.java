/* Stand-in for Google Play services' UiSettings: the map draws nothing, so these only remember. */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean myLocationButton, compass, rotateGestures, zoomGestures, zoomControls;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}
