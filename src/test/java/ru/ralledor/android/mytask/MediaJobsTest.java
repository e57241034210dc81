/*
 * Tests the photo, video and audio questions of the demo user's task "11" end to end. The task
 * screen starts a camera screen for result; the test builds that screen from the intent, shoots or
 * records, saves, and hands the result back with returnResult, because under Robolectric nothing
 * delivers it on its own. Answers are read back from the static Cache through question, and stored
 * files through MediaStorage. The audio tests supply the microphone's output by copying sample MP4
 * files into the recorder's part paths. The final test completes the task and checks what
 * StubServer received.
 */
package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private StubServer backend;

    @Before
    public void logIn() throws Exception {
        // demoSession gives a logged-in user and a freshly started StubServer, which is kept for
        // the final test's checks.
        backend = Jobs.demoSession();
        // Camera 0 faces back and camera 1 faces front, so the switch button has a second camera
        // to move to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The flash feature is reported as present for the flash toggle checks in the photo test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Registers a high-quality recording profile for camera 0, for use by the video screen's
        // recorder.
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_HIGH,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(0, android.media.CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 48000, 1));
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    /**
     * Opens the demo user's started task with photo, video and audio questions from My tasks.
     */
    private ActivityTaskAssignedDescription openStartedTask() {
        ru.ralledor.android.mytask.activites.tasks.ActivityTasks tasks = TaskJobsTest.openTasks();
        ActivityTaskAssignedDescription task = TaskJobsTest.openRow(tasks, 0, "Полный фотоотчёт магазина", ActivityTaskAssignedDescription.class);
        TaskJobsTest.parts(task);
        return task;
    }

    private static SubQuestionModel question(String id) {
        // Reads the cached task, so it sees the answers the screen has written; an unknown id
        // fails with the id as the message.
        for (SubQuestionModel q : Cache.inst.getTask("11").getSubTasks())
            if (q.subTaskId().equals(id))
                return q;
        throw new AssertionError(id);
    }

    /**
     * Gives the screen the camera's result, as Android does when the camera screen finishes.
     */
    private static void returnResult(Activity from, Activity camera, Intent request) {
        // Robolectric matches request against the intents the task screen started for result, so
        // it must be that same intent; the camera's result code and data are passed on unchanged.
        shadowOf(from).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void photoIsShotApprovedOrDiscardedSavedAndShownInItsSlot() {
        ActivityTaskAssignedDescription task = openStartedTask();
        // Slots are searched from the window root; task 11 is expected to show two photo slots for
        // q111.
        List<View> slots = Jobs.withId(task.findViewById(R.id.editComment).getRootView(), R.id.textPhoto);
        assertEquals(2, slots.size());

        for (int slot = 0; slot < 2; slot++) {
            ((View) slots.get(slot).getParent()).performClick();
            // Taking the intent removes it, so each round sees only the request from its own tap.
            Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
            ActivityPhotoCamera camera = Robolectric.buildActivity(ActivityPhotoCamera.class, request).setup().get();
            View shutter = camera.findViewById(R.id.btnStartRecord);
            View approve = camera.findViewById(R.id.containerApprove);

            android.widget.ToggleButton flash = camera.findViewById(R.id.toggleFlashLight);
            // Flash is turned on before the shot, so the camera parameters must show FLASH_MODE_ON
            // after it.
            flash.setChecked(true);
            shutter.performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.camera.getParameters().getFlashMode());
            // After a shot the approve controls replace the shutter, and discard swaps them back.
            assertEquals(View.VISIBLE, approve.getVisibility());
            assertEquals(View.INVISIBLE, shutter.getVisibility());
            camera.findViewById(R.id.btnDiscard).performClick();
            assertEquals(View.VISIBLE, shutter.getVisibility());
            assertEquals(View.INVISIBLE, approve.getVisibility());

            // Switching to camera 1, the front one, hides the flash toggle.
            camera.findViewById(R.id.btnSwitchCamera).performClick();
            assertEquals(View.INVISIBLE, flash.getVisibility());
            shutter.performClick();
            camera.findViewById(R.id.btnSave).performClick();
            Jobs.waitUntil(camera::isFinishing);
            // The name carries PHOTO, as generateFileName produces for photo files.
            String fileName = shadowOf(camera).getResultIntent().getStringExtra("mediaFileName");
            assertTrue(fileName, fileName.contains("PHOTO"));
            returnResult(task, camera, request);

            View preview = slots.get(slot);
            // Waits until the saved picture shows as the slot's background.
            Jobs.waitUntil(() -> preview.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
            // The answer index follows the slot: slot 0 fills answer 0 and slot 1 fills answer 1.
            assertEquals(fileName, question("q111").getStringAnswers()[slot]);
            MediaFileModel file = MediaStorage.getModel(fileName, task);
            // The stored model ties the file to task 11 and question q111.
            assertEquals("11", file.taskId());
            assertEquals("q111", file.subTaskId());
        }
    }

    @Test
    public void videoIsRecordedWithARunningTimerDiscardedOrSavedIntoItsSlot() {
        ActivityTaskAssignedDescription task = openStartedTask();
        List<View> slots = Jobs.withId(task.findViewById(R.id.editComment).getRootView(), R.id.textVideo);
        ((View) slots.get(0).getParent()).performClick();
        Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
        // A video slot must open the video camera screen, not the photo one.
        assertEquals(ActivityVideoCamera.class.getName(), request.getComponent().getClassName());
        ActivityVideoCamera camera = Robolectric.buildActivity(ActivityVideoCamera.class, request).setup().get();
        View record = camera.findViewById(R.id.btnStartRecord);
        TextView status = camera.findViewById(R.id.textStatus);
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();

        // With external storage pointed at a directory that does not exist, the first tap records
        // nothing and the status timer stays hidden; storage is restored before the next tap.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new java.io.File(storage, "unmounted").toPath());
        record.performClick();
        assertEquals(View.INVISIBLE, status.getVisibility());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        record.performClick();
        assertEquals(View.VISIBLE, status.getVisibility());
        // After 2500 ms the timer shows whole seconds only, so it reads 00:02.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertEquals("00:02", status.getText().toString());
        record.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.containerApprove).getVisibility());
        // Each take goes to tmpVideoRecord.mp4 in external storage, and discarding the take
        // deletes that file.
        java.io.File take = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "tmpVideoRecord.mp4");
        assertTrue(take.exists());
        camera.findViewById(R.id.btnDiscard).performClick();
        assertFalse(take.exists());
        assertEquals(View.VISIBLE, record.getVisibility());

        // A new take restarts the timer: 1000 ms reads 00:01, with nothing carried over from the
        // discarded take.
        record.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals("00:01", status.getText().toString());
        // The second tap stops recording; save then finishes the screen with the file name in its
        // result.
        record.performClick();
        camera.findViewById(R.id.btnSave).performClick();
        Jobs.waitUntil(camera::isFinishing);
        String fileName = shadowOf(camera).getResultIntent().getStringExtra("mediaFileName");
        returnResult(task, camera, request);
        assertEquals(fileName, question("q112").getStringAnswers()[0]);
        assertEquals("q112", MediaStorage.getModel(fileName, task).subTaskId());
        // A filled video slot shows no text.
        assertEquals("", ((TextView) slots.get(0)).getText().toString());
    }

    /**
     * What the microphone writes into a recorder part: a real small MP4 audio file.
     */
    private static void microphoneWrites(String part, String testData) throws java.io.IOException {
        // REPLACE_EXISTING lets a later take overwrite a part left by an earlier one.
        java.nio.file.Files.copy(new java.io.File("src/test/resources/audio/" + testData).toPath(),
                new java.io.File(part).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static int samples(String mp4) throws java.io.IOException {
        // Counts the samples in the file's first track, so a joined file can be checked against
        // the sum of its parts.
        return com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(mp4).getTracks().get(0).getSamples().size();
    }

    @Test
    public void audioIsRecordedInPartsJoinedAcceptedOrDiscardedAndPlayed() throws Exception {
        ActivityTaskAssignedDescription task = openStartedTask();
        View root = task.findViewById(R.id.editComment).getRootView();
        List<View> records = Jobs.withId(root, R.id.btnStartRecord);
        List<View> pauses = Jobs.withId(root, R.id.btnPauseRecord);
        List<View> stops = Jobs.withId(root, R.id.btnStopRecord);
        List<View> times = Jobs.withId(root, R.id.textRecordTime);
        // Recorder 0 writes its parts at this base path with 0, 1 and so on appended, and joins
        // them into the base path itself.
        String base = task.getCacheDir().getAbsolutePath() + "/tempAudio0.mp3";

        records.get(0).performClick();
        // While one recorder records, the other recorder's record button is disabled.
        assertFalse(records.get(1).isEnabled());
        microphoneWrites(base + "0", "part0.mp4");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // One idle second shows as 00:01 in the time label.
        assertEquals("Запись 00:01", ((TextView) times.get(0)).getText().toString());
        // Pausing and then resuming starts a second part, which microphoneWrites then fills with
        // part1.mp4.
        pauses.get(0).performClick();
        pauses.get(0).performClick();
        microphoneWrites(base + "1", "part1.mp4");
        stops.get(0).performClick();
        // Joining runs while a dialog shows, and the dialog closing marks its end.
        Jobs.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The joined file holds every sample of both parts.
        assertEquals(samples("src/test/resources/audio/part0.mp4") + samples("src/test/resources/audio/part1.mp4"), samples(base));

        View accept = Jobs.withId(root, R.id.btnAcceptAudio).get(0);
        View discard = Jobs.withId(root, R.id.btnDiscardAudio).get(0);
        // After stop, the row holding accept and discard is shown.
        assertEquals(View.VISIBLE, ((View) accept.getParent()).getVisibility());
        discard.performClick();
        // Discard brings back the record button and re-enables the other recorder.
        assertEquals(View.VISIBLE, records.get(0).getVisibility());
        assertTrue(records.get(1).isEnabled());

        records.get(0).performClick();
        microphoneWrites(base + "0", "part0.mp4");
        stops.get(0).performClick();
        // This take has a single part, because it was never paused.
        accept.performClick();
        Jobs.waitUntil(() -> "Файл сохранён".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String saved = question("q113").getStringAnswers()[0];
        // A single part is stored byte for byte, so the saved file is exactly as long as
        // part0.mp4.
        assertEquals(java.nio.file.Files.size(new java.io.File("src/test/resources/audio/part0.mp4").toPath()), MediaStorage.getFile(saved, task).length());

        // The player is given a 3000 ms duration for base + "0", the path a one-part take keeps,
        // as MediaRulesTest shows.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(base + "0"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        android.widget.ImageButton play = (android.widget.ImageButton) Jobs.withId(root, R.id.btnPlay).get(0);
        play.performClick();
        android.widget.SeekBar seek = (android.widget.SeekBar) Jobs.withId(root, R.id.seekTime).get(0);
        // Playing swaps the button icon to pause, and the seek bar's range is the duration in ms.
        assertEquals(R.drawable.ic_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(3000, seek.getMax());
        // Idling 4 s runs past the 3000 ms end: progress stops at the end, the time reads 00:03
        // and the icon returns to play.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(3000, seek.getProgress());
        assertEquals("00:03", ((TextView) Jobs.withId(root, R.id.textTime).get(0)).getText().toString());
        assertEquals(R.drawable.ic_playback, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A saved file that can't be read: as on a device, a call in the wrong player state throws.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Opening the saved file's path now fails with an IOException.
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
                MediaStorage.getFile(saved, task).getAbsolutePath()), new java.io.IOException("unreadable"));
        // A new task screen built from the same intent offers the saved answer for playback.
        View again = TaskJobsTest.parts(Robolectric.buildActivity(ActivityTaskAssignedDescription.class, task.getIntent()).setup().get());
        // Two taps, one second apart, each hit the unreadable file; with ASSERT behaviour, a
        // player call made in a wrong state would throw.
        for (int attempt = 0; attempt < 2; attempt++) {
            Jobs.withId(again, R.id.btnPlay).get(0).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // The seek bar never receives a duration, so its max stays 0.
        assertEquals(0, ((android.widget.SeekBar) Jobs.withId(again, R.id.seekTime).get(0)).getMax());
    }

    @Test
    public void mediaCommentScreenShowsItsTitleAndCommentField() {
        ActivityMediaComment screen = Robolectric.buildActivity(ActivityMediaComment.class).setup().get();
        assertEquals("Комментарий", Jobs.text(screen, R.id.textActionbarTitle));
        // Exactly one EditTextPTSans is on the screen, and it carries the expected hint.
        List<EditTextPTSans> fields = Jobs.views(screen.findViewById(R.id.actionBar).getRootView(), EditTextPTSans.class);
        assertEquals(1, fields.size());
        assertEquals("Комментарий для координатора", fields.get(0).getHint().toString());
    }

    /**
     * Taps a media slot, takes the shot or the recording on the camera screen and saves it.
     */
    private static void capture(ActivityTaskAssignedDescription task, View slot, Class<? extends ActivityCamera> screen) {
        ((View) slot.getParent()).performClick();
        Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
        ActivityCamera camera = Robolectric.buildActivity(screen, request).setup().get();
        // On the photo screen one tap shoots; on the video screen the first tap starts the
        // recording and the second stops it.
        camera.findViewById(R.id.btnStartRecord).performClick();
        if (screen == ActivityVideoCamera.class)
            camera.findViewById(R.id.btnStartRecord).performClick();
        camera.findViewById(R.id.btnSave).performClick();
        Jobs.waitUntil(camera::isFinishing);
        // The result is handed back the same way as in the single-media tests.
        returnResult(task, camera, request);
    }

    @Test
    public void completeUploadsEveryCapturedFileThenSendsTheAnswers() throws Exception {
        ActivityTaskAssignedDescription task = openStartedTask();
        View root = task.findViewById(R.id.editComment).getRootView();
        // Fills both photo slots, then the video slot.
        for (View slot : Jobs.withId(root, R.id.textPhoto))
            capture(task, slot, ActivityPhotoCamera.class);
        capture(task, Jobs.withId(root, R.id.textVideo).get(0), ActivityVideoCamera.class);
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            Jobs.withId(root, R.id.btnStartRecord).get(i).performClick();
            // Recorder i's first part gets part i, so the two audio answers hold part0 and part1.
            microphoneWrites(task.getCacheDir().getAbsolutePath() + "/tempAudio" + i + ".mp30", "part" + i + ".mp4");
            Jobs.withId(root, R.id.btnStopRecord).get(i).performClick();
            Jobs.withId(root, R.id.btnAcceptAudio).get(i).performClick();
            // String.valueOf turns a still-unset answer into "null" instead of throwing, so the
            // wait keeps polling until the saved AUDIO name arrives.
            Jobs.waitUntil(() -> String.valueOf(question("q113").getStringAnswers()[slot]).contains("AUDIO"));
        }
        android.widget.Button complete = task.findViewById(R.id.btnComplete);
        // Complete stays disabled while the questions without media are unanswered.
        assertFalse(complete.isEnabled());
        List<android.widget.RadioButton> radios = Jobs.views(root, android.widget.RadioButton.class);
        // Radios 0 and 2, checkbox 1 and the first text field give the remaining answers, after
        // which Complete is enabled.
        radios.get(0).performClick();
        radios.get(2).performClick();
        Jobs.views(root, android.widget.CheckBox.class).get(1).performClick();
        Jobs.views(root, android.widget.EditText.class).get(0).setText("Чисто и светло");
        assertTrue(complete.isEnabled());

        complete.performClick();
        // Completion ends with a dialog whose title and text are compared as one string.
        assertEquals("Задание отправлено: Дождитесь проверки координатора", Jobs.shownDialogText());
        org.json.JSONObject sent = backend.task("11");
        // StubServer holds what was sent: status waiting, five media files (two photos, one video,
        // two audio) and four answers.
        assertEquals("waiting", sent.optString("status"));
        assertEquals(5, sent.optJSONArray("media").length());
        assertEquals(4, sent.optJSONArray("answers").length());
        long audioBytes = 0;
        for (int i = 0; i < 5; i++) {
            // Each listed media name must exist in StubServer's media directory.
            java.io.File kept = new java.io.File(backend.mediaDir(), sent.optJSONArray("media").optString(i));
            assertTrue(kept.exists());
            // Files with q113 in their name are the audio answers; their sizes add up to the two
            // sample parts, since each was a one-part take kept unchanged.
            audioBytes += kept.getName().contains("q113") ? kept.length() : 0;
        }
        assertEquals(new java.io.File("src/test/resources/audio/part0.mp4").length() + new java.io.File("src/test/resources/audio/part1.mp4").length(), audioBytes);
    }
}
