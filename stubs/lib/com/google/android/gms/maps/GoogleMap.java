// Stand-in for the Google Maps map object (not available here); the app only holds it as a field.
package com.google.android.gms.maps;

public class GoogleMap {
}
