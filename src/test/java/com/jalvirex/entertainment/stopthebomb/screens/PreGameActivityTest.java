/*
 * Robolectric test of PreGameActivity, a two-screen setup. On the first screen the chosen distance
 * sets the time labels of the three difficulties and the highscore; on the second a difficulty is
 * picked and GameActivity is started. The screens change through the Next button or by swiping the
 * pager.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvirex.entertainment.stopthebomb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreGameActivityTest {

	static String text(PreGameActivity activity, int radioButtonId) {
		return ((RadioButton) activity.findViewById(radioButtonId)).getText().toString();
	}

	private void swipe(PreGameActivity activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP at one y. The MOVE lies past the touch slop, so the pager takes the
		// gesture, and the sign of toX - fromX chooses the page.
		activity.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		activity.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		Host.idle();
	}

	@Test
	public void chooseDistanceAndTimeThenStartTheGame() {
		PreGameActivity activity = Robolectric.buildActivity(PreGameActivity.class).setup().get();
		assertEquals("500 m", text(activity, R.id.distance_1));
		assertEquals("5000 m", text(activity, R.id.distance_5));
		assertEquals("Easy (00:05:00.0)", text(activity, R.id.easy));
		assertEquals("Highscore (00:01:47.0)", text(activity, R.id.highscore));

		((RadioGroup) activity.findViewById(R.id.radio_group_distance)).check(R.id.distance_2);
		// For 1000 m the three times are 7140, 4410 and 2500 tenths of a second, and the highscore
		// shown equals the hard time.
		assertEquals("Easy (00:11:54.0)", text(activity, R.id.easy));
		assertEquals("Medium (00:07:21.0)", text(activity, R.id.medium));
		assertEquals("Hard (00:04:10.0)", text(activity, R.id.hard));
		assertEquals("Highscore (00:04:10.0)", text(activity, R.id.highscore));

		activity.findViewById(R.id.next).performClick();
		assertEquals(1, activity.mCurrentScreen);
		// A swipe to the right from x 50 to 250 goes back to screen 0, and the reverse swipe goes
		// forward again.
		swipe(activity, 50, 250);
		assertEquals(0, activity.mCurrentScreen);
		swipe(activity, 250, 50);
		assertEquals(1, activity.mCurrentScreen);

		((RadioGroup) activity.findViewById(R.id.radio_group_time)).check(R.id.medium);
		activity.findViewById(R.id.start).performClick();
		Intent game = next(activity);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1000, game.getIntExtra("target_distance", 0));
		// Medium at 1000 m sends time 4410, the 00:07:21.0 shown on its label.
		assertEquals(4410, game.getIntExtra("time", 0));
	}
}
