/*
 * Runs a training session on ActionActivity's shared run screen. The target comes from the
 * coordinates that PreTrainingActivity put in the intent, the stop alert uses training-specific
 * text, and unlocking leads to PostTrainingActivity.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvirex.entertainment.stopthebomb.R;

public class TrainingActivity extends ActionActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.tracker != null) MainActivity.tracker.trackPageView("/TrainingActivity");

        // Set after super.onCreate so the training text replaces whatever ActionActivity set up.
        mStopAlertTextRes = R.string.training_stop_alert_text;
    }

    @Override
    protected Intent createUnlockIntent() {
        return new Intent(this, PostTrainingActivity.class);
    }

    @Override
    protected void startLocation(Location startLocation) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // A missing extra falls back to 0 degrees.
        loc.setLatitude(getIntent().getDoubleExtra("target_latitude",0));
        loc.setLongitude(getIntent().getDoubleExtra("target_longitude",0));
        mTargetLocationManager.setTarget(loc);
        // The bearing is measured from where the player was when tracking began.
        mTargetLocationManager.setBearing(startLocation);
        mMapTab.setTargetLocation(loc);

        mClock.start(0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.training;
    }
}
