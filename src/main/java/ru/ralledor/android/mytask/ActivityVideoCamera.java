/*
 * Records video on top of ActivityCamera. The record button toggles between starting and stopping
 * by swapping its listener. MediaRecorder writes to a temporary MP4 on external storage while a
 * Runnable on a Handler shows elapsed seconds. After stopping, the approve controls appear. Saving
 * reads the file into memory and hands it to SaveMediaTask, which returns the stored file name as
 * the result. Cancelling deletes the file and restores the start state.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ru.ralledor.android.mytask.asynctasks.SaveMediaTask;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.utils.FileUtils;
import ru.ralledor.android.mytask.utils.Utils;

public class ActivityVideoCamera extends ActivityCamera
{
    /**
     * Fixed name, so each take overwrites the previous temporary file.
     */
    private static final String TEMP_FILE_NAME = "tmpVideoRecord.mp4";

    private TextView textStatus;
    private File tempFile;
    private Handler timerHandler;
    private RecordTimeUpdater timerTask;
    private MediaRecorder mediaRecorder;

    /**
     * The two listeners are swapped on btnRecord to make one button both start and stop a take.
     */
    private View.OnClickListener startRecordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startRecord();
        }
    };
    private View.OnClickListener stopRecordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            stopRecord();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        btnRecord.setImageResource(R.drawable.ic_camera_record);

        textStatus = (TextView) findViewById(R.id.textStatus);
        timerHandler = new Handler();
        timerTask = new RecordTimeUpdater();

        btnRecord.setOnClickListener(startRecordListener);
    }



    @Override
    protected void startRecord()
    {
        // Without an opened camera the click does nothing and the button keeps its start listener.
        if (camera == null) return;
        super.startRecord();
        timerTask.reset();
        btnRecord.setOnClickListener(stopRecordListener);
        textStatus.setVisibility(View.VISIBLE);
        // The first tick comes one second after start, and each tick then re-posts itself.
        timerHandler.postDelayed(timerTask, 1000);

        Surface previewSurface = cameraPreview.getHolder().getSurface();
        try
        {
            // A false result means prepare failed, so control falls to the reset steps below.
            if (initRecorder(previewSurface))
            {
                mediaRecorder.start();
                return;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The take could not start, so the screen goes back to its start state.
        timerTask.stop();
        // reset returns the recorder to its idle state, so the next take can configure it again.
        mediaRecorder.reset();
        cancelPreview();
    }

    /**
     * The step order follows MediaRecorder's state rules. The preview stops and the camera is
     * unlocked before setCamera, and the sources are set before setProfile. The output file and
     * preview surface come before prepare. A prepare failure is returned as false, while file
     * errors propagate as IOException.
     */
    private boolean initRecorder(Surface previewSurface) throws IOException
    {
        boolean success = true;

        if (mediaRecorder == null) mediaRecorder = new MediaRecorder();

        camera.stopPreview();
        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // QUALITY_HIGH is only a base. Size, codec and container are then forced to 640x480, H.264
        // and MPEG-4.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        camcorderProfile.videoFrameWidth = 640;
        camcorderProfile.videoFrameHeight = 480;
        camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mediaRecorder.setProfile(camcorderProfile);

        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TEMP_FILE_NAME;
        tempFile = new File(fileName);
        // createNewFile returns false for an existing file, and the path is used either way.
        tempFile.createNewFile();
        mediaRecorder.setOutputFile(fileName);
        mediaRecorder.setPreviewDisplay(previewSurface);

        try
        {
            mediaRecorder.prepare();
        }
        catch (IllegalStateException | IOException e)
        {
            success = false;
        }

        return success;
    }

    /**
     * The timer stops first so no tick lands after recording ends. stop finalizes the file, reset
     * frees the recorder for another take, and the approve controls replace the record button.
     */
    public void stopRecord()
    {
        timerTask.stop();
        mediaRecorder.stop();
        mediaRecorder.reset();
        btnRecord.setVisibility(View.INVISIBLE);
        containerApprove.setVisibility(View.VISIBLE);
        textStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * The whole file is read into memory. If reading fails, the screen finishes without setting a
     * result.
     */
    @Override
    protected void saveRecord()
    {
        super.saveRecord();

        if (tempFile != null)
        {
            byte[] byteArray = null;
            try
            {
                byteArray = FileUtils.fileToByteArray(tempFile);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                finish();
                return;
            }
            new SaveMediaTask(this, byteArray, MediaFileModel.TYPE.VIDEO, new EventHandler<MediaFileModel>()
            {
                @Override
                public void handle(int eventId, MediaFileModel model)
                {
                    // A null model means saving failed. An error dialog is shown and the screen
                    // stays open.
                    if(model != null)
                    {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mediaFileName", model.getFileName());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    else
                    {
                        Dialogs.Errors.mediaFileSaving(ActivityVideoCamera.this);
                    }
                }
            }).execute();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The recorder is kept between takes and released with the screen.
        if (mediaRecorder != null) mediaRecorder.release();
    }

    /**
     * Restores the start state for another take and deletes that take's temporary file.
     */
    @Override
    protected void cancelPreview()
    {
        super.cancelPreview();
        btnRecord.setVisibility(View.VISIBLE);
        containerApprove.setVisibility(View.INVISIBLE);
        textStatus.setVisibility(View.INVISIBLE);
        btnRecord.setOnClickListener(startRecordListener);
        if(tempFile != null && tempFile.exists()) tempFile.delete();
    }

    // it manages time record updating
    private class RecordTimeUpdater implements Runnable
    {
        /**
         * Counts ticks, one per second, since the last reset.
         */
        private int seconds = 0;
        private boolean stopped;

        /**
         * Both steps are needed: removeCallbacks drops a queued tick, and the flag makes any run
         * that still executes return without re-posting.
         */
        public void stop()
        {
            stopped = true;
            timerHandler.removeCallbacks(this);
        }

        public void reset()
        {
            // Does not post anything. startRecord posts the first tick right after calling this.
            stopped = false;
            seconds = 0;
        }

        @Override
        public void run()
        {
            if(stopped) return;
            seconds++;
            textStatus.setText(Utils.intToTime(seconds));
            timerHandler.postDelayed(this, 1000);
        }
    }
}
