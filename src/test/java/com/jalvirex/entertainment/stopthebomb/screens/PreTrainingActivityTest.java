/*
 * Robolectric tests of PreTrainingActivity, where the player picks a training target on the map by
 * double tap. A dialog waits for an accurate GPS fix: 80 m keeps it open and 10 m closes it. A
 * target counts only when both taps are close in time and place and the point lies more than 100 m
 * from the current location. The distance shown is the true distance less 100 m, and Start passes
 * the target and that distance on to TrainingActivity.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.fix;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalvirex.entertainment.stopthebomb.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreTrainingActivityTest {

	private static final double LAT = 52.0, LON = 13.0;

	private PreTrainingActivity activity;

	/**
	 * Filled in by start() together with activity, for the tap helpers.
	 */
	private MapView map;

	private PreTrainingActivity start() {
		activity = Robolectric.buildActivity(PreTrainingActivity.class).setup().get();
		map = activity.findViewById(R.id.map);
		return activity;
	}

	/**
	 * Sends two DOWN events at the map's vertical centre, dx and secondDx pixels right of its
	 * horizontal centre and secondDelay ms apart. It then runs one second of main-looper time, so
	 * work posted with a delay of up to a second runs. It returns the geo point under the first
	 * tap.
	 */
	private GeoPoint taps(int dx, int secondDx, int secondDelay) {
		long now = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2 + dx, y = map.getHeight() / 2;
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now + secondDelay, now + secondDelay, MotionEvent.ACTION_DOWN,
				x + secondDx - dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return map.getProjection().fromPixels((int) x, (int) y);
	}

	// two taps close in time and place
	private GeoPoint doubleTap(int dx) {
		return taps(dx, dx, 100);
	}

	private String distanceText() {
		return ((TextView) activity.findViewById(R.id.distance)).getText().toString();
	}

	@Test
	public void waitsForAFixBetterThan50m() {
		start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fix(activity, LAT, LON, 80);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fix(activity, LAT, LON, 10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheWaitClosesTheScreen() {
		start();
		ShadowDialog.getLatestDialog().cancel();
		Host.idle();
		assertEquals(activity.getString(R.string.cannot_find_location), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void doubleTapPicksATargetAndStartOpensTraining() {
		start();
		View startButton = activity.findViewById(R.id.start);
		assertFalse(startButton.isEnabled());
		fix(activity, LAT, LON, 10);
		// Snapping to the current location first centres the map on 52, 13, so pixel offsets from
		// the centre stand for fixed distances from the player.
		activity.findViewById(R.id.snap_to_current_location).performClick();

		doubleTap(5);
		// A tap only 5 px from the centre is too close to the current location: a toast appears,
		// no distance is shown and Start stays disabled.
		assertEquals(activity.getString(R.string.too_close_to_current_location), ShadowToast.getTextOfLatestToast());
		assertEquals("-", distanceText());
		assertFalse(startButton.isEnabled());

		GeoPoint target = doubleTap(200);
		float[] distance = new float[1];
		// distanceBetween fills distance[0] in metres. The label and the intent extra both show
		// that value less 100, cut to an int.
		Location.distanceBetween(LAT, LON, target.getLatitudeE6() / 1E6, target.getLongitudeE6() / 1E6, distance);
		assertTrue(distance[0] > 100);
		assertEquals((int) (distance[0] - 100) + " m", distanceText());
		assertTrue(startButton.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.snap_to_target).getVisibility());

		startButton.performClick();
		Intent training = next(activity);
		assertEquals(TrainingActivity.class.getName(), training.getComponent().getClassName());
		assertEquals(target.getLatitudeE6() / 1E6, training.getDoubleExtra("target_latitude", 0), 1E-6);
		assertEquals(target.getLongitudeE6() / 1E6, training.getDoubleExtra("target_longitude", 0), 1E-6);
		assertEquals((int) (distance[0] - 100), training.getIntExtra("target_distance", -1));
	}

	@Test
	public void slowOrDistantTapsPickNothing() {
		start();
		fix(activity, LAT, LON, 10);
		// Taps 300 ms apart, and then taps 100 px apart, are each rejected.
		taps(200, 200, 300);
		taps(200, 300, 100);
		assertEquals("-", distanceText());
		assertFalse(activity.findViewById(R.id.start).isEnabled());
	}

	@Test
	public void comingWithin100mClearsTheTarget() {
		start();
		fix(activity, LAT, LON, 10);
		activity.findViewById(R.id.snap_to_current_location).performClick();
		GeoPoint target = doubleTap(200);

		// A fix 0.0005 degrees west of the target, about 34 m away, lies inside 100 m. The target
		// is dropped, the snap button hides and Start does nothing.
		fix(activity, target.getLatitudeE6() / 1E6, target.getLongitudeE6() / 1E6 - 0.0005, 10);
		assertEquals("-", distanceText());
		assertFalse(activity.findViewById(R.id.start).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.snap_to_target).getVisibility());
		activity.findViewById(R.id.start).performClick();
		assertNull(next(activity));
	}

	@Test
	public void mapButtonsFollowCentreAndToggleSatellite() {
		start();
		fix(activity, LAT, LON, 10);
		// A fix alone does not move the map, so the centre is still at latitude 0.
		assertEquals(0, map.getMapCenter().getLatitudeE6());

		View snapToCurrent = activity.findViewById(R.id.snap_to_current_location);
		snapToCurrent.performClick();
		// After snap_to_current_location is clicked, the map follows each new fix.
		assertEquals(52000000, map.getMapCenter().getLatitudeE6());
		fix(activity, LAT + 0.001, LON, 10);
		assertEquals(52001000, map.getMapCenter().getLatitudeE6());

		// A second click turns following off, so the later fix leaves the centre at 52.001.
		snapToCurrent.performClick();
		fix(activity, LAT + 0.002, LON, 10);
		assertEquals(52001000, map.getMapCenter().getLatitudeE6());

		GeoPoint target = doubleTap(300);
		activity.findViewById(R.id.snap_to_target).performClick();
		// snap_to_target centres the map on the picked target.
		assertEquals(target.getLongitudeE6(), map.getMapCenter().getLongitudeE6());

		// satellite_view switches satellite mode on and off with each click.
		assertFalse(map.isSatellite());
		activity.findViewById(R.id.satellite_view).performClick();
		assertTrue(map.isSatellite());
		activity.findViewById(R.id.satellite_view).performClick();
		assertFalse(map.isSatellite());
	}
}
