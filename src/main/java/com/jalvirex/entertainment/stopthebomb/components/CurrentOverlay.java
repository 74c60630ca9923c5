/*
 * Map overlay that draws the route as a green line through its points in list order, then the
 * ic_current bitmap at the inherited mGeoPoint, rotated by the bearing. The marker is drawn only
 * when mGeoPoint is non-null. Route and bearing are set from outside. Every point is projected to
 * pixels again on each draw, so the drawing follows panning and zooming.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvirex.entertainment.stopthebomb.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class CurrentOverlay extends MyOverlay {

	private Context mContext;

	private int mBearing = 0;

	/**
	 * setRoute keeps the caller's list itself, so changes the caller makes to it later show at the
	 * next draw. An empty or one-point route draws no line.
	 */
	private ArrayList<GeoPoint> mRoute = new ArrayList<GeoPoint>();

	public CurrentOverlay(Context context) {
		mContext = context;
	}

	public void setBearing(int bearing) {
		mBearing = bearing;
	}

	public void setRoute(ArrayList<GeoPoint> route) {
		mRoute = route;
	}

	public ArrayList<GeoPoint> getRoute() {
		return mRoute;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Projection projection = mapView.getProjection();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(66, 255, 0));

		Point from = null;
		// from holds the pixel position of the previous point, so each pair of neighbours is
		// joined by one segment. The first point only seeds it.
		for (GeoPoint geoPoint : mRoute) {
			Point to = projection.toPixels(geoPoint, null);
			if (from != null) {
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
			from = to;
		}

		Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_current);
		if (mGeoPoint != null && drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			Point p = projection.toPixels(mGeoPoint, null);

			Matrix m = new Matrix();
			// The bitmap turns about its centre, and that centre is then placed on the projected
			// point.
			m.postRotate(mBearing, b.getWidth() / 2, b.getHeight() / 2);
			m.postTranslate(p.x - b.getWidth() / 2, p.y - b.getHeight() / 2);
			canvas.drawBitmap(b, m, new Paint());
		}
	}
}
