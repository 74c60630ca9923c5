/*
 * Shows the result of a finished training run: it reads the route, target coordinates, path
 * length, elapsed time and target distance from the launching Intent. When the shared MainActivity
 * tracker exists, it logs these values. It then draws the route and target on the map tab and
 * fills four result labels. Time arrives in tenths of a second, which convertTime formats and the
 * speed formula divides by ten.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.LabelContent;
import com.jalvirex.entertainment.stopthebomb.components.MapTab;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PostTrainingActivity extends MyBaseMapActivity {
	
	@Override
	protected int getLayoutRes() {
		return R.layout.post_training;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MapTab map_tab = (MapTab) findViewById(R.id.map_tab);
		// route_points is a flat array of alternating latitude and longitude values, so pair i
		// sits at indexes 2i and 2i+1.
		int[] routePoints = getIntent().getIntArrayExtra("route_points");
		double targetLatitude = getIntent().getDoubleExtra("target_latitude", 0);
		double targetLongitude = getIntent().getDoubleExtra("target_longitude", 0);
		float path = getIntent().getFloatExtra("path", 0);
		int time = getIntent().getIntExtra("time", 0);
		int targetDistance = getIntent().getIntExtra("target_distance", 0);
		
		// The tracker is a static field that may be null; the page view and events are only sent
		// when it is set.
		if (MainActivity.tracker != null) {
			MainActivity.tracker.trackPageView("/PostTrainingActivity");

			MainActivity.tracker.trackEvent("PostTraining", // Category
					"Coordinates", // Action
					"lat: " + targetLatitude + "; long: " + targetLongitude, // Label
					0); // Value
			MainActivity.tracker.trackEvent("PostTraining", // Category
					"PathTime", // Action
					"path: " +  path + "m ; time: " + convertTime(time), // Label
					0); // Value
			MainActivity.tracker.trackEvent("PostTraining", // Category
					"TargetDistance", // Action
					"targetDistance: " + targetDistance + " m", // Label
					0); // Value
		}
		
		
		ArrayList<GeoPoint> route = new ArrayList<GeoPoint>();
		
		// Halving the length drops a trailing unpaired value, e.g. an array of length 7 yields 3
		// points.
		for (int i = 0; i < routePoints.length / 2; i++) {
			route.add(new GeoPoint(routePoints[i * 2], routePoints[i * 2 + 1]));
		}

		map_tab.setRoute(route);
		
		Location targetLocation = new Location(LocationManager.GPS_PROVIDER);
		targetLocation.setLatitude(targetLatitude);
		targetLocation.setLongitude(targetLongitude);
		
		map_tab.setTargetLocation(targetLocation);
		map_tab.setSnapToCurrentLocationVisibility(View.GONE);
		
		LabelContent distance = (LabelContent) findViewById(R.id.distance);
		LabelContent path_result = (LabelContent) findViewById(R.id.path);
		LabelContent time_result = (LabelContent) findViewById(R.id.time);
		LabelContent average_speed = (LabelContent) findViewById(R.id.average_speed);
		
		distance.setContent(targetDistance + " m");
		path_result.setContent((int)path + " m");
		time_result.setContent(convertTime(time));
		// time is in tenths of a second, so dividing by 10f gives seconds: 1500 m over 3000 tenths
		// is 1500 / 300 = 5 m/s.
		average_speed.setContent(new DecimalFormat("#.##").format(path / (time / 10f)) + " m/s");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			
			// CLEAR_TOP removes activities stacked above an existing MainActivity, so back leads
			// straight there; returning true consumes the key.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			this.startActivity(intent);
			
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Formats tenths of a second as HH:MM:SS.t. For 12345 it builds "5", then "34.5" from 1234 %
	 * 60, then "20:34.5" from 12345 / 600, then "00:20:34.5". Hours are taken modulo 100.
	 */
	private String convertTime(int time) {

		String s = "" + (time % 10);
		
		int t = time / 10;
		s = (t % 60 >= 10 ? t % 60 : "0" + t % 60) + "." + s;
		
		t = time / 600;
		s = (t % 60 >= 10 ? t % 60 : "0" + t % 60) + ":" + s;
		
		t = time / 36000;
		s = (t % 100 >= 10 ? t % 100 : "0" + t % 100) + ":" + s;
		return s;
	}
}
