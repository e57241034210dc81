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
        backend = Jobs.demoSession();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    /**
     * Opens the tasks screen with the agent's position (central Moscow) known to the device.
     */
    static ActivityTasks openTasks() {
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

    @Test
    public void newTasksPageOnTheLastRowOnceWithNoRowTwiceAndRowsOpenTheirTask() {
        ActivityTasks tasks = openTasks();
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        ListView list = list(tasks, 1);
        assertEquals(6, list.getAdapter().getCount());
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) tasks.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        list.getAdapter().getView(5, null, list);
        network.setActiveNetworkInfo(online);
        list.getAdapter().getView(5, null, list);
        Jobs.waitUntil(() -> list.getAdapter().getCount() > 6);
        list.getAdapter().getView(7, null, list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> titles = titles(list);
        assertEquals(8, titles.size());
        assertEquals(8, new java.util.HashSet<>(titles).size());
        assertFalse(titles.contains("Опрос покупателей в Клину"));

        list.performItemClick(null, 2, 0);
        android.content.Intent opened = Jobs.nextStarted(tasks);
        assertEquals(ActivityTaskAvailableDescription.class.getName(), opened.getComponent().getClassName());
        assertEquals(((TaskModel) list.getAdapter().getItem(2)).getId(), opened.getStringExtra("taskId"));

        ListView mine = list(tasks, 0);
        mine.performItemClick(null, 0, 0);
        assertEquals(ActivityTaskAssignedDescription.class.getName(), Jobs.nextStarted(tasks).getComponent().getClassName());
    }

    @Test
    public void newTasksMenuSortsByWhatEachLabelSays() {
        ActivityTasks tasks = openTasks();
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        list(tasks, 1);
        tasks.findViewById(R.id.btnOptions).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) menu.getContentView();
        String[] labels = {"По сроку исполнения", "По расстоянию", "Сначала дорогие", "Сначала дешёвые", "По дате публикации"};
        String[] firstTitles = {"Ревизия магазина у метро", "Фото входа в ТЦ", "Ревизия магазина у метро", "Фото входа в ТЦ", "Фото витрины на Тверской"};
        for (int i = 0; i < labels.length; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i + 1);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.textView)).getText().toString());
            row.performClick();
            ListView list = list(tasks, 1);
            assertEquals(labels[i], firstTitles[i], ((TaskModel) list.getAdapter().getItem(0)).getTitle());
        }
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(0);
        rows.getChildAt(3).performClick();
        Jobs.waitUntil(() -> list(tasks, 0).getAdapter().getCount() == 4);
        assertEquals("Полный фотоотчёт магазина", titles(list(tasks, 0)).get(0));
    }

    /**
     * Waits for the map a tab shows, with its task markers.
     */
    private static com.google.android.gms.maps.GoogleMap map(android.support.v4.app.FragmentActivity activity, int containerId, int markers) {
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        Jobs.waitUntil(() -> {
            android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(containerId);
            map[0] = f instanceof com.google.android.gms.maps.SupportMapFragment ? ((com.google.android.gms.maps.SupportMapFragment) f).getMap() : null;
            return map[0] != null && taskMarkers(map[0]).size() == markers;
        });
        return map[0];
    }

    private static List<com.google.android.gms.maps.model.Marker> taskMarkers(com.google.android.gms.maps.GoogleMap map) {
        List<com.google.android.gms.maps.model.Marker> found = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker m : map.getMarkers())
            if (m.icon != null)
                found.add(m);
        return found;
    }

    @Test
    public void mapsShowAMarkerPerTaskWhoseInfoWindowOpensTheTask() {
        ActivityTasks tasks = openTasks();
        list(tasks, 0);
        android.widget.ImageButton options = tasks.findViewById(R.id.btnOptions);
        options.performClick();
        com.google.android.gms.maps.GoogleMap mine = map(tasks, 6666, 4);
        assertTrue(((Pager) tasks.findViewById(R.id.viewpager)).getCurrentItem() == 0);

        com.google.android.gms.maps.model.Marker urgent = null, plain = null;
        for (com.google.android.gms.maps.model.Marker m : taskMarkers(mine)) {
            m.placeholder.performClick();
            android.view.View window = mine.getInfoWindow();
            String title = ((TextView) window.findViewById(R.id.tmpText)).getText().toString();
            if (title.equals("Полный фотоотчёт магазина")) {
                urgent = m;
                assertTrue(window.findViewById(R.id.isUrgent) != null);
                assertEquals("900" + Consts.RUBLE, ((TextView) window.findViewById(R.id.textCost)).getText().toString());
                assertEquals(Jobs.day(1799366400L), ((TextView) window.findViewById(R.id.textTime)).getText().toString());
            } else if (title.equals("Покупка в книжном")) {
                plain = m;
                assertTrue(window.findViewById(R.id.isUrgent) == null);
            }
        }
        plain.placeholder.performClick();
        mine.getInfoWindow().performClick();
        android.content.Intent opened = Jobs.nextStarted(tasks);
        assertEquals(ActivityTaskAssignedDescription.class.getName(), opened.getComponent().getClassName());
        assertEquals("10", opened.getStringExtra("taskId"));

        options.performClick();
        list(tasks, 0);

        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        options.performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Карта", ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        rows.getChildAt(0).performClick();
        com.google.android.gms.maps.GoogleMap available = map(tasks, 6667, 8);
        taskMarkers(available).get(0).placeholder.performClick();
        available.getInfoWindow().performClick();
        assertEquals(ActivityTaskAvailableDescription.class.getName(), Jobs.nextStarted(tasks).getComponent().getClassName());
        assertEquals("Список", ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
    }

    /**
     * Opens the screen of a listed task by tapping its row, as the agent would.
     */
    static <T extends android.app.Activity> T openRow(ActivityTasks tasks, int tab, String title, Class<T> screen) {
        ListView list = list(tasks, tab);
        List<String> titles = titles(list);
        list.performItemClick(null, titles.indexOf(title), 0);
        return Jobs.follow(tasks, screen);
    }

    @Test
    public void availableTaskShowsItsDetailsTextAndAddressThenStartsASimpleAssignTask() {
        ActivityTasks tasks = openTasks();
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        ActivityTaskAvailableDescription task = openRow(tasks, 1, "Фото витрины на Тверской", ActivityTaskAvailableDescription.class);
        assertEquals("Фотоотчёт", Jobs.text(task, R.id.textTaskType));
        assertEquals("500" + Consts.RUBLE, Jobs.text(task, R.id.textCost));
        assertEquals(Jobs.day(1798761600L), Jobs.text(task, R.id.textFinishDate));
        Jobs.waitUntil(() -> Jobs.text(task, R.id.textQuestionsAmount).equals("2"));
        assertEquals("2", Jobs.text(task, R.id.textMediaFilesAmount));

        task.findViewById(R.id.btnTaskDescription).performClick();
        assertEquals("Задание: фото витрины на тверской", Jobs.text(Jobs.follow(task, ActivityText.class), R.id.textText));
        task.findViewById(R.id.textAddress).performClick();
        ActivityMap map = Jobs.follow(task, ActivityMap.class);
        com.google.android.gms.maps.GoogleMap shown = ((com.google.android.gms.maps.SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
        assertEquals(1, shown.getMarkers().size());
        assertEquals("Фото витрины на Тверской", ((TextView) shown.getInfoWindow().findViewById(R.id.tmpText)).getText().toString());

        task.findViewById(R.id.btnRequestTask).performClick();
        Jobs.waitUntil(() -> android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog())
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof DialogSingleQuestion);
        assertEquals("assigned", backend.task("1").optString("status"));
        android.app.Dialog question = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Задание ваше. Начать выполнение сейчас?", ((TextView) question.findViewById(R.id.textTitle)).getText().toString());
        question.findViewById(R.id.btnYes).performClick();
        ActivityTaskAssignedDescription assigned = Jobs.follow(task, ActivityTaskAssignedDescription.class);
        assertEquals("started", backend.task("1").optString("status"));
        assertEquals("55.7558", backend.task("1").optString("startLatitude"));
        assertTrue(task.isFinishing());
        assertEquals("Отправить на проверку", Jobs.text(assigned, R.id.btnComplete));
    }

    @Test
    public void declinedStartOffersTheStartButtonAndANonSimpleTaskWaitsForApproval() {
        ActivityTasks tasks = openTasks();
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        ActivityTaskAvailableDescription simple = openRow(tasks, 1, "Фото витрины на Тверской", ActivityTaskAvailableDescription.class);
        simple.findViewById(R.id.btnRequestTask).performClick();
        Jobs.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof DialogSingleQuestion);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("Начать", Jobs.text(simple, R.id.btnRequestTask));

        ActivityTaskAvailableDescription other = openRow(tasks, 1, "Тайный покупатель в салоне связи", ActivityTaskAvailableDescription.class);
        ActivityTaskAvailableDescription again = Robolectric.buildActivity(ActivityTaskAvailableDescription.class,
                new android.content.Intent().putExtra("taskId", "2")).setup().get();
        other.findViewById(R.id.btnRequestTask).performClick();
        assertEquals("Запрос отправлен: Дождитесь подтверждения координатора", Jobs.shownDialogText());
        assertFalse(other.findViewById(R.id.btnRequestTask).isEnabled());
        assertEquals("Запрос отправлен", Jobs.text(other, R.id.btnRequestTask));
        assertEquals("requested", backend.task("2").optString("status"));

        org.robolectric.shadows.ShadowDialog.reset();
        again.findViewById(R.id.btnRequestTask).performClick();
        assertEquals("Запрос уже отправлен: Дождитесь подтверждения координатора", Jobs.shownDialogText());
    }

    /**
     * The screen's body (the question widgets, then the comment) once the widgets are built.
     */
    static ViewGroup parts(android.app.Activity task) {
        ViewGroup body = (ViewGroup) task.findViewById(R.id.editComment).getParent();
        Jobs.waitUntil(() -> ((ViewGroup) body.getChildAt(3)).getChildCount() > 0);
        return body;
    }

    @Test
    public void choiceAnswersStayInTheirQuestionAndOnTheirButtonsWhenTheScreenIsRecreated() {
        ActivityTasks tasks = openTasks();
        ListView list = list(tasks, 0);
        list.performItemClick(null, titles(list).indexOf("Полный фотоотчёт магазина"), 0);
        org.robolectric.android.controller.ActivityController<ActivityTaskAssignedDescription> screen =
                Robolectric.buildActivity(ActivityTaskAssignedDescription.class, Jobs.nextStarted(tasks)).setup();
        List<android.widget.RadioButton> radios = Jobs.views(parts(screen.get()), android.widget.RadioButton.class);
        radios.get(1).performClick();
        assertTrue(screen.get().findViewById(R.id.containerTaskParts) != null);

        screen.recreate();
        radios = Jobs.views(parts(screen.get()), android.widget.RadioButton.class);
        assertTrue(radios.get(1).isChecked());
        assertFalse(radios.get(0).isChecked());
        assertEquals(0, Jobs.views(radios.get(1).getRootView(), android.widget.CheckBox.class).stream().filter(box -> box.isChecked()).count());
    }

    @Test
    public void assignedTaskStartsSavesEveryAnswerAndCompletes() {
        ActivityTasks tasks = openTasks();
        ActivityTaskAssignedDescription task = openRow(tasks, 0, "Покупка в книжном", ActivityTaskAssignedDescription.class);
        ViewGroup parts = parts(task);
        List<String> shown = new ArrayList<>();
        for (TextView t : Jobs.views(parts, TextView.class))
            shown.add(t.getText().toString());
        assertTrue(shown.toString(), String.join("|", shown).matches(
                ".*Как вас встретили\\?.*Сразу.*Пришлось ждать.*Что предложили\\?.*Скидку.*Пакет.*Карту.*Опишите покупку.*"));
        android.widget.Button complete = task.findViewById(R.id.btnComplete);
        assertEquals("Начать", complete.getText().toString());

        complete.performClick();
        Jobs.waitUntil(() -> complete.getText().toString().equals("Отправить на проверку"));
        assertEquals("started", backend.task("10").optString("status"));
        assertFalse(complete.isEnabled());

        Jobs.views(parts, android.widget.RadioButton.class).get(1).performClick();
        Jobs.views(parts, android.widget.CheckBox.class).get(0).performClick();
        Jobs.views(parts, android.widget.CheckBox.class).get(2).performClick();
        assertFalse(complete.isEnabled());
        Jobs.views(parts, android.widget.EditText.class).get(0).setText("Книга, закладка");
        assertTrue(complete.isEnabled());
        Jobs.type(task, R.id.editComment, "Всё по плану");

        complete.performClick();
        assertEquals("Задание отправлено: Дождитесь проверки координатора", Jobs.shownDialogText());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("На проверке", complete.getText().toString());
        assertFalse(complete.isEnabled());
        assertFalse(task.findViewById(R.id.editComment).isEnabled());
        assertFalse(Jobs.views(parts, android.widget.CheckBox.class).get(1).isEnabled());

        org.json.JSONObject sent = backend.task("10");
        assertEquals("waiting", sent.optString("status"));
        assertEquals("Всё по плану", sent.optString("comment"));
        assertEquals("[{\"itemId\":\"q101\",\"values\":\"f2\"},{\"itemId\":\"q102\",\"values\":[\"f1\",\"f3\"]},"
                + "{\"itemId\":\"q103\",\"values\":\"Книга, закладка\"}]", sent.optJSONArray("answers").toString());
    }

    @Test
    public void answersComeBackWhenTheTaskIsOpenedAgain() {
        ActivityTasks tasks = openTasks();
        ActivityTaskAssignedDescription task = openRow(tasks, 0, "Покупка в книжном", ActivityTaskAssignedDescription.class);
        ViewGroup parts = parts(task);
        Jobs.views(parts, android.widget.RadioButton.class).get(0).performClick();
        Jobs.views(parts, android.widget.CheckBox.class).get(1).performClick();
        Jobs.views(parts, android.widget.EditText.class).get(0).setText("Одна книга, без пакета");
        Jobs.type(task, R.id.editComment, "Комментарий, с запятой");

        ActivityTaskAssignedDescription reopened = openRow(tasks, 0, "Покупка в книжном", ActivityTaskAssignedDescription.class);
        assertEquals("Комментарий, с запятой", Jobs.text(reopened, R.id.editComment));

        ActivityTasks later = openTasks();
        ActivityTaskAssignedDescription again = openRow(later, 0, "Покупка в книжном", ActivityTaskAssignedDescription.class);
        ViewGroup reloaded = parts(again);
        assertTrue(Jobs.views(reloaded, android.widget.RadioButton.class).get(0).isChecked());
        assertFalse(Jobs.views(reloaded, android.widget.RadioButton.class).get(1).isChecked());
        assertEquals(List.of(false, true, false), Jobs.views(reloaded, android.widget.CheckBox.class).stream().map(c -> c.isChecked()).collect(java.util.stream.Collectors.toList()));
        assertEquals("Одна книга, без пакета", Jobs.views(reloaded, android.widget.EditText.class).get(0).getText().toString());
    }

    @Test
    public void aRequestedTaskMovesFromNewTasksToMyTasksWhenTheListsShowAgain() {
        org.robolectric.android.controller.ActivityController<ActivityTasks> controller;
        openTasks();
        controller = Robolectric.buildActivity(ActivityTasks.class).setup();
        ActivityTasks tasks = controller.get();
        ((TabHost) tasks.findViewById(R.id.tabHost)).setCurrentTab(1);
        ActivityTaskAvailableDescription task = openRow(tasks, 1, "Тайный покупатель в салоне связи", ActivityTaskAvailableDescription.class);
        task.findViewById(R.id.btnRequestTask).performClick();
        Jobs.shownDialogText();

        controller.pause().resume();
        assertFalse(titles(list(tasks, 1)).contains("Тайный покупатель в салоне связи"));
        assertTrue(titles(list(tasks, 0)).contains("Тайный покупатель в салоне связи"));
    }
}
