/*
 * Draws the ic_arrow bitmap centred in the view and rotated by the angle last given to setAngle,
 * in degrees. setAngle does not invalidate, so a new angle shows only at the next redraw.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.entertainment.stopthebomb.R;

public class Arrow extends View {

	private Context mContext;

	private int mAngle = 0;

	public Arrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setAngle(int angle) {
		mAngle = angle;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow);
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();

			Matrix m = new Matrix();
			// The bitmap is rotated about its own centre, and the translate then moves that centre
			// to the view's centre. For example, a 40x40 bitmap in a 200x100 view turns about
			// (20,20) and is then shifted by (80,30).
			m.postRotate(mAngle, b.getWidth() / 2, b.getHeight() / 2);
			m.postTranslate(getWidth() / 2 - b.getWidth() / 2, getHeight() / 2 - b.getHeight() / 2);
			canvas.drawBitmap(b, m, new Paint());
		}
	}
}
