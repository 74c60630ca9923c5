package com.jalvirex.entertainment.stopthebomb.screens;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

public abstract class MyBaseMapActivity extends MapActivity {

	/**
	 * Set as the content view in onCreate, so subclasses can find views only after super.onCreate
	 * returns.
	 */
	protected abstract int getLayoutRes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
	}

	// public, as the hidden Context.destroy() that it shadows in the platform jar
	public void destroy() {
	}
}
