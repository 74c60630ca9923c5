/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves.
 * Moves the centre of its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Jumps at once, unlike the add-on, which animates.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
