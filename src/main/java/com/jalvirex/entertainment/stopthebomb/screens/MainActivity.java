/*
 * Home screen. It shows lifetime totals kept in the "info" preferences, opens the training, game
 * and highscore screens, and owns the shared analytics tracker that the other screens use when it
 * is non-null. Starting training needs GPS enabled. Starting a game also needs fewer than
 * GAME_LIMIT finished games, counted from the success and failure totals that PostGameActivity
 * writes. On each resume a stored timestamp decides whether to ask the user to rate the app, and
 * the dialog's buttons rewrite that timestamp.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.LabelContent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.DecimalFormat;

public class MainActivity extends MyBaseActivity {

	public static final boolean DEBUG_MODE = false;

	/**
	 * Metres; GameActivity adds this to the target distance when it picks a new target.
	 */
	public static final float TARGET_RADIUS = 100.0f;

	/**
	 * Mean radius of the Earth in metres.
	 */
	public static final int EARTH_RADIUS = 6371000;

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000).
	 */
	private static final long RATE_ASK_INTERVAL = 86400000;

	/**
	 * Number of games, won and lost together, after which play is refused.
	 */
	private static final int GAME_LIMIT = 3;

	/**
	 * Static so other screens can reach it. It is only set in onCreate, which is why the other
	 * screens check it for null.
	 */
	public static GoogleAnalyticsTracker tracker;

	@Override
	protected int getLayoutRes() {
		return R.layout.main;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getResources().getString(R.string.tracker_id),
				30, this);
		tracker.trackPageView("/MainActivity");

		Button training = (Button) findViewById(R.id.training);
		Button play = (Button) findViewById(R.id.play);
		Button scores = (Button) findViewById(R.id.highscores);

		LabelContent path = (LabelContent) findViewById(R.id.path);
		LabelContent averageSpeed = (LabelContent) findViewById(R.id.average_speed);
		LabelContent time = (LabelContent) findViewById(R.id.time);
		LabelContent success = (LabelContent) findViewById(R.id.success);
		LabelContent failure = (LabelContent) findViewById(R.id.failure);

		training.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkGPS()) {
					startActivity(new Intent(MainActivity.this,
							PreTrainingActivity.class));
				}
			}
		});

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkGPS() && checkGameLimit()) {
					startActivity(new Intent(MainActivity.this,
							PreGameActivity.class));
				}
			}
		});

		scores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						HighscoresActivity.class));
			}
		});

		SharedPreferences prefs = getSharedPreferences("info",
				Context.MODE_PRIVATE);

		// Stored time is in tenths of a second, so dividing by 10 gives seconds: a path of 1200
		// and a time of 6000 give 1200 / 600 = 2 m/s.
		int pathPrefs = prefs.getInt("path", 0);
		int timePrefs = prefs.getInt("time", 0);

		float averageSpeedValue = 0.0f;
		// Avoids dividing by zero before any game has been played.
		if (timePrefs != 0) {
			averageSpeedValue = pathPrefs / (timePrefs / 10f);
		}

		int successPrefs = prefs.getInt("success", 0);
		int failurePrefs = prefs.getInt("failure", 0);

		path.setContent(pathPrefs + " m");
		averageSpeed.setContent(new DecimalFormat("#.##").format(averageSpeedValue) + " m/s");
		time.setContent(convertTime(timePrefs));
		success.setContent(successPrefs + "");
		failure.setContent(failurePrefs + "");

	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// The stored value has three meanings: 0 means never set, -1 means never ask again, and
		// any other value is the moment the one-day wait last started.
		long lastTimeRateAsk = prefs.getLong("lastTimeRateAsk", 0);

		if (lastTimeRateAsk != -1) {
			if (lastTimeRateAsk == 0) {
				// On the first run this only starts the one-day wait instead of asking at once.
				lastTimeRateAsk = System.currentTimeMillis();
				prefs.edit().putLong("lastTimeRateAsk", lastTimeRateAsk)
						.commit();
			} else {
				// Math.abs also triggers the prompt if the device clock has moved back by more
				// than a day.
				if (Math.abs(System.currentTimeMillis() - lastTimeRateAsk) > RATE_ASK_INTERVAL) {
					rateAsk();
				}
			}
		}
	}

	private void rateAsk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.rate_ask_text));
		builder.setPositiveButton(getResources().getString(R.string.rate),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tracker != null) {
							tracker.trackEvent("Useful", "Rate", "ok", 0);
						}
						SharedPreferences prefs = getSharedPreferences("info",
								Context.MODE_PRIVATE);
						// -1 turns the prompt off for good once the user goes to rate.
						prefs.edit().putLong("lastTimeRateAsk", -1).commit();
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					}
				});
		builder.setNeutralButton(
				getResources().getString(R.string.remind_me_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tracker != null) {
							tracker.trackEvent("Useful", "Rate",
									"remind_me_later", 0);
						}
						SharedPreferences prefs = getSharedPreferences("info",
								Context.MODE_PRIVATE);
						// Restarts the one-day wait from now.
						prefs.edit()
								.putLong("lastTimeRateAsk",
										System.currentTimeMillis()).commit();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.dont_remind),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tracker != null) {
							tracker.trackEvent("Useful", "Rate",
									"dont_remind_me", 0);
						}
						SharedPreferences prefs = getSharedPreferences("info",
								Context.MODE_PRIVATE);
						prefs.edit().putLong("lastTimeRateAsk", -1).commit();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (tracker != null) {
					tracker.trackEvent("Useful", "Rate", "cancel", 0);
				}
				SharedPreferences prefs = getSharedPreferences("info",
						Context.MODE_PRIVATE);
				// Dismissing the dialog is treated like remind me later.
				prefs.edit().putLong("lastTimeRateAsk",
						System.currentTimeMillis()).commit();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Formats a duration in tenths of a second as HH:MM:SS.t. For example, 3725 gives 5 tenths,
	 * 372 % 60 = 12 s, 3725 / 600 = 6 min and 0 h, so "00:06:12.5". Hours wrap after 99.
	 */
	private String convertTime(int time) {

		int m = time % 10;
		String milis = m + "";

		int s = (time / 10) % 60;
		String secunds = "";
		if (s >= 10) {
			secunds = s + "";
		} else {
			secunds = "0" + s;
		}

		int min = (time / 600) % 60;
		String minutes = "";
		if (min >= 10) {
			minutes = min + "";
		} else {
			minutes = "0" + min;
		}

		int h = (time / 36000) % 100;
		String hours = "";
		if (h >= 10) {
			hours = h + "";
		} else {
			hours = "0" + h;
		}

		return hours + ":" + minutes + ":" + secunds + "." + milis;
	}

	private boolean checkGPS() {
		boolean result = true;

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Returns false as soon as the dialog is shown, without waiting for an answer, so after
		// enabling GPS the user must press the button again.
		if (!enabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.location_manager));
			builder.setMessage(getResources().getString(R.string.ask_gps));
			builder.setPositiveButton(getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			result = false;
		}

		return result;
	}

	private boolean checkGameLimit() {
		boolean result = true;

		SharedPreferences prefs = getSharedPreferences("info",
				Context.MODE_PRIVATE);

		int fails = prefs.getInt("failure", 0);
		int success = prefs.getInt("success", 0);

		// Once the stored totals reach three, this dialog is shown in place of starting a game.
		if (fails + success >= GAME_LIMIT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.game_limit_title));
			builder.setMessage(getResources().getString(R.string.game_limit_message));
			builder.setPositiveButton(getResources()
					.getString(R.string.buy_pro), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (tracker != null) {
								tracker.trackEvent("Useful", "Buy Pro", "from game limit", 0);
							}
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName() + "pro"));
							startActivity(intent);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
			result = false;
		}

		return result;
	}

}
