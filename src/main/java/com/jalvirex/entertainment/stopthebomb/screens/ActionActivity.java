/*
 * Abstract map activity that runs one round of the game. It waits for a first GPS fix, places a
 * target mTargetDistance + TARGET_RADIUS metres away in a random direction, and then updates the
 * map, radar, arrow and details tabs on each fix. When the player comes within TARGET_RADIUS of
 * the target, or confirms leaving with the back key, unlock stops the clock and location updates
 * and starts the intent a subclass builds, carrying time, path, target and route extras.
 * Accelerometer and magnetometer readings, taken only while resumed, give a smoothed compass
 * heading that turns the arrow and radar toward the target.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.AnimatedClock;
import com.jalvirex.entertainment.stopthebomb.components.Arrow;
import com.jalvirex.entertainment.stopthebomb.components.DetailsTab;
import com.jalvirex.entertainment.stopthebomb.components.MapTab;
import com.jalvirex.entertainment.stopthebomb.components.MyLocationManager;
import com.jalvirex.entertainment.stopthebomb.components.RadarView;
import com.jalvirex.entertainment.stopthebomb.components.TargetLocationManager;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class ActionActivity extends MyBaseMapActivity implements SensorEventListener {
	/**
	 * Low-pass weight: each new compass reading moves the smoothed heading 15% of the way toward
	 * it.
	 */
	private static final float ALPHA = 0.15f;
	
	protected MapTab mMapTab;
	protected AnimatedClock mClock;
	protected MyLocationManager mMyLocationManager;
	protected TargetLocationManager mTargetLocationManager;
	protected int mTargetDistance;
	
	private DetailsTab mDetailsTab;
	private RadarView mRadarView;
	private TabHost mTabHost;
	private TextView mDistance;
	private Arrow mArrow;
	
	private SensorManager mSensorManager;
	private Sensor mMagneticField;
	private Sensor mAccelerometer;
	
	private float[] mGravity;
	private float[] mGeomagnetic;
	private GeomagneticField mField;
	
	/**
	 * Metres walked, summed from route batches and the final step.
	 */
	private float mPathValue = 0;
	/**
	 * Counts clock ticks; convertTime and the average speed treat each tick as a tenth of a
	 * second.
	 */
	protected int mTimeValue = 0;
	
	/**
	 * -1 marks that no heading has been smoothed yet.
	 */
	private float mOldCompass = -1;
	
	/**
	 * Message for the back-key dialog; subclasses may assign another string resource.
	 */
	protected int mStopAlertTextRes = R.string.game_stop_alert_text;
	
	protected abstract Intent createUnlockIntent();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is absent.
		mTargetDistance = getIntent().getIntExtra("target_distance", -1);
	    
		mClock = (AnimatedClock)findViewById(R.id.clock);
		mClock.addOnTickListener(new AnimatedClock.OnTickListener() {
			public void onTick() {
				mTimeValue++;
				mDetailsTab.setTime(convertTime(mTimeValue));
				// Metres divided by seconds (ticks / 10); for example, 150 m after 600 ticks gives
				// 2.5 m/s.
				mDetailsTab.setAverageSpeed(new DecimalFormat("#.##").format(mPathValue/(mTimeValue/10f)) + " m/s");
			}
		});
		
		mMyLocationManager = new MyLocationManager(this);
	    mMyLocationManager.addOnLocationChangedListener(new MyLocationManager.OnLocationChangedListener() {	    	
	    	public void onStart(Location location) {
	    		startLocation(location);
	    		
	    		// Built once from the first fix and the current time; it only supplies the
	    		// declination added to the compass heading.
	    		if(mField == null) {
	    			mField = new GeomagneticField(
	    	            (float)location.getLatitude(),
	    	            (float)location.getLongitude(),
	    	            (float)location.getAltitude(),
	    	            System.currentTimeMillis()
	    			);
	    		}
	    	}
			
			public void onChanged(Location currentLocation, Location preLocation) {
				mMapTab.setCurrentLocation(currentLocation);
				if(mMapTab.isSnappedToCurrentLocation()) {
					mMapTab.snapToCurrentLocation();
				}
				mMapTab.redrawMap();
				mDetailsTab.setAccuracy(((int)currentLocation.getAccuracy()) + " m");
				mDetailsTab.setSpeed(new DecimalFormat("#.##").format(currentLocation.getSpeed()) + " m/s");
	    		
	    		if(mTargetLocationManager.isReady()) {
					float distance = mTargetLocationManager.getDistance(mMyLocationManager.getCurrentLocation());
					// Shows the distance to the edge of the target circle, which is the centre
					// distance minus TARGET_RADIUS, so it reaches 0 where unlock fires.
					mDistance.setText((int)(distance - MainActivity.TARGET_RADIUS) + " m");
					mDetailsTab.setDistance((int)(distance - MainActivity.TARGET_RADIUS) + " m");
					mRadarView.setDistance(distance);
					
					// Arrival: the current point closes the route and the step from preLocation is
					// added to the path before unlock. Without a preLocation, results stays 0 and
					// the path is unchanged.
					if(distance < MainActivity.TARGET_RADIUS) {
						ArrayList<GeoPoint> route = mMapTab.getRoute();
						GeoPoint lastPoint = new GeoPoint((int)(currentLocation.getLatitude()*1e6), (int)(currentLocation.getLongitude()*1e6));
						route.add(lastPoint);
						mMapTab.setRoute(route);
						float [] results = {0, 0, 0};
						
						if(preLocation != null) {
							Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),  preLocation.getLatitude(), preLocation.getLongitude(), results);
						}
						
						mPathValue += results[0];
						mDetailsTab.setPath((int)mPathValue + " m");
						unlock();
					}
				}
			}

			// A batch from the location manager replaces the drawn route and adds its path length.
			public void onRareChanged(float path, ArrayList<GeoPoint> route) {				
				mMapTab.setRoute(route);
				mPathValue += path;
				mDetailsTab.setPath((int)mPathValue + " m");
			}


	    });
	    
	    mMyLocationManager.addOnCancelListener(new MyLocationManager.OnCancelListener() {
	    	public void onCancel(boolean isOnUiThread) {
	    		// The toast and finish run on the UI thread; from any other thread they are posted
	    		// with runOnUiThread.
	    		if(isOnUiThread) {
	    			Toast.makeText(ActionActivity.this, getResources().getString(R.string.cannot_find_location), Toast.LENGTH_SHORT).show();
	    			finish();
	    		} else {
	    			runOnUiThread(new Runnable() {
		    			public void run() {
		    				Toast.makeText(ActionActivity.this, getResources().getString(R.string.cannot_find_location), Toast.LENGTH_SHORT).show();
		    				finish();
		    			}
		    		});
	    		}
	    	}
	    });
	    
	    mMyLocationManager.startListeningGPS();
	    
	    mTargetLocationManager = new TargetLocationManager();
	    mMapTab = (MapTab) findViewById(R.id.map_tab);
	    mMapTab.setClock(mClock);
	    mDetailsTab = (DetailsTab) findViewById(R.id.details_tab);
	    mDistance = (TextView) findViewById(R.id.distance);
	    mArrow = (Arrow) findViewById(R.id.arrow);
	    mRadarView = (RadarView) findViewById(R.id.radar_tab);
	    mRadarView.setClock(mClock);
	    mTabHost = (TabHost) findViewById(R.id.tabhost);
	    mTabHost.setup();
	    
	    TabHost.TabSpec spec = mTabHost.newTabSpec("map_tab");
	    spec.setContent(R.id.map_tab);
	    spec.setIndicator(getResources().getString(R.string.map), getResources().getDrawable(R.drawable.ic_map_tab));
	    mTabHost.addTab(spec);
	    
	    spec = mTabHost.newTabSpec("radar");
	    spec.setContent(R.id.radar_tab);
	    spec.setIndicator("RadarView");
	    spec.setIndicator(getResources().getString(R.string.radar),
	                      getResources().getDrawable(R.drawable.ic_radar_tab));
	    mTabHost.addTab(spec);
	    
	    spec = mTabHost.newTabSpec("details");
	    spec.setContent(R.id.details_tab);
	    spec.setIndicator(getResources().getString(R.string.details),
	                      getResources().getDrawable(R.drawable.ic_details_tab));
	    mTabHost.addTab(spec);
	    
	    // Get an instance of the SensorManager
	    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

	    // Get an instance of the specified sensor (e.g. a magnetic field sensor)
	    mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy();
	}
	
	/**
	 * Called on the first fix. Adding TARGET_RADIUS to the requested distance puts the circle's
	 * edge, rather than its centre, mTargetDistance metres away.
	 */
	protected void startLocation(Location currentLocation) {
		mMapTab.setCurrentLocation(currentLocation);
		mTargetLocationManager.setTarget((int) (mTargetDistance + MainActivity.TARGET_RADIUS), currentLocation);
		mMapTab.setTargetLocation(mTargetLocationManager.getTargetLocation());
		mMapTab.snapToCurrentLocation();
		mMapTab.redrawMap();
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * destroy runs before putAuxExtras, so the clock is already paused when getTime is read.
	 */
	private void unlock() {
		destroy();
		Intent intent = createUnlockIntent();
		putAuxExtras(intent);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Registered here and released in onPause, so readings arrive only while the activity is in
	  // front.
	  mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	  mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  mSensorManager.unregisterListener(this);
	}
	
	public void onSensorChanged(SensorEvent event) {	
	    switch(event.sensor.getType()) {
	        case Sensor.TYPE_MAGNETIC_FIELD:
	            // Cloned because the framework may reuse the event's values array.
	            mGeomagnetic = event.values.clone();
	            break;
	        case Sensor.TYPE_ACCELEROMETER:
	            mGravity = event.values.clone();
	            break;
	    }
	    
		// A heading needs both the latest gravity and the latest magnetic readings.
		if (mGravity != null && mGeomagnetic != null) {
			float inRotationMatrix[] = new float[9];
			float values[] = new float[3];
			
			// getRotationMatrix returns false when no orientation can be derived, for example in
			// free fall, and that event is then skipped.
			if(SensorManager.getRotationMatrix(inRotationMatrix, null, 
						           mGravity, mGeomagnetic)) {
				SensorManager.getOrientation(inRotationMatrix, values);
				// values[0] is the azimuth in radians. After adding declination and applying (c +
				// 360) % 360 it lies in 0..360; for example, -30 with a declination of 2 gives
				// 332.
				float compass = (float)Math.toDegrees(values[0]);
				if (mField != null) {
					compass += mField.getDeclination();
				}
				compass = (compass + 360) % 360;
				compass = mOldCompass = lowPass(compass, mOldCompass);
				

				int finalAngle = 0;
				
				// The arrow angle is target bearing minus heading, wrapped into 0..360: a bearing
				// of 10 with a heading of 350 gives -340, then 20. It stays 0 until both managers
				// are ready.
				if(mTargetLocationManager.isReady() && mMyLocationManager.isReady()) {
					finalAngle = (int) (mTargetLocationManager.getBearing(mMyLocationManager.getCurrentLocation()) - compass);
				    if(finalAngle < 0) {
				    	finalAngle += 360;
				    }
				}
				
				mMapTab.setCurrentBearing((int)compass);
			    mArrow.setAngle(finalAngle);
			    mArrow.invalidate();
			    mRadarView.setAngle(finalAngle);
			    // Turns the radar's north mark against the heading.
			    mRadarView.setNorthAngle((360 - (int)compass));
			    mRadarView.invalidate();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean processed = false;
		// Back opens a confirmation dialog and returns true, so the default back handling does not
		// finish the activity. Yes calls exit, which by default unlocks just as an arrival does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(R.string.stop_alert_title)
		    .setMessage(mStopAlertTextRes)
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		            exit();
		        }

		    })
		    .setNegativeButton(R.string.no, null)
		    .show();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Formats ticks as hh:mm:ss.t with hours wrapping at 100; for example, 12345 gives 00:20:34.5.
	 */
	private String convertTime(int mils) {
		String milsStr = "" + (mils % 10);
		int secsInt = (mils/10) % 60;
		String secsStr = (secsInt >= 10) ? "" + secsInt : ("0" + secsInt);
		int minsInt = (mils/600) % 60;
		String minsStr = (minsInt >= 10) ? "" + minsInt : ("0" + minsInt);
		int hoursInt = (mils/36000) % 100;
		String hoursStr = (hoursInt >= 10) ? "" + hoursInt : ("0" + hoursInt);
		return hoursStr + ":" + minsStr + ":" + secsStr + "." + milsStr;
	}
	
	/**
	 * Needs a target to be set. The route is flattened into latitude/longitude microdegree pairs,
	 * with point i at indexes 2i and 2i+1.
	 */
	protected void putAuxExtras(Intent intent) {
		intent.putExtra("time_left", mClock.getTime());
		intent.putExtra("path", mPathValue);
		intent.putExtra("time", mTimeValue);
		intent.putExtra("target_distance", mTargetDistance);
		intent.putExtra("target_latitude", mTargetLocationManager.getTargetLocation().getLatitude());
		intent.putExtra("target_longitude", mTargetLocationManager.getTargetLocation().getLongitude());
		
		ArrayList<GeoPoint> route = mMyLocationManager.getRoute();
		int[] routePoints = new int[route.size() * 2];
		for(int i=0; i<route.size(); i++) {
			routePoints[i * 2] = route.get(i).getLatitudeE6();
			routePoints[i * 2 + 1] = route.get(i).getLongitudeE6();
		}
		intent.putExtra("route_points", routePoints);
	}
	
	protected void exit() {
		unlock();
	}

	/**
	 * Runs from unlock and again from onDestroy; the null checks cover a call made before onCreate
	 * has assigned these fields.
	 */
	@Override
	public void destroy() {
		if(mMyLocationManager != null) {
			mMyLocationManager.stopListening();
		}
		if(mClock != null) {
			mClock.pause();
		}
	}
	
	/**
	 * When smoothed holds the -1 sentinel, the reading is returned unchanged; otherwise, for
	 * example, smoothed 100 and current 120 give 103.
	 */
	private float lowPass( float current, float smoothed) {
		  if(smoothed == -1) {
			  return current;
		  } else {
			  return smoothed + ALPHA * (current - smoothed);
		  }
		}
}
