/*
 * Shows one filtered task list page by page and keeps it in step with changes recorded in
 * Cache.inst. loadTasks sends a REST request with a Param.TaskList. A params object that differs
 * by identity resets the adapter and flags; the same object pages on through loadNextGroup, which
 * the adapter calls with its item count as the offset. The success handler appends results,
 * attaches the adapter on the first non-empty page and marks the list complete on an empty or
 * short page. setLoadParams must run before onActivityCreated for the first load to start, and
 * onResume applies pending cache changes according to the filter.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.ralledor.android.mytask.ActivityLauncher;
import ru.ralledor.android.mytask.Cache;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.Param;
import ru.ralledor.android.mytask.net.tasks.RESTTask;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class TasksListFragment extends ListFragment implements TasksDisplay {

	/**
	 * Set once a page comes back empty or shorter than the limit; loadTasks then returns early for
	 * the same params.
	 */
	private boolean				allLoaded;
	/**
	 * Guards against overlapping page requests while one is in flight; cleared by both the success
	 * and the fail handlers.
	 */
	private boolean				loadingGroup;
	private final int			shiftLoading	= 10;
	private TasksListAdapter	adapter;
	private Param.TaskList		currentParams;
	private RESTTask			currentTask;
	private boolean				firstLoaded;

	public TasksListFragment() {
	}

	public TasksListFragment(Activity acivity, Context context) {
	}

	/**
	 * Reuses the currentParams object and only moves its offset, so loadTasks takes the paging
	 * branch instead of resetting. With 10 items shown, the offset becomes 10.
	 */
	void loadNextGroup(int offset) {
		if (!loadingGroup) {
			loadingGroup = true;
			currentParams.offset = offset;
			loadTasks(currentParams);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An ASSIGNED list takes the pending added task and an AVAILABLE list drops the pending
		// removed one. Each cache field is cleared only by the list that used it, so the other
		// kind stays pending.
		if (Cache.inst.toAdd != null || Cache.inst.toRemove != null) {
			if (currentParams.filter == Param.TaskList.FILTER.ASSIGNED) {
				if (Cache.inst.toAdd != null) {
					adapter.add(Cache.inst.toAdd);
					Cache.inst.toAdd = null;
				}
			} else if (currentParams.filter == Param.TaskList.FILTER.AVAILABLE) {
				if (Cache.inst.toRemove != null) {
					adapter.remove(Cache.inst.toRemove);
					Cache.inst.toRemove = null;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setLoadParams(Param.TaskList params) {
		currentParams = params;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the request still in flight, interrupting it if it is running.
		if (currentTask != null) {
			currentTask.cancel(true);
		}

	}

	public void show() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses an adapter that is already attached to the list; otherwise creates one that calls
		// back into this fragment for paging.
		ListAdapter listAdapter = getListAdapter();
		if (listAdapter != null) {
			adapter = (TasksListAdapter) listAdapter;
		} else {
			adapter = new TasksListAdapter(getActivity(), this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void loadTasks(final Param.TaskList params) {
		// Identity comparison: only a different params object clears the list and hides it behind
		// the progress view. The same object continues paging unless everything has already been
		// loaded.
		if (params != currentParams && adapter != null) {
			currentParams = params;
			adapter.clear();
			allLoaded = false;
			loadingGroup = false;
			setListShown(false);
		} else if (allLoaded) {
			return;
		}

		currentTask = REST.inst.getTasks(getActivity(), new ResponseHandler<ArrayList<TaskModel>>(getActivity()) {

			@Override
			public void success(ArrayList<TaskModel> response) {
				// A first page makes the list visible; later pages leave it as it is.
				if (adapter.getCount() == 0) {
					setListShown(true);
				}
				if (response.isEmpty()) {
					// Stops the adapter's last row from asking for further pages.
					adapter.setFull();
					setListShown(true);
					allLoaded = true;
				} else {
					adapter.addAll(response);
					adapter.notifyDataSetChanged();
					if (getListAdapter() == null) {
						// The adapter is attached only once data exists, so an empty result leaves
						// the list with no adapter.
						setListAdapter(adapter);
					}
					// A short page ends the list. With a limit of 20 and 7 results, later requests
					// stop at the allLoaded check in loadTasks.
					if (response.size() < params.limit) {
						allLoaded = true;
					}
				}
				loadingGroup = false;

			}

			@Override
			public void fail(REST.Error error) {
				// A lost connection only reveals the list; every other error goes to the base
				// handler.
				if (error.type == REST.ERROR_TYPES.NETWORK_IS_DISCONNECTED) {
					setListShown(true);
				} else {
					super.fail(error);
				}
				// The same page can be asked for again.
				loadingGroup = false;

			}

		}, params);
	}

	@Override
	public void handleChangeLocation(Location loc) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A transparent hint keeps the list background from being filled with a solid colour while
		// scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// The first load starts here only if setLoadParams has already supplied params.
		if (currentParams != null) {
			loadTasks(currentParams);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		TaskModel task = adapter.getItem(position);
		// Opens the description screen that matches the filter; other filters do nothing on click.
		if (currentParams.filter == Param.TaskList.FILTER.ASSIGNED) {
			ActivityLauncher.taskDescriptionAssigned(getActivity(), getActivity(), task.getId());
		} else if (currentParams.filter == Param.TaskList.FILTER.AVAILABLE) {
			ActivityLauncher.taskDescriptionAvailable(getActivity(), getActivity(), task.getId());
		}
	}

}
