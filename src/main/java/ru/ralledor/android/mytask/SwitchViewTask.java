/*
 * An AsyncTask that switches a TabContent between its list and map views according to the mode
 * fixed at construction. The pre and post hooks are empty, so the task's only work is the single
 * call in doInBackground, and the task returns null.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.os.AsyncTask;

import ru.ralledor.android.mytask.activites.tasks.TabContent;

public class SwitchViewTask extends AsyncTask {

    private final Context context;
    // 0 shows the list, any other value shows the map
    private final int mode;

    private final TabContent tabContent;
    private ProgressDialog progressDialog;

    public SwitchViewTask(Context context, TabContent tabContent, int mode)
    {
        super();
        this.context = context;
        this.tabContent = tabContent;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The mode is final, so one task instance always performs the same switch.
        if( mode == 0)
        {
            tabContent.showList();
        }
        else
        {
            tabContent.showMap();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
