/*
 * Exercises the bomb disarming screen under Robolectric. start builds it from an intent carrying
 * time left, run statistics and a route. Each test then holds the disposal button, lets the
 * countdown run out or backs out, and reads the intent started next. The outcome is read from the
 * boolean success extra of the PostGameActivity intent.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.AnimatedClock;
import com.jalvirex.entertainment.stopthebomb.components.ProgressLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockGameActivityTest {

	/**
	 * Set by start, which every test calls first, since stopClock reads it afterwards.
	 */
	private UnlockGameActivity activity;

	private UnlockGameActivity start(int timeLeft) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockGameActivity.class)
				.putExtra("time_left", timeLeft).putExtra("time", 100).putExtra("path", 600f)
				.putExtra("target_distance", 500).putExtra("target_time", 3000)
				.putExtra("route_points", new int[] { 52000000, 13000000 });
		activity = Robolectric.buildActivity(UnlockGameActivity.class, intent).setup().get();
		return activity;
	}

	/**
	 * Pausing the animated clock after each test keeps its countdown from running on.
	 */
	@After
	public void stopClock() {
		((AnimatedClock) activity.findViewById(R.id.clock)).pause();
	}

	/**
	 * Sends one touch of the given action at (10, 10) in the button's coordinates, with down time
	 * and event time both set to now.
	 */
	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.disposal_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void holdingTheButtonDisarmsTheBomb() throws Exception {
		start(600);
		ProgressLine progress = activity.findViewById(R.id.progress_line);
		// A hold of 500 fills part of the progress line; releasing empties it to zero, and nothing
		// is started.
		touch(MotionEvent.ACTION_DOWN);
		Host.pass(500);
		assertTrue(progress.getProgress() > 0);
		touch(MotionEvent.ACTION_UP);
		assertEquals(0.0f, progress.getProgress(), 0);
		assertNull(next(activity));

		touch(MotionEvent.ACTION_DOWN);
		// A hold of 6500 completes the press: the game ends in success, and the reported time,
		// sent in as 100, must have grown past 150.
		Host.pass(6500);
		Intent result = next(activity);
		assertEquals(PostGameActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("success", false));
		assertTrue(result.getIntExtra("time", 0) > 150);
		assertEquals(500, result.getIntExtra("target_distance", 0));
	}

	@Test
	public void endOfTheCountdownIsAFailure() throws Exception {
		// A time_left of 3 runs out within the 1500 passed, so the run fails without any touch.
		start(3);
		Host.pass(1500);
		Intent result = next(activity);
		assertEquals(PostGameActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("success", true));
	}

	@Test
	public void backAndYesIsAFailure() {
		start(600);
		// Confirming the back dialog counts as a failure, the same as the countdown running out.
		Host.back(activity);
		assertNull(next(activity));
		Host.click(DialogInterface.BUTTON_POSITIVE);
		Intent result = next(activity);
		assertEquals(PostGameActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("success", true));
	}

	@Test
	public void aStoppedClockRedrawsEveryDigitWhenStartedAgain() throws Exception {
		start(600);
		Host.pass(300);
		AnimatedClock clock = activity.findViewById(R.id.clock);
		TextSwitcher tens = activity.findViewById(R.id.secs_1);
		clock.stop();
		// The child shown while stopped is kept to compare against after the restart.
		int zero = tens.getDisplayedChild();
		clock.startCountdown(600);
		Host.pass(300);
		// the tens of seconds (5) are drawn again over the 0: the switcher turns to its other view
		assertNotEquals(zero, tens.getDisplayedChild());
	}
}
