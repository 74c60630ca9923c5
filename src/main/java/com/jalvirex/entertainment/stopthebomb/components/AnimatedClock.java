/*
 * Shows a running time as a row of animated digits, counting up from a start value or down to
 * zero, in tenths of a second. start and startCountdown each build a fresh TimerTask and Timer
 * that fire every 100 ms on a background thread. The task keeps its own hours, minutes, seconds
 * and tenths fields and moves them one step per tick. It then posts the listener calls and the
 * digit update to the UI thread through the Activity context. pause cancels the timer, stop also
 * zeros mTime and the display, and cached digit strings let only changed digits animate.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvirex.entertainment.stopthebomb.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class AnimatedClock extends LinearLayout {
	/**
	 * Called on the UI thread once per 100 ms step while a count runs, before that step's digits
	 * change; not called when the context is not an Activity.
	 */
	public interface OnTickListener {
		public void onTick ();
	}
	
	/**
	 * Called once on the UI thread when a countdown goes below zero, after the timer is cancelled
	 * and mTime is set back to 0.
	 */
	public interface OnFinishCountdownListener {
		public void onFinishCountdown ();
	}
	
	private Context mContext;
	
	/**
	 * The first tick runs with no delay, so a started clock advances one tenth at once.
	 */
	private final static int DELAY_TIME = 0;
	/**
	 * Timer period in milliseconds: one tenth of a second, the same unit as mTime, so each tick
	 * moves mTime by exactly one.
	 */
	public final static int UPDATE_TIME = 100;
	
	private final static float DEFAULT_TEXT_SIZE = 36;
	private final static int DEFAULT_TEXT_COLOR = Color.BLACK;
	private final static String DEFAULT_CLOCK_FORMAT = "full";
	
	/**
	 * Separator between hours and minutes and between minutes and seconds; SPLIT_2 sits before the
	 * tenths digit.
	 */
	private final static String SPLIT_1 = ":";
	private final static String SPLIT_2 = ".";
	
	private TextSwitcher mHours1, mHours2, mMins1, mMins2, mSecs1, mSecs2, mMils;
	/**
	 * Last digit given to each switcher; a switcher gets setText, and so its animation, only when
	 * its new digit differs from this cache. stop sets all of them to "0".
	 */
	private String mStrHours1="", mStrHours2="";
	private String mStrMins1="", mStrMins2="";
	private String mStrSecs1="", mStrSecs2="";
	
	private ArrayList<OnTickListener> mOnTickListenerList = new ArrayList<OnTickListener>();
	private ArrayList<OnFinishCountdownListener> mOnFinishCountdownListenerList = new ArrayList<OnFinishCountdownListener>();
	
	/**
	 * Held in sp, because TextView.setTextSize(float) takes scaled pixels.
	 */
	private float mTextSize = DEFAULT_TEXT_SIZE;
	private int mTextColor = DEFAULT_TEXT_COLOR;
	private String mClockFormat = DEFAULT_CLOCK_FORMAT;
	
	/**
	 * Elapsed or remaining time in tenths of a second; written by the timer thread and read
	 * through getTime from other threads, hence volatile.
	 */
	private volatile int mTime;
	private TimerTask mCounter;
	private Timer mTimer;

	public AnimatedClock(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}

	public AnimatedClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedClock);
		
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// getDimension returns pixels, so dividing by scaledDensity turns the value back into sp;
		// with no attribute the default gives 36 * scale / scale = 36 sp.
		mTextSize = a.getDimension(R.styleable.AnimatedClock_android_textSize, DEFAULT_TEXT_SIZE * scale) / scale;
		mTextColor = a.getColor(R.styleable.AnimatedClock_android_textColor, DEFAULT_TEXT_COLOR);
		mClockFormat = a.getString(R.styleable.AnimatedClock_clockFormat);
		a.recycle();
		
		// An absent clockFormat becomes "", which, like any value but "short", shows the full
		// clock; the one-argument constructor keeps "full".
		if (mClockFormat == null)
			mClockFormat = "";
		
		initComponent();
	}
	
	private void initComponent () {
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflates the digits and separators into this layout, so the findViewById lookups below
		// must match ids and types in that layout.
		inflater.inflate(R.layout.animated_clock, this);
		
		mHours1 = (TextSwitcher) findViewById(R.id.hours_1);
		mHours2 = (TextSwitcher) findViewById(R.id.hours_2);
		mMins1 = (TextSwitcher) findViewById(R.id.mins_1);
		mMins2 = (TextSwitcher) findViewById(R.id.mins_2);
		mSecs1 = (TextSwitcher) findViewById(R.id.secs_1);
		mSecs2 = (TextSwitcher) findViewById(R.id.secs_2);
		mMils = (TextSwitcher) findViewById(R.id.mils);
		
		TextView splitHM = (TextView) findViewById(R.id.split_hm);
		TextView splitMS = (TextView) findViewById(R.id.split_ms);
		TextView splitSM = (TextView) findViewById(R.id.split_sm);
		
		// In "short" format the two hour switchers and their separator are hidden; the ticks still
		// compute hours and set them on the hidden switchers.
		if (mClockFormat.compareTo("short")==0) {
			mHours1.setVisibility(LinearLayout.GONE);
			mHours2.setVisibility(LinearLayout.GONE);
			
			splitHM.setVisibility(LinearLayout.GONE);
		}
		
		splitHM.setTextSize(mTextSize);
		splitHM.setTextColor(mTextColor);
		splitHM.setText(SPLIT_1);
		splitMS.setTextSize(mTextSize);
		splitMS.setTextColor(mTextColor);
		splitMS.setText(SPLIT_1);
		splitSM.setTextSize(mTextSize);
		splitSM.setTextColor(mTextColor);
		splitSM.setText(SPLIT_2);
		
		// Builds the child TextViews each switcher flips between, so every digit shares the
		// configured size and colour.
		ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory(){
			public View makeView() {
				TextView textView = new TextView(mContext);

                textView.setTextSize(mTextSize);
                textView.setTextColor(mTextColor);
                
                return textView;
			}
		};
		
		mHours1.setFactory(factory);
		mHours2.setFactory(factory);
		mMins1.setFactory(factory);
		mMins2.setFactory(factory);
		mSecs1.setFactory(factory);
		mSecs2.setFactory(factory);
		mMils.setFactory(factory);
		
		Animation inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
		Animation outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_down_out);
		
		// mMils gets no animations, so the tenths digit changes without motion on each tick.
		mHours1.setInAnimation(inAnimation);
		mHours1.setOutAnimation(outAnimation);
		mHours2.setInAnimation(inAnimation);
		mHours2.setOutAnimation(outAnimation);
		mMins1.setInAnimation(inAnimation);
		mMins1.setOutAnimation(outAnimation);
		mMins2.setInAnimation(inAnimation);
		mMins2.setOutAnimation(outAnimation);
		mSecs1.setInAnimation(inAnimation);
		mSecs1.setOutAnimation(outAnimation);
		mSecs2.setInAnimation(inAnimation);
		mSecs2.setOutAnimation(outAnimation);
		
		// Resets mTime and the digit caches to "0" and shows zeros, so the first tick compares
		// against known values.
		this.stop();
	}
	
	/**
	 * Cancels the current timer only; mTime and the display keep their values, so calling start or
	 * startCountdown with getTime() resumes from there.
	 */
	public void pause () {
		if (mTimer != null)
			mTimer.cancel();
	}
	
	/**
	 * Counts up from time, given in tenths of a second. A running timer is cancelled first, and a
	 * new Timer is made because a cancelled Timer cannot be scheduled again.
	 */
	public void start (int time) {
		pause();
		
		mTime = time;
		createTimerTask();
		mTimer = new Timer();
		mTimer.schedule(mCounter, DELAY_TIME, UPDATE_TIME);
	}
	
	public void stop () {
		pause();
		
		mTime = 0;
		mStrHours1 = mStrHours2 = mStrMins1 = mStrMins2 = mStrSecs1 = mStrSecs2 = "0";
		
		mHours1.setText("0");
		mHours2.setText("0");
		mMins1.setText("0");
		mMins2.setText("0");
		mSecs1.setText("0");
		mSecs2.setText("0");
		mMils.setText("0");
	}
	
	/**
	 * Counts down from time in tenths of a second and notifies the finish listeners once the count
	 * passes zero.
	 */
	public void startCountdown (int time) {
		pause();
		
		mTime = time;
		createTimerTaskCountdown();
		mTimer = new Timer();
		mTimer.schedule(mCounter, DELAY_TIME, UPDATE_TIME);
	}
	
	/**
	 * The task's fields hold the shown hours, minutes, seconds and tenths between ticks.
	 */
	private void createTimerTask () {
		mCounter = new TimerTask() {
			int millis = 0, seconds = 0, hours = 0, minutes = 0;

			@Override
			public void run() {
				String hoursStr, minutesStr, secondsStr, millisStr;
				// mTime is counted in tenths of a second
				if (millis==0 && seconds==0 && minutes==0 && hours==0) {
					// When all fields are zero, as on the first tick, they are derived from mTime:
					// for 37234 tenths, hours 37234/36000 = 1, minutes 1234/600 = 2, seconds 34/10
					// = 3 and tenths 4, i.e. 1:02:03.4.
					hours = mTime / 36000;
					minutes = (mTime - hours * 36000) / 600;
					seconds = (mTime - hours * 36000 - minutes * 600) / 10;
					millis = mTime - hours * 36000 - minutes * 600 - seconds * 10;
				}
				// mTime and millis both move by one tenth; the carry below keeps the fields in
				// step with mTime.
				mTime++;
				
				millis++;

				// Tick listeners are posted before the digit update, so on the UI thread they run
				// first, seeing the new mTime but the previous digits.
				if (mContext instanceof Activity) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (mOnTickListenerList != null) {
								for (OnTickListener l : mOnTickListenerList)
									l.onTick();
							}

						}

					});
				}

				// Carries tenths into seconds, seconds into minutes and minutes into hours; e.g.
				// 0:59:59.9 plus one tenth becomes 1:00:00.0. Hours have no upper limit.
				if (millis >= 10) {
					millis = 0;
					seconds++;
					if (seconds >= 60) {
						seconds = 0;
						minutes++;
						if (minutes >= 60) {
							minutes = 0;
							hours++;
						}
					}
				}

				millisStr = String.valueOf(millis);

				// Seconds and minutes are padded to two characters so each splits into a tens and
				// a units digit; tenths and hours are not padded.
				if (seconds < 10)
					secondsStr = '0' + String.valueOf(seconds);
				else
					secondsStr = String.valueOf(seconds);

				if (minutes < 10)
					minutesStr = '0' + String.valueOf(minutes);
				else
					minutesStr = String.valueOf(minutes);

				hoursStr = String.valueOf(hours);

				if (mContext instanceof Activity) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// A two-character hour splits across both switchers; a one-character
							// value shows "0" and then that digit, and a longer value goes whole
							// into the second switcher.
							if (hoursStr.length() == 2) {
								if (mStrHours1
										.compareTo(String.valueOf(hoursStr
												.charAt(0))) != 0) {
									mStrHours1 = String.valueOf(hoursStr
											.charAt(0));
									mHours1.setText(mStrHours1);
								}

								if (mStrHours2
										.compareTo(String.valueOf(hoursStr
												.charAt(1))) != 0) {
									mStrHours2 = String.valueOf(hoursStr
											.charAt(1));
									mHours2.setText(mStrHours2);
								}
							} else {
								if (mStrHours1.compareTo("0") != 0) {
									mStrHours1 = "0";
									mHours1.setText(mStrHours1);
								}

								if (mStrHours2.compareTo(hoursStr) != 0) {
									mStrHours2 = hoursStr;
									mHours2.setText(mStrHours2);
								}
							}

							if (minutesStr.length() == 2) {
								if (mStrMins1
										.compareTo(String.valueOf(minutesStr
												.charAt(0))) != 0) {
									mStrMins1 = String.valueOf(minutesStr
											.charAt(0));
									mMins1.setText(mStrMins1);
								}

								if (mStrMins2
										.compareTo(String.valueOf(minutesStr
												.charAt(1))) != 0) {
									mStrMins2 = String.valueOf(minutesStr
											.charAt(1));
									mMins2.setText(mStrMins2);
								}
							} else {
								if (mStrMins1.compareTo("0") != 0) {
									mStrMins1 = "0";
									mMins1.setText(mStrMins1);
								}

								if (mStrMins2.compareTo(minutesStr) != 0) {
									mStrMins2 = minutesStr;
									mMins2.setText(mStrMins2);
								}
							}

							if (secondsStr.length() == 2) {
								if (mStrSecs1
										.compareTo(String.valueOf(secondsStr
												.charAt(0))) != 0) {
									mStrSecs1 = String.valueOf(secondsStr
											.charAt(0));
									mSecs1.setText(mStrSecs1);
								}

								if (mStrSecs2
										.compareTo(String.valueOf(secondsStr
												.charAt(1))) != 0) {
									mStrSecs2 = String.valueOf(secondsStr
											.charAt(1));
									mSecs2.setText(mStrSecs2);
								}
							} else {
								if (mStrSecs1.compareTo("0") != 0) {
									mStrSecs1 = "0";
									mSecs1.setText(mStrSecs1);
								}

								if (mStrSecs2.compareTo(secondsStr) != 0) {
									mStrSecs2 = secondsStr;
									mSecs2.setText(mStrSecs2);
								}
							}

							// The tenths digit is set on every tick without a cache check, since
							// it changes on every tick.
							mMils.setText(millisStr);
						}

					});
				} else {
					// Without an Activity there is no UI thread to post to, so the display stays
					// as it was while the fields and mTime keep counting.
					Log.e("AnimatedClock",
							"No update due to mContext is not instance of Activity");
				}
			}
		};
	}
	
	/**
	 * Mirrors the count-up task but borrows instead of carrying, and ends once mTime goes below
	 * zero.
	 */
	private void createTimerTaskCountdown () {
		mCounter = new TimerTask() {
			int millis = 0, seconds = 0, hours = 0, minutes = 0;

			@Override
			public void run() {
				String hoursStr, minutesStr, secondsStr, millisStr;
				// mTime is counted in tenths of a second
				if (millis==0 && seconds==0 && minutes==0 && hours==0) {
					// After a countdown shows 0:00:00.0 the fields are all zero again and are
					// derived from mTime, which is 0 by then, so the next tick ends the count.
					hours = mTime / 36000;
					minutes = (mTime - hours * 36000) / 600;
					seconds = (mTime - hours * 36000 - minutes * 600) / 10;
					millis = mTime - hours * 36000 - minutes * 600 - seconds * 10;
				}
				mTime--;
				
				// Going below zero ends the count: the task cancels itself, and on the UI thread
				// the timer is cancelled, mTime is set to 0 and finish listeners run. The display
				// keeps the last digits shown.
				if (mTime < 0) {
					cancel();
					if (mContext instanceof Activity) {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pause();
								mTime = 0;

								if (mOnFinishCountdownListenerList != null) {
									for (OnFinishCountdownListener l : mOnFinishCountdownListenerList)
										l.onFinishCountdown();
								}

							}

						});
					} else {
						// Without an Activity the finish listeners are not called, though the task
						// has already cancelled itself.
						Log.e("AnimatedClock",
								"No update due to mContext is not instance of Activity");
					}
				} else {
					millis--;

					if (mContext instanceof Activity) {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mOnTickListenerList != null) {
									for (OnTickListener l : mOnTickListenerList)
										l.onTick();
								}
							}

						});
					}

					// Borrows when tenths drop below zero; e.g. 1:00:00.0 minus one tenth becomes
					// 0:59:59.9. Starting from 50 tenths, the first tick shows 00:04.9, matching
					// mTime 49.
					if (millis < 0) {
						millis = 9;
						seconds--;
						if (seconds < 0) {
							seconds = 59;
							minutes--;
							if (minutes < 0) {
								minutes = 59;
								hours--;
							}
						}
					}

					millisStr = String.valueOf(millis);

					if (seconds < 10)
						secondsStr = '0' + String.valueOf(seconds);
					else
						secondsStr = String.valueOf(seconds);

					if (minutes < 10)
						minutesStr = '0' + String.valueOf(minutes);
					else
						minutesStr = String.valueOf(minutes);

					hoursStr = String.valueOf(hours);

					if (mContext instanceof Activity) {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Same digit update as in the count-up task: only switchers whose
								// digit changed get new text.
								if (hoursStr.length() == 2) {
									if (mStrHours1
											.compareTo(String.valueOf(hoursStr
													.charAt(0))) != 0) {
										mStrHours1 = String.valueOf(hoursStr
												.charAt(0));
										mHours1.setText(mStrHours1);
									}

									if (mStrHours2
											.compareTo(String.valueOf(hoursStr
													.charAt(1))) != 0) {
										mStrHours2 = String.valueOf(hoursStr
												.charAt(1));
										mHours2.setText(mStrHours2);
									}
								} else {
									if (mStrHours1.compareTo("0") != 0) {
										mStrHours1 = "0";
										mHours1.setText(mStrHours1);
									}

									if (mStrHours2.compareTo(hoursStr) != 0) {
										mStrHours2 = hoursStr;
										mHours2.setText(mStrHours2);
									}
								}

								if (minutesStr.length() == 2) {
									if (mStrMins1
											.compareTo(String
													.valueOf(minutesStr
															.charAt(0))) != 0) {
										mStrMins1 = String.valueOf(minutesStr
												.charAt(0));
										mMins1.setText(mStrMins1);
									}

									if (mStrMins2
											.compareTo(String
													.valueOf(minutesStr
															.charAt(1))) != 0) {
										mStrMins2 = String.valueOf(minutesStr
												.charAt(1));
										mMins2.setText(mStrMins2);
									}
								} else {
									if (mStrMins1.compareTo("0") != 0) {
										mStrMins1 = "0";
										mMins1.setText(mStrMins1);
									}

									if (mStrMins2.compareTo(minutesStr) != 0) {
										mStrMins2 = minutesStr;
										mMins2.setText(mStrMins2);
									}
								}

								if (secondsStr.length() == 2) {
									if (mStrSecs1
											.compareTo(String
													.valueOf(secondsStr
															.charAt(0))) != 0) {
										mStrSecs1 = String.valueOf(secondsStr
												.charAt(0));
										mSecs1.setText(mStrSecs1);
									}

									if (mStrSecs2
											.compareTo(String
													.valueOf(secondsStr
															.charAt(1))) != 0) {
										mStrSecs2 = String.valueOf(secondsStr
												.charAt(1));
										mSecs2.setText(mStrSecs2);
									}
								} else {
									if (mStrSecs1.compareTo("0") != 0) {
										mStrSecs1 = "0";
										mSecs1.setText(mStrSecs1);
									}

									if (mStrSecs2.compareTo(secondsStr) != 0) {
										mStrSecs2 = secondsStr;
										mSecs2.setText(mStrSecs2);
									}
								}

								mMils.setText(millisStr);
							}

						});
					} else {
						Log.e("AnimatedClock",
								"No update due to mContext is not instance of Activity");
					}
				}
			}
		};
	}

	/**
	 * Listeners run on the UI thread in the order they were added; one added twice is called
	 * twice.
	 */
	public void addOnFinishCountdownListener (OnFinishCountdownListener l) {
		mOnFinishCountdownListenerList.add(l);
	}
	
	public void addOnTickListener (OnTickListener l) {
		mOnTickListenerList.add(l);
	}

	public void clearOnFinishCountdownListenerList () {
		mOnFinishCountdownListenerList.clear();
	}
	
	public void clearOnTickListenerList () {
		mOnTickListenerList.clear();
	}
	
	/**
	 * Returns the current value in tenths of a second; after a countdown finishes this is 0.
	 */
	public int getTime() {
		return mTime;
	}
}
