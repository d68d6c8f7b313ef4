// Stand-in for the Google Play services analytics logger (not available here): it logs nothing.
package com.google.android.gms.analytics;

public class Logger {

	public enum LogLevel {
		VERBOSE
	}

	public void setLogLevel(LogLevel level) {
	}
}
