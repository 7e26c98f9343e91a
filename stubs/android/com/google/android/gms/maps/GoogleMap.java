/* Stand-in for Google Maps Android API v2 (a map renderer that is not served here): keeps markers and camera, draws nothing. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindowAdapter infoWindowAdapter;
	LatLng cameraTarget;
	float cameraZoom = 2f;
	// Ids are unique on a map: clear() does not start them again at m0.
	private int nextMarkerId;

	public final void clear() {
		markers.clear();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void moveCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	public final void animateCamera(CameraUpdate update) {
		// Applies the update at once, as moveCamera does, whereas Google Maps moves the camera
		// gradually.
		update.applyTo(this);
	}
}
