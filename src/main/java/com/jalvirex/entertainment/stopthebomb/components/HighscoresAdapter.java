/*
 * Binds high-score cursor rows to list items, writing each row's date and time into the two views
 * named by the to array. The date is shown in the default date style, and the time, a count of
 * tenths of a second, is shown as hh:mm:ss.t.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class HighscoresAdapter extends SimpleCursorAdapter
{
	private int[] mTo;
	
	public HighscoresAdapter(Context context, int layout, Cursor c, String[] from, int[] to) 
	{
		super(context, layout, c, from, to);		
		mTo = to;
	}
	
	/**
	 * Replaces the whole binding without calling super, so the from column names are not used.
	 * Column 1 must hold epoch milliseconds and column 2 the tenths count, and to[0] and to[1]
	 * must be the date and time view ids.
	 */
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView date = (TextView) view.findViewById(mTo[0]);
		TextView time = (TextView) view.findViewById(mTo[1]);
		
		long dateValue = cursor.getLong(1);
		int timeValue = cursor.getInt(2);
		
		Date dateObj = new Date();
		dateObj.setTime(dateValue);
		
		DateFormat dFormat = DateFormat.getDateInstance();
		
		date.setText(dFormat.format(dateObj));
		time.setText(convertTime(timeValue));
	}
	
	/**
	 * Example: 45678 gives digit 8, seconds 4567 % 60 = 7, minutes 76 % 60 = 16 and hours 1, so
	 * "01:16:07.8"; hours wrap at 100.
	 */
	private String convertTime(int mils)
	{
		String milsStr = String.valueOf(mils % 10);
		
		int secs = (mils / 10) % 60;
		
		String secsStr = "";
		
		if (secs >= 10)
		{
			secsStr = String.valueOf(secs);
		}
		else
		{
			secsStr = "0" + secs;
		}
		
		int mins = (mils / 600) % 60;
		
		String minsStr = "";
		
		if (mins >= 10)
		{
			minsStr = String.valueOf(mins);
		}
		else
		{
			minsStr = "0" + mins;
		}
		
		
		int hours = (mils / 36000) % 100;
		
		String hoursStr = "";
		
		if (hours >= 10)
		{
			hoursStr = String.valueOf(hours);
		}
		else
		{
			hoursStr = "0" + hours;
		}
		
		return hoursStr + ":" + minsStr + ":" + secsStr + "." + milsStr;
	}
}
