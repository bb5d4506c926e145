// Stand-in for the Google Analytics for Android Tracker, which is retired and not on Maven
// Central: only the members the project calls. It records nothing and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {}

	public void enableAutoActivityTracking(boolean enabled) {}
}
