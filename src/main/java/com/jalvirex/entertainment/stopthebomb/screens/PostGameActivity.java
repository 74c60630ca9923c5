/*
 * Result screen for a finished round. It reads the round's data from the launching intent, draws
 * the walked route and the target on the map, and shows distance, target time, path, time and
 * average speed. It also records the outcome: the success or failure counter and the lifetime path
 * and time totals in the "info" preferences, which MainActivity displays and uses for its game
 * limit. A won round also adds a row to the highscores table read by HighscoresActivity. Back
 * returns to the existing home screen rather than to the game.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.LabelContent;
import com.jalvirex.entertainment.stopthebomb.components.MapTab;
import com.jalvirex.entertainment.stopthebomb.components.RemoteDbOpenHelper;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PostGameActivity extends MyBaseMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MapTab mapTab = (MapTab) findViewById(R.id.map_tab);

		// Flattened pairs: even indices hold latitudes and odd indices longitudes, as the
		// microdegree integers GeoPoint takes.
		int[] routePoints = getIntent().getIntArrayExtra("route_points");
		double targetLatitude = getIntent().getDoubleExtra("target_latitude", 0);
		double targetLongitude = getIntent().getDoubleExtra("target_longitude", 0);
		float pathValue = getIntent().getFloatExtra("path", 0.0f);
		int timeValue = getIntent().getIntExtra("time", 0);
		int targetDistance = getIntent().getIntExtra("target_distance", 0);

		if (MainActivity.tracker != null) {
			MainActivity.tracker.trackPageView("/PostGameActivity");
			MainActivity.tracker.trackEvent("PostGame", "Coordinates", "lat: " +
					targetLatitude + "; long: " + targetLongitude, 0);
			MainActivity.tracker.trackEvent("PostGame", "PathTime", "path: " + 
					pathValue + "m ; time: " + convertTime(timeValue), 0);
			MainActivity.tracker.trackEvent("PostGame", "TargetDistance", "targetDistance: " +
					targetDistance + " m", 0);
		}
		
		ArrayList<GeoPoint> route = new ArrayList<GeoPoint>();
		
		// Integer division drops a trailing unpaired value, so an array of 7 ints yields 3 points.
		for (int i = 0; i < (routePoints.length / 2); i++) {
			route.add(new GeoPoint(routePoints[i * 2], routePoints[i * 2 + 1]));
		}
		
		mapTab.setRoute(route);
		
		Location targetLocation = new Location(LocationManager.GPS_PROVIDER);
		targetLocation.setLatitude(targetLatitude);
		targetLocation.setLongitude(targetLongitude);
		mapTab.setTargetLocation(targetLocation);
		
		// The result map only reviews the round, so the control that recentres on the user is
		// hidden.
		mapTab.setSnapToCurrentLocationVisibility(View.GONE);
		
		//save total path, time, success/failure
		SharedPreferences prefs = getSharedPreferences("info", Context.MODE_PRIVATE);

		TextView success = (TextView) findViewById(R.id.success);
		if (getIntent().getBooleanExtra("success", false)) {
			prefs.edit().putInt("success", prefs.getInt("success", 0) + 1)
					.commit();
			success.setText(getResources().getString(R.string.success));
			success.setTextColor(getResources().getColor(R.color.green));
			
			//highscores
			RemoteDbOpenHelper dbHelper = new RemoteDbOpenHelper(this, getResources().getString(R.string.db_name_highscores));
			SQLiteDatabase db = dbHelper.openDatabase();			
			ContentValues values = new ContentValues();
			// These are the columns HighscoresActivity filters on (distance) and sorts by (time);
			// date is in epoch milliseconds.
			values.put("time", timeValue);
			values.put("distance", targetDistance);
			values.put("date", System.currentTimeMillis());
			db.insert(getResources().getString(R.string.table_name_highscores), null, values);
			dbHelper.close();
		} else {
			prefs.edit().putInt("failure", prefs.getInt("failure", 0) + 1)
					.commit();
			success.setText(getResources().getString(R.string.failure));
			success.setTextColor(getResources().getColor(R.color.red));
		}

		LabelContent distance = (LabelContent) findViewById(R.id.distance);
		LabelContent targetTime = (LabelContent) findViewById(R.id.target_time);
		LabelContent path = (LabelContent) findViewById(R.id.path);
		LabelContent time = (LabelContent) findViewById(R.id.time);
		LabelContent averageSpeed = (LabelContent) findViewById(R.id.average_speed);
		
		// Path is truncated to whole metres before it is added to the lifetime total.
		prefs.edit().putInt("path", prefs.getInt("path", 0) + (int) pathValue)
				.commit();
		// Time stays in tenths of a second, the unit that convertTime and the home screen's speed
		// formula expect.
		prefs.edit().putInt("time", prefs.getInt("time", 0) + timeValue)
				.commit();
		
		distance.setContent(targetDistance + " m");
		targetTime.setContent(convertTime(getIntent().getIntExtra("target_time", 0)));
		path.setContent((int) pathValue + " m");
		time.setContent(convertTime(timeValue));
		// Dividing by 10 turns tenths into seconds, as on the home screen: 500 m in 2500 tenths
		// gives 500 / 250 = 2 m/s.
		averageSpeed.setContent(new DecimalFormat("#.##").format(pathValue
				/ (timeValue / 10f))
				+ " m/s");
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.post_game;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent (this, MainActivity.class);
			// CLEAR_TOP brings back the MainActivity already in the task and finishes everything
			// above it, so back cannot return to the finished game.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Uses the same tenths-of-a-second to HH:MM:SS.t formatting as the home screen; 600 gives
	 * "00:01:00.0".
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

}
