/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
