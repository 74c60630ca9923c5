/*
 * Shows the best times for five fixed target distances, each in its own labelled list. One
 * database is opened in onCreate. For each distance, a cursor selects that distance's rows ordered
 * by time ascending, so the fastest run heads each list. The cursors stay open while the lists
 * display them and are closed, along with the helper, in onDestroy.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.HighscoresAdapter;
import com.jalvirex.entertainment.stopthebomb.components.RemoteDbOpenHelper;

public class HighscoresActivity extends MyBaseActivity {
	private static final String[] FROM = { "_id",
			"date", "time" };
	
	private static final int[] TO = { R.id.date, R.id.time };
	
	private RemoteDbOpenHelper mDbHelper;
	
	private SQLiteDatabase mDb;
	
	/**
	 * Index i of this array, LABELS_ID, LISTS_ID and the view and cursor arrays all refer to the
	 * same distance; the loops hard-code 5 to match their length.
	 */
	private final int[] DISTANCES = {500, 1000, 1500, 2000, 5000};
	
	private static final int[] LABELS_ID = {R.id.label_500, R.id.label_1000, R.id.label_1500, R.id.label_2000, R.id.label_5000};
	
	private static final int[] LISTS_ID = {R.id.list_500, R.id.list_1000, R.id.list_1500, R.id.list_2000, R.id.list_5000};
	
	private TextView[] mLabels = new TextView[5];
	
	private ListView[] mLists = new ListView[5];
	
	private Cursor[] mCursors = new Cursor[5];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivity.tracker != null) {
			MainActivity.tracker.trackPageView("/HighscoresActivity");
		}
		
		mDbHelper = new RemoteDbOpenHelper(this, getResources().getString(R.string.db_name_highscores));
		mDb = mDbHelper.openDatabase();
		
		for (int i = 0; i < 5; i++) {
			mLabels[i] = (TextView) findViewById(LABELS_ID[i]);
			mLabels[i].setText(DISTANCES[i] + " m");
			
			mLists[i] = (ListView) findViewById(LISTS_ID[i]);
			
			// Rows are inserted by PostGameActivity, which writes time, distance and date for won
			// games only.
			mCursors[i] = mDb.query(getResources().getString(R.string.table_name_highscores),
					FROM, "distance = " + DISTANCES[i], null, null,
					null, "time ASC");
			
			HighscoresAdapter adapter = new HighscoresAdapter(this,
					R.layout.highscores_list_item, mCursors[i], FROM, TO);

			mLists[i].setAdapter(adapter);
		}
		
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		if (mCursors != null) {
			for (int i = 0; i < 5; i++) {
				if (mCursors[i] != null) {
					mCursors[i].close();
				}
			}
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.highscores;
	}
	
}
