/*
 * Holds the app's task models in memory as one shared instance, split into assigned and available
 * maps keyed by task id. Adding a task whose id is already present replaces the old model; moving
 * a task shifts it between maps and records it in public fields.
 */
package ru.ralledor.android.mytask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.Param;

public class Cache {

    public final static Cache inst = new Cache();

    private HashMap<String, TaskModel> assignedTasks = new HashMap<String, TaskModel>();
    private HashMap<String, TaskModel> availableTasks = new HashMap<String, TaskModel>();


    private TaskModel lastMovedToAssigned;

    /**
     * Both are set to the same task by moveFromAvailableToAssigned and are not cleared here.
     */
    public TaskModel toAdd, toRemove;


    private Cache() {
    }

    /**
     * Returns a new list each call, so callers can change it without touching the cache; order
     * follows the HashMap and is not fixed.
     */
    public List<TaskModel> getAssignedTasks() {
        return new ArrayList<TaskModel>(assignedTasks.values());
    }

    public List<TaskModel> getAvailableTasks() {
        return new ArrayList<TaskModel>(availableTasks.values());
    }

    public TaskModel getTask(final String id) {

        // The assigned map is checked first, so an id present in both returns the assigned model.
        if (assignedTasks.containsKey(id)) {
            return assignedTasks.get(id);
        } else if (availableTasks.containsKey(id)) {
            return availableTasks.get(id);
        } else {
            return null;
        }

    }

    public void moveFromAvailableToAssigned(final TaskModel taskModel) {

        lastMovedToAssigned = taskModel;
        availableTasks.remove(taskModel.getId());
        assignedTasks.put(taskModel.getId(), taskModel);

        toAdd = taskModel;
        toRemove = taskModel;
    }

    public void addAvailableTask(final TaskModel taskModel) {
        availableTasks.put(taskModel.getId(), taskModel);
    }

    public void addAssignedTask(final TaskModel taskModel) {
        assignedTasks.put(taskModel.getId(), taskModel);
    }

    public void addTaskModel(final Param.TaskList.FILTER filter, final TaskModel taskModel) {

        // Filter values other than AVAILABLE and ASSIGNED add nothing.
        if (filter == Param.TaskList.FILTER.AVAILABLE) {
            availableTasks.put(taskModel.getId(), taskModel);
        } else if (filter == Param.TaskList.FILTER.ASSIGNED) {
            assignedTasks.put(taskModel.getId(), taskModel);
        }

    }

}
