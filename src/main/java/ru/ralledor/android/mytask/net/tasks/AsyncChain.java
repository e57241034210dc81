/*
 * Runs queued AsyncTasks in order: execute removes and starts the head task, which calls execute
 * again on success or fail on error.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.os.AsyncTask;

import java.util.LinkedList;

import ru.ralledor.android.mytask.REST;

public class AsyncChain
{
    private LinkedList<AsyncTask> tasks = new LinkedList<>();

    private final ResponseHandler handler;

    public AsyncChain(ResponseHandler handler)
    {
        this.handler = handler;
    }

    public void addTask(AsyncTask task)
    {
        tasks.add(task);
    }

    public void execute()
    {
        // An empty queue, also after the last task has run, means success with null.
        if (tasks.isEmpty())
            handler.success(null);
        else
            tasks.pollFirst().execute();
    }

    public void fail(REST.Error error)
    {
        handler.fail(error);
    }
}
