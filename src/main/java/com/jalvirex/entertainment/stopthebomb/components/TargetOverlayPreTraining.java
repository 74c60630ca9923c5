/*
 * Map overlay that detects double taps and passes the tapped map position to registered listeners.
 * Each ACTION_DOWN is compared with the stored previous one. If it comes within EPSILON ms and
 * within EPSILON_X by EPSILON_Y pixels, every listener is called in registration order and the
 * stored tap is cleared.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Iterator;

public class TargetOverlayPreTraining extends TargetOverlay {
	private static final int EPSILON = 250;
	private static final int EPSILON_X = 40;
	private static final int EPSILON_Y = 40;
	
	public interface OnDoubleTapListener {
		public void onDoubleTap(GeoPoint geoPoint);
	}
	
	private ArrayList<OnDoubleTapListener> mOnDoubleTapListenerList = new ArrayList<OnDoubleTapListener>();
	/**
	 * -1 means there is no pending first tap.
	 */
	private long mDownTime = -1;
	private float mDownX;
	private float mDownY;
	
	public TargetOverlayPreTraining(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		super.onTouchEvent(e, mapView);
		// The map point is computed before the action check, so listeners receive the position of
		// the second tap.
		GeoPoint gp = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
		
		long time = e.getEventTime();
		float x = e.getX();
		float y = e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// For example, a down at 1000 ms and x 100, then one at 1200 ms and x 120: 200 < 250
			// and 20 < 40, so this is a double tap.
			if(mDownTime != -1 && time - mDownTime < EPSILON && Math.abs(x - mDownX) < EPSILON_X && Math.abs(y - mDownY) < EPSILON_Y) {
				// Second tap close in time and place: notify double-tap listeners
				if(mOnDoubleTapListenerList != null) {
					Iterator<OnDoubleTapListener> it = mOnDoubleTapListenerList.iterator();
					while(it.hasNext()) {
						it.next().onDoubleTap(gp);
					}	
				}
				// a third tap starts a new double tap
				mDownTime = -1;
				break;
			}
			
			mDownTime = time;
			mDownX = x;
			mDownY = y;
			break;
		}
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	public void clearOnDoubleTapListenerList() {
		mOnDoubleTapListenerList.clear();
	}
	
	public void addOnDoubleTapListener(OnDoubleTapListener listener) {
		mOnDoubleTapListenerList.add(listener);
	}
}
