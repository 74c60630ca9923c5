/*
 * Lets the player choose a training target by double-tapping the map, shows how far away it is,
 * and starts TrainingActivity with that target. Each GPS update from MyLocationManager moves the
 * map's position marker and rechecks the distance. If the player comes within TARGET_RADIUS of the
 * target, the target is cleared and the start button is disabled again. Accelerometer and
 * magnetic-field readings are combined into a smoothed compass bearing for the map, corrected for
 * declination once the first fix is known. Sensors are registered only between onResume and
 * onPause, and GPS listening stops when training starts or the activity is destroyed.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.MapTabPreTraining;
import com.jalvirex.entertainment.stopthebomb.components.MyLocationManager;
import com.jalvirex.entertainment.stopthebomb.components.TargetLocationManager;
import com.jalvirex.entertainment.stopthebomb.components.TargetOverlayPreTraining;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class PreTrainingActivity extends MyBaseMapActivity implements SensorEventListener {

    TextView mDistance;
    Button mStartButton;
    /**
     * Current map tab
     */
    MapTabPreTraining mMapTab;
    /**
     * Current location manager
     */
    private MyLocationManager mMyLocationManager;
    /**
     * Target location manager
     */
    private TargetLocationManager mTargetLocationManager;
    /**
     * Magnetic field
     */
    private Sensor mMagneticField;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    /**
     * Built once from the first location fix; it supplies the declination that turns the magnetic
     * bearing into a true-north bearing.
     */
    private GeomagneticField mField;
    /**
     * The value -1 means there is no earlier reading yet. Smoothed values stay within 0 to 360, so
     * the marker is never produced by lowPass itself.
     */
    private float mOldCompass = -1;
    /**
     * Latest accelerometer and magnetometer readings, kept as copies because the system may reuse
     * an event's values array.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.tracker != null) MainActivity.tracker.trackPageView("/PreTrainingActivity");

        mStartButton = (Button) findViewById(R.id.start);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Training can start only after a target has been chosen; before that, this click
                // does nothing.
                if (mTargetLocationManager != null && mTargetLocationManager.isLocationReady()) {
                    // Stops GPS updates so this screen no longer reacts to fixes once the training
                    // screen takes over.
                    stopLocationListening();
                    Intent intent = new Intent(PreTrainingActivity.this, TrainingActivity.class);
                    intent.putExtra("target_latitude", mTargetLocationManager.getTargetLocation().getLatitude());
                    intent.putExtra("target_longitude", mTargetLocationManager.getTargetLocation().getLongitude());
                    // Passes the distance to the edge of the target radius, truncated to whole
                    // metres. For example, with a 50 m radius, 250.7 m becomes 200.
                    intent.putExtra("target_distance", (int) (mTargetLocationManager.getDistance(mMyLocationManager.getCurrentLocation()) - MainActivity.TARGET_RADIUS));
                    startActivity(intent);
                }
            }
        });

        mDistance = (TextView) findViewById(R.id.distance);
        mDistance.setText("-");

        /**
         * Create map
         */
        mMapTab = (MapTabPreTraining)findViewById(R.id.map_tab);
        mMapTab.getTargetOverlayPreTraining().addOnDoubleTapListener(
                new TargetOverlayPreTraining.OnDoubleTapListener() {
                    @Override
                    public void onDoubleTap(GeoPoint geoPoint) {
                        // distanceBetween puts the distance in metres in element 0; an array of
                        // three also receives the initial and final bearings.
                        float[] distance = new float[3];
                        Location.distanceBetween(mMyLocationManager.getCurrentLocation().getLatitude(),
                                mMyLocationManager.getCurrentLocation().getLongitude(),
                                geoPoint.getLatitudeE6() / 1E6,
                                geoPoint.getLongitudeE6() / 1E6,
                                distance);

                        // A tap inside the target radius around the player is rejected, and any
                        // target already chosen stays in place.
                        if(distance[0] < MainActivity.TARGET_RADIUS) {
                            Toast.makeText(PreTrainingActivity.this,
                                    getResources().getString(R.string.too_close_to_current_location),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mTargetLocationManager.setTarget(geoPoint);
                            mDistance.setText((int) (distance[0] - MainActivity.TARGET_RADIUS) + " m");
                            // The first valid target enables the start button and restores its
                            // normal text color, replacing the gray set when a target is cleared.
                            if(!mStartButton.isEnabled()) {
                                mStartButton.setEnabled(true);
                                mStartButton.setTextColor(getResources()
                                        .getColor(android.R.color.primary_text_dark_nodisable));
                            }
                            mMapTab.setTargetLocation(mTargetLocationManager.getTargetLocation());
                            mMapTab.setSnapToTargetVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        /**
         * Create location manager
         */
        mMyLocationManager = new MyLocationManager(this);


        mMyLocationManager.addOnLocationChangedListener(
                new MyLocationManager.OnLocationChangedListener() {

                    @Override
                    public void onStart(Location startLocation) {
                        // Only the first start builds the field, so declination comes from where
                        // tracking began.
                        if(mField == null) {
                            mField = new GeomagneticField(
                                    (float) startLocation.getLatitude(),
                                    (float) startLocation.getLongitude(),
                                    (float) startLocation.getAltitude(),
                                    System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onChanged(Location currentLocation, Location lastLocation) {
                        mMapTab.setCurrentLocation(currentLocation);
                        // The view follows the player only while the map is snapped to the current
                        // location, so a map the user has panned stays where it is.
                        if (mMapTab.isSnappedToCurrentLocation())
                            mMapTab.snapToCurrentLocation();
                        mMapTab.redrawMap();

                        // Walking to within TARGET_RADIUS of the target undoes everything a double
                        // tap set up: the target, the marker, the distance text, the snap button
                        // and the enabled start button.
                        if(mTargetLocationManager.isLocationReady()) {
                            float distance = mTargetLocationManager.getDistance(currentLocation);
                            if(distance < MainActivity.TARGET_RADIUS) {
                                mTargetLocationManager.clearTarget();
                                mMapTab.setTargetLocation(null);
                                mDistance.setText("-");
                                mMapTab.setSnapToTargetVisibility(View.GONE);
                                mStartButton.setEnabled(false);
                                mStartButton.setTextColor(getResources().getColor(R.color.gray));
                                Toast.makeText(PreTrainingActivity.this,
                                        getResources().getString(R.string.too_close_to_current_location),
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                // The displayed distance excludes the radius, matching the value
                                // later sent to the training screen.
                                mDistance.setText((int) (distance - MainActivity.TARGET_RADIUS) + " m");
                            }
                        }
                    }

                    @Override
                    public void onRareChanged(float path,ArrayList<GeoPoint> route) {
                        //nothing to do
                    }
                }
        );

        mMyLocationManager.addOnCancelListener(new MyLocationManager.OnCancelListener() {
            @Override
            public void onCancel(boolean isOnUiThread) {
                // The cancel callback may come from another thread, but the toast and finish must
                // run on the UI thread, so they are posted there when needed.
                if(isOnUiThread) {
                    Toast.makeText(PreTrainingActivity.this,
                            getResources().getString(R.string.cannot_find_location),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    PreTrainingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PreTrainingActivity.this,
                                    getResources().getString(R.string.cannot_find_location),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });

        mMyLocationManager.startListeningGPS();

        /**
         * Create target location manager
         */
        mTargetLocationManager = new TargetLocationManager();

        // The sensors are looked up once here; listening is tied to onResume and onPause so it
        // does not run while the screen is hidden.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors report to the same listener; onSensorChanged tells them apart by sensor
        // type.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pre_training;
    }

    /**
     * Tells the maps library that this map shows no route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch(event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = event.values.clone();
                break;
        }

        // A bearing needs at least one reading from each sensor. After that, each new event from
        // either sensor recomputes it with the other sensor's last reading.
        if(mGravity != null && mGeomagnetic != null) {
            float rotation[] = new float[9];
            // getRotationMatrix returns false when the readings cannot give an orientation, for
            // example in free fall; that event is then skipped.
            if(SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
                // orientation contains: azimuth, pitch and roll
                float orientation[] = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // The azimuth comes in radians from -π to π, so here it ranges from -180 to 180
                // degrees.
                float compass = (float)Math.toDegrees(orientation[0]);
                if(mField != null) {
                    compass += mField.getDeclination();
                }
                // Brings the bearing into 0 to 360: -30 becomes 330, and 200 stays 200.
                compass = (compass + 360) % 360;
                // The smoothed value is drawn and is also kept as the base for the next reading.
                compass = mOldCompass = lowPass(compass, mOldCompass);
                mMapTab.setCurrentBearing((int) compass);
            }
        }
    }

    private void stopLocationListening() {
        if(mMyLocationManager != null) mMyLocationManager.stopListening();
    }

    /**
     * Each new reading moves the shown bearing 15% of the way toward itself.
     */
    private static final float ALPHA = 0.15f;

    /**
     * Exponential smoothing: with an old value of 100 and a new value of 120, it returns 100 +
     * 0.15 × 20 = 103.
     */
    private float lowPass( float newCompass, float oldCompass )
    {
        if( oldCompass != -1 ) {
            return oldCompass + ALPHA * (newCompass - oldCompass);
        } else {
            return newCompass;
        }
    }

}
