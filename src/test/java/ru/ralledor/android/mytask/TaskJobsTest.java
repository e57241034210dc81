package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private StubServer backend;

    @Before
    public void logIn() throws Exception {
        backend = StubServer.start();
        Jobs.logInAsDemo();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    /**
     * Opens the tasks screen with the agent's position (central Moscow) known to the device.
     */
    private ActivityTasks openTasks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Robolectric.buildActivity(ActivityTasks.class).setup().get();
    }

    /**
     * The list of a tab (0 My tasks, 1 New tasks), once it has rows.
     */
    private static ListView list(ActivityTasks tasks, int tab) {
        ListView[] found = new ListView[1];
        Jobs.waitUntil(() -> {
            ViewGroup container = tasks.findViewById(5555 + tab);
            found[0] = container == null ? null : container.findViewById(android.R.id.list);
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() > 0;
        });
        return found[0];
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((TaskModel) adapter.getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void tasksScreenLoadsBothTabsFromTheFirstFixAndKeepsTabsAndPagerInStep() {
        ActivityTasks tasks = openTasks();
        TabHost tabHost = tasks.findViewById(R.id.tabHost);
        ArrayList<android.view.View> titles = new ArrayList<>();
        tabHost.findViewsWithText(titles, "задания", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals("Мои задания", ((TextView) titles.get(0)).getText().toString());
        assertEquals("Новые задания", ((TextView) titles.get(1)).getText().toString());

        assertEquals(List.of("Покупка в книжном", "Исследование рынка", "Ревизия салона цветов", "Полный фотоотчёт магазина"), titles(list(tasks, 0)));

        tabHost.setCurrentTab(1);
        assertEquals(1, ((Pager) tasks.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(6, list(tasks, 1).getAdapter().getCount());
        ((Pager) tasks.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals(0, tabHost.getCurrentTab());
    }
}
