/*
 * Stand-in for Google Play services' Marker: it keeps its place, rotation and title, and removing
 * it takes it off the map that made it. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private float rotation;
	private final String title;

	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		this.position = options.position;
		this.rotation = options.rotation;
		this.title = options.title;
		owner.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.remove(this);
	}
}
