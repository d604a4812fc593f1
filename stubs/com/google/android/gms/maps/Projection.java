/*
 * Stand-in for Google Play services' Projection: Web Mercator at the camera's zoom, with the camera
 * target at the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double worldSize;
	private final double centreX, centreY;
	private final int width, height;

	/**
	 * Has no bearing or tilt, so the camera target always sits at the view's centre; Play services
	 * also rotates and tilts the projection.
	 */
	Projection(LatLng target, float zoom, int width, int height) {
		this.worldSize = 256 * Math.pow(2, zoom);
		this.width = width;
		this.height = height;
		this.centreX = worldX(target.longitude) - width / 2.0;
		this.centreY = worldY(target.latitude) - height / 2.0;
	}

	/** Web Mercator x of a longitude, 0 to 1 across the world. */
	static double unitX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Web Mercator y of a latitude, 0 at the top to 1 at the bottom. */
	static double unitY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private double worldX(double longitude) {
		return unitX(longitude) * worldSize;
	}

	private double worldY(double latitude) {
		return unitY(latitude) * worldSize;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centreX),
				(int) Math.round(worldY(location.latitude) - centreY));
	}

	public LatLng fromScreenLocation(Point point) {
		double longitude = (point.x + centreX) / worldSize * 360 - 180;
		double n = Math.PI - 2 * Math.PI * (point.y + centreY) / worldSize;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0)));
	}
}
