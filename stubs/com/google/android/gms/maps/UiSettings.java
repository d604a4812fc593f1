/* Stand-in for Google Play services' UiSettings: the map draws nothing, so these change nothing. */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
