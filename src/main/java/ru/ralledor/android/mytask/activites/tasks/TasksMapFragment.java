/*
 * Shows tasks as markers on a map, together with a marker for the device position. onCreateView
 * lays a transparent FrameLayout over the map view, takes the GoogleMap, and installs a custom
 * info window and a click handler that look tasks up by marker. onActivityCreated fetches up to
 * 100 tasks in one request from offset 0 and adds one marker per task. Position updates arrive
 * through handleChangeLocation, which creates the position marker and centres the camera on first
 * use, then only moves the marker.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import ru.ralledor.android.mytask.ActivityLauncher;
import ru.ralledor.android.mytask.Consts;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.Param;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.Utils;

public class TasksMapFragment extends SupportMapFragment implements TasksDisplay {

	private GoogleMap					map;
	/**
	 * Maps each task marker to its model; the position marker is not stored here, so lookups for
	 * it return null.
	 */
	private HashMap<Marker, TaskModel>	markers;
	private Marker						currentPos;
	/**
	 * Last known position; setPosition may store it before the map exists, and onCreateView then
	 * places the marker.
	 */
	private LatLng						lastPos;
	private Param.TaskList				requestParams;

	public TasksMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		// Adds a transparent FrameLayout that fills the map view and sits on top of it.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map = getMap();
		// A position stored before the view was created gets its marker and camera move
		// immediately.
		if (lastPos != null) {
			createMarker();
		}
		markers = new HashMap<>();
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				View popup = null;
				TaskModel tm = markers.get(marker);
				if (tm != null) {
					popup = getActivity().getLayoutInflater().inflate(R.layout.map_balloon_popup, null);
					TextView text = (TextView) popup.findViewById(R.id.tmpText);
					TextView textTime = (TextView) popup.findViewById(R.id.textTime);
					TextView textCost = (TextView) popup.findViewById(R.id.textCost);
					text.setText(tm.getTitle());
					// Each popup is freshly inflated, so removing the urgent badge from its parent
					// affects only this window.
					if (!tm.isUrgent()) {
						View isUrgent = popup.findViewById(R.id.isUrgent);
						((LinearLayout) isUrgent.getParent()).removeView(isUrgent);
					}
					// The finish time is a Unix value, shown as day, month and year.
					textTime.setText(Utils.fromUnix(tm.getFinishTime(), "dd.MM.yyyy"));
					textCost.setText(tm.getCost() + Consts.RUBLE);

				}

				return popup;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// For a marker with no task, both methods return null, so the map falls back to
				// its default info window.
				return null;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				TaskModel tm = markers.get(marker);
				if (tm != null) {
					// ASSIGNED and REQUESTED tasks open the assigned-task screen; every other
					// filter opens the available-task screen.
					if (requestParams.filter.equals(Param.TaskList.FILTER.ASSIGNED) || requestParams.filter.equals(Param.TaskList.FILTER.REQUESTED)) {
						ActivityLauncher.taskDescriptionAssigned(getActivity(), getActivity().getApplicationContext(), tm.getId());
					} else {
						ActivityLauncher.taskDescriptionAvailable(getActivity(), getActivity().getApplicationContext(), tm.getId());
					}
				}

			}
		});
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (requestParams != null) {
			// Sets the limit on the stored params object. After setLoadParams or loadTasks this is
			// the caller's own object, while setRequestParams stores a clone.
			requestParams.limit = 100;
			final FragmentActivity act = getActivity();
			REST.inst.getTasks(act, new ResponseHandler<ArrayList<TaskModel>>(act) {

				@Override
				public void success(ArrayList<TaskModel> response) {
					// Adds one marker per returned task; markers from earlier loads are not
					// cleared.
					for (int i = 0; i < response.size(); i++) {
						TaskModel tm = response.get(i);
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(new LatLng(tm.getLat(), tm.getLon()));
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_photo));
						Marker marker = map.addMarker(markerOptions);
						markers.put(marker, tm);
					}
				}
			}, requestParams);

		}
	}

	public void setPosition(Location loc) {
		// Only records the position; the marker is drawn when onCreateView runs next.
		lastPos = new LatLng(loc.getLatitude(), loc.getLongitude());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void setLoadParams(Param.TaskList params) {
		requestParams = params;
		// The map always requests from the start, since it loads a single page.
		requestParams.offset = 0;
	}

	@Override
	public void loadTasks(Param.TaskList params) {
		// Only stores the params; the request itself is sent from onActivityCreated.
		requestParams = params;
		requestParams.offset = 0;
	}

	@Override
	public void handleChangeLocation(Location loc) {
		// Updates are ignored until the map exists, and lastPos is not updated in that case.
		if (map != null) {
			LatLng mapPos = new LatLng(loc.getLatitude(), loc.getLongitude());
			lastPos = mapPos;
			if (currentPos == null) {
				createMarker();
			}
			currentPos.setPosition(mapPos);
		}
	}

	private void createMarker() {
		currentPos = map.addMarker(new MarkerOptions().position(lastPos));
		// Centres the camera on the position at zoom level 15.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 15));
	}

	public void setRequestParams(Param.TaskList requestParams) {
		// Cloning keeps the offset and limit changes here off the caller's params object.
		this.requestParams = requestParams.clone();
		this.requestParams.offset = 0;
	}

}
