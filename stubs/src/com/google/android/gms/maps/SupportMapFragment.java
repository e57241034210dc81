/*
 * Stand-in for the Google Maps Android API (not served as a library): only the members this app
 * calls. It renders no map; see SupportMapFragment.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Its view is a FrameLayout that lists each marker as a small tappable placeholder.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        map.attach(layout);
        return layout;
    }

    /**
     * This never returns null, while the real one returns null until its map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
