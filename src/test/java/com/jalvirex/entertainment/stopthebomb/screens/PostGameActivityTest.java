/*
 * Robolectric tests of PostGameActivity, which shows a game's result and adds it to the running
 * totals in the "info" preferences. finish builds the intent that screen reads, and
 * HighscoresActivityTest reuses it to record wins. Route and target arrive as extras, and the map
 * must carry them in its two overlays.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import static com.jalvirex.entertainment.stopthebomb.screens.Host.content;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.info;
import static com.jalvirex.entertainment.stopthebomb.screens.Host.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalvirex.entertainment.stopthebomb.R;
import com.jalvirex.entertainment.stopthebomb.components.CurrentOverlay;
import com.jalvirex.entertainment.stopthebomb.components.TargetOverlay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostGameActivityTest {

	static PostGameActivity finish(boolean success, int distance, int time) {
		// route_points holds microdegree pairs, latitude then longitude: here (52.0, 13.0) and
		// (52.005, 13.0), the second being the target.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostGameActivity.class)
				.putExtra("success", success).putExtra("time", time).putExtra("path", 610.5f)
				.putExtra("target_distance", distance).putExtra("target_time", 3000)
				.putExtra("target_latitude", 52.005).putExtra("target_longitude", 13.0)
				.putExtra("route_points", new int[] { 52000000, 13000000, 52005000, 13000000 });
		return Robolectric.buildActivity(PostGameActivity.class, intent).setup().get();
	}

	@Test
	public void successCountsShowsTheResultAndBackGoesHome() {
		info().edit().putInt("path", 1000).putInt("time", 1000).commit();
		PostGameActivity activity = finish(true, 500, 900);

		TextView success = activity.findViewById(R.id.success);
		assertEquals("Success", success.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.green), success.getCurrentTextColor());
		assertEquals(1, info().getInt("success", 0));
		assertEquals(0, info().getInt("failure", 0));
		// Totals grow by this game: path 1000 + 610.5 gives 1610 and time 1000 + 900 gives 1900,
		// so fractional metres are dropped.
		assertEquals(1610, info().getInt("path", 0));
		assertEquals(1900, info().getInt("time", 0));
		assertEquals("500 m", content(activity.findViewById(R.id.distance)));
		// target_time 3000 tenths of a second shows as 00:05:00.0.
		assertEquals("00:05:00.0", content(activity.findViewById(R.id.target_time)));
		assertEquals("610 m", content(activity.findViewById(R.id.path)));
		assertEquals("00:01:30.0", content(activity.findViewById(R.id.time)));
		// 610.5 m over 900 tenths of a second (90 s) gives 6.78 m/s.
		assertEquals("6.78 m/s", content(activity.findViewById(R.id.average_speed)));
		List<Overlay> overlays = ((MapView) activity.findViewById(R.id.map)).getOverlays();
		assertEquals(2, ((CurrentOverlay) overlays.get(0)).getRoute().size());
		assertEquals(52005000, ((TargetOverlay) overlays.get(1)).getGeoPoint().getLatitudeE6());

		Host.back(activity);
		Intent home = next(activity);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Back goes home with CLEAR_TOP as its only flag, and a MainActivity built from that
		// intent shows the new totals.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals("1610 m", content(main.findViewById(R.id.path)));
		assertEquals("1", content(main.findViewById(R.id.success)));
	}

	@Test
	public void failureCountsAndKeepsNoRecord() {
		PostGameActivity activity = finish(false, 500, 900);

		TextView failure = activity.findViewById(R.id.success);
		assertEquals("Failure", failure.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.red), failure.getCurrentTextColor());
		assertEquals(1, info().getInt("failure", 0));
		assertEquals(0, info().getInt("success", 0));

		HighscoresActivity scores = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
		// A loss leaves the 500 m list at the single row it starts with.
		assertEquals(1, ((ListView) scores.findViewById(R.id.list_500)).getAdapter().getCount());
	}
}
