/*
 * Pages between child views by scrolling the whole group sideways: onLayout puts child i at x = i
 * * width, and screen n is shown by scrolling to n * width. setCurrentScreen either jumps there or
 * starts the Scroller, which computeScroll then advances one frame at a time.
 * onInterceptTouchEvent takes a gesture from the children once it has moved past the touch slop,
 * and onTouchEvent turns the lift into at most one page step. The listener hears of every switch.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/*
 * HorizontalPagerNoAdapter
 * Its children stand side by side, each as wide as the pager; a horizontal swipe pages.
 */
public class HorizontalPagerNoAdapter extends ViewGroup {

	public interface OnScreenSwitchListener {
		public void onScreenSwitched(int screen);
	}

	private int mCurrentScreen = 0;

	private float mDownX;

	private int mTouchSlop;

	private Scroller mScroller;

	private OnScreenSwitchListener mOnScreenSwitchListener;

	public HorizontalPagerNoAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Scrolling again here keeps the current screen in view after a size change. It is skipped
		// while an animation runs, which would otherwise be cut short.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	public void setCurrentScreen(int screen, boolean animate) {
		mCurrentScreen = screen;
		if (animate) {
			// dx is the distance still to go. For example, from scrollX 120 to screen 1 on a
			// 480-wide pager, dx is 480 - 120 = 360.
			mScroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0);
			invalidate();
		} else {
			scrollTo(screen * getWidth(), 0);
		}
		// The listener is called at once, before any animation ends, and also when the screen
		// number did not change.
		if (mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(screen);
		}
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the scroll runs, and postInvalidate asks for
		// another frame, so this repeats until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		}
		// Only a MOVE that has drifted past the slop from the DOWN x is intercepted, so taps still
		// reach the children. mDownX is recorded here as well because the DOWN may never reach
		// onTouchEvent.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - mDownX;
			// A leftward swipe (negative delta) goes forward and a rightward one goes back, by one
			// page at most, never past the first or last child. For example, DOWN at 250 and UP at
			// 50 gives -200, which moves to the next screen.
			if (deltaX < -mTouchSlop && mCurrentScreen < getChildCount() - 1) {
				setCurrentScreen(mCurrentScreen + 1, true);
			} else if (deltaX > mTouchSlop && mCurrentScreen > 0) {
				setCurrentScreen(mCurrentScreen - 1, true);
			}
			break;
		}
		// Every event is consumed, so the later MOVE and UP events of the gesture arrive here.
		return true;
	}
}
