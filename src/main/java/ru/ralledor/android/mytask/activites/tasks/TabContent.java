/*
 * Pager page for one tab that holds either a list or a map fragment, never both, and relays load
 * parameters and location to whichever one is shown. The tab's controller calls setLoadParams,
 * showList or showMap, and changeLocationHandler. Parameters and the last location are stored
 * here, so a display added later receives them through updateLoadParams. The page view is the
 * container built by TabsAdapter, whose child ids match the ids this class adds fragments into.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ralledor.android.mytask.net.Param;

public class TabContent extends Fragment {
    private ViewGroup contentContainer;

    // фрагменты списка и карты - добавляются и удаляются в зависимости от типа отображения
    private TasksListFragment listFragment;
    private TasksMapFragment mapFragment;

    // лист или карта. одновременно может отображаться один тип вью
    private TasksDisplay currentSelection;

    /**
     * Most recent parameters from the controller; they are kept across switches between list and
     * map.
     */
    private Param.TaskList loadParams;
    private Location lastLoc;
    private TabController tabController;

    private int mapId;
    private int tabIndex;

    /**
     * mapId and tabIndex must match the ids TabsAdapter gave to the container's children.
     */
    TabContent(FragmentActivity act, Context context, ViewGroup contentContainer, int mapId, int tabIndex) {
        this.contentContainer = contentContainer;
        this.mapId = mapId;
        this.tabIndex = tabIndex;
    }

    /**
     * No-argument constructor for the fragment framework's own re-creation.
     */
    public TabContent() {
    }

    public void setLoadParams(Param.TaskList loadParams) {
        this.loadParams = loadParams;
    }

    public void loadTasks(Param.TaskList loadParams) {
        this.loadParams = loadParams;
        // Needs showList or showMap to have run first, since currentSelection starts null.
        currentSelection.loadTasks(loadParams);
    }

    public void showList() {
        // Does nothing when the list is already shown, so repeated selection does not add it
        // twice.
        if ((currentSelection == null) || !(currentSelection instanceof TasksListFragment)) {

            FragmentActivity fragmentHost = getActivity();
            Context context = getActivity();

            FragmentTransaction ft = fragmentHost.getSupportFragmentManager().beginTransaction();

            if (mapFragment != null) {
                ft.remove(mapFragment);
            }

            if (listFragment == null) {
                listFragment = new TasksListFragment(fragmentHost, context);
            }
            // tabIndex + 5555 equals the list container id set by TabsAdapter, for example 5556
            // for tab 1.
            ft.add(tabIndex + 5555, listFragment);
            ft.commit();
            currentSelection = listFragment;

            updateLoadParams();
        }
    }

    public void showMap() {
        if ((currentSelection == null) || !(currentSelection instanceof TasksMapFragment)) {

            FragmentActivity fragmentHost = getActivity();
            FragmentTransaction ft = fragmentHost.getSupportFragmentManager().beginTransaction();

            if (listFragment != null) {
                ft.remove(listFragment);
            }

            if (mapFragment == null) {
                mapFragment = new TasksMapFragment();
                // Initial request parameters are passed only when the map fragment is first made;
                // later changes arrive through updateLoadParams.
                mapFragment.setRequestParams(loadParams);
            }
            if (lastLoc != null) {
                mapFragment.setPosition(lastLoc);
            }
            ft.add(mapId, mapFragment);
            ft.commit();
            currentSelection = mapFragment;

            updateLoadParams();
        }
    }

    // передаем текущему отображению сохраненные параметры загрузки и локацию
    private void updateLoadParams() {
        if (loadParams != null) {
            currentSelection.setLoadParams(loadParams);
        }
        if (lastLoc != null) {
            changeLocationHandler(lastLoc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the prebuilt container rather than inflating a new one.
        return contentContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires setTabController to have been called, which TabsAdapter does when it creates
        // the page.
        tabController.onActivityCreated();
    }

    public void setTabController(TabController tc) {
        this.tabController = tc;
    }

    public void changeLocationHandler(Location loc) {
        this.lastLoc = loc;
        if (currentSelection != null) {
            currentSelection.handleChangeLocation(loc);
        }
    }

}
