/* Stand-in for Google Play services' CameraUpdate: a target, a zoom or a zoom step, or bounds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final float zoomBy;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}
}
