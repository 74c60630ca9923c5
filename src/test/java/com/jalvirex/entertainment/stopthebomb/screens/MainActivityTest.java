/*
 * Robolectric tests of MainActivity, the launch screen. They cover its totals read from the "info"
 * preferences, the GPS check before training or play, the stop on play after three finished games
 * that points to the pro app, the rate dialog, and how the app's custom views scale a text size
 * from a layout. Preferences are written before start(), so the activity reads them in onCreate.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.click;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.content;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.info;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.AnimatedClock;
import com.jalvirex.entertainment.stopthebomb.components.LabelContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalvirex.entertainment.stopthebomb");
		// Checks that the package's launch intent resolves to MainActivity, then builds it with
		// setup, so onCreate, onStart and onResume all run.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	@Test
	public void startShowsTotalsAndStartsAnalytics() {
		info().edit().putInt("path", 1200).putInt("time", 6000).putInt("success", 2)
				.putInt("failure", 1).commit();
		MainActivity activity = start();

		assertEquals("1200 m", content(activity.findViewById(R.id.path)));
		// Average speed is path over time: 1200 m in 6000 tenths of a second (600 s, shown as
		// 00:10:00.0) gives 2 m/s.
		assertEquals("2 m/s", content(activity.findViewById(R.id.average_speed)));
		assertEquals("00:10:00.0", content(activity.findViewById(R.id.time)));
		assertEquals("2", content(activity.findViewById(R.id.success)));
		assertEquals("1", content(activity.findViewById(R.id.failure)));
		// The activity keeps the analytics tracker singleton in a static field.
		assertSame(GoogleAnalyticsTracker.getInstance(), MainActivity.tracker);
	}

	@Test
	public void gpsOffAsksForLocationSettings() {
		MainActivity activity = start();
		// GPS is switched off after start, so the check must happen at the time of the click.
		Host.gps(activity, false);

		activity.findViewById(R.id.training).performClick();
		// With GPS off, training starts nothing but a dialog whose positive button opens the
		// location settings. Play is blocked the same way.
		assertNull(next(activity));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(activity).getAction());

		activity.findViewById(R.id.play).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(next(activity));
	}

	@Test
	public void gpsOnOpensTrainingPlayAndHighscores() {
		MainActivity activity = start();
		Host.gps(activity, true);

		activity.findViewById(R.id.training).performClick();
		assertEquals(PreTrainingActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.play).performClick();
		assertEquals(PreGameActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.highscores).performClick();
		assertEquals(HighscoresActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void threeFinishedGamesStopPlayAndOfferThePro() {
		// One win and two losses make three finished games. Play then opens only a dialog whose
		// positive button links to the pro app's market page, while training still opens.
		info().edit().putInt("success", 1).putInt("failure", 2).commit();
		MainActivity activity = start();
		Host.gps(activity, true);

		activity.findViewById(R.id.play).performClick();
		assertNull(next(activity));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.jalvirex.entertainment.stopthebombpro",
				next(activity).getDataString());

		activity.findViewById(R.id.training).performClick();
		assertEquals(PreTrainingActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void rateDialogComesADayAfterTheFirstStart() {
		long start = System.currentTimeMillis();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first start stores the current time in lastTimeRateAsk and shows no dialog.
		assertTrue(info().getLong("lastTimeRateAsk", 0) >= start);

		// Moving lastTimeRateAsk back by a day (86400000 ms) plus 1 s makes the next start show
		// the rate dialog.
		long dayAgo = System.currentTimeMillis() - 86400000 - 1000;
		info().edit().putLong("lastTimeRateAsk", dayAgo).commit();
		start();
		click(DialogInterface.BUTTON_NEUTRAL);
		// Neutral and cancel both store a new time, so the dialog comes back a day later.
		assertTrue(info().getLong("lastTimeRateAsk", 0) > dayAgo);

		info().edit().putLong("lastTimeRateAsk", dayAgo).commit();
		start();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		assertTrue(info().getLong("lastTimeRateAsk", 0) > dayAgo);

		info().edit().putLong("lastTimeRateAsk", dayAgo).commit();
		start();
		click(DialogInterface.BUTTON_NEGATIVE);
		// Negative and positive both store -1, after which the dialog no longer appears; positive
		// also opens the app's market page.
		assertEquals(-1, info().getLong("lastTimeRateAsk", 0));

		info().edit().putLong("lastTimeRateAsk", dayAgo).commit();
		MainActivity activity = start();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, info().getLong("lastTimeRateAsk", 0));
		assertEquals("market://details?id=com.jalvirex.entertainment.stopthebomb", next(activity).getDataString());

		// reset forgets earlier dialogs, so a null latest dialog proves this start asked nothing.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aTextSizeFromTheLayoutIsScaledOnce() {
		MainActivity activity = start();
		// At xhdpi one sp is two pixels at the default font scale, so 20sp must come out as 40 px;
		// scaling it twice would give 80.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20sp").build();
		LabelContent label = new LabelContent(activity, attrs);
		assertEquals(40f, ((TextView) label.findViewById(R.id.content)).getTextSize(), 0.01f);
		AnimatedClock clock = new AnimatedClock(activity, attrs);
		assertEquals(40f, ((TextView) clock.findViewById(R.id.split_ms)).getTextSize(), 0.01f);
	}
}
