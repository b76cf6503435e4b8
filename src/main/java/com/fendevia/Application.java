package com.fendevia;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application class (the manifest's android:name); it hands every screen the one analytics tracker.
 */
public class Application extends android.app.Application {
	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
		}
		return mTracker;
	}
}
