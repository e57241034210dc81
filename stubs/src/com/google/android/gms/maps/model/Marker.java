/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    public final BitmapDescriptor icon;
    /**
     * The marker's tappable placeholder in the map's view, once it has one.
     */
    public View placeholder;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        // The position is only stored, while a real marker also moves on the map.
        this.position = position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
