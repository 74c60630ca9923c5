/*
 * Drives the training screen and the screen after it under Robolectric. Each test builds an
 * activity from an intent carrying the target's coordinates and distance. It then feeds in
 * location fixes, passing time, compass readings or key presses through the Host helpers. Last, it
 * checks the texts shown and the intent the activity starts next. The shared controller is set
 * only by start and is destroyed after each test.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.content;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.fix;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.CurrentOverlay;
import com.jalvirex.entertainment.stopthebomb.components.TargetOverlay;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

	/**
	 * The target sits 0.01° of longitude east of the first fix on the same latitude, about 685 m
	 * away at 52° north.
	 */
	private static final double LAT = 52.0, LON = 13.0, TARGET_LON = 13.01;

	/**
	 * Null in tests that build their activity without start, which is why stopClock checks it
	 * before destroying.
	 */
	private ActivityController<TrainingActivity> controller;

	private TrainingActivity start() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must be added before setup so that getDefaultSensor finds them, both for
		// the activity as it starts and for compass later.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
				.putExtra("target_latitude", LAT).putExtra("target_longitude", TARGET_LON)
				.putExtra("target_distance", 585);
		// setup takes the activity through create, start and resume, so it is on screen before the
		// test feeds it anything.
		controller = Robolectric.buildActivity(TrainingActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Destroys the activity after each test so it does not keep running into the next one.
	 */
	@After
	public void stopClock() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Reads a private int field by reflection. getDeclaredField looks only at the view's own
	 * class, not its superclasses, and throws NoSuchFieldException if the name is absent.
	 */
	static int field(Object view, String name) throws Exception {
		java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(view);
	}

	private void compass(TrainingActivity activity, float[] gravity, float[] geomagnetic) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Each reading goes to every registered listener as a separate event, gravity first, then
		// the magnetic field.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, geomagnetic).build());
	}

	@Test
	public void walkToTheTargetThenSeeTheResult() throws Exception {
		TrainingActivity activity = start();
		fix(activity, LAT, LON, 10);
		assertEquals(TARGET_LON, activity.mTargetLocationManager.getTargetLocation().getLongitude(), 1E-9);
		float distance = activity.mTargetLocationManager.getDistance(activity.mMyLocationManager.getCurrentLocation());
		// The shown distance is the straight-line distance less 100, cut to whole metres: about
		// 685 m here gives about 585 m, matching target_distance.
		String left = (int) (distance - 100) + " m";
		assertEquals(left, ((TextView) activity.findViewById(R.id.distance)).getText().toString());
		View details = activity.findViewById(R.id.details_tab);
		assertEquals(left, content(details.findViewById(R.id.distance)));
		assertEquals("10 m", content(details.findViewById(R.id.accuracy)));
		assertEquals("0 m/s", content(details.findViewById(R.id.speed)));

		// After 450 of emulated time the clock must read at least 3, while the details tab still
		// shows under one second.
		Host.pass(450);
		assertTrue(activity.mClock.getTime() >= 3);
		assertTrue(content(details.findViewById(R.id.time)).startsWith("00:00:00."));

		// device flat, facing north: the target lies east
		compass(activity, new float[] { 0, 0, 9.81f }, new float[] { 0, 30, -40 });
		// A flat device whose magnetic field points along +y faces north, so the bearing to a
		// target due east is near 90°. The 60 to 120 window leaves room for rounding, and the
		// radar must show the same angle.
		int arrow = field(activity.findViewById(R.id.arrow), "mAngle");
		assertTrue("arrow " + arrow, arrow > 60 && arrow < 120);
		assertEquals(arrow, field(activity.findViewById(R.id.radar_tab), "mAngle"));

		// The fixes move east; the last is 0.0005° of longitude, about 34 m, short of the target,
		// which is close enough to end the run.
		fix(activity, LAT, 13.005, 10);
		fix(activity, LAT, TARGET_LON - 0.0005, 10);
		Intent result = next(activity);
		assertEquals(PostTrainingActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(TARGET_LON, result.getDoubleExtra("target_longitude", 0), 1E-9);
		assertEquals(585, result.getIntExtra("target_distance", 0));
		assertTrue(result.getIntExtra("time", 0) >= 3);
		assertTrue(result.getFloatExtra("path", 0) > 300);
		// Route points come as latitude, longitude pairs in microdegrees. Indices 1 and 3 are the
		// longitudes of the first two recorded points, which are the two later fixes, so the
		// starting fix is not among them.
		int[] route = result.getIntArrayExtra("route_points");
		assertEquals(13005000, route[1]);
		assertEquals((int) ((TARGET_LON - 0.0005) * 1E6), route[3]);
	}

	// the arrow, the radar and the map draw these markers only as bitmaps; the map's buttons show by their words
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void markersAndMapButtonsShow() {
		TrainingActivity activity = start();
		// NATIVE graphics mode decodes real pixels; each marker must be fully opaque, alpha 255,
		// at its centre.
		for (int marker : new int[] { R.drawable.ic_arrow, R.drawable.ic_current, R.drawable.ic_target, R.drawable.ic_north }) {
			Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(marker)).getBitmap();
			assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
		}
		for (int button : new int[] { R.id.snap_to_current_location, R.id.snap_to_target, R.id.satellite_view }) {
			assertFalse(((Button) activity.findViewById(button)).getText().toString().isEmpty());
		}
		Button satellite = activity.findViewById(R.id.satellite_view);
		// Toggling satellite view must change the button's background colour, read from its
		// GradientDrawable's colour list.
		int off = ((GradientDrawable) satellite.getBackground()).getColor().getDefaultColor();
		satellite.performClick();
		assertNotEquals(off, ((GradientDrawable) satellite.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void backAndYesEndsTheRun() {
		TrainingActivity activity = start();
		fix(activity, LAT, LON, 10);
		// Back only asks for confirmation: no activity starts until the positive button is
		// clicked.
		Host.back(activity);
		assertNull(next(activity));
		assertEquals(activity.getString(R.string.training_stop_alert_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PostTrainingActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void afterTrainingShowsTheResultAndBackGoesHome() {
		// Route points are latitude, longitude pairs in microdegrees: two points, 52.0/13.0 and
		// 52.0/13.005.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostTrainingActivity.class)
				.putExtra("route_points", new int[] { 52000000, 13000000, 52000000, 13005000 })
				.putExtra("target_latitude", LAT).putExtra("target_longitude", TARGET_LON)
				.putExtra("path", 342.5f).putExtra("time", 600).putExtra("target_distance", 585);
		PostTrainingActivity activity = Robolectric.buildActivity(PostTrainingActivity.class, intent).setup().get();

		assertEquals("585 m", content(activity.findViewById(R.id.distance)));
		// A path of 342.5 is cut to 342 m.
		assertEquals("342 m", content(activity.findViewById(R.id.path)));
		// Time counts tenths of a second, so 600 shows as one minute.
		assertEquals("00:01:00.0", content(activity.findViewById(R.id.time)));
		// Average speed is path over time in seconds to two places: 342.5 / 60 = 5.708, shown as
		// 5.71.
		assertEquals("5.71 m/s", content(activity.findViewById(R.id.average_speed)));
		List<Overlay> overlays = ((MapView) activity.findViewById(R.id.map)).getOverlays();
		// The first overlay holds the route and the second the target; 13.01° is 13010000 in
		// microdegrees.
		assertEquals(13005000, ((CurrentOverlay) overlays.get(0)).getRoute().get(1).getLongitudeE6());
		assertEquals(13010000, ((TargetOverlay) overlays.get(1)).getGeoPoint().getLongitudeE6());

		Host.back(activity);
		Intent home = next(activity);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home intent must carry exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}
}
