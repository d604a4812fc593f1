/*
 * Turns a Directions JSON answer into map data. parse walks routes, legs and steps, and flattens
 * every step's encoded polyline into one point list per route. parseDist joins the first leg's
 * distance and duration into one string. decodePoly returns raw latitude and longitude pairs,
 * which parse turns into strings. Any missing key throws JSONException to the caller instead of
 * giving a partial result.
 */
package com.miravio.tripeyesclient.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Google Directions answers: the routes as lists of "lat"/"lng" points, and the first leg's
 * distance and duration.
 */
public class DirectionsJSONParser {

	/** Each route's points, decoded from the encoded polyline of every step of every leg. */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			// All legs and steps of one route go into this single list, so a route with several
			// legs draws as one continuous path.
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					for (double[] point : decodePoly(polyline)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(point[0]));
						hm.put("lng", Double.toString(point[1]));
						path.add(hm);
					}
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * The first leg of the first route as "distance text  duration text  metres  seconds", the four
	 * fields separated by two spaces.
	 */
	public String parseDist(JSONObject jObject) throws JSONException {
		// Only route 0, leg 0 is read; an empty routes or legs array throws JSONException.
		JSONObject jLeg = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
		JSONObject jDistance = jLeg.getJSONObject("distance");
		JSONObject jDuration = jLeg.getJSONObject("duration");
		return jDistance.getString("text") + "  " + jDuration.getString("text") + "  "
				+ jDistance.getString("value") + "  " + jDuration.getString("value");
	}

	/** Google's encoded polyline format: zig-zag, 5-bit chunks, 1e5 degrees. */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		// lat and lng are running totals: each encoded pair is a delta from the previous point,
		// and the first is a delta from zero.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] next = new int[2];
			for (int n = 0; n < 2; n++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 gives a 6-bit chunk. The low five bits are appended
					// least significant first, and the 0x20 bit says that another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag decoding, where an odd result means negative: result 3 gives ~1 = -2,
				// and result 4 gives 2.
				next[n] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += next[0];
			lng += next[1];
			// Dividing by 1e5 restores degrees: a running total of 1852040 becomes 18.5204.
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
