// Stand-in for Google Maps' GoogleMap: a plain map that keeps its markers and lets a marker's info window be tapped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** No own-position layer is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void animateCamera(CameraUpdate update) {
		// Only recorded; the camera does not move, unlike Google Maps, which animates it.
		camera = update;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** Taps the marker's info window, as a user would. */
	public void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null)
			mInfoWindowClickListener.onInfoWindowClick(marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
