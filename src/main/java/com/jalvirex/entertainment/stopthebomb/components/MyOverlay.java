/*
 * Map overlay base that keeps one position as a GeoPoint in integer microdegrees for subclasses to
 * draw.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

public class MyOverlay extends Overlay {

	protected GeoPoint mGeoPoint;

	public MyOverlay() {
	}

	/**
	 * A null location clears the point. Otherwise degrees are scaled by 1E6 and truncated, so
	 * -33.5 becomes -33500000.
	 */
	public void setLocation(Location location) {
		if (location == null)
			mGeoPoint = null;
		else {
			mGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
		}
	}

	public void setGeoPoint(GeoPoint gp) {
		mGeoPoint = gp;
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
}
