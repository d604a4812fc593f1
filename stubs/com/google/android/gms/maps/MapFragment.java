/*
 * Stand-in for Google Play services' MapFragment: its view is a plain placeholder, and getMap()
 * gives a GoogleMap that keeps everything in memory.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(Color.rgb(224, 230, 214));
		return placeholder;
	}

	public final GoogleMap getMap() {
		if (map == null && getView() != null) {
			map = new GoogleMap(getActivity(), getView());
		}
		return map;
	}
}
