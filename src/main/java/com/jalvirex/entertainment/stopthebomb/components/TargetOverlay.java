/*
 * Map overlay that draws the ic_target bitmap centred on the inherited mGeoPoint with a pulsing
 * alpha. The pulse only advances on ticks of the AnimatedClock passed to setClock; draw only reads
 * mAlpha.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvirex.entertainment.stopthebomb.R;
import com.google.android.maps.MapView;

public class TargetOverlay extends MyOverlay {

	private static final int DURATION = 1000;

	private Context mContext;

	private float mAlpha = 255;

	/**
	 * Milliseconds into the current pulse, from 0 up to just under DURATION.
	 */
	private float mTime = 0;

	public TargetOverlay(Context context) {
		mContext = context;
	}

	public void setClock(AnimatedClock clock) {
		clock.addOnTickListener(new AnimatedClock.OnTickListener() {
			@Override
			public void onTick() {
				// the marker pulses as on the radar
				mAlpha = (float) Math.pow(mTime / (DURATION * 0.9f) * 2 - 1, 2) * 255;
				// The alpha above uses mTime before this step. It is 255 at t = 0 and 0 at t =
				// 450, since 450 / 900 * 2 - 1 = 0. Each tick then moves t by UPDATE_TIME and
				// wraps it at DURATION.
				mTime = (mTime + AnimatedClock.UPDATE_TIME) % DURATION;
			}
		});
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_target);
		if (mGeoPoint != null && drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			Point p = mapView.getProjection().toPixels(mGeoPoint, null);

			Paint paint = new Paint();
			// The float alpha is cut to an int here.
			paint.setAlpha((int) mAlpha);
			canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight() / 2, paint);
		}
	}
}
