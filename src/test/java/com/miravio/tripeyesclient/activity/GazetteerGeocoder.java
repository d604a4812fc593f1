/*
 * A Robolectric shadow for Geocoder backed by the static PLACES list, which is filled once when
 * the class loads. Forward lookup matches a case-insensitive substring of the two address lines
 * joined with a comma, keeps list order and stops at maxResults. Reverse lookup sorts a copy of
 * the list by squared distance in degrees and returns the closest maxResults. isPresent reports
 * true, so code that checks it goes on to geocode.
 */
package com.miravio.tripeyesclient.activity;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoding back end for tests: a small gazetteer of places around the app's city.
 * Names are found by a part of their text; positions give the nearest places first.
 */
@Implements(Geocoder.class)
public class GazetteerGeocoder {

	static final List<Address> PLACES = new ArrayList<Address>();

	static {
		// Order matters: forward lookups return matches in this order, so Hadapsar is found before
		// Hadapsar Gadital.
		add("FC Road", "Pune", 18.5204, 73.8567);
		add("Swargate", "Pune", 18.5018, 73.8636);
		add("Pune Airport", "Lohegaon", 18.5793, 73.9089);
		add("Hadapsar", "Pune", 18.5089, 73.9259);
		add("Hadapsar Gadital", "Pune", 18.5030, 73.9270);
		add("Jejuri, Purandar", null, 18.7000, 74.1000);
	}

	/** A place; line1 null gives an address of one line, as current geocoders give. */
	static void add(String line0, String line1, double lat, double lon) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line0);
		if (line1 != null) {
			address.setAddressLine(1, line1);
		}
		address.setLatitude(lat);
		address.setLongitude(lon);
		PLACES.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address address : PLACES) {
			String text = address.getAddressLine(0) + ", " + address.getAddressLine(1);
			if (found.size() < maxResults && text.toLowerCase().contains(name.toLowerCase())) {
				found.add(address);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(final double lat, final double lon, int maxResults) {
		List<Address> sorted = new ArrayList<Address>(PLACES);
		Collections.sort(sorted, new Comparator<Address>() {
			public int compare(Address a, Address b) {
				// Squared distance keeps the same order as true planar distance, so no square root
				// is needed: from 18.5204, 73.8567, FC Road scores 0 and comes first.
				return Double.compare(squared(a, lat, lon), squared(b, lat, lon));
			}
		});
		// Sorting works on a copy, so PLACES itself is never reordered, and the view returned is
		// capped at the list size.
		return sorted.subList(0, Math.min(maxResults, sorted.size()));
	}

	private static double squared(Address a, double lat, double lon) {
		return Math.pow(a.getLatitude() - lat, 2) + Math.pow(a.getLongitude() - lon, 2);
	}
}
