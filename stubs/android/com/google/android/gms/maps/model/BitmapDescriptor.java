/* Stand-in for Google Maps Android API v2 (a map renderer that is not served here): keeps markers and camera, draws nothing. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
