/*
 * Robolectric tests of GameActivity. Each test starts a game with a 500 m target distance and a
 * given time, gives it a GPS fix, and checks the countdown, the restart, reaching the target,
 * running out of time and quitting through the back dialog. Time passes for real through
 * Host.pass, so the bounds in the assertions leave slack.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.fix;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.jalvirex.entertainment.stopthebomb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static final double LAT = 52.0, LON = 13.0;

	private ActivityController<GameActivity> controller;

	private GameActivity start(int time) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("target_distance", 500).putExtra("time", time);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		GameActivity activity = controller.get();
		// A 10 m fix is given right after setup, so the game has a current location before any
		// distance is read.
		fix(activity, LAT, LON, 10);
		return activity;
	}

	@After
	public void stopClock() {
		controller.destroy();
	}

	private float distanceToTarget(GameActivity activity) {
		return activity.mTargetLocationManager.getDistance(activity.mMyLocationManager.getCurrentLocation());
	}

	@Test
	public void countdownRestartThenReachTheBomb() throws Exception {
		GameActivity activity = start(3000);
		assertEquals(600, distanceToTarget(activity), 2);
		Host.pass(350);
		int time = activity.mClock.getTime();
		// After a sleep of about 350 ms, the time must have fallen below 3000 but by less than 50.
		assertTrue("clock " + time, time < 3000 && time > 2950);
		Button restart = activity.findViewById(R.id.restart);
		// The label counts down from 10. With time 2965 it should read (100 - 3000 + 2965) / 10 =
		// 65 / 10 = 6, that is "Restart (6)".
		assertEquals("Restart (" + ((100 - 3000 + time) / 10) + ")", restart.getText().toString());

		Location oldTarget = activity.mTargetLocationManager.getTargetLocation();
		Host.pass(3000);
		restart.performClick();
		// A restart picks a new target at the same distance and sets the clock back near its full
		// 3000.
		assertNotEquals(oldTarget, activity.mTargetLocationManager.getTargetLocation());
		assertEquals(600, distanceToTarget(activity), 2);
		assertTrue(activity.mClock.getTime() >= 2990);

		// the restart began the ten seconds of Restart anew
		Host.pass(8500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.restart_frame).getVisibility());
		Host.pass(2000);
		assertEquals(View.GONE, activity.findViewById(R.id.restart_frame).getVisibility());

		Location target = activity.mTargetLocationManager.getTargetLocation();
		// A fix 0.0005 degrees of longitude east of the target counts as reaching the bomb; at
		// latitude 52 that is about 34 m.
		fix(activity, target.getLatitude(), target.getLongitude() + 0.0005, 10);
		Intent unlock = next(activity);
		assertEquals(UnlockGameActivity.class.getName(), unlock.getComponent().getClassName());
		int left = unlock.getIntExtra("time_left", 0);
		// time_left lies below the start value but well above zero, and target_time and
		// target_distance repeat the values the game was started with.
		assertTrue("left " + left, left > 2000 && left < 2950);
		assertEquals(3000, unlock.getIntExtra("target_time", 0));
		assertEquals(500, unlock.getIntExtra("target_distance", 0));
	}

	@Test
	public void endOfTheCountdownExplodesTheBomb() throws Exception {
		// A time of 3 runs out within the 1.5 s that pass, so the next screen is PostGameActivity
		// with success false.
		GameActivity activity = start(3);
		Host.pass(1500);
		Intent result = next(activity);
		assertEquals(PostGameActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("success", false));
	}

	@Test
	public void backAndYesExplodesTheBomb() {
		GameActivity activity = start(3000);
		Host.back(activity);
		// Back alone starts no activity. It shows the stop dialog, and only the dialog's positive
		// button leads on to PostGameActivity.
		assertNull(next(activity));
		assertEquals(activity.getString(R.string.game_stop_alert_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PostGameActivity.class.getName(), next(activity).getComponent().getClassName());
	}
}
