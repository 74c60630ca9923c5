/*
 * Stand-in for Google Analytics for Android (com.google.android.apps.analytics), which no
 * registry serves. Analytics is a service and is not rebuilt: this tracker sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void stopSession() {
	}
}
