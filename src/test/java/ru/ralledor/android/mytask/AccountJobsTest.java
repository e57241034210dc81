package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubServer.start();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    @Test
    public void logInStoresTheUserAndOpensTheTasks() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.editLogin)).setText("agent@mytask.example");
        ((EditText) auth.findViewById(R.id.editPassword)).setText("agent123");
        auth.findViewById(R.id.btnLogin).performClick();

        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(auth).getComponent().getClassName());
        UserModel user = Database.getInst(auth).getUser();
        assertNotNull(user.token);
        assertEquals("agent123", user.getPassword());
    }
}
