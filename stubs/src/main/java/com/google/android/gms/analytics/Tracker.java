// Stand-in for Google Analytics (not served here): keeps the hits it was sent, with the screen name and
// title set at the time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		fields.put("screenName", screenName);
	}

	public void setTitle(String title) {
		fields.put("title", title);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		// Kept in the list; nothing is sent.
		hits.add(sent);
	}
}
