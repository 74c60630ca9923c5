/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves.
 * Something drawn over a MapView that may take its touch events; does nothing by default.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
