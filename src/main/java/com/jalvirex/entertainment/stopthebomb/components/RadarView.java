/*
 * Radar display whose onDraw paints a green grid of four rings and four diameters over a radial
 * gradient. It then places a target icon at an angle and a scaled distance from the center, and a
 * north icon on the rim. Callers set the angles and the distance through the setters. setClock
 * hooks a tick listener that drives the target icon's pulsing alpha.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.entertainment.stopthebomb.R;

public class RadarView extends View {

	private Context mContext;

	private int mAngle = 0;
	private int mNorthAngle = 0;

	private float mAlpha = 255;
	private float mTime = 0;
	/**
	 * Starts at the full scale, so the target sits on the rim until a distance is set.
	 */
	private float mDistance = RADAR_SCALE;

	private AnimatedClock mClock;

	/**
	 * Distance that maps to the outer ring; larger distances are pinned to the rim.
	 */
	private static final int RADAR_SCALE = 500;
	private static final int DURATION = 1000;

	public RadarView(Context context, AttributeSet attrS) {
		super(context, attrS);
		mContext = context;
	}

	public void setClock(AnimatedClock clock) {
		mClock = clock;
		// The tick only changes mAlpha and mTime, and the new alpha shows on the next onDraw. At
		// mTime 0 the alpha is 255, at 450 it is 0, and at 900 it is 255 again.
		mClock.addOnTickListener(new AnimatedClock.OnTickListener() {
			@Override
			public void onTick() {
				// Target marker pulses: alpha follows a parabola over each period
				mAlpha = (float) Math.pow(mTime / (DURATION * 0.9f) * 2 - 1, 2)
						* 255;
				// Wraps mTime into the range 0 to DURATION so the pulse repeats.
				mTime = (mTime + AnimatedClock.UPDATE_TIME) % DURATION;
			}
		});
	}

	public void setAngle(int angle) {
		mAngle = angle;
	}

	public void setNorthAngle(int northAngle) {
		mNorthAngle = northAngle;
	}

	public void setDistance(float distance) {
		mDistance = distance;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float margin = 20.0f;

		// Largest circle that fits the shorter side, less the margin; a 400 by 600 view gives 200
		// - 20 = 180.
		float radius = (getWidth() > getHeight() ? getHeight() / 2
				: getWidth() / 2)
				- margin;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(66, 255, 0));

		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * 0.75f,
				paint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * 0.5f, paint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * 0.25f,
				paint);

		canvas.drawLine(getWidth() / 2 - radius, getHeight() / 2, getWidth()
				/ 2 + radius, getHeight() / 2, paint);
		canvas.drawLine(getWidth() / 2, getHeight() / 2 - radius,
				getWidth() / 2, getHeight() / 2 + radius, paint);

		// Each diagonal end is offset by radius times sqrt(2)/2 on both axes, which puts it on the
		// outer ring at 45 degrees.
		canvas.drawLine(getWidth() / 2 - (float) (Math.sqrt(2) / 2) * radius,
				getHeight() / 2 - (float) (Math.sqrt(2) / 2) * radius, getWidth()
						/ 2 + (float) (Math.sqrt(2) / 2) * radius, getHeight()
						/ 2 + (float) (Math.sqrt(2) / 2) * radius, paint);
		canvas.drawLine(getWidth() / 2 + (float) (Math.sqrt(2) / 2) * radius,
				getHeight() / 2 - (float) (Math.sqrt(2) / 2) * radius, getWidth()
						/ 2 - (float) (Math.sqrt(2) / 2) * radius, getHeight()
						/ 2 + (float) (Math.sqrt(2) / 2) * radius, paint);

		RadialGradient gradient = new RadialGradient(getWidth() / 2,
				getHeight() / 2, radius, Color.argb(255, 66, 255, 0),
				Color.argb(10, 66, 255, 0), Shader.TileMode.CLAMP);
		Paint fillPaint = new Paint();
		fillPaint.setDither(true);
		fillPaint.setShader(gradient);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);

		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.ic_target);
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();

			paint.setAlpha((int) mAlpha);

			Matrix m1 = new Matrix();

			// Scales the distance into pixels; with radius 180, a distance of 250 gives r = 90.
			float r = (mDistance > RADAR_SCALE) ? radius : radius
					* (mDistance / RADAR_SCALE);

			// The pivot is r below the bitmap center, and the translation below moves that point
			// to the view center. The icon therefore sits r above the center and is swung around
			// it by mAngle.
			m1.postRotate(mAngle, b.getWidth() / 2, b.getHeight() / 2 + r);
			m1.postTranslate(getWidth() / 2 - b.getWidth() / 2, getHeight() / 2
					- b.getHeight() / 2 - r);

			canvas.drawBitmap(b, m1, paint);

		}

		Drawable drawable2 = mContext.getResources().getDrawable(
				R.drawable.ic_north);
		if (drawable2 instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable2).getBitmap();

			Matrix m = new Matrix();
			// The north icon always sits on the outer ring and is drawn with a fresh Paint, so it
			// does not pulse.
			float r = radius;
			m.postRotate(mNorthAngle, b.getWidth() / 2, b.getHeight() / 2 + r);
			m.postTranslate(getWidth() / 2 - b.getWidth() / 2, getHeight() / 2
					- b.getHeight() / 2 - r);
			canvas.drawBitmap(b, m, new Paint());
		}

	}
}
