/*
 * Runs one audio answer slot of a subtask: it either plays an already stored file or lets the user
 * record, review and save a new one. A small view-state machine decides which controls are
 * visible, and setViewState is the only place that changes it. Recording goes through
 * AudioRecorder and its Adapter. Stopping compiles the parts into one file that the AudioPlayer
 * previews, and accepting hands that file to SaveMediaTask, which stores it and writes its name
 * into the model. Progress is reported to eventsHandler with the EVENT_ ids so a parent can
 * coordinate several slots.
 */
package ru.ralledor.android.mytask.subtasks.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.asynctasks.SaveMediaTask;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.subtasks.AudioPlayer;

/**
 * The widget which used for recording,playing and replacement audio.
 */
public class AudioWidgetAdapter {

    public static final String TAG = "AudioWidgetAdapter";
    /**
     * Event ids sent to eventsHandler together with this adapter: saved after a successful store,
     * start when recording begins here, and finish after a successful save or a discard.
     */
    public static final int EVENT_AUDIO_SAVED = 1;
    public static final int EVENT_START_RECORDING = 2;
    public static final int EVENT_FINISH_RECORDING = 3;
    private final Context c;
    private final ViewGroup containerRecord;
    private final ViewGroup containerPlayer;
    private final ImageButton btnPlayPause;
    private final Button btnStartRecord;
    private final SubQuestionModel model;
    private final ImageButton btnStopRecord;
    private final View btnAcceptAudio;
    private final View btnDiscardAudio;
    private final TextView textRecordTime;
    private final ImageButton btnPauseResumeRecord;
    private final SeekBar seekBar;
    private final EventHandler<AudioWidgetAdapter> eventsHandler;
    /**
     * Position of this slot among the subtask answers; it selects the model answer, the subtask
     * link and the temp file name.
     */
    private final int index;
    /**
     * Set only by setViewState; onPause reads it to choose what to stop.
     */
    private VIEW_STATES currentState;
    /**
     * In recorder mode this player previews the compiled recording; in player mode it plays the
     * stored file.
     */
    private AudioPlayer audioPlayer;
    private AudioRecorder audioRecorder;
    /**
     * True once the slot holds a stored file, either loaded at construction or saved after
     * recording; a discard or a failed save clears it.
     */
    private boolean hasFinalFile;

    public AudioWidgetAdapter(Context c, int index, SubQuestionModel model, String audioName, ViewGroup widget,
                              EventHandler<AudioWidgetAdapter> eventsHandler) {
        this.c = c;
        this.index = index;
        this.model = model;
        this.eventsHandler = eventsHandler;
        containerRecord = (ViewGroup) widget.findViewById(R.id.containerRecord);
        containerPlayer = (ViewGroup) widget.findViewById(R.id.containerPlay);
        btnPlayPause = (ImageButton) containerPlayer.findViewById(R.id.btnPlay);
        btnStartRecord = (Button) widget.findViewById(R.id.btnStartRecord);
        btnStopRecord = (ImageButton) widget.findViewById(R.id.btnStopRecord);
        btnAcceptAudio = containerPlayer.findViewById(R.id.btnAcceptAudio);
        btnDiscardAudio = containerPlayer.findViewById(R.id.btnDiscardAudio);
        textRecordTime = (TextView) containerRecord.findViewById(R.id.textRecordTime);
        btnPauseResumeRecord = (ImageButton) widget.findViewById(R.id.btnPauseRecord);
        seekBar = (SeekBar) containerPlayer.findViewById(R.id.seekTime);

        // A stored name whose file is gone also gets the recorder, so the part can be recorded
        // again.
        if (audioName == null || audioName.equals("null") || !new File(c.getFilesDir(), audioName).exists()) {
            initRecorder(index);
            setViewState(VIEW_STATES.WAIT_FOR_RECORD);
        } else {
            initPlayer(audioName);
            setViewState(VIEW_STATES.PLAYER);
        }
    }

    public boolean hasFinalFile() {
        return hasFinalFile;
    }

    /**
     * The parent calls this and disable to lock every other slot while one slot records.
     */
    public void enable() {
        containerRecord.setEnabled(true);
        containerPlayer.setEnabled(true);
        btnPlayPause.setEnabled(true);
        btnStartRecord.setEnabled(true);
        btnStopRecord.setEnabled(true);
        btnAcceptAudio.setEnabled(true);
        btnDiscardAudio.setEnabled(true);
        btnPauseResumeRecord.setEnabled(true);
        seekBar.setEnabled(true);
    }

    public void disable() {
        containerRecord.setEnabled(false);
        containerPlayer.setEnabled(false);
        btnPlayPause.setEnabled(false);
        btnStartRecord.setEnabled(false);
        btnStopRecord.setEnabled(false);
        btnAcceptAudio.setEnabled(false);
        btnDiscardAudio.setEnabled(false);
        btnPauseResumeRecord.setEnabled(false);
        seekBar.setEnabled(false);
    }

    /**
     * Stops only what the current state has running: an ongoing recording, or playback in the two
     * states that show the player. In WAIT_FOR_RECORD nothing is stopped.
     */
    public void onPause() {
        if (currentState.equals(VIEW_STATES.RECORDING)) {
            audioRecorder.stopRecord();
        } else if (currentState.equals(VIEW_STATES.PLAYER) || currentState.equals(VIEW_STATES.ACCEPT_OR_NOT)) {
            audioPlayer.stop();
        }
    }

    /**
     * If MediaStorage throws FileNotFoundException, the stack trace is printed, hasFinalFile stays
     * false and the player gets no file, while the constructor still shows the player view.
     */
    private void initPlayer(String audioName) {
        audioPlayer = new AudioPlayer();
        File file;
        try {
            file = MediaStorage.getFile(audioName, c);
            audioPlayer.setFile(file.getAbsolutePath());
            new AudioPlayer.Adapter(audioPlayer,
                    (ImageButton) containerPlayer.findViewById(R.id.btnPlay), seekBar,
                    (TextView) containerPlayer.findViewById(R.id.textTime), null, R.drawable.ic_playback,
                    R.drawable.ic_btn_pause);
            hasFinalFile = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder derives its part paths from the temp path. The player points at that same path
     * before anything is recorded and is pointed at the compiled file once the parts are joined.
     */
    private void initRecorder(int index) {
        String path = getTempFileLocation(index);
        audioRecorder = new AudioRecorder(c, path);

        audioPlayer = new AudioPlayer();
        audioPlayer.setFile(path);
        AudioPlayer.Adapter playerAdapter = new AudioPlayer.Adapter(audioPlayer, btnPlayPause,
                (SeekBar) containerPlayer.findViewById(R.id.seekTime),
                (TextView) containerPlayer.findViewById(R.id.textTime), null, R.drawable.ic_playback,
                R.drawable.ic_btn_pause);
        new AudioRecorder.Adapter(c, audioRecorder, btnStartRecord,
                btnStopRecord, btnPauseResumeRecord,
                textRecordTime, containerRecord, new EventHandler() {

            @Override
            public void handle(int eventId, Object eventTarget) {
                // Stop resets the preview, compiles the parts and switches to review.
                if (eventId == AudioRecorder.Adapter.EVENT_STOP) {
                    playerAdapter.reset();
                    // With a single part this callback runs before the setViewState below. After a
                    // join it runs later, so a failed join moves the view back to WAIT_FOR_RECORD
                    // after ACCEPT_OR_NOT was shown.
                    audioRecorder.compileFile(new EventHandler<File>() {
                        @Override
                        public void handle(int eventId, File eventTarget) {
                            // A null file is treated as a failed join: the user sees an error and
                            // the slot waits for a new recording.
                            if (eventTarget != null) {
                                audioPlayer.setFile(eventTarget.getAbsolutePath());
                            } else {
                                Dialogs.textDialog(c, c.getString(R.string.titleError),
                                        c.getString(R.string.bodyErrorWhileSoundCompiling));
                                setViewState(VIEW_STATES.WAIT_FOR_RECORD);
                            }
                        }
                    });
                    setViewState(VIEW_STATES.ACCEPT_OR_NOT);
                } else if (eventId == AudioRecorder.Adapter.EVENT_PAUSE || eventId == AudioRecorder.Adapter.EVENT_RESUME) {
                    // pausing and resuming keep the current view state
                } else if (eventId == AudioRecorder.Adapter.EVENT_START) {
                    // Starting moves to RECORDING and tells the parent, which disables the other
                    // slots.
                    setViewState(VIEW_STATES.RECORDING);
                    eventsHandler.handle(EVENT_START_RECORDING, AudioWidgetAdapter.this);
                }
            }
        });

        btnAcceptAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewState(VIEW_STATES.PLAYER);
                // The view switches to the player before the save finishes, so the preview stays
                // playable meanwhile; a failed save switches back to WAIT_FOR_RECORD.
                saveAudio(audioRecorder.getResultFile());
            }
        });

        btnDiscardAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding drops the preview and reopens recording; the finish event lets the
                // parent enable the other slots again.
                audioPlayer.reset();
                setViewState(VIEW_STATES.WAIT_FOR_RECORD);
                hasFinalFile = false;
                eventsHandler.handle(EVENT_FINISH_RECORDING, AudioWidgetAdapter.this);
            }
        });
    }

    private void saveAudio(File resultFile) {
        // A MediaFileModel in the callback means success, and null is handled as a failed save.
        SaveMediaTask saveMediaTask = new SaveMediaTask(c, resultFile, MediaFileModel.TYPE.AUDIO, new EventHandler<MediaFileModel>() {

            @Override
            public void handle(int eventId, MediaFileModel eventTarget) {
                if (eventTarget != null) {
                    // The stored file name becomes the model's answer at this slot's index, and
                    // the media file is linked to the task, subtask and index.
                    model.setAnswer(index, eventTarget.getFileName());
                    eventTarget.linkToSubtask(model.taskId(), model.subTaskId(), index);
                    hasFinalFile = true;
                    // Saved is sent before finish, so the parent updates its filled state before
                    // it enables the other slots.
                    eventsHandler.handle(EVENT_AUDIO_SAVED, AudioWidgetAdapter.this);
                    eventsHandler.handle(EVENT_FINISH_RECORDING, AudioWidgetAdapter.this);
                    Toast.makeText(c,R.string.toastMediaFileSaved,Toast.LENGTH_SHORT).show();
                } else {
                    Dialogs.Errors.mediaFileSaving(c);
                    setViewState(VIEW_STATES.WAIT_FOR_RECORD);
                    hasFinalFile = false;
                }
            }
        });
        saveMediaTask.execute();
    }

    private String getTempFileLocation(int index) {
        // One temp file per index keeps slots from writing over each other: index 2 gives
        // <cache>/tempAudio2.mp3, and AudioRecorder appends the part number to that path.
        return c.getCacheDir().getAbsolutePath() + "/tempAudio" + index + ".mp3";
    }

    private void setViewState(VIEW_STATES state) {
        currentState = state;
        // Accept and discard are looked up inside the player container, so WAIT_FOR_RECORD and
        // RECORDING leave them alone and hide that container instead.
        if (state.equals(VIEW_STATES.WAIT_FOR_RECORD)) {
            containerPlayer.setVisibility(View.INVISIBLE);
            containerRecord.setVisibility(View.VISIBLE);
            btnPauseResumeRecord.setVisibility(View.INVISIBLE);
            btnStopRecord.setVisibility(View.INVISIBLE);
            btnStartRecord.setVisibility(View.VISIBLE);
            textRecordTime.setVisibility(View.INVISIBLE);
        } else if (state.equals(VIEW_STATES.PLAYER)) {
            containerPlayer.setVisibility(View.VISIBLE);
            containerRecord.setVisibility(View.INVISIBLE);
            // PLAYER hides accept and discard, so a slot showing a stored file offers no review
            // step.
            btnAcceptAudio.setVisibility(View.GONE);
            btnDiscardAudio.setVisibility(View.GONE);
            btnStartRecord.setVisibility(View.INVISIBLE);
        } else if (state.equals(VIEW_STATES.RECORDING)) {
            containerPlayer.setVisibility(View.INVISIBLE);
            containerRecord.setVisibility(View.VISIBLE);
            btnPauseResumeRecord.setVisibility(View.VISIBLE);
            btnStopRecord.setVisibility(View.VISIBLE);
            btnStartRecord.setVisibility(View.INVISIBLE);
            textRecordTime.setVisibility(View.VISIBLE);
        } else if (state.equals(VIEW_STATES.ACCEPT_OR_NOT)) {
            containerPlayer.setVisibility(View.VISIBLE);
            containerRecord.setVisibility(View.INVISIBLE);
            btnAcceptAudio.setVisibility(View.VISIBLE);
            btnDiscardAudio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * WAIT_FOR_RECORD shows only the start button, RECORDING shows the recording controls and
     * time, ACCEPT_OR_NOT shows the preview with accept and discard, and PLAYER shows the preview
     * alone.
     */
    private enum VIEW_STATES {
        WAIT_FOR_RECORD,
        RECORDING,
        ACCEPT_OR_NOT,
        PLAYER
    }
}
