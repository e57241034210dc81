/*
 * Camera screen base. It opens camera currentCameraId, shows its preview in a CameraView, releases
 * the camera in onPause and reopens it in onResume. Buttons route to startRecord, cancelPreview,
 * saveRecord and switchCamera, which subclasses can override. startRecord disables the switch and
 * flash controls, and cancelPreview enables them again.
 */
package ru.ralledor.android.mytask;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.io.IOException;

public class ActivityCamera extends ActivityBase {

    protected Camera camera;
    protected int currentCameraId;
    protected ImageButton btnRecord;
    protected CameraView cameraPreview;
    protected ToggleButton toggleFlashLight;
    protected ViewGroup containerApprove;
    private ImageView btnSwitchCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera);

        // Camera 0 is opened first; switchCamera only ever toggles between ids 0 and 1.
        currentCameraId = 0;
        camera = getCamera();
        // camera is null here if opening failed, and is handed to CameraView as it is.
        cameraPreview = new CameraView(this, camera);

        FrameLayout layoutPreview = (FrameLayout) findViewById(R.id.camera_preview);
        layoutPreview.addView(cameraPreview);

        ImageButton btnDiscard = (ImageButton) findViewById(R.id.btnDiscard);
        btnSwitchCamera = (ImageView) findViewById(R.id.btnSwitchCamera);
        toggleFlashLight = (ToggleButton) findViewById(R.id.toggleFlashLight);
        ImageView btnCloseCamera = (ImageView) findViewById(R.id.btnCloseCamera);
        ImageView btnSave = (ImageView) findViewById(R.id.btnSave);
        btnRecord = (ImageButton) findViewById(R.id.btnStartRecord);
        containerApprove = (ViewGroup) findViewById(R.id.containerApprove);

        // With one camera the switch button is hidden and gets no listener, so switchCamera never
        // runs. INVISIBLE keeps the button's space in the layout.
        if (Camera.getNumberOfCameras() == 1) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        } else {
            btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                }
            });
        }

        // начало записи
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });

        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPreview();
            }
        });

        btnCloseCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is null after onPause released it, or when it could not be opened. The first
        // onResume after an open in onCreate skips this. The surface callback is re-added because
        // onPause removed it. A camera that still can't be opened stays null until the next try.
        if (camera == null) {
            camera = getCamera();
            if (camera == null) return;
            try {
                SurfaceHolder holder = cameraPreview.getHolder();
                camera.setPreviewDisplay(holder);
                cameraPreview.setCamera(camera);
                holder.addCallback(cameraPreview);
                // Rotates the preview image 90 degrees clockwise.
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Camera getCamera() {
        Camera c = null;
        try {
            // Camera.open throws when the id does not exist or the camera is in use. The empty
            // catch turns any such failure into a null return, which onResume and switchCamera
            // check.
            c = Camera.open(currentCameraId);
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // освобождаем камеру, пока активность не на экране
        if (camera != null) {
            // The surface callback is removed before release so CameraView gets no surface events
            // while no camera is held; onResume adds it back after reopening.
            cameraPreview.getHolder().removeCallback(cameraPreview);
            camera.release();
            camera = null;
        }
    }

    /**
     * Действия по кнопке начала записи видео
     */
    protected void startRecord() {

        // Switching cameras or the flash is blocked from the start of recording until
        // cancelPreview enables both again.
        btnSwitchCamera.setEnabled(false);
        toggleFlashLight.setEnabled(false);
    }

    /**
     * Обработка отмены записи видео
     */
    protected void cancelPreview() {
        btnSwitchCamera.setEnabled(true);
        toggleFlashLight.setEnabled(true);
    }

    /**
     * Сохранение видео
     */
    protected void saveRecord() {

    }

    protected void switchCamera() {
        // Toggles the id: 0 becomes 1, and 1 becomes 0.
        if (currentCameraId == 0) {
            currentCameraId = 1;
        } else {
            currentCameraId = 0;
        }
        // The current camera must be released before another can be opened. Either may be null
        // when it could not be opened; the screen then stays without a preview.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        camera = getCamera();
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(cameraPreview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If setPreviewDisplay throws, the orientation is still set and startPreview is still
        // called.
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

}
