/*
 * Collects GPS fixes and fans them out to registered listeners, while a cancelable progress dialog
 * covers the wait for the first usable fix. The constructor shows the dialog and builds the
 * location listener; startListeningGPS or startListeningNetwork attaches it, and stopListening
 * detaches it. Each accepted fix updates mCurrentLocation and triggers onChanged, and the first
 * one also triggers onStart and dismisses the dialog. Periodically a route point is appended and
 * onRareChanged reports the distance since the previous route point.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvirex.entertainment.stopthebomb.R;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class MyLocationManager
{
	/**
	 * Fixes whose reported accuracy in meters is not below this are dropped.
	 */
	private static final int NORMAL_ACCURACY = 50;
	
	// Number of accepted location updates between route points
	private static final int UPDATE_ROUTE_INTERVAL = 10;

	private boolean mIsStarted = false;
	
	/**
	 * Location at the last route point, not at the previous fix; null until the first route point
	 * is added.
	 */
	private Location mOldLocation;
	
	private Location mCurrentLocation;
	
	private LocationManager mLocationManager;
	
	private LocationListener mLocationListener;
	
	private ArrayList<GeoPoint> mRoute = new ArrayList<GeoPoint>();
	
	private int mUpdateRouteCounter = UPDATE_ROUTE_INTERVAL;
	
	private ArrayList<OnLocationChangedListener> mOnLocationChangedListenerList = new ArrayList<OnLocationChangedListener>();
	
	private ArrayList<OnCancelListener> mOnCancelListenerList = new ArrayList<OnCancelListener>();
	
	private ProgressDialog mProgressDialog;
	
	public interface OnLocationChangedListener
	{
		public void onChanged(Location currentLocation, Location oldLocation);
		public void onStart(Location currentLocation);
		public void onRareChanged(float delta, ArrayList<GeoPoint> route);
	}
	
	
	public interface OnCancelListener
	{
		public void onCancel(boolean isOnUiThread);
	}
	
	public MyLocationManager(Context context)
	{
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title));
		mProgressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_text));
		mProgressDialog.setCancelable(true);
		// Canceling the dialog calls each registered cancel listener with true.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				if (mOnCancelListenerList != null)
				{
					for (OnCancelListener cl : mOnCancelListenerList)
					{
						cl.onCancel(true);
					}					
				}
			}
		});
    	mProgressDialog.show();

		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				// Only GPS fixes pass, so updates requested through startListeningNetwork reach
				// this method but are discarded here.
				if (location.getProvider().compareTo(LocationManager.GPS_PROVIDER) == 0)
				{
					if (location.getAccuracy() < NORMAL_ACCURACY)
					{
						// Copies the fix so the stored location does not share the object handed
						// in by the framework; onStart still receives the original.
						mCurrentLocation = new Location(location);
					
						// Runs once: onStart goes out before the first onChanged, and isReady
						// turns true only after it.
						if (!mIsStarted)
						{
							if (mOnLocationChangedListenerList != null)
							{							
								for (OnLocationChangedListener oclc : mOnLocationChangedListenerList)
								{
									oclc.onStart(location);
								}
							}
						
							if (mProgressDialog != null)
							{
								mProgressDialog.dismiss();
							}
						
							mIsStarted = true;
						}
					
						if (mOnLocationChangedListenerList != null)
						{
							for (OnLocationChangedListener oclc : mOnLocationChangedListenerList)
							{
								oclc.onChanged(mCurrentLocation, mOldLocation);
							}							
						}
						
						// The post-increment compares the old value. The counter starts at 10, so
						// the first fix fails (10 > 10) and the second adds a route point (11 >
						// 10). After the reset to 0, the next point comes on the twelfth fix, when
						// the compared value reaches 11.
						if (mUpdateRouteCounter++ > UPDATE_ROUTE_INTERVAL)
						{
							// Converts degrees to integer microdegrees, truncating; 52.25 becomes
							// 52250000.
							mRoute.add(new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6)));
							
							mUpdateRouteCounter = 0;
						
							// Stays zero for the first route point, when there is nothing to
							// measure from; otherwise results[0] receives the distance in meters.
							float[] results = new float[]{0, 0, 0};
						
							if (mOldLocation != null)
							{
								Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 
										mOldLocation.getLatitude(), mOldLocation.getLongitude(), results);
							}
						
							if (mOnLocationChangedListenerList != null)
							{
								for (OnLocationChangedListener oclc : mOnLocationChangedListenerList)
								{
									oclc.onRareChanged(results[0], mRoute);
								}							
							}
						
							// From here on, onChanged reports this fix as the old location until
							// the next route point.
							mOldLocation = mCurrentLocation;
						}
					}
				}
			}
		
			@Override
			public void onProviderDisabled(String provider)
			{
			
			}
		
			@Override
			public void onProviderEnabled(String provider)
			{
			
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			
			}
		};
	}
	
	public void startListeningGPS()
	{
		// A minTime and minDistance of 0 ask for every update the provider produces.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
	}
	
	public void startListeningNetwork()
	{
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}
	
	public void stopListening()
	{
		if (mLocationListener != null)
		{
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	/**
	 * Needs at least one accepted fix, since mCurrentLocation is null before that.
	 */
	public GeoPoint getCurrentGeoPoint()
	{
		return new GeoPoint((int)(mCurrentLocation.getLatitude() * 1E6), (int)(mCurrentLocation.getLongitude() * 1E6));
	}
	
	public Location getCurrentLocation()
	{
		return mCurrentLocation;
	}
	
	/**
	 * Returns the list the listener keeps appending to, not a snapshot.
	 */
	public ArrayList<GeoPoint> getRoute()
	{
		return mRoute;
	}
	
	public boolean isReady()
	{
		return mIsStarted;
	}
	
	public void addOnLocationChangedListener(OnLocationChangedListener oclc)
	{
		mOnLocationChangedListenerList.add(oclc);
	}

	public void addOnCancelListener(OnCancelListener ocl)
	{
		mOnCancelListenerList.add(ocl);
	}
	
	public void clearOnLocationChangedListenerList()
	{
		if (mOnLocationChangedListenerList != null)
		{
			mOnLocationChangedListenerList.clear();
		}		
	}
	
	public void clearOnCancelListenerList()
	{
		if (mOnCancelListenerList != null)
		{
			mOnCancelListenerList.clear();
		}		
	}
}
