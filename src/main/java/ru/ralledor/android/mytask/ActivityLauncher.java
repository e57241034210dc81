/*
 * Static helpers that start other screens with an Intent, each carrying the extras that screen
 * reads. The two task description screens get a "taskId" extra, and the text screen gets
 * "extrasTitle" and "extrasAbout". The context builds the Intent and resolves resources, while
 * fromActivity starts it.
 */
package ru.ralledor.android.mytask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;

public class ActivityLauncher {

    public static void taskDescriptionAssigned(Activity fromActivity, Context context, String taskId) {
        Intent intent = new Intent(context, ActivityTaskAssignedDescription.class);
        intent.putExtra("taskId", taskId);
        fromActivity.startActivity(intent);
    }

    public static void taskDescriptionAvailable(Activity fromActivity, Context context, String taskId) {
        Intent intent = new Intent(context, ActivityTaskAvailableDescription.class);
        intent.putExtra("taskId", taskId);
        fromActivity.startActivity(intent);
    }

    public static void text(Activity fromActivity, Context context, String title, String about) {
        Intent intent = new Intent(context, ActivityText.class);
        intent.putExtra("extrasTitle", title);
        intent.putExtra("extrasAbout", about);
        fromActivity.startActivity(intent);
    }

    /**
     * Resolves the string resource ids to text before putting them in the Intent, so ActivityText
     * receives the same String extras as the other overload.
     */
    public static void text(Activity fromActivity, Context context, int title, int about) {
        Intent intent = new Intent(context, ActivityText.class);
        intent.putExtra("extrasTitle", context.getResources().getString(title));
        intent.putExtra("extrasAbout", context.getResources().getString(about));
        fromActivity.startActivity(intent);
    }

    /**
     * Запуск мои задания
     **/
    public static void tasks(ActivityBase act) {
        // Runs before the new screen is started, so this step always happens first when opening
        // the task list.
        act.clearTasksHistoryBroadcast();
        Intent i = new Intent(act, ActivityTasks.class);
        act.startActivity(i);
    }
}
