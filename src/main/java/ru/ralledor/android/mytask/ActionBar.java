/*
 * Title bar view inflated from the actionbar layout. XML attributes decide whether the options and
 * settings buttons stay, and the home button returns to the task list. The options button shows
 * one of three icons: menu, list or map. When the task tabs change, handleTaskTabChange stores the
 * tab controller and picks the icon. The map and list listeners then switch that controller's view
 * and swap to the opposite icon, so currentOptions names the icon that is set. setMenu must be
 * called before the menu icon is tapped.
 */
package ru.ralledor.android.mytask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.activites.tasks.AssignedTabController;
import ru.ralledor.android.mytask.activites.tasks.AvailableTabController;
import ru.ralledor.android.mytask.activites.tasks.NewTasksMenu;
import ru.ralledor.android.mytask.activites.tasks.TabController;
import ru.ralledor.android.mytask.utils.Utils;

public class ActionBar extends TableLayout {

    private final TextView textTitle;
    private final Context context;
    private ImageButton btnOptions;
    private ImageButton btnSettings;
    private OPTIONS currentOptions;
    private TabController tabController;
    private NewTasksMenu menu;
    public void setMenu(NewTasksMenu menu) {
        this.menu = menu;
    }

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ((Activity) context).getLayoutInflater().inflate(R.layout.actionbar, this, true);

        textTitle = (TextView) findViewById(R.id.textActionbarTitle);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Web-Bold.ttf");
        textTitle.setTypeface(font);

        // init runs after the font is applied and may replace the title text from the XML
        // attribute.
        init(attrs);
    }

    /**
     * Определяет тип кнопки, которая будет отображаться в заголовке по переключению между вкладками
     *
     * @param tabController контроллер вкладок, позволяющий определить текущую вкладку и тип отображения
     */
    public void handleTaskTabChange(TabController tabController) {
        this.tabController = tabController;

        // The available tab shows the menu icon. The assigned tab shows the view it is not on: on
        // MAP the list icon appears, and tapping it sets LIST and shows the map icon. Any other
        // controller type leaves the button as it was.
        if (tabController instanceof AvailableTabController) {
            showMenuButton();
        } else if (tabController instanceof AssignedTabController) {
            TabController.VIEW_TYPE currentViewType = tabController.getCurrentViewType();
            if (currentViewType.equals(TabController.VIEW_TYPE.MAP)) {
                showListButton();
            } else if (currentViewType.equals(TabController.VIEW_TYPE.LIST)) {
                showMapButton();
            }
        }
    }

    public void setSettingsCallback(OnClickListener clickListener) {
        btnSettings.setOnClickListener(clickListener);
    }

    public OPTIONS getCurrentOptions() {
        return currentOptions;
    }

    public View getOptionsButton() {
        return btnOptions;
    }

    public void showMenuButton() {
        btnOptions.setBackgroundResource(R.drawable.btn_icon_menu);
        btnOptions.setOnClickListener(menuClickListener);
        currentOptions = OPTIONS.MENU;
    }

    public void showListButton() {
        btnOptions.setBackgroundResource(R.drawable.btn_icon_list);
        btnOptions.setOnClickListener(listClickListener);
        currentOptions = OPTIONS.LIST;
    }

    public void showMapButton() {
        btnOptions.setBackgroundResource(R.drawable.btn_icon_map);
        btnOptions.setOnClickListener(mapClickListener);
        currentOptions = OPTIONS.MAP;
    }

    /**
     * The map and list listeners read the tabController field at click time, so
     * handleTaskTabChange must have run before either icon is tapped.
     */
    private OnClickListener mapClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tabController.setViewType(TabController.VIEW_TYPE.MAP);
            showListButton();
        }
    };

    private OnClickListener listClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tabController.setViewType(TabController.VIEW_TYPE.LIST);
            showMapButton();
        }
    };

    private OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            menu.show();
        }
    };

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    /**
     * With null attrs, as from the one-argument constructor, nothing below runs: btnOptions and
     * btnSettings stay null and the home button gets no listener. Index 0 is read as the title, 1
     * as whether the options button shows, and 2 as home-only; both flags default to false.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBar);

            String title = a.getString(0);
            boolean isOptionsAvailable = a.getBoolean(1, false);
            boolean isOnlyHome = a.getBoolean(2, false);
            // Every value is read before recycle, because a TypedArray must not be used after it
            // is recycled.
            a.recycle();

            if (title != null) {
                textTitle.setText(title);
            } else {
                textTitle.setText("");
            }
            btnOptions = (ImageButton) findViewById(R.id.btnOptions);
            btnSettings = (ImageButton) findViewById(R.id.btnSettings);
            View btnHome = findViewById(R.id.btnHome);

            if (isOptionsAvailable) {
                View separator = findViewById(R.id.separatorMap);
                btnOptions.setVisibility(VISIBLE);
                separator.setVisibility(VISIBLE);
            } else {
                // Without the options flag the button is removed from the layout and the field
                // cleared, so getOptionsButton then returns null.
                Utils.remove(btnOptions);
                btnOptions = null;
            }
            // Home-only removes the settings button and both separators, including the map
            // separator that the options flag may have made visible just above.
            if (isOnlyHome) {
                Utils.remove(btnSettings);
                Utils.remove(this, R.id.separatorMap);
                Utils.remove(this, R.id.separatorSettings);
                btnSettings = null;
            }

            btnHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home does nothing on the three registration screens or on the task list
                    // itself. Elsewhere it opens the task list and sends the clear-history
                    // broadcast, which finishes each ActivityBase that receives it; the cast
                    // requires the context to be an ActivityBase.
                    if (!(context instanceof ActivityReg1) && !(context instanceof ActivityReg2)
                            && !(context instanceof ActivityRegStep3) && !(context instanceof ActivityTasks)) {
                        Intent intent = new Intent(context, ActivityTasks.class);
                        context.startActivity(intent);
                        ((ActivityBase) context).clearTasksHistoryBroadcast();
                    }
                }
            });
            if (btnSettings != null) {
                btnSettings.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ActivitySettings.class);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public enum OPTIONS {
        MAP,
        LIST,
        MENU
    }
}
