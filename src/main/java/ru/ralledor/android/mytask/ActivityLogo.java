/*
 * Splash screen that routes to the task list when a user record exists in the database, and to the
 * auth screen otherwise. The static isAppStarted flag makes only the first creation in a process
 * show the 1500 ms fade-in and the 2000 ms timer; later creations route at once and finish.
 * onDestroy cancels any pending timer.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;

import java.util.Timer;
import java.util.TimerTask;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;

public class ActivityLogo extends ActivityBase {
    private boolean loggedOn = false;
    /**
     * Static, so it survives the activity being recreated but is reset whenever the process starts
     * again.
     */
    private static boolean isAppStarted = false;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserModel user = Database.getInst(this).getUser();
        // Computed before the branch, because both the immediate path and the timer path route on
        // it.
        loggedOn = user != null;

        //Проверяем было ли запущено приложение до этого
        if (isAppStarted) {
            completeShowLogoHandler();
            finish();
        } else {
            // Set before the delay starts, so another launch during the splash also skips the
            // animation.
            isAppStarted = true;

            setContentView(R.layout.act_logo);
            AlphaAnimation logoAnimation = new AlphaAnimation(0, 1);
            logoAnimation.setDuration(1500);
            findViewById(R.id.logo).startAnimation(logoAnimation);

            // The timer fires 2000 ms after start, 500 ms after the 1500 ms fade-in ends, and runs
            // off the main thread. It is cancelled if the screen is closed before then.
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    completeShowLogoHandler();
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Opens the next screen but does not finish this one; both callers call finish() right after.
     */
    private void completeShowLogoHandler() {
        if (loggedOn) {
            Intent intent = new Intent(ActivityLogo.this, ActivityTasks.class);
            // CLEAR_TOP removes any activities above an existing ActivityTasks in the task, and
            // NEW_TASK is combined with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(ActivityLogo.this, AuthActivity.class));
        }
    }
}
