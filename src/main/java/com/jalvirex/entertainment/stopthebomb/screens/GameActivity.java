/*
 * Runs a timed round. When startLocation is called, a countdown of the length given in the "time"
 * extra begins. When the countdown reaches zero, or exit is called, the round ends and
 * PostGameActivity opens with the round's extras plus the target time. For a short window after
 * each start, a restart button picks a new target around the current position and restarts the
 * countdown. A java.util.Timer hides that button once the window ends; it is rescheduled on every
 * start or restart and cancelled in destroy.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.AnimatedClock;
import com.jalvirex.entertainment.stopthebomb.components.MyLocationManager;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends ActionActivity {

	/**
	 * Restart window in milliseconds, i.e. 10 s.
	 */
	private static final int DELAY_TIME_RESTART = 10000;

	private Button mRestartButton;

	private FrameLayout mRestartFrame;

	private int mTargetTime;

	private TimerTask mRestartTimerTask;

	private Timer mRestartTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivity.tracker != null) {
			MainActivity.tracker.trackPageView("/GameActivity");
		}

		mTargetTime = getIntent().getIntExtra("time", 0);

		mClock
				.addOnFinishCountdownListener(new AnimatedClock.OnFinishCountdownListener() {
					@Override
					public void onFinishCountdown() {
						explode();
					}
				});

		mClock
				.addOnTickListener(new AnimatedClock.OnTickListener() {
					@Override
					public void onTick() {
						if (mRestartButton != null) {
							// When getTime() equals mTargetTime the label shows 100 / 10 = 10, and
							// with integer division it drops by one for every 10 units the clock
							// value falls below that.
							mRestartButton.setText(getResources().getString(
									R.string.restart)
									+ " ("
									+ ((100 - mTargetTime + mClock.getTime()) / 10)
									+ ")");
						}
					}
				});

		mMyLocationManager
				.addOnLocationChangedListener(new MyLocationManager.OnLocationChangedListener() {
					@Override
					public void onStart(Location currentLocation) {
						startTimer();
					}

					@Override
					public void onChanged(Location currentLocation,
							Location oldLocation) {
					}

					@Override
					public void onRareChanged(float path,
							ArrayList<GeoPoint> geoPoints) {
					}
				});

		mRestartButton = (Button) findViewById(R.id.restart);
		mRestartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new target is the target distance plus TARGET_RADIUS metres away, measured
				// from where the player stands now.
				mTargetLocationManager.setTarget(
						(int) (mTargetDistance + MainActivity.TARGET_RADIUS),
						mMyLocationManager.getCurrentLocation());
				mMapTab.setTargetLocation(mTargetLocationManager
						.getTargetLocation());
				mMapTab.snapToTarget();

				// The running countdown is paused before it restarts with the full time, and
				// mTimeValue is zeroed so elapsed time counts from the restart.
				mClock.pause();
				mClock.startCountdown(mTargetTime);

				mTimeValue = 0;

				startTimer();
			}
		});

		mRestartFrame = (FrameLayout) findViewById(R.id.restart_frame);

	}

	@Override
	protected void startLocation(Location currentLocation) {
		super.startLocation(currentLocation);
		mClock.startCountdown(mTargetTime);
		mMapTab.snapToTarget();
	}

	private void explode() {
		// destroy runs first; it also cancels the restart timer, so the hide task cannot touch the
		// view after the round has ended.
		destroy();
		Intent intent = new Intent(this, PostGameActivity.class);
		putAuxExtras(intent);
		startActivity(intent);
	}

	@Override
	protected void exit() {
		explode();
	}

	@Override
	protected void putAuxExtras(Intent intent) {
		super.putAuxExtras(intent);
		intent.putExtra("target_time", mTargetTime);
	}

	@Override
	protected Intent createUnlockIntent() {
		return new Intent(this, UnlockGameActivity.class);
	}

	// hides the restart option once the delay has passed
	private void startTimer() {
		// A cancelled Timer cannot be scheduled again, so a new one is built on each call, and
		// cancelling the old one keeps only one hide task pending.
		if (mRestartTimer != null) {
			mRestartTimer.cancel();
		}
		
		mRestartTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, but views may only be changed on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRestartFrame.setVisibility(View.GONE);
					}
				});
			}
		};

		mRestartTimer = new Timer();
		mRestartTimer.schedule(mRestartTimerTask, DELAY_TIME_RESTART);
	}

	@Override
	public void destroy() {
		super.destroy();
		if (mRestartTimer != null) {
			mRestartTimer.cancel();
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.game;
	}
}
