package com.lannonex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MOPApplication extends Application {

	private Tracker gaTracker = null;

	public synchronized Tracker getGATracker() {
		if (gaTracker == null) {
			gaTracker = GoogleAnalytics.getInstance(this).newTracker(getString(com.example.mop.R.string.ga_tracking_id));
		}
		return gaTracker;
	}
}
