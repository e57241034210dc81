/*
 * Pager adapter that creates one TabContent per position and links it both ways with the
 * controller at the same index in the shared array.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ralledor.android.mytask.R;

class TabsAdapter extends FragmentPagerAdapter {
    private final TabController[] tabControllers;
    private FragmentActivity act;
    /**
     * Set in getItem just before createContainer reads them to renumber the container's children.
     */
    private int listId;
    private int mapId;

    public TabsAdapter(FragmentActivity act, FragmentManager fm, TabController[] tabControllers) {
        super(fm);
        this.act = act;
        this.tabControllers = tabControllers;
    }

    @Override
    public Fragment getItem(int tab) {

        // для каждой вкладки свои id контейнеров списка и карты
        listId = tab + 5555;
        // Tab 0 gets ids 5555 and 6666 and tab 1 gets 5556 and 6667, matching the ids TabContent
        // adds fragments into.
        mapId = tab + 6666;

        TabContent tc = new TabContent(act, act.getApplicationContext(), createContainer(), mapId, tab);
        TabController tabController = tabControllers[tab];
        tabController.setTabContent(tc);
        tc.setTabController(tabController);
        return tc;
    }

    @Override
    public int getCount() {
        // Must match the two slots of the controller array.
        return 2;
    }

    private ViewGroup createContainer() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.tab_container, null);
        View containerList = container.findViewById(R.id.containerList);
        View containerMap = container.findViewById(R.id.containerMap);
        containerList.setId(listId);
        containerMap.setId(mapId);
        return container;
    }

}
