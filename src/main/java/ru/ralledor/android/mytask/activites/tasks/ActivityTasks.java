/*
 * Screen with two swipeable tabs of tasks, one for the user's own tasks and one for available
 * ones, kept in step through a ViewPager and a TabHost. onCreate builds the pager, the tab host,
 * the options menu and the two TabControllers. Each page change moves the selected-controller
 * state and pushes the last known location to the new controller. Location updates run between
 * onResume and onPause: the first non-null fix sets load parameters on both controllers, and later
 * fresh fixes go to the selected controller. Menu choices build query parameters from the current
 * location and the user's distance setting and reload the selected tab.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import ru.ralledor.android.mytask.ActionBar;
import ru.ralledor.android.mytask.ActivityBase;
import ru.ralledor.android.mytask.Pager;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.location.BestLocationListener;
import ru.ralledor.android.mytask.location.BestLocationProvider;
import ru.ralledor.android.mytask.net.Param;

public class ActivityTasks extends ActivityBase {
    private TabHost tabHost;
    private Pager pager;
    private ActionBar actionBar;
    /**
     * Indexed by page position: slot 0 holds the assigned controller and slot 1 the available one.
     * The adapter reads it by index when it creates pages, so filling it at the end of onCreate,
     * after the adapter is set, still works.
     */
    private TabController[] tabControllers = new TabController[2];

    private TabController assignedTabController;
    private TabController availableTabController;
    private BestLocationProvider mBestLocationProvider;
    private BestLocationListener mBestLocationListener;
    /**
     * Last location reported by the provider, or null before the first fix; a null value means
     * loadList runs on the next non-null update.
     */
    private Location currentLocation;
    private NewTasksMenu newTasksMenu;
    private TabController selectedTabController;
    /**
     * User's distance setting, read once from the database in onCreate and passed unchanged into
     * every load request.
     */
    private int distance;

    @Override
    protected void onPause() {
        super.onPause();
        // Makes sure the provider exists before stopping it; initLocationListener creates the
        // provider only together with the listener, on its first call.
        initLocationListener();
        mBestLocationProvider.stopLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLocationListener();
        mBestLocationProvider.startLocationUpdatesWithListener(mBestLocationListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tasks);

        this.distance = Database.getInst(this).getUser().getDistance();

        pager = (Pager) findViewById(R.id.viewpager);
        // The adapter keeps this array reference, so controllers stored into it later in onCreate
        // are visible when pages are created.
        pager.setAdapter(new TabsAdapter(this, getSupportFragmentManager(), tabControllers));

        tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        // Устанавливаем заголовок
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle("");

        //убираем разделитель между табами
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps tab host and pager on the same index, moves the selection styling from the
            // previous controller to the new one, and hands the new one the current location,
            // which may still be null.
            public void onPageSelected(int index) {
                tabHost.setCurrentTab(index);
                if (selectedTabController != null) {
                    selectedTabController.handleUnselection();
                }
                selectedTabController = tabControllers[index];
                selectedTabController.handleSelection();
                selectedTabController.changeLocationHandler(currentLocation);
                actionBar.handleTaskTabChange(selectedTabController);
            }
        });

        // Mirrors tab clicks onto the pager, so both widgets show the same index.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                int pos = tabHost.getCurrentTab();
                pager.setCurrentItem(pos);
            }
        });

        // инитим меню опций
        newTasksMenu = new NewTasksMenu(this, getApplicationContext(), actionBar.getOptionsButton(), new EventHandler<NewTasksMenu.ITEMS>() {

            public void handle(int code, NewTasksMenu.ITEMS menuItem) {
                // Without a fix, requests are sent with latitude and longitude 0.
                double lat = 0, lon = 0;
                if (currentLocation != null) {
                    lat = currentLocation.getLatitude();
                    lon = currentLocation.getLongitude();
                }
                // При выборе пункта меню формируем в зависимости от выборанного пункта меню параметры запроса фильтрации, сортировки и запрашиваем.

                if (menuItem.equals(NewTasksMenu.ITEMS.CHANGE_VIEW_TYPE)) {
                    // меняем тип отображения
                    TabController.VIEW_TYPE currentViewType = availableTabController.getCurrentViewType();
                    // Only the available tab's view type is toggled, whichever tab is selected,
                    // and the menu item's label is replaced with the string for the other choice.
                    if (currentViewType.equals(TabController.VIEW_TYPE.MAP)) {
                        availableTabController.setViewType(TabController.VIEW_TYPE.LIST);
                        newTasksMenu.setName(NewTasksMenu.ITEMS.CHANGE_VIEW_TYPE, R.string.listItemMap);
                    } else {
                        availableTabController.setViewType(TabController.VIEW_TYPE.MAP);
                        newTasksMenu.setName(NewTasksMenu.ITEMS.CHANGE_VIEW_TYPE, R.string.listItemList);
                    }
                } else if (menuItem.equals(NewTasksMenu.ITEMS.FINISH_TIME)) {
                    // Every sort choice builds fresh parameters with the same trailing arguments 6
                    // and 0 and sends them to the selected controller, which adds its own filters
                    // before loading; HIGH_PRICE is the only descending sort.
                    Param.TaskList p = new Param.TaskList(Param.TaskList.SORT_BY.DUE_DATE, Param.TaskList.SORT_TYPE.ASC, lat, lon, distance, 6, 0);
                    selectedTabController.loadTasks(p);
                } else if (menuItem.equals(NewTasksMenu.ITEMS.DISTANCE)) {
                    Param.TaskList p = new Param.TaskList(Param.TaskList.SORT_BY.DISTANCE, Param.TaskList.SORT_TYPE.ASC, lat, lon, distance, 6, 0);
                    selectedTabController.loadTasks(p);
                } else if (menuItem.equals(NewTasksMenu.ITEMS.HIGH_PRICE)) {
                    Param.TaskList p = new Param.TaskList(Param.TaskList.SORT_BY.COST, Param.TaskList.SORT_TYPE.DESC, lat, lon, distance, 6, 0);
                    selectedTabController.loadTasks(p);
                } else if (menuItem.equals(NewTasksMenu.ITEMS.LOW_PRICE)) {
                    Param.TaskList p = new Param.TaskList(Param.TaskList.SORT_BY.COST, Param.TaskList.SORT_TYPE.ASC, lat, lon, distance, 6, 0);
                    selectedTabController.loadTasks(p);
                } else if (menuItem.equals(NewTasksMenu.ITEMS.PUBLISH_DATE)) {
                    // дата публикации
                    Param.TaskList p = new Param.TaskList(Param.TaskList.SORT_BY.CREATED_DATE, Param.TaskList.SORT_TYPE.ASC, lat, lon, distance, 6, 0);
                    selectedTabController.loadTasks(p);
                }

            }
        });

        actionBar.setMenu(newTasksMenu);

        // Each constructor adds a tab to tabHost, so construction order fixes tab order: assigned
        // becomes tab 0 and available tab 1.
        assignedTabController = new AssignedTabController(getApplicationContext(), getString(R.string.myTasks), pager, tabHost);
        availableTabController = new AvailableTabController(getApplicationContext(), getString(R.string.newTasks), pager, tabHost);

        // порядок добавления в массив важен! в адаптере табов идет обращение по индексу
        tabControllers[1] = availableTabController;
        tabControllers[0] = assignedTabController;
        // selectedTabController вне зависимости от того какой таб показан "принудительно" назначается первый показыаемый таб
        selectedTabController = assignedTabController;
        actionBar.handleTaskTabChange(assignedTabController);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lazily creates the listener and, in the same branch, the provider, so repeated calls from
     * onResume and onPause reuse both.
     */
    private void initLocationListener() {
        if (mBestLocationListener == null) {
            mBestLocationListener = new BestLocationListener() {
                private String TAG = "locListener";

                public void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh) {
                    // Trace for updates A, null, B: loadList runs for A, the null update clears
                    // currentLocation, and loadList runs again for B.
                    if (location != null && currentLocation == null) {
                        // первый раз задаем параметры загрузки со своими координатами для обоих контроллеров
                        currentLocation = location;
                        loadList();
                    }
                    currentLocation = location;
                    // хендлер отрабатывает только по свежей локации
                    if (isFresh) {
                        // Fresh fixes go only to the selected controller; the other tab receives
                        // the location when it is next selected through onPageSelected.
                        selectedTabController.changeLocationHandler(location);
                    }
                }
            };

            if (mBestLocationProvider == null) {
                mBestLocationProvider = new BestLocationProvider(ActivityTasks.this, true, true, 10000, 10000, 2, 0);
            }
        }
    }

    /**
     * Requires currentLocation to be non-null; it is called only from the listener right after
     * that field is set. It only stores parameters on both controllers without loading them; the
     * assigned list is requested with 60 where the available one uses 6.
     */
    private void loadList() {
        Param.TaskList assignedLoadParams = new Param.TaskList(Param.TaskList.SORT_BY.COST, Param.TaskList.SORT_TYPE.ASC, currentLocation.getLatitude(), currentLocation
                .getLongitude(), this.distance, 60, 0);
        Param.TaskList availableLoadParams = new Param.TaskList(Param.TaskList.SORT_BY.COST, Param.TaskList.SORT_TYPE.ASC, currentLocation.getLatitude(), currentLocation
                .getLongitude(), this.distance, 6, 0);
        assignedTabController.setLoadParams(assignedLoadParams);
        availableTabController.setLoadParams(availableLoadParams);
    }

}
