// Stand-in for the Google Play services analytics tracker (not available here): hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}
}
