/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves.
 * Turns pixels of a MapView into GeoPoints and back.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);
}
