/*
 * Checks the media helpers without the task screens: MediaStorage file naming and lookup,
 * FileUtils reading from an offset, AudioRecorder's states and the joining of its parts, and how
 * Timer counts ticks across pause and stop. Database is released after each test.
 */
package ru.ralledor.android.mytask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.subtasks.audio.AudioRecorder;
import ru.ralledor.android.mytask.utils.FileUtils;
import ru.ralledor.android.mytask.utils.Timer;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @After
    public void releaseDatabase() {
        Database.release();
    }

    @Test
    public void fileNamesCountTheStoredMediaAndModelsAreFoundByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaStorage keeps its models in Database, so the database is opened first.
        Database.getInst(app);
        String first = MediaStorage.generateFileName(MediaFileModel.TYPE.PHOTO);
        // With nothing stored, the counter at the end of the name is 0.
        assertTrue(first, first.matches("\\d+_PHOTO_0"));
        MediaStorage.saveFile(first, new byte[]{1, 2}, MediaFileModel.TYPE.PHOTO, app);
        // After one saved file the counter is 1, whatever the type.
        assertTrue(MediaStorage.generateFileName(MediaFileModel.TYPE.AUDIO).endsWith("_AUDIO_1"));

        assertEquals(MediaFileModel.TYPE.PHOTO, MediaStorage.getModel(first, app).getType());
        assertArrayEquals(new byte[]{1, 2}, FileUtils.fileToByteArray(MediaStorage.getFile(first, app)));
        // An unknown name gives null rather than an exception.
        assertNull(MediaStorage.getModel("missing", app));
    }

    @Test
    public void fileToByteArrayReadsFromTheOffset() throws Exception {
        File file = File.createTempFile("bytes", ".bin");
        Files.write(file.toPath(), new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        // Offset 4 into 10 bytes leaves the last six, 4 to 9; without an offset all 10 bytes are
        // read.
        assertArrayEquals(new byte[]{4, 5, 6, 7, 8, 9}, FileUtils.fileToByteArray(file, 4));
        assertEquals(10, FileUtils.fileToByteArray(file).length);
    }

    @Test
    public void recorderWritesOnePartPerStartOrResumeAndJoinsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = app.getCacheDir().getAbsolutePath() + "/take.mp3";
        AudioRecorder recorder = new AudioRecorder(Robolectric.buildActivity(android.app.Activity.class).setup().get(), base);
        assertEquals("IDLE", String.valueOf(recorder.getState()));
        recorder.startRecord();
        assertEquals("RECORDING", String.valueOf(recorder.getState()));
        // A pause and a resume between start and stop give two parts, base + "0" and base + "1".
        recorder.pause();
        assertEquals("PAUSED", String.valueOf(recorder.getState()));
        recorder.resume();
        recorder.stopRecord();
        assertEquals("IDLE", String.valueOf(recorder.getState()));
        // The part files are filled with sample audio after stop, as a microphone would have done.
        Files.copy(new File("src/test/resources/audio/part0.mp4").toPath(), new File(base + "0").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("src/test/resources/audio/part1.mp4").toPath(), new File(base + "1").toPath(), StandardCopyOption.REPLACE_EXISTING);

        File[] joined = new File[1];
        // Joining finishes later, so the callback is waited for; it receives the base path, and
        // the part files are deleted.
        recorder.compileFile((id, file) -> joined[0] = file);
        Jobs.waitUntil(() -> joined[0] != null);
        assertEquals(base, joined[0].getAbsolutePath());
        assertFalse(new File(base + "0").exists());
        assertFalse(new File(base + "1").exists());

        // One start and stop give a single part: the callback runs at once, with no wait, and
        // receives base + "0" itself, unjoined.
        recorder.startRecord();
        recorder.stopRecord();
        recorder.compileFile((id, file) -> joined[0] = file);
        assertEquals(base + "0", joined[0].getAbsolutePath());
    }

    @Test
    public void timerTicksOncePerPeriodAfterPauseOrStopWithinAPeriod() {
        List<Integer> ticks = new ArrayList<>();
        // The period is 1000 ms, and the callback receives the running tick count.
        Timer timer = new Timer(1000, (id, repeats) -> ticks.add(repeats));
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A pause and resume 400 ms into a period neither adds nor loses a tick, so 3000 ms more
        // give ticks 1, 2 and 3.
        timer.pause();
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(List.of(1, 2, 3), ticks);

        ticks.clear();
        // After stop and start, the count begins again at 1.
        timer.stop();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(1, 2), ticks);
    }
}
