// Stand-in for Google Play services maps (not served here): the map's gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean zoomControlsEnabled = true;
	public boolean zoomGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
