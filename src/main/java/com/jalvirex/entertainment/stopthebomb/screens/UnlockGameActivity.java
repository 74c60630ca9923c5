/*
 * Runs the disposal stage: a countdown starts from the time left, and holding the disposal button
 * advances a progress line on every clock tick. Passing full progress counts as success; the
 * countdown ending, or confirming the back-key dialog, counts as an explosion. Letting go of the
 * button resets progress to zero. In every outcome the clock is paused and PostGameActivity is
 * opened with a success flag plus the run data received in the intent. All of that data is
 * forwarded unchanged except the time, which gains one per tick. The touch listener and the tick
 * listener communicate through mProgressUp.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.AnimatedClock;
import com.jalvirex.entertainment.stopthebomb.components.ProgressLine;

public class UnlockGameActivity extends MyBaseActivity {


    private AnimatedClock mClock;
    private ProgressLine mProgressLine;
    private Button mDisposalButton;
    /**
     * Set by the touch listener and read on each tick; progress grows only while this is true.
     */
    private boolean mProgressUp = false;

    private float mPath;
    private int mTargetDistance;
    private int mTargetTime;
    /**
     * Starts from the incoming time extra and gains one per clock tick, so the reported time
     * includes this stage.
     */
    private int mTime;
    private int[] mRoutePoints;
    private double mTargetLatitude;
    private double mTargetLongitude;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MainActivity.tracker != null) MainActivity.tracker.trackPageView("/UnlockGameActivity");

        // Whatever the previous screen sent is stored here only so putAuxExtras can pass it on; if
        // the extra is absent, this is null.
        mRoutePoints = getIntent().getIntArrayExtra("route_points");
        mTargetLatitude = getIntent().getDoubleExtra("target_latitude",0);
        mTargetLongitude = getIntent().getDoubleExtra("target_longitude",0);

        mClock = (AnimatedClock)findViewById(R.id.clock);
        mProgressLine = (ProgressLine)findViewById(R.id.progress_line);
        mDisposalButton  = (Button)findViewById(R.id.disposal_button);
        // A missing extra gives a countdown of 0.
        final int timeLeft = getIntent().getIntExtra("time_left",0);
        mClock.startCountdown(timeLeft);
        mPath = getIntent().getFloatExtra("path",0);
        mTargetDistance = getIntent().getIntExtra("target_distance",0);
        mTargetTime = getIntent().getIntExtra("target_time",0);
        mTime = getIntent().getIntExtra("time",0);

        mClock.addOnFinishCountdownListener(new AnimatedClock.OnFinishCountdownListener() {
            @Override
            public void onFinishCountdown() {
                explode();
            }
        });

        mClock.addOnTickListener(new AnimatedClock.OnTickListener() {
            @Override
            public void onTick() {
                mTime++;
                if(mProgressUp) {
                    mProgressLine.incProgress();
                    // Progress must go past 1.0, not just reach it, before the bomb counts as
                    // defused.
                    if(mProgressLine.getProgress() > 1.0f) {
                        success();
                    }
                }
            }
        });

        mDisposalButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger and a cancelled gesture are handled the same way, so any
                // interruption loses all progress.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mProgressUp = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mProgressUp = false;
                        mProgressLine.setProgress(0.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button still handles its own
                // touch behaviour.
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back does not simply leave: it asks for confirmation, and answering yes counts as an
        // explosion. Returning true marks the key as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.stop_alert_title)
                    .setMessage(R.string.game_stop_alert_text)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            explode();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * explode and success differ only in the success flag they send.
     */
    private void explode() {
        if(mClock != null) mClock.pause();
        Intent intent = new Intent(this, PostGameActivity.class);
        intent.putExtra("success", false);
        putAuxExtras(intent);

        startActivity(intent);
    }


    private void success() {
        if(mClock != null) mClock.pause();
        Intent intent = new Intent(this, PostGameActivity.class);
        intent.putExtra("success",true);
        putAuxExtras(intent);

        startActivity(intent);
    }

    /**
     * Forwards the same keys this screen read in onCreate, with mTime carrying the ticks counted
     * here.
     */
    private void putAuxExtras(Intent intent) {
        intent.putExtra("path",mPath);
        intent.putExtra("time",mTime);
        intent.putExtra("target_distance", mTargetDistance);
        intent.putExtra("target_time",mTargetTime);
        intent.putExtra("route_points",mRoutePoints);
        intent.putExtra("target_latitude",mTargetLatitude);
        intent.putExtra("target_longitude",mTargetLongitude);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.unlock_game;
    }
}
