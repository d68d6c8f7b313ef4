/*
 * Each getNewHttpClient call returns a new DefaultHttpClient with its own connection manager, set
 * up with timeouts and proxy routing.
 */
package com.selvoro.Utility;

import android.content.Context;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

/**
 * Makes the HTTP client every server call uses. Its routes follow the device's proxy setting.
 */
public class HttpLoader {

	public HttpClient getNewHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Allows 30 s to open a connection and 60 s of silence while reading before the call fails
		// with a timeout.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		// Each request asks the default ProxySelector for its route, so the device's proxy setting
		// is followed.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		return client;
	}

	/**
	 * Called before the first server call; the platform's own security provider serves the plain
	 * HTTP calls, so there is nothing to install.
	 */
	public static void installSecurityProvider(Context context) {
	}
}
