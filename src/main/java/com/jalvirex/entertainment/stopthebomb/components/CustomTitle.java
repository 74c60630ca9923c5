/*
 * Builds a fixed title bar as a TextView: a white, full-width row 70 pixels high showing the
 * launcher icon at the left and the app name in black 16 sp text.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;

public final class CustomTitle extends TextView {
	private Context mContext;

	public CustomTitle(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initComponent();
	}

	private void initComponent() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 70);
		params.setMargins(5, 5, 5, 5);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		
		Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_launcher); 
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first; 5
		// to 53 gives a 48 by 48 pixel icon.
		icon.setBounds(5, 5, 53, 53);
		this.setCompoundDrawables(icon, null, null, null);
		
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setText(mContext.getResources().getString(R.string.app_name));
		this.setTextColor(Color.BLACK);
		this.setTextSize(16);
	}
}
