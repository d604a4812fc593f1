/* Stand-in for Google Play services' Place (see README, stubs/). */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
	CharSequence getAddress();

	LatLng getLatLng();
}
