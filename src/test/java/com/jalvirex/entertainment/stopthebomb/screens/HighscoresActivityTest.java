/*
 * Robolectric tests of HighscoresActivity, which shows one list per target distance, and of how a
 * won game enters those lists through PostGameActivityTest.finish. Rows are read by asking the
 * list's adapter to build the view at a position, so the ListView needs no layout or scrolling.
 * The last test opens RemoteDbOpenHelper on an asset name with no file behind it.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.RemoteDbOpenHelper;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighscoresActivityTest {

	private static String row(HighscoresActivity activity, int listId, int position, int textId) {
		ListView list = activity.findViewById(listId);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void oneListForEachDistance() {
		HighscoresActivity activity = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
		assertEquals("500 m", ((TextView) activity.findViewById(R.id.label_500)).getText().toString());
		assertEquals("5000 m", ((TextView) activity.findViewById(R.id.label_5000)).getText().toString());
		// The lists start from a database that already holds one row for 1500 m and a 5000 m best
		// of 01:09:27.0.
		assertEquals(1, ((ListView) activity.findViewById(R.id.list_1500)).getAdapter().getCount());
		assertEquals("01:09:27.0", row(activity, R.id.list_5000, 0, R.id.time));
	}

	@Test
	public void aWonGameIsRecordedWhereItIsTheBest() {
		// list_500 starts with one row, as PostGameActivityTest shows, so two wins make three. The
		// rows are sorted fastest first: 900 as 00:01:30.0 with today's date, the stored
		// 00:01:47.0, then 1500 as 00:02:30.0.
		PostGameActivityTest.finish(true, 500, 900);
		PostGameActivityTest.finish(true, 500, 1500);

		HighscoresActivity activity = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
		assertEquals(3, ((ListView) activity.findViewById(R.id.list_500)).getAdapter().getCount());
		assertEquals("00:01:30.0", row(activity, R.id.list_500, 0, R.id.time));
		assertEquals(DateFormat.getDateInstance().format(new Date()), row(activity, R.id.list_500, 0, R.id.date));
		assertEquals("00:01:47.0", row(activity, R.id.list_500, 1, R.id.time));
		assertEquals("00:02:30.0", row(activity, R.id.list_500, 2, R.id.time));
		// Wins at 500 m leave the 1000 m list at its single row.
		assertEquals(1, ((ListView) activity.findViewById(R.id.list_1000)).getAdapter().getCount());

		PreGameActivity preGame = Robolectric.buildActivity(PreGameActivity.class).setup().get();
		// PreGameActivity's highscore label for the default 500 m now shows the new best.
		assertEquals("Highscore (00:01:30.0)", PreGameActivityTest.text(preGame, R.id.highscore));
	}

	@Test
	public void aMissingDatabaseAssetOpensNothing() {
		// the copy fails, so no database is opened and the copy is not retried without end
		assertNull(new RemoteDbOpenHelper(RuntimeEnvironment.getApplication(), "missing").openDatabase());
	}
}
