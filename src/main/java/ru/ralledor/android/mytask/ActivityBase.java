/*
 * Base activity that finishes itself when the app's clear-history broadcast arrives. Any subclass
 * can send that broadcast to close every ActivityBase whose receiver is registered.
 */
package ru.ralledor.android.mytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ActivityBase extends FragmentActivity {

    private static String CLEAR_TASKS_HISTORY_ACTION = "ru.ralledor.android.mytask.ACTION_CLEAR_HISTORY";
    private BroadcastReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLEAR_TASKS_HISTORY_ACTION);

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // Registered in onCreate and unregistered in onDestroy, so an activity keeps listening for
        // its whole life, including while stopped in the back stack.
        registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        logoutReceiver = null;
        super.onDestroy();
    }

    protected void clearTasksHistoryBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(CLEAR_TASKS_HISTORY_ACTION);
        sendBroadcast(broadcastIntent);
    }
}
