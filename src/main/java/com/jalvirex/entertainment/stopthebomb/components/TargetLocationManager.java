/*
 * Holds one game target and reports the distance and bearing to it from a given position. A target
 * is set directly from a Location or a GeoPoint, or is placed a given number of metres from the
 * player in a random compass direction by a rhumb-line projection. GeoPoint inputs are converted
 * from microdegrees first. isReady turns true only once a bearing has also been computed, and
 * clearTarget resets both flags.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.location.Location;
import android.location.LocationManager;

import com.jalvirex.entertainment.stopthebomb.screens.MainActivity;
import com.google.android.maps.GeoPoint;

import java.util.Random;

public class TargetLocationManager {
	private Location mTargetLocation;
	private float mBearing;
	private Random mRand = new Random();
	private boolean mIsTargetLocationReady = false;
	private boolean mIsBearingReady = false;
	
	public TargetLocationManager() {}
	
	/**
	 * Returns the bearing cached by the last setBearing call, in degrees 0..360 clockwise from
	 * north.
	 */
	public float getBearing(Location currentLocation) {
		return mBearing;
	}
	
	/**
	 * Does nothing until a target exists. Location.bearingTo yields -180..180, so negative values
	 * are shifted into 0..360; for example -90 becomes 270.
	 */
	public void setBearing(Location currentLocation) {
		if(mIsTargetLocationReady) {
			mBearing = currentLocation.bearingTo(mTargetLocation);
			if(mBearing < 0) {
				mBearing += 360;
			}			
			
			mIsBearingReady = true;
		}
	}
	
	/**
	 * Requires a target to be set; results[0] receives the distance in metres.
	 */
	public float getDistance(Location currentLocation) {
		float[] results = new float[3]; 
		Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),  mTargetLocation.getLatitude(), mTargetLocation.getLongitude(), results);
		return results[0];
	}
	
	/**
	 * Rhumb-line destination: azimuth is in radians clockwise from north, and distance in metres
	 * divided by EARTH_RADIUS gives the angular distance ad.
	 */
	private Location chooseRandomLocation(int distance, Location currentLocation, double azimuth) {
		double brng = azimuth;
		double d = distance;
		double lat1 = (Math.PI*currentLocation.getLatitude())/180;
		double lon1 = (Math.PI*currentLocation.getLongitude())/180;
		
		double lat2, lon2;
		double ad = d/MainActivity.EARTH_RADIUS;
		
		lat2 = lat1 + ad * Math.cos(brng);
		// Difference of Mercator-stretched latitudes. On an exact east-west course it is zero, so
		// q falls back to cos(lat1) instead of dividing by zero.
		double dphi = Math.log(Math.tan(lat2/2+Math.PI/4)/Math.tan(lat1/2+Math.PI/4));
		double q;
		if(dphi!=0) {
			q = (lat2 - lat1)/dphi;
		} else {
			q = Math.cos(lat1);
		}
		
		double dlon = ad*Math.sin(brng)/q;
		// A course that passes a pole is reflected back; for example, PI/2 + 0.1 becomes PI/2 -
		// 0.1.
		if (Math.abs(lat2) > Math.PI/2) {
			if(lat2 > 0) {
				lat2 = Math.PI - lat2;
			} else {
				lat2 = -Math.PI - lat2;
			}
		}
		
		// For example, 3.5 rad becomes (3.5 + 3PI) % 2PI - PI, about -2.78, the same meridian as
		// 3.5 - 2PI.
		lon2 = lon1+dlon;
		// Wrap the longitude into -PI..PI
		lon2 = (lon2 + 3*Math.PI)%(2*Math.PI) - Math.PI;
		
		Location retLocation = new Location(LocationManager.GPS_PROVIDER);
		retLocation.setLatitude((180*lat2)/Math.PI);
		retLocation.setLongitude((180*lon2)/Math.PI);

		return retLocation;
	}
	
	public Location getTargetLocation() {
		return mTargetLocation;
	}
	
	/**
	 * Truncates degrees to integer microdegrees; null while no target is set.
	 */
	public GeoPoint getTargetGeoPoint() {
		return (mTargetLocation != null)
				? new GeoPoint((int) (mTargetLocation.getLatitude() * 1e6), (int) (mTargetLocation.getLongitude()*1e6))
				: null;
	}
	
	public void setTarget(Location targetLocation) {
		mTargetLocation = targetLocation;
		mIsTargetLocationReady = true;
	}
	
	public void setTarget(GeoPoint targetGeoPoint) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(targetGeoPoint.getLatitudeE6()/1e6);
		loc.setLongitude(targetGeoPoint.getLongitudeE6()/1e6);
		setTarget(loc);
	}
	
	
	/**
	 * Draws a uniform azimuth in [0, 2PI) and computes the bearing at once, so isReady is true
	 * afterwards.
	 */
	public void setTarget(int targetDistance, Location currentLocation) {
		mTargetLocation = chooseRandomLocation(targetDistance, currentLocation, 2*Math.PI*mRand.nextDouble());
		mIsTargetLocationReady = true;
		setBearing(currentLocation);
	}
	
	public void setTarget(int targetDistance, GeoPoint currentGeoPoint) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(currentGeoPoint.getLatitudeE6()/1e6);
		loc.setLongitude(currentGeoPoint.getLongitudeE6()/1e6);
		setTarget(targetDistance, loc);
	}
	
	public void clearTarget() {
		 mTargetLocation = null;
		 mIsTargetLocationReady = false;
		 mIsBearingReady = false;
	}
	
	public boolean isReady() {
		return mIsTargetLocationReady && mIsBearingReady;
	}
	
	public boolean isLocationReady() {
		return mIsTargetLocationReady;
	}
}
