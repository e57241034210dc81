/*
 * Records microphone audio as a sequence of part files and, on request, combines them into one
 * result file. Each start or resume opens a fresh MediaRecorder that writes to the base path plus
 * a part number. Each pause or stop ends that recorder, so a paused recording is a list of
 * finished parts. The state field decides whether a start begins a new list or continues the
 * current one. The nested Adapter binds the start, stop and pause/resume buttons to these calls
 * and drives a one-second timer that shows the elapsed time.
 */
package ru.ralledor.android.mytask.subtasks.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.asynctasks.JoinFilesTask;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.utils.Timer;
import ru.ralledor.android.mytask.utils.Utils;

public class AudioRecorder {

    public static final String TAG = "AudioRecorder";

    private enum STATE {
        IDLE,
        RECORDING,
        PAUSED
    }

    private final Context c;
    private final String absoluteFilePath;
    private MediaRecorder mediaRecorder;
    private File resultFile;
    /**
     * Suffix of the next part file; it is reset to 0 on a start from IDLE and raised by resume.
     */
    private int part = 0;
    /**
     * Paths of the parts recorded since the last start from IDLE, in recording order; the list is
     * created by the first startRecord, so compileFile needs a recording first.
     */
    private ArrayList<String> filesPaths;
    private STATE currentState = STATE.IDLE;

    public AudioRecorder(Context c, String filePath) {
        this.c = c;
        this.absoluteFilePath = filePath;
    }

    public File getResultFile() {
        return resultFile;
    }

    public STATE getState() {
        return currentState;
    }

    public void startRecord() {
        // Only a start from IDLE clears the parts; a start while PAUSED, reached through resume,
        // appends to them.
        if (currentState.equals(STATE.IDLE)) {
            part = 0;
            filesPaths = new ArrayList<>();
        }
        // For a base path ending in tempAudio0.mp3, part 0 writes tempAudio0.mp30 and the next
        // resume writes tempAudio0.mp31.
        String path = absoluteFilePath + part;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(path);
        // If prepare fails, the recorder is released and the method returns before the path is
        // listed or the state changes.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.start();
        // The path is listed only after start succeeds, so compileFile sees only parts that began
        // recording.
        filesPaths.add(path);
        currentState = STATE.RECORDING;
    }

    public void pause() {
        // Ends the current part; its file stays in the list, and the next part goes to a new file
        // on resume.
        releaseRecorder();
        currentState = STATE.PAUSED;
    }

    public void resume() {
        // The part number is raised first so the new recorder does not overwrite the last part;
        // from PAUSED, startRecord keeps the list.
        part++;
        startRecord();
    }

    public void stopRecord() {
        releaseRecorder();
        currentState = STATE.IDLE;
    }

    private void releaseRecorder() {
        // The null check makes a repeated release, or a release after a failed prepare, do
        // nothing.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void compileFile(final EventHandler<File> resultFileHandler) {
        // A single part is already the whole recording, so it becomes the result and the handler
        // runs synchronously with event id 0. Several parts are handed to JoinFilesTask together
        // with the base path, and their result arrives through the callback below.
        if (filesPaths.size() == 1) {
            resultFile = new File(filesPaths.get(0));
            resultFileHandler.handle(0, resultFile);
        } else {
            String[] paths = new String[filesPaths.size()];
            JoinFilesTask task = new JoinFilesTask(c, c.getString(R.string.soundCompiling), filesPaths.toArray(paths),
                    absoluteFilePath, new EventHandler<File>() {
                @Override
                public void handle(int eventId, File file) {
                    // The result is stored before forwarding, so getResultFile already returns the
                    // joined file inside the caller's handler.
                    resultFile = file;
                    resultFileHandler.handle(eventId, file);
                }
            });
            task.execute();
        }
    }

    /**
     * Connects a recorder to its buttons and time label. Each user action updates the recorder and
     * the timer first, then reports to eventHandler with one of the EVENT_ ids.
     */
    public static class Adapter {
        public static int EVENT_START = 0;
        public static int EVENT_STOP = 1;
        public static int EVENT_PAUSE = 2;
        public static int EVENT_RESUME = 3;
        private Context c;

        public Adapter(Context c, final AudioRecorder audioRecorder, View btnStartRecord, View btnStopRecord,
                       final ImageButton btnPauseResumeRecord, final TextView textRecordTime, ViewGroup containerRecord,
                       final EventHandler eventHandler) {
            this.c = c;
            // Ticks every 1000 ms with the elapsed record time and rewrites the label.
            final Timer recordTimer = new Timer(1000, new EventHandler<Integer>() {
                @Override
                public void handle(int eventId, Integer recordTime) {
                    updateRecordingTime(recordTime, textRecordTime);
                }
            });

            btnStartRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioRecorder.startRecord();
                    // Shows zero at once, so the label does not keep the previous recording's time
                    // until the first tick.
                    updateRecordingTime(0, textRecordTime);
                    recordTimer.start();
                    eventHandler.handle(EVENT_START, null);
                }
            });

            btnStopRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioRecorder.stopRecord();
                    recordTimer.stop();
                    eventHandler.handle(EVENT_STOP, null);
                }
            });

            btnPauseResumeRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The recorder's own state picks the action: while recording it pauses and
                    // shows the playback icon; otherwise it resumes and shows the pause icon.
                    if (audioRecorder.getState().equals(STATE.RECORDING)) {
                        btnPauseResumeRecord.setImageResource(R.drawable.ic_playback);
                        audioRecorder.pause();
                        recordTimer.pause();
                        eventHandler.handle(EVENT_PAUSE, null);
                    } else {
                        btnPauseResumeRecord.setImageResource(R.drawable.ic_btn_pause);
                        audioRecorder.resume();
                        recordTimer.resume();
                        eventHandler.handle(EVENT_RESUME, null);
                    }
                }
            });

        }

        private void updateRecordingTime(int recorderTime, TextView textRecordTime) {
            textRecordTime.setText(c.getString(R.string.record2) + " " + Utils.intToTime(recorderTime));
        }

    }
}
