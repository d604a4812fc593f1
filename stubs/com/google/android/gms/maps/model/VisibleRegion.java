/* Stand-in for Google Play services' VisibleRegion (see README, stubs/). */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLng nearLeft;
	public final LatLng farRight;

	public VisibleRegion(LatLng nearLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.farRight = farRight;
	}
}
