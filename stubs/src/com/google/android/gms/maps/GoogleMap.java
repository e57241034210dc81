/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and the last camera target. Markers are placeholders in a row; a tap on one
 * shows its info window, and a tap on the window goes to the info window click listener.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private FrameLayout layout;
    private LinearLayout markerRow;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget;

    /**
     * Shows the map in a new view, which starts empty like a real map's.
     */
    void attach(FrameLayout layout) {
        this.layout = layout;
        markers.clear();
        infoWindow = null;
        markerRow = new LinearLayout(layout.getContext());
        layout.addView(markerRow);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markers.size(), options);
        markers.add(marker);
        if (layout != null)
            addPlaceholder(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Only the target is stored, unlike the real map, which moves its camera.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * The info window on show, or null.
     */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void showInfoWindow(final Marker marker) {
        // With no adapter set, nothing shows, unlike the real map, which draws a default window
        // with the marker's title and snippet.
        if (layout == null || infoWindowAdapter == null)
            return;
        if (infoWindow != null)
            layout.removeView(infoWindow);
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null)
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        if (infoWindow == null)
            return;
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 120;
        layout.addView(infoWindow, params);
    }

    private void addPlaceholder(final Marker marker) {
        ImageView placeholder = new ImageView(layout.getContext());
        if (marker.icon != null)
            placeholder.setImageResource(marker.icon.resourceId);
        else
            placeholder.setImageResource(android.R.drawable.star_on);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        marker.placeholder = placeholder;
        markerRow.addView(placeholder);
    }
}
