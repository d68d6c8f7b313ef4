/*
 * The constructor reads a position once, and the getters return what that read stored, so
 * getLocation must be called again for a fresher fix. Latitude and longitude stay 0.0 while no
 * position has been found.
 */
package com.selvoro.Location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * The device's last known position, from the GPS or the network provider, and its locality.
 */
public class GPSTracker {
	private final Context context;
	public boolean isGPSEnabled = false;
	public boolean isNetworkEnabled = false;
	Location location;
	double latitude, longitude;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// GPS is preferred. The network provider is asked only while location is still null,
			// so when GPS is off, a location from an earlier call is kept rather than refreshed
			// from the network.
			if (isGPSEnabled)
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null && isNetworkEnabled)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
			// Reached when location permission is missing; the method then returns whatever
			// location was held before.
			e.printStackTrace();
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The locality (city) of the position, or "" when it can't be told. */
	public String getLocality(Context context) {
		if (location == null)
			return "";
		try {
			// Asks for one address near the stored coordinates; any failure, or an address without
			// a locality, gives an empty string.
			List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null)
				return addresses.get(0).getLocality();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
