/*
 * Test helpers that act as the device and the user on Robolectric's shadowed framework. The
 * helpers that set off app code, apart from gps, end by idling the main looper, so the callbacks
 * the action posted have run before the test asserts.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/* What the device and the user do in the tests: GPS fixes, time passing, taps on dialogs. */
final class Host {

	static void idle() {
		// Runs the tasks that are due on the main looper's queue, so work the app posted runs
		// inside the test thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the clocks tick on timer threads in real time
	static void pass(long millis) throws InterruptedException {
		// Sleeping lets the timer threads tick; idling then runs the UI updates they posted.
		Thread.sleep(millis);
		idle();
	}

	static void gps(Activity activity, boolean on) {
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	static void fix(Activity activity, double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		// Both the wall time and the elapsed realtime are set so that the location is complete and
		// current when handed to LocationManager.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	static Intent next(Activity activity) {
		// Returns and removes the next intent started from the activity, or null when there is
		// none. A test can therefore assert null and later read a real intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String content(View labelContent) {
		return ((TextView) labelContent.findViewById(R.id.content)).getText().toString();
	}

	static void back(Activity activity) {
		// onKeyDown is called directly, so only the activity's own back handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void click(int dialogButton) {
		// Acts on the most recently shown dialog; with none shown, this fails on null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		idle();
	}
}
