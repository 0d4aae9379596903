// Stand-in for Google Maps' BitmapDescriptor: names the drawable of a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
