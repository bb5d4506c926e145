// Stand-in for Google Analytics for Android, which is retired and not on Maven Central: only the
// members the project calls. It records nothing and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {}
	public void reportActivityStop(Activity activity) {}
}
