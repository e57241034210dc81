/*
 * Shows one task's location on a Google map. It reads "taskId" from the Intent extras, loads the
 * task from Cache, centres the camera at zoom 15, adds a single marker and opens its info window
 * at once. A custom info-window adapter builds the whole balloon from map_balloon_popup, filling
 * in title and cost only for the marker whose id is saved in markerId. The Ready button behaves
 * like Back.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.ralledor.android.mytask.database.tables.TaskModel;

public class ActivityMap extends ActivityBase {
    /**
     * Reassigned each time an info window is built, so it always points into the newest balloon
     * view.
     */
    TextView text;
    private String markerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map);

        SupportMapFragment fragmentMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        Button btnReady = (Button) findViewById(R.id.btnReady);
        Intent intent = getIntent();
        // The Intent must carry extras with "taskId", and the cache must return a task for it.
        // Otherwise the calls below throw a NullPointerException.
        String taskId = intent.getExtras().getString("taskId");
        final TaskModel taskModel = Cache.inst.getTask(taskId);
        GoogleMap map = fragmentMap.getMap();
        LatLng mapPos = new LatLng(taskModel.getLat(), taskModel.getLon());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapPos, 15f));

        // Because getInfoWindow returns a view, that view replaces the whole default window and
        // getInfoContents is not consulted.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View mapBallonPopup = getLayoutInflater().inflate(R.layout.map_balloon_popup, null);
                text = (TextView) mapBallonPopup.findViewById(R.id.tmpText);
                TextView textTime = (TextView) mapBallonPopup.findViewById(R.id.textTime);
                TextView textCost = (TextView) mapBallonPopup.findViewById(R.id.textCost);

                // Any other marker gets the layout with its placeholder content unchanged.
                if (marker.getId().equals(markerId)) {
                    text.setText(taskModel.getTitle());

                    // The urgency indicator is detached from its parent, so it never appears in
                    // this balloon.
                    View isUrgent = mapBallonPopup.findViewById(R.id.isUrgent);
                    LinearLayout linearLayout = (LinearLayout) isUrgent.getParent();
                    linearLayout.removeView(isUrgent);

                    // фиксированное значение оставшегося времени
                    textTime.setText("3 ч : 04 мин : 18 сек");

                    // The cost is shown as its string form followed by the ruble constant.
                    textCost.setText(taskModel.getCost() + Consts.RUBLE);
                }
                return mapBallonPopup;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Marker marker = map.addMarker(new MarkerOptions()
                .position(mapPos)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_photo)));

        // This must be stored before showInfoWindow, because the adapter compares marker ids
        // against it while building the window.
        markerId = marker.getId();
        marker.showInfoWindow();
    }
}
