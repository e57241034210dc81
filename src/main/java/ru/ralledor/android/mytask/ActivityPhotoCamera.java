/*
 * Still-photo mode of the camera screen inherited from ActivityCamera. startRecord applies the
 * flash toggle, takes a picture and swaps the record button for the approve container.
 * cancelPreview swaps them back and restarts the preview, and saveRecord passes the captured bytes
 * to SaveMediaTask. byteArray links the asynchronous picture callback to saveRecord. A saved file
 * is returned to the caller as a "mediaFileName" result extra.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import ru.ralledor.android.mytask.asynctasks.SaveMediaTask;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public class ActivityPhotoCamera extends ActivityCamera {
    public static final String EXTRA_CAPTURED_FILENAME = "extraCapturedFileName";
    public static final String EXTRA_SUB_TASK_ID = "extraSubTaskId";
    public static final String EXTRA_TASK_ID = "extraTaskId";

    private byte[] byteArray;
    private boolean isFlashLightAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnRecord.setImageResource(R.drawable.ic_camera);

        // Checked once at creation. The result decides whether flash parameters are set and
        // whether the flash toggle is ever shown.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            isFlashLightAvailable = true;
        } else {
            isFlashLightAvailable = false;
        }
    }

    @Override
    protected void startRecord() {
        // With no open camera, nothing happens and the buttons keep their state.
        if (camera == null) return;
        super.startRecord();

        Camera.Parameters parameters = camera.getParameters();
        // Without flash support the parameters are written back unchanged.
        if (isFlashLightAvailable) {
            if (toggleFlashLight.isChecked()) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }

        camera.setParameters(parameters);

        // The picture arrives asynchronously; byteArray stays null until this callback fires.
        byteArray = null;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                byteArray = data;
            }
        });

        btnRecord.setVisibility(View.INVISIBLE);
        containerApprove.setVisibility(View.VISIBLE);
    }

    @Override
    protected void cancelPreview() {
        // Android's Camera stops the preview after takePicture, so a retake needs the preview
        // restarted, as done below.
        super.cancelPreview();
        btnRecord.setVisibility(View.VISIBLE);
        containerApprove.setVisibility(View.INVISIBLE);
        /// продолжаем отображение превью снимков
        if (camera != null) camera.startPreview();
    }

    @Override
    protected void switchCamera() {
        super.switchCamera();

        if (isFlashLightAvailable) {
            // Camera id 0 is the only one that shows the flash toggle; every other id hides it.
            if (currentCameraId == 0) {
                toggleFlashLight.setVisibility(View.VISIBLE);
            } else {
                toggleFlashLight.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void saveRecord() {
        // Approving before the shot has arrived does nothing; the user approves again.
        if (byteArray == null) return;
        // On success the activity returns RESULT_OK with the saved file name and closes. A null
        // model shows the saving-error dialog and keeps the screen open.
        new SaveMediaTask(this, byteArray, MediaFileModel.TYPE.PHOTO, new EventHandler<MediaFileModel>() {
            @Override
            public void handle(int eventId, MediaFileModel mmfModel) {
                if (mmfModel != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mediaFileName", mmfModel.getFileName());
                    setResult(RESULT_OK, returnIntent);
                    ActivityPhotoCamera.this.finish();
                } else {
                    Dialogs.Errors.mediaFileSaving(ActivityPhotoCamera.this);
                }
            }
        }).execute();
    }
}
