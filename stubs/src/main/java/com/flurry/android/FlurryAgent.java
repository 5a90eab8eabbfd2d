// Stand-in for the Flurry analytics SDK (not served here): sessions and events are kept in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
	public static final List<String> events = new ArrayList<String>();
	public static int openSessions = 0;

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
	}

	public static synchronized void logEvent(String eventId) {
		// Kept in memory only; Flurry would upload it.
		events.add(eventId);
	}
}
