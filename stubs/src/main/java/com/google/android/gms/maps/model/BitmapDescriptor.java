// Stand-in for Google Play services maps (not served here): the image of a marker, kept as its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
