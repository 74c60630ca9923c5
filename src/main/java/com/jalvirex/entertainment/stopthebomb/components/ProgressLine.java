package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar view that draws a green line whose length is mProgress times the view width, from 0.0
 * (empty) to 1.0 (full width).
 */
public class ProgressLine extends View {

	private float mProgress = 0.0f;
	private float mPace = 0.02f;

	public ProgressLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(66, 255, 0));

		canvas.drawLine(0, 0, getWidth() * mProgress, 0, paint);
	}

	/**
	 * Out-of-range values and NaN fail the check and are ignored, leaving the bar as it was.
	 */
	public void setProgress(float progress) {
		if (!(progress <= 1.0f && progress >= 0.0f))
			return;

		mProgress = progress;
		invalidate();
	}

	/**
	 * Steps by mPace (0.02), so about 50 calls take the bar from empty to full.
	 */
	public void incProgress() {
		mProgress += mPace;
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}
}
