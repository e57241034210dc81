/*
 * Common calls TabContent makes on its current list or map fragment: location, loading,
 * parameters.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.location.Location;

import ru.ralledor.android.mytask.net.Param;

public interface TasksDisplay {
    public void handleChangeLocation(Location loc);

    public void loadTasks(Param.TaskList loadParams);

    public void setLoadParams(Param.TaskList ft);
}
