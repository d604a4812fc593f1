/* Stand-in for Google Play services' BitmapDescriptor: it only remembers its drawable. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
