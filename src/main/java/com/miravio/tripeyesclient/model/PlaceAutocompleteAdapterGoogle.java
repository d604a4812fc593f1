/*
 * Backs an AutoCompleteTextView with Places predictions. The filter's performFiltering runs on
 * Filter's worker thread and calls getAutocomplete, which blocks on the Places request.
 * publishResults then swaps the new list into mResultList on the main thread. getCount and getItem
 * read mResultList directly instead of ArrayAdapter's own storage. convertResultToString supplies
 * the text put into the field when a suggestion is picked.
 */
package com.miravio.tripeyesclient.model;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text through the Places Geo Data API, biased to the given bounds.
 */
public class PlaceAutocompleteAdapterGoogle extends ArrayAdapter<AutocompletePrediction> implements Filterable {

	private static final String TAG = "PlaceAutocomplete";
	/**
	 * Replaced whole by publishResults and never appended to; it starts empty, so getCount is zero
	 * before the first query.
	 */
	private ArrayList<AutocompletePrediction> mResultList = new ArrayList<AutocompletePrediction>();
	private GoogleApiClient mGoogleApiClient;
	private LatLngBounds mBounds;
	private AutocompleteFilter mPlaceFilter;

	public PlaceAutocompleteAdapterGoogle(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
			AutocompleteFilter filter) {
		// The row layout and its text1 view render each entry; the adapter's own item list stays
		// empty because getItem is overridden.
		super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
		mGoogleApiClient = googleApiClient;
		mBounds = bounds;
		mPlaceFilter = filter;
	}

	@Override
	public int getCount() {
		return mResultList.size();
	}

	@Override
	public AutocompletePrediction getItem(int position) {
		return mResultList.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves count at 0, which publishResults treats as no results.
				if (constraint != null) {
					ArrayList<AutocompletePrediction> found = getAutocomplete(constraint);
					results.values = found;
					results.count = found.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					mResultList = (ArrayList<AutocompletePrediction>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Passing null as the style gives the full description without highlight spans.
				return ((AutocompletePrediction) resultValue).getFullText(null);
			}
		};
	}

	private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
		ArrayList<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
		// Blocks the filter's worker thread for up to 60 seconds; await may not be called on the
		// main thread.
		AutocompletePredictionBuffer buffer = Places.GeoDataApi
				.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
				.await(60, TimeUnit.SECONDS);
		// On a failed status the error is logged and an empty list is returned, which the filter
		// reports as count 0.
		if (!buffer.getStatus().isSuccess()) {
			Log.e(TAG, "Error getting autocomplete prediction API call: " + buffer.getStatus().toString());
		} else {
			for (int i = 0; i < buffer.getCount(); i++) {
				list.add(buffer.get(i));
			}
		}
		// Released on both paths, after its items have been added to list.
		buffer.release();
		return list;
	}
}
