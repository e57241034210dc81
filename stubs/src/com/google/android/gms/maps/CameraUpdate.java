/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
