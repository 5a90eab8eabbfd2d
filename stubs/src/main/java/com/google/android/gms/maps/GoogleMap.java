// Stand-in for Google Play services maps (not served here; a renderer is not rebuilt): it keeps the markers,
// lines and camera it was given so that they can be read back, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraUpdate camera;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public float getMaxZoomLevel() {
		// Fixed here; the real map's limit varies by map type and place.
		return 21f;
	}

	public float getMinZoomLevel() {
		return 2f;
	}
}
