/*
 * Map panel that inflates a MapView with a current-position overlay and a target overlay, plus
 * three buttons: follow current location, jump to target and toggle satellite imagery. Callers
 * push positions, bearing and route into the overlays through the setters. Of these, only
 * setCurrentBearing redraws on its own; after a location change the caller calls redrawMap.
 * Subclasses swap the target overlay through the setTargetOverlay hook, which initComponent calls
 * from the constructor before the overlay is added to the map.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalvirex.entertainment.stopthebomb.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapTab extends FrameLayout {

	private MapView mMap;

	private MapController mMapController;

	protected Button mSnapToCurrentLocation;

	protected Button mSnapToTarget;

	protected Button mSatelliteView;

	private CurrentOverlay mCurrentOverlay;

	protected TargetOverlay mTargetOverlay;

	private List<Overlay> mMapOverlays;

	/**
	 * Follow-mode flag. Only the follow button and the jump-to-target button change it, and
	 * callers read it through isSnappedToCurrentLocation.
	 */
	private boolean mIsSnappedToCurrentLocation = false;

	/**
	 * Mirrors the MapView's satellite mode so the button can toggle it and show the matching
	 * background.
	 */
	private boolean mIsSatellite;

	protected Context mContext;

	public MapTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initComponent();
	}

	protected void initComponent() {

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.map_tab, this);
		mMap = (MapView) findViewById(R.id.map);
		mMap.setBuiltInZoomControls(true);
		mMap.setClickable(true);

		mMapController = mMap.getController();

		mIsSatellite = mMap.isSatellite();

		mMapOverlays = mMap.getOverlays();
		mCurrentOverlay = new CurrentOverlay(mContext);
		// Must run before the adds below, since mTargetOverlay is null until this hook creates it.
		setTargetOverlay();

		mMapOverlays.add(mCurrentOverlay);
		mMapOverlays.add(mTargetOverlay);

		mSnapToCurrentLocation = (Button) findViewById(R.id.snap_to_current_location);
		mSnapToCurrentLocation
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSnappingToCurrentLocation(!mIsSnappedToCurrentLocation);
					}
				});

		mSnapToTarget = (Button) findViewById(R.id.snap_to_target);
		mSnapToTarget
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						snapToTarget();
						// Jumping to the target ends follow mode.
						setSnappingToCurrentLocation(false);
					}
				});

		mSatelliteView = (Button) findViewById(R.id.satellite_view);
		mSatelliteView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSatelliteView(!mIsSatellite);
					}
				});
		// Syncs the button background with the map's initial mode read above.
		setSatelliteView(mIsSatellite);
	}

	public void setClock(AnimatedClock clock) {
		mTargetOverlay.setClock(clock);
	}

	/**
	 * Switches the button between its active (_a) and normal drawable. Turning follow mode on also
	 * centers the map once on the current location.
	 */
	private void setSnappingToCurrentLocation(boolean isSnap) {
		mIsSnappedToCurrentLocation = isSnap;
		if (isSnap) {
			mSnapToCurrentLocation.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_snap_to_current_location_a));
			snapToCurrentLocation();
		} else {
			mSnapToCurrentLocation.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_snap_to_current_location));
		}
	}

	public void snapToCurrentLocation() {
		mMapController.animateTo(mCurrentOverlay.getGeoPoint());
	}

	public void snapToTarget() {
		mMapController.animateTo(mTargetOverlay.getGeoPoint());
	}

	private void setSatelliteView(boolean isSatelliteView) {
		mIsSatellite = isSatelliteView;
		if (isSatelliteView) {
			mSatelliteView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_satellite_a));
		} else {
			mSatelliteView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_satellite));
		}
		mMap.setSatellite(isSatelliteView);
	}

	/**
	 * Redraws right away, unlike the location setters, which only update the overlay.
	 */
	public void setCurrentBearing(int bearing) {
		mCurrentOverlay.setBearing(bearing);
		redrawMap();

	}

	public void setTargetLocation(Location location) {
		mTargetOverlay.setLocation(location);
	}

	public void setCurrentLocation(Location location) {
		mCurrentOverlay.setLocation(location);
	}

	public void redrawMap() {
		mMap.invalidate();
	}

	public boolean isSnappedToCurrentLocation() {
		return mIsSnappedToCurrentLocation;
	}

	protected void setTargetOverlay() {
		mTargetOverlay = new TargetOverlay(mContext);
	}

	public void setRoute(ArrayList<GeoPoint> route) {
		mCurrentOverlay.setRoute(route);
	}

	public ArrayList<GeoPoint> getRoute() {
		return mCurrentOverlay.getRoute();
	}

	/**
	 * Values other than VISIBLE, INVISIBLE and GONE are ignored and leave the button unchanged.
	 */
	public void setSnapToCurrentLocationVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			mSnapToCurrentLocation.setVisibility(View.VISIBLE);
			break;
		case View.INVISIBLE:
			mSnapToCurrentLocation.setVisibility(View.INVISIBLE);
			break;
		case View.GONE:
			mSnapToCurrentLocation.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
