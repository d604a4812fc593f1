/*
 * Stand-in for Google Play services' GeoDataApi. Google's Places service can't be had here:
 * autocomplete hands the typed text on to the platform's android.location.Geocoder and gives its
 * address lines as predictions. The bounds only bias Google's ranking, so none are dropped here.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			String query, LatLngBounds bounds, AutocompleteFilter filter) {
		List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
		Status status;
		try {
			// The filter is never read here, unlike Play services, and at most five Geocoder
			// matches are turned into predictions.
			List<Address> addresses = new Geocoder(client.getContext()).getFromLocationName(query, 5);
			if (addresses != null) {
				for (Address address : addresses) {
					StringBuilder text = new StringBuilder();
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
					}
					predictions.add(new AutocompletePrediction(text.toString()));
				}
			}
			status = new Status(true, null);
		} catch (Exception e) {
			status = new Status(false, e.toString());
		}
		return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(status, predictions));
	}
}
