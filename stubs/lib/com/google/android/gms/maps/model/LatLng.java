// Stand-in for the Google Maps coordinate type (not available here); the app only holds it as a field.
package com.google.android.gms.maps.model;

public class LatLng {
}
