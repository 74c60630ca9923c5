/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves.
 * It draws no tiles: it keeps a centre at one fixed scale, draws its overlays and hands
 * them its touch events, topmost first; the satellite flag is only kept.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	// microdegrees shown by one pixel
	private static final int E6_PER_PIXEL = 10;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private boolean mIsSatellite = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setCenter(GeoPoint center) {
		if (center != null) {
			mCenter = center;
			invalidate();
		}
	}

	/**
	 * Ignored here; the add-on shows zoom controls.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public boolean isSatellite() {
		return mIsSatellite;
	}

	public void setSatellite(boolean on) {
		mIsSatellite = on;
		invalidate();
	}

	public Projection getProjection() {
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(mCenter.getLatitudeE6() - (y - getHeight() / 2) * E6_PER_PIXEL,
						mCenter.getLongitudeE6() + (x - getWidth() / 2) * E6_PER_PIXEL);
			}

			public Point toPixels(GeoPoint in, Point out) {
				Point result = (out != null) ? out : new Point();
				result.set(getWidth() / 2 + (in.getLongitudeE6() - mCenter.getLongitudeE6()) / E6_PER_PIXEL,
						getHeight() / 2 - (in.getLatitudeE6() - mCenter.getLatitudeE6()) / E6_PER_PIXEL);
				return result;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each overlay is drawn once, with shadow false; the add-on makes a shadow pass first.
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
