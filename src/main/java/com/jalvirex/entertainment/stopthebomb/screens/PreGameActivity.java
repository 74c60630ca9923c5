/*
 * Lets the player pick a target distance and a time limit on two pager screens before starting the
 * game. The chosen distance index selects a column across the parallel time tables. getTime maps
 * that index and a time index (easy, medium, hard, high score) to a limit in tenths of a second;
 * the high-score limit is read as the fastest stored time. Both radio listeners keep
 * mDistanceValue and mTimeValue current, so Start passes them straight to GameActivity, and a
 * distance change also relabels every time option.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.HorizontalPagerNoAdapter;
import com.jalvirex.entertainment.stopthebomb.components.HorizontalPagerNoAdapter.OnScreenSwitchListener;
import com.jalvirex.entertainment.stopthebomb.components.RemoteDbOpenHelper;

public class PreGameActivity extends MyBaseActivity {
	
	@Override
	protected int getLayoutRes() {
		return R.layout.pre_game;
	}
	
	HorizontalPagerNoAdapter mPager;
	RadioGroup mRadioGroupDistance;
	RadioGroup mRadioGroupTime;
	/**
	 * Index of the shown pager screen, updated by the switch listener so it can be saved across
	 * recreation.
	 */
	int mCurrentScreen = 0;
	int mDistanceCurrentIndex = 0;
	int mTimeCurrentIndex = 0;
	
	Button mNextButtonDistance;
	Button mStartButton;
	
	/**
	 * Values handed to GameActivity: metres from mDistances and a limit from getTime.
	 */
	int mDistanceValue;
	int mTimeValue;
	
	/**
	 * mDistancesRes, mDistances and the three time tables are parallel, so index i of each belongs
	 * to the same distance. For example, index 2 is 1500 m with 13240, 8330 or 4690 tenths for
	 * easy, medium and hard.
	 */
	private final int[] mDistancesRes = {R.id.distance_1, R.id.distance_2, R.id.distance_3, R.id.distance_4, R.id.distance_5};
	private final int[] mDistances = {500, 1000, 1500, 2000, 5000};
	private final int[] mTimeHard = {1070, 2500, 4690, 8820, 41670};
	private final int[] mTimeMedium = {1880, 4410, 8330, 15790, 53570};
	private final int[] mTimeEasy = {3000, 7140, 13240, 25000, 75000};
	/**
	 * Order matches getTime's time index: 0 easy, 1 medium, 2 hard, 3 high score.
	 */
	int[] mTimeRes = {R.id.easy, R.id.medium, R.id.hard, R.id.highscore};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (MainActivity.tracker != null) {
			MainActivity.tracker.trackPageView("/PreGameActivity");
		}
		
		mPager = (HorizontalPagerNoAdapter) findViewById(R.id.pager);
		mNextButtonDistance = (Button) findViewById(R.id.next);
		mStartButton = (Button) findViewById(R.id.start);
		mRadioGroupDistance = (RadioGroup) findViewById(R.id.radio_group_distance);
		mRadioGroupTime = (RadioGroup) findViewById(R.id.radio_group_time);
		
		// Both groups are checked before their listeners are attached, so the listeners do not run
		// here and the indexes and values are set by hand.
		mRadioGroupDistance.check(R.id.distance_1);
		mDistanceCurrentIndex = 0;
		
		// Runs after the distance index is 0, so the labels show the 500 m limits.
		initRadioGroupTime();
		
		mDistanceValue = mDistances[mDistanceCurrentIndex];
		
		mRadioGroupTime.check(R.id.easy);
		mTimeCurrentIndex = 0;
		
		mTimeValue = getTime(mDistanceCurrentIndex, mTimeCurrentIndex);
		
		mNextButtonDistance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPager.setCurrentScreen(1, true);
			}
		});
		
		mStartButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreGameActivity.this, GameActivity.class);
				intent.putExtra("target_distance", mDistanceValue);
				intent.putExtra("time", mTimeValue);
				startActivity(intent);
			}
		});
		
		mPager.setOnScreenSwitchListener(new OnScreenSwitchListener() {
			
			@Override
			public void onScreenSwitched(int screen) {
				mCurrentScreen = screen;
			}
		});
		
		// Child i is labelled with mDistances[i], so the group must hold at most five buttons, in
		// the same order as mDistancesRes.
		for (int i = 0; i < mRadioGroupDistance.getChildCount(); i++) { 
			RadioButton radioButtonDistance = (RadioButton) mRadioGroupDistance.getChildAt(i);
			
			radioButtonDistance.setText(mDistances[i] + " m");
		}
		
		mRadioGroupDistance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If checkedId matches no entry, the previous index is kept.
				for (int i = 0; i < mDistancesRes.length; i++) {
					if (checkedId == mDistancesRes[i]) {
						mDistanceCurrentIndex = i;
					}
				}

				// Relabels from the new distance index first, then recomputes both values. The
				// time index is kept, so the selected difficulty stays selected with its new
				// limit.
				initRadioGroupTime();
				
				mDistanceValue = mDistances[mDistanceCurrentIndex];
				mTimeValue = getTime(mDistanceCurrentIndex, mTimeCurrentIndex);
			}
		});
		
		mRadioGroupTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < mTimeRes.length; i++) {
					if (checkedId == mTimeRes[i]) {
						mTimeCurrentIndex = i;
					}
				}
				
				mTimeValue = getTime(mDistanceCurrentIndex, mTimeCurrentIndex);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_screen", mCurrentScreen);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Only the screen index is saved. It is applied to both the pager and the field, so a
		// later save stores the same value.
		int currentScreen = savedInstanceState.getInt("current_screen");
		mPager.setCurrentScreen(currentScreen, false);
		mCurrentScreen = currentScreen;
	}
	
	/**
	 * Rebuilds each time option as its label plus the limit for the current distance; e.g. easy at
	 * 1000 m gets "(00:11:54.0)" from 7140 tenths. It calls getTime with index 3 too, so every
	 * rebuild reads the high-score database.
	 */
	private void initRadioGroupTime() {
		for (int i = 0; i < mRadioGroupTime.getChildCount(); i++) {
			RadioButton radioButtonTime = (RadioButton) mRadioGroupTime.getChildAt(i);
			
			String text = "";
			
			switch (i) {
			case 0:
				text = getResources().getString(R.string.easy_label);
				break;
			case 1:
				text = getResources().getString(R.string.medium_label);
				break;
			case 2:
				text = getResources().getString(R.string.hard_label);
				break;
			case 3:
				text = getResources().getString(R.string.highscore_label);
				break;
			}
			
			text = text + " (" + convertTime(getTime(mDistanceCurrentIndex, i)) + ")";
			radioButtonTime.setText(text);
		}
	}
	
	/**
	 * Returns a limit in tenths of a second for a distance index 0–4 and a time index 0–3; indexes
	 * outside those ranges leave the result at 0. Every distance case does the same: time indexes
	 * 0–2 read the fixed tables, and 3 queries the high-score rows for that distance ordered by
	 * time ascending and takes the first, which is the smallest time.
	 */
	private int getTime(int distance, int time) {
		int result = 0;
		
		String highscores_db_name = getResources().getString(R.string.db_name_highscores);
		String highscores_table_name = getResources().getString(R.string.table_name_highscores);
		
		Cursor cursor;
		RemoteDbOpenHelper dbOpenHelper;
		
		switch (distance) {
		case 0:
			switch (time) {
			case 0:
				result = mTimeEasy[distance];
				break;
			case 1:
				result = mTimeMedium[distance];
				break;
			case 2:
				result = mTimeHard[distance];
				break;
			case 3:
				dbOpenHelper = new RemoteDbOpenHelper(this, highscores_db_name);
				SQLiteDatabase db = dbOpenHelper.openDatabase();
				String[] columns = {"time"};
				// The where clause filters by the distance in metres, not by index; e.g. index 0
				// gives distance = 500.
				cursor = db.query(highscores_table_name, columns, "distance = " + mDistances[distance], null, null, null, "time ASC");
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				// Each lookup opens its own helper, so the cursor and helper are both closed
				// before the result is returned.
				dbOpenHelper.close();
				break;
			}
			
			break;
		case 1:
			switch (time) {
			case 0:
				result = mTimeEasy[distance];
				break;
			case 1:
				result = mTimeMedium[distance];
				break;
			case 2:
				result = mTimeHard[distance];
				break;
			case 3:
				dbOpenHelper = new RemoteDbOpenHelper(this, highscores_db_name);
				SQLiteDatabase db = dbOpenHelper.openDatabase();
				String[] columns = {"time"};
				cursor = db.query(highscores_table_name, columns, "distance = " + mDistances[distance], null, null, null, "time ASC");
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				dbOpenHelper.close();
				break;
			}
			
			break;
		case 2:
			switch (time) {
			case 0:
				result = mTimeEasy[distance];
				break;
			case 1:
				result = mTimeMedium[distance];
				break;
			case 2:
				result = mTimeHard[distance];
				break;
			case 3:
				dbOpenHelper = new RemoteDbOpenHelper(this, highscores_db_name);
				SQLiteDatabase db = dbOpenHelper.openDatabase();
				String[] columns = {"time"};
				cursor = db.query(highscores_table_name, columns, "distance = " + mDistances[distance], null, null, null, "time ASC");
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				dbOpenHelper.close();
				break;
			}
			
			break;
		case 3:
			switch (time) {
			case 0:
				result = mTimeEasy[distance];
				break;
			case 1:
				result = mTimeMedium[distance];
				break;
			case 2:
				result = mTimeHard[distance];
				break;
			case 3:
				dbOpenHelper = new RemoteDbOpenHelper(this, highscores_db_name);
				SQLiteDatabase db = dbOpenHelper.openDatabase();
				String[] columns = {"time"};
				cursor = db.query(highscores_table_name, columns, "distance = " + mDistances[distance], null, null, null, "time ASC");
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				dbOpenHelper.close();
				break;
			}
			
			break;
		case 4:
			switch (time) {
			case 0:
				result = mTimeEasy[distance];
				break;
			case 1:
				result = mTimeMedium[distance];
				break;
			case 2:
				result = mTimeHard[distance];
				break;
			case 3:
				dbOpenHelper = new RemoteDbOpenHelper(this, highscores_db_name);
				SQLiteDatabase db = dbOpenHelper.openDatabase();
				String[] columns = {"time"};
				cursor = db.query(highscores_table_name, columns, "distance = " + mDistances[distance], null, null, null, "time ASC");
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				dbOpenHelper.close();
				break;
			}
			
			break;	
		}
		
		return result;
	}
	
	/**
	 * Formats tenths of a second as HH:MM:SS.t with hours modulo 100. For example, 4690 gives "0",
	 * then "49.0" from 469 % 60, then "07:49.0", then "00:07:49.0".
	 */
	private String convertTime(int time) {
		String s = "" + (time % 10);
		
		int t = time / 10;
		s = (((t % 60 >= 10) ? t % 60 : "0" + t % 60)) + "." + s;
		
		t = time / 600;
		s = ((t % 60 >= 10) ? t % 60 : "0" + t % 60) + ":" + s;
		
		t = time / 36000;
		s = ((t % 100 >= 10) ? t % 100 : "0" + t % 100) + ":" + s;
		
		return s;
	}
}
