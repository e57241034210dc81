/*
 * Base for one tab: it adds its own indicator to the TabHost when constructed, styles that
 * indicator on selection, and forwards load parameters, location and the list-or-map choice to the
 * TabContent page the adapter attaches. handleSelection needs that page to be set, which happens
 * when the pager creates it. Subclasses add status filters in setLoadParams and loadTasks.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import ru.ralledor.android.mytask.Pager;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.net.Param;
import ru.ralledor.android.mytask.utils.Utils;

abstract public class TabController {
    private View indicator;
    private final TabHost tabHost;
    private final Context context;
    /**
     * Parameters last given to setLoadParams or loadTasks; they are sent to the page again on each
     * selection.
     */
    private Param.TaskList currentLoadPrams;
    private TextView textTitle;
    private View selectLine;
    private final Pager pager;

    /**
     * Static counter that gives each new tab a tag string; it keeps growing across every
     * controller created in the process.
     */
    private static int TAB_INDEX = 0;

    private TabContent tabContent;

    /**
     * Each controller starts in list mode.
     */
    private VIEW_TYPE currentViewType = VIEW_TYPE.LIST;

    public void onActivityCreated() {

    }

    public static enum VIEW_TYPE {
        MAP, LIST
    };

    protected TabController(Context context, String title, Pager pager, TabHost tabHost) {
        this.context = context;
        this.pager = pager;
        this.tabHost = tabHost;
        TabHost.TabSpec tabSpec = newTab(String.valueOf(TAB_INDEX), title);
        tabHost.addTab(tabSpec);
        TAB_INDEX++;
    }

    public abstract void handleSort();

    // передает новую локацию содержимому вкладки, если оно уже создано
    public void changeLocationHandler(Location newLoc) {
        if (tabContent != null) {
            tabContent.changeLocationHandler(newLoc);
        }
    }

    public void setViewType(VIEW_TYPE viewType) {
        this.currentViewType = viewType;
        updateViewType();
    }

    public void setLoadParams(Param.TaskList ft) {
        this.currentLoadPrams = ft;
    }

    public void loadTasks(Param.TaskList ft) {
        this.currentLoadPrams = ft;
        // Requires the page to be attached; there is no null check here, unlike
        // changeLocationHandler.
        tabContent.loadTasks(ft);
    }

    public void setTabContent(TabContent tabContent) {
        this.tabContent = tabContent;
    }

    public void handleSelection() {
        textTitle.setTextColor(Color.WHITE);
        // A selected tab gets a line height of 10 and a white title; handleUnselection restores 5
        // and a light grey title.
        Utils.changeHeight(selectLine, 10, context);
        // Parameters are pushed before showList or showMap, so a newly shown display receives them
        // through updateLoadParams.
        tabContent.setLoadParams(currentLoadPrams);
        updateViewType();
    }

    private void updateViewType() {
        if (currentViewType.equals(VIEW_TYPE.MAP)) {
            // Swiping between pages is off while the map is shown and on for the list.
            pager.enableSwipe(false);
            tabContent.showMap();
        } else {
            pager.enableSwipe(true);
            tabContent.showList();
        }
    }

    public void handleUnselection() {
        textTitle.setTextColor(Color.parseColor("#E2E2E2"));
        Utils.changeHeight(selectLine, 5, context);
    }

    private TabHost.TabSpec newTab(String tag, String tabTitle) {
        // The textTitle and selectLine kept here are what the selection methods restyle.
        indicator = LayoutInflater.from(context).inflate(R.layout.tab, null);
        textTitle = (TextView) indicator.findViewById(R.id.textTabTitle);
        selectLine = indicator.findViewById(R.id.bottomLine);
        textTitle.setText(tabTitle);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(new TabFactory(context));
        return tabSpec;
    }

    public VIEW_TYPE getCurrentViewType() {
        return currentViewType;
    }

    private class TabFactory implements TabHost.TabContentFactory {
        private final Context context;

        public TabFactory(Context context) {
            this.context = context;
        }

        /**
         * Returns an empty zero-size view, since tab content is shown by the pager, not by the
         * TabHost.
         */
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
