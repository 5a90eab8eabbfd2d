package com.lannonex.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lannonex.MOPApplication;

/**
 * Analytics Utility class
 * 
 * This class helps to share the tracking on the activities to Google Analytics
 * 
 */
public class AnaliticUtils {

	/**
	 * Tracks a View Event to Google Analytics
	 * 
	 */
	public static void trackEvent(Activity act, String screenName, String title) {

		trackEventGA(act, screenName, title);
		
	}
	
	/**
	 * Tracks a View Event to Google Analytics 
	 * 
	 * Sets the screen name and title on the tracker and sends an app view hit
	 * 
	 */
	private static void trackEventGA(Activity act, String screenName, String title) {

		// The cast requires the activity's application to be a MOPApplication; any other
		// application class throws ClassCastException here.
		Tracker tracker = ((MOPApplication) act.getApplication()).getGATracker();
		tracker.setScreenName(screenName);
		tracker.setTitle(title);
	    // The screen name and title stay set on the shared tracker, so later hits reuse them until
	    // another call replaces them.
	    tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
