/*
 * Controller for the tab of the user's own tasks: every parameter set it receives is narrowed to
 * the assigned, requested, started and waiting filters before the base class stores or loads it.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.content.Context;
import android.widget.TabHost;

import ru.ralledor.android.mytask.Pager;
import ru.ralledor.android.mytask.net.Param;

public class AssignedTabController extends TabController {

    protected AssignedTabController(Context context, String title, Pager pager, TabHost tabHost) {
        super(context, title, pager, tabHost);
    }

    @Override
    public void setLoadParams(Param.TaskList p) {
        // Mutates the caller's object: the filter field is set to ASSIGNED and all four statuses
        // are added to its filter set.
        p.filter = Param.TaskList.FILTER.ASSIGNED;
        p.addFilter(Param.TaskList.FILTER.ASSIGNED);
        p.addFilter(Param.TaskList.FILTER.REQUESTED);
        p.addFilter(Param.TaskList.FILTER.STARTED);
        p.addFilter(Param.TaskList.FILTER.WAITING);
        super.setLoadParams(p);
    }

    @Override
    public void loadTasks(Param.TaskList p) {
        p.filter = Param.TaskList.FILTER.ASSIGNED;
        p.addFilter(Param.TaskList.FILTER.ASSIGNED);
        p.addFilter(Param.TaskList.FILTER.REQUESTED);
        p.addFilter(Param.TaskList.FILTER.STARTED);
        p.addFilter(Param.TaskList.FILTER.WAITING);
        super.loadTasks(p);
    }

    @Override
    public void handleSort() {
    }

    public void setTabContent(TabContent t) {
        super.setTabContent(t);
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // Applies selection once the fragment's activity exists, because ActivityTasks marks this
        // controller, tab 0, as selected in onCreate without calling handleSelection.
        handleSelection();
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
