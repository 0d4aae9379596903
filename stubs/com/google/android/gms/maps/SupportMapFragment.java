// Stand-in for Google Maps' SupportMapFragment: a support Fragment showing a plain light view, whose map is the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE5E3DF);
		return view;
	}

	/**
	 * Never null here; Google Maps' getMap can return null.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
