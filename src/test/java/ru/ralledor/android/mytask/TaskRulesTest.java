package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.AbstractQuestionModel.TYPE;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.CompleteTask;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    @Before
    public void clearTaskCache() throws Exception {
        Jobs.clearTaskCache();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    private static SubQuestionModel question(TYPE type, String id, int size) {
        Database.getInst(RuntimeEnvironment.getApplication());
        return SubQuestionModel.create(type, "t", id, "?", new String[]{"A", "B", "C"}, new String[]{"a", "b", "c"}, size);
    }

    @Test
    public void completeJsonPerQuestionKind() {
        SubQuestionModel free = question(TYPE.FREE, "free", 1);
        free.setAnswer(0, "Да, конечно");
        assertEquals("{\"itemId\":\"free\",\"values\":\"Да, конечно\"}", free.getCompleteJson().toString());

        SubQuestionModel single = question(TYPE.Q_SINGLE, "single", 3);
        assertEquals("{\"itemId\":\"single\"}", single.getCompleteJson().toString());
        single.setGroup(new boolean[]{false, true, false});
        assertEquals("{\"itemId\":\"single\",\"values\":\"b\"}", single.getCompleteJson().toString());

        SubQuestionModel multi = question(TYPE.Q_MULTI, "multi", 3);
        assertEquals("{\"itemId\":\"multi\",\"values\":[]}", multi.getCompleteJson().toString());
        multi.setAnswer(0, "true");
        multi.setAnswer(2, "true");
        assertEquals("{\"itemId\":\"multi\",\"values\":[\"a\",\"c\"]}", multi.getCompleteJson().toString());

        assertNull(question(TYPE.PHOTO, "photo", 2).getCompleteJson());
        assertEquals("Да, конечно", SubQuestionModel.find("t", "free").getStringAnswers()[0]);
    }

    @Test
    public void addSubTaskCountsQuestionsAndMediaFiles() {
        TaskModel task = new TaskModel();
        task.addSubTask(question(TYPE.PHOTO, "p", 3));
        task.addSubTask(question(TYPE.VIDEO, "v", 2));
        task.addSubTask(question(TYPE.AUDIO, "a", 4));
        task.addSubTask(question(TYPE.Q_SINGLE, "s", 3));
        task.addSubTask(question(TYPE.Q_MULTI, "m", 3));
        task.addSubTask(question(TYPE.FREE, "f", 1));
        assertEquals(6, task.getMediaFilesAmount());
        assertEquals(2, task.getQuestionsAmount());
        assertEquals(6, task.getSubTasks().size());
    }

    /**
     * Opens the demo user's started task 11 and gives every media slot a saved file, as the camera
     * and recorder screens do; returns the screen.
     */
    private ActivityTaskAssignedDescription startedTaskWithMedia() throws Exception {
        Jobs.logInAsDemo();
        Cache.inst.addAssignedTask(TaskModel.getModel("11", "Полный фотоотчёт магазина", "", "0", "900", 0,
                ru.ralledor.android.mytask.enums.TaskType.TAKING_PHOTO, true, "", true, 0, 0, RuntimeEnvironment.getApplication()));
        Cache.inst.getTask("11").setStatus(TaskStatus.STARTED);
        ActivityTaskAssignedDescription screen = Robolectric.buildActivity(ActivityTaskAssignedDescription.class,
                new Intent().putExtra("taskId", "11")).setup().get();
        Jobs.waitUntil(() -> Cache.inst.getTask("11").isDataFull());
        for (SubQuestionModel q : Cache.inst.getTask("11").getSubTasks()) {
            if (q.getType() == TYPE.PHOTO || q.getType() == TYPE.VIDEO || q.getType() == TYPE.AUDIO)
                for (int i = 0; i < q.getSize(); i++) {
                    String name = q.subTaskId() + "_" + i;
                    MediaFileModel m = MediaStorage.saveFile(name, ("media " + name).getBytes(), MediaFileModel.TYPE.valueOf(q.getType().name()), screen);
                    m.linkToSubtask("11", q.subTaskId(), i);
                    q.setAnswer(i, name);
                }
        }
        return screen;
    }

    @Test
    public void completionUploadsEveryFileBeforeTheAnswersAndSendsNoAnswersWhenAnUploadFails() throws Exception {
        StubServer backend = StubServer.start();
        final ActivityTaskAssignedDescription screen = startedTaskWithMedia();
        MediaStorage.deleteFile("q112_0", screen);
        Boolean[] result = new Boolean[1];
        new CompleteTask(screen, Cache.inst.getTask("11"), (id, ok) -> result[0] = ok);
        assertEquals("Ошибка сервера: Не удалось загрузить файлы", Jobs.shownDialogText());
        assertEquals(false, result[0]);
        assertEquals("started", backend.task("11").optString("status"));
        assertEquals(2, backend.task("11").optJSONArray("media").length());

        try (java.io.OutputStream again = screen.openFileOutput("q112_0", 0)) {
            again.write("media again".getBytes());
        }
        new CompleteTask(screen, Cache.inst.getTask("11"), (id, ok) -> result[0] = ok);
        Jobs.waitUntil(() -> Boolean.TRUE.equals(result[0]));
        assertEquals("waiting", backend.task("11").optString("status"));
        assertEquals(2 + 5, backend.task("11").optJSONArray("media").length());
        assertEquals(4, backend.task("11").optJSONArray("answers").length());
    }
}
