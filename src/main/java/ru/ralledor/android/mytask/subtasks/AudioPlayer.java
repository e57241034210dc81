/*
 * Plays one audio file through a MediaPlayer that is created and prepared on the first play()
 * after setFile(), and released again by stop() or reset(). A Timer started by play() and paused
 * or stopped with playback sends ticks, which are forwarded, together with completion, to the
 * single handler set by setChangeStatusHandler. The nested Adapter installs that handler and wires
 * a play/pause button, a seek bar, a time label and an optional stop button to the player. State
 * changes only through play, pause, stop and completion, and the Adapter reads it to decide what a
 * button press does.
 */
package ru.ralledor.android.mytask.subtasks;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.utils.Timer;
import ru.ralledor.android.mytask.utils.Utils;

public class AudioPlayer {
    private MediaPlayer mediaPlayer;

    public static final String TAG = "AudioPlayer";

    public static class Adapter {
        private final SeekBar seekBar;

        public Adapter(final AudioPlayer player, final ImageButton btnPlayPause, final SeekBar seekBar, final TextView textTime, View btnStop, final int resPlay, final int resPause) {
            this.seekBar = seekBar;

            // Registering here replaces any handler set before, since the player keeps only one;
            // completion resets the button icon and fills the bar, and each tick moves the bar to
            // the player's current position.
            player.setChangeStatusHandler(new EventHandler<Integer>() {
                @Override
                public void handle(int eventId, Integer extra) {
                    STATE state = player.getCurrentState();
                    if (eventId == EVENT_PLAYBACK_COMPLETE) {
                        btnPlayPause.setImageResource(resPlay);
                        seekBar.setProgress(seekBar.getMax());
                    } else if (eventId == EVENT_TIME) {
                        int currentProgress = player.getCurrentProgress();
                        seekBar.setProgress(currentProgress+10);
                        Log.d(TAG, "event time:" + currentProgress);
                    }
                }
            });

            if (btnPlayPause != null) {
                btnPlayPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        STATE state = player.getCurrentState();
                        // From PAUSED or STOPPED a press resumes at the bar's position; a bar at
                        // its end, for example progress 30000 of max 30000, restarts from 0
                        // instead of seeking to the end.
                        if (state.equals(STATE.PAUSED) || state.equals(STATE.STOPPED)) {
                            int progress = seekBar.getProgress();
                            int max = seekBar.getMax();
                            btnPlayPause.setImageResource(resPause);
                            if (max == progress) {
                                player.play(0);
                            } else {
                                player.play(progress);
                            }
                            // The max is set after play() so it matches the duration of the file
                            // just prepared, which keeps bar progress and player position in the
                            // same milliseconds.
                            seekBar.setMax(player.getDuration());
                        } else {
                            btnPlayPause.setImageResource(resPlay);
                            player.pause();
                        }
                    }
                });
            }
            // Any touch on the bar pauses playback first; returning false lets the SeekBar still
            // handle the drag, and the next play press seeks to where the bar was left.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (btnPlayPause != null)
                        btnPlayPause.setImageResource(resPlay);
                    player.pause();
                    return false;
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is in milliseconds, so 65000 becomes 65 seconds before
                    // Utils.intToTime formats it.
                    textTime.setText(Utils.intToTime(progress / 1000));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            if (btnStop != null) {
                btnStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        player.stop();
                    }
                });
            }

        }
        public void reset() {
            seekBar.setProgress(0);
        }
    }

    private static enum STATE {PAUSED, PLAYING, STOPPED}
    /**
     * Starts as STOPPED, so the first play-button press calls play().
     */
    private STATE currentState = STATE.STOPPED;

    public STATE getCurrentState() {
        return currentState;
    }

    public int getCurrentProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Each Timer tick is passed on as EVENT_TIME, so a handler must be set before play() starts
     * the timer.
     */
    private Timer timer = new Timer(10, new EventHandler<Integer>() {
        @Override
        public void handle(int event, Integer value) {
            eventHandler.handle(EVENT_TIME, value);
        }
    });

    public void reset() {
        stop();
        mediaPlayer = null;
    }

    /**
     * The path is read only when play() creates a new MediaPlayer, so a new file takes effect
     * after stop() or reset(), not during playback.
     */
    public void setFile(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }


    private static int EVENT_PLAYBACK_COMPLETE = 1, EVENT_TIME = 2;

    private EventHandler<Integer> eventHandler;

    public void setChangeStatusHandler(EventHandler<Integer> h) {
        this.eventHandler = h;
    }


    private String absoluteFilePath;


    public AudioPlayer() {}

    public void play() { play(-1); }

    /**
     * progress is a position in milliseconds to seek to; -1, as passed by play(), resumes wherever
     * the player already is.
     */
    public void play(final int progress) {
        timer.start();
        // A player exists only between a successful prepare and the next stop(), so after stop()
        // this branch prepares the file again from the start.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updateStatus(STATE.STOPPED);
                    timer.stop();
                    if (eventHandler != null) {
                        eventHandler.handle(EVENT_PLAYBACK_COMPLETE, null);
                    }
                }
            });

            try {
                File fileAudio = new File(absoluteFilePath);
                mediaPlayer.setDataSource(absoluteFilePath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
                // The failed player is dropped and the ticks end, so the next play() starts over.
                timer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
        }
        if (progress != -1) {
            mediaPlayer.seekTo(progress);
        }
        mediaPlayer.start();
        updateStatus(STATE.PLAYING);
    }

    public void goTo(int progress) {

    }

    /**
     * Pause keeps the player and its position, unlike stop(), so the next play() skips preparing
     * and seeks only if given a position.
     */
    public void pause() {
        timer.pause();
        updateStatus(STATE.PAUSED);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releasing and nulling the player means the next play() rebuilds it from absoluteFilePath.
     */
    public void stop() {
        timer.stop();
        updateStatus(STATE.STOPPED);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getDuration() {
        // 0 when play() could not prepare the file.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    private void updateStatus(STATE state){
        currentState = state;
    }
}
