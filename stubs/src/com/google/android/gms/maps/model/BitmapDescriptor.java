/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
