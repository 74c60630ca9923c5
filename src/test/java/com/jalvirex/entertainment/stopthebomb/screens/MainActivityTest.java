package com.jalvirex.entertainment.stopthebomb.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTotals() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		TextView content = activity.findViewById(R.id.path).findViewById(R.id.content);
		assertEquals("0 m", content.getText().toString());
	}
}
