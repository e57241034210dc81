/*
 * Controller for the tab of open tasks: it restricts every parameter set to the AVAILABLE filter
 * before the base class stores or loads it. It is the only controller whose view type the menu
 * toggles between list and map.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.content.Context;
import android.widget.TabHost;

import ru.ralledor.android.mytask.Pager;
import ru.ralledor.android.mytask.net.Param;

public class AvailableTabController extends TabController {

    protected AvailableTabController(Context context, String title, Pager pager, TabHost tabHost) {
        super(context, title, pager, tabHost);
    }

    @Override
    public void setLoadParams(Param.TaskList p) {
        // Mutates the object passed in rather than a copy.
        p.filter = Param.TaskList.FILTER.AVAILABLE;
        p.addFilter(Param.TaskList.FILTER.AVAILABLE);

        super.setLoadParams(p);
    }

    @Override
    public void loadTasks(Param.TaskList p) {
        p.filter = Param.TaskList.FILTER.AVAILABLE;
        p.addFilter(Param.TaskList.FILTER.AVAILABLE);
        super.loadTasks(p);
    }

    @Override
    public void handleSort() {
    }

    @Override
    public void handleSelection() {
        super.handleSelection();
    }

    @Override
    public void handleUnselection() {
        super.handleUnselection();
    }
}
