/*
 * Drop-down popup that lists every ITEMS constant as a table row in declaration order, shows under
 * an anchor view, and reports the chosen constant to an EventHandler with EventHandler.CLICK. The
 * constructor builds all rows once; setName later relabels a row through the TextView kept on its
 * enum constant.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ru.ralledor.android.mytask.Fonts;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public class NewTasksMenu {
    private final View anchor;
    private final PopupWindow popup;

    public enum ITEMS {
        CHANGE_VIEW_TYPE(R.string.map), FINISH_TIME(R.string.finishTime), DISTANCE(R.string.distance), HIGH_PRICE(R.string.highPrice), LOW_PRICE(R.string.lowPrice), PUBLISH_DATE(
                R.string.publishDate);

        /**
         * Null until a menu is built; each new menu overwrites it, because enum constants are
         * shared.
         */
        private TextView textView;
        int stringResource;

        private ITEMS(int stringResource) {
            this.stringResource = stringResource;
        }
    }

    public NewTasksMenu(final Activity activity, final Context context, View anchor, final EventHandler<ITEMS> eventHandler) {
        this.anchor = anchor;
        this.popup = new PopupWindow(context);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableLayout table = new TableLayout(context);

        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_dropdown_panel_holo_light));

        for (int i = 0; i < ITEMS.values().length; i++) {
            TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.newtask_menu_item, null);
            TextView textView = (TextView) row.findViewById(R.id.textView);
            // The row id is the constant's index in ITEMS.values(), which onClick maps back; for
            // example, the third row gets id 2 and reports DISTANCE.
            row.setId(i);
            ITEMS item = ITEMS.values()[i];
            textView.setText(context.getResources().getString(item.stringResource));
            item.textView = textView;
            Fonts.setFont(context, textView, "fonts/PT_Sans-Web-Regular.ttf");

            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v != null) {
                        // The popup closes before the handler runs.
                        popup.dismiss();
                        final int id = v.getId();
                        eventHandler.handle(EventHandler.CLICK, ITEMS.values()[id]);
                    }
                }
            });

            table.addView(row);
        }

        popup.setContentView(table);
    }

    public void setName(ITEMS item, int menuItem) {
        // menuItem is a string resource id, not an ITEMS value, and the item's TextView must
        // already have been set by a constructed menu.
        item.textView.setText(menuItem);
    }

    /**
     * Show the menu popup anchored to anchor
     */
    public void show() {
        popup.showAsDropDown(anchor);
    }
}
