/*
 * Runs a repeating tick on an Android Handler: each period milliseconds the inner task reposts
 * itself and passes EVENT_TICK and the running tick count to the event handler. The outer methods
 * delegate to that single task. stop clears the count, pause keeps it, and reset zeroes it without
 * touching the queue.
 */
package ru.ralledor.android.mytask.utils;

import android.os.Handler;

import ru.ralledor.android.mytask.interfaces.EventHandler;

public class Timer {
    public static final int EVENT_TICK = 1;

    private final int period;
    private Handler timerHandler;
    private final EventHandler<Integer> eventHandler;
    private final TimerTask timerTask;

    public Timer(int period, EventHandler<Integer> eventHandler) {
        this.period = period;
        this.eventHandler = eventHandler;
        // The Handler binds to the constructing thread's Looper, so ticks run on that thread, and
        // construction on a thread without a Looper throws.
        timerHandler = new Handler();
        timerTask = new TimerTask();
    }

    public void start(){
        timerTask.start();
    }

    public void stop(){
        timerTask.stop();
    }

    public void pause(){
        timerTask.pause();
    }

    public void resume(){
        timerTask.resume();
    }

    public void reset(){
        timerTask.reset();
    }

    private class TimerTask implements Runnable{
        /**
         * Counts ticks since the last stop or reset, so the first tick delivers 1.
         */
        private int repeats = 0;
        private boolean stopped;

        public void start(){
            stopped = false;
            // A start while a tick is queued replaces it, so only one chain runs.
            timerHandler.removeCallbacks(this);
            timerHandler.postDelayed(this, period);
        }

        public void stop(){
            stopped = true;
            repeats = 0;
            timerHandler.removeCallbacks(this);
        }

        /**
         * Nothing is posted here, so after a pause ticks stay off until resume or start, even
         * though stopped is cleared.
         */
        public void reset(){
            stopped = false;
            repeats = 0;
        }

        public void pause(){
            stopped = true;
            timerHandler.removeCallbacks(this);
        }

        public void resume() {
            stopped = false;
            timerHandler.postDelayed(this, period);
        }

        @Override
        public void run() {
            // Guards against a tick that was already running when pause or stop set the flag.
            if(!stopped) {
                repeats++;
                // Reposts before notifying, so a handler that calls pause or stop drops that tick.
                timerHandler.postDelayed(this, period);
                eventHandler.handle(EVENT_TICK, repeats);
            }
        }
    }
}
