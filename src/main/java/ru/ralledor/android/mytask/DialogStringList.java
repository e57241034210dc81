/*
 * Shows the strings in a list dialog. Tapping a row stores its position, tells the handler, then
 * hides the dialog, so the handler reads the pick through getSelectedIndex; that value stays -1
 * until a row is tapped. setValues has to come before the dialog is first shown, because onCreate
 * builds the adapter from the list held at that moment.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * List of strings to pick one from; picking a row reports it to the handler and closes the dialog.
 */
public class DialogStringList extends AbstractDialog {

    private ArrayList<String> values = new ArrayList<String>();
    private int selectedIndex = -1;

    public DialogStringList(Context context, String title, SelectedDataHandler handler) {
        super(context, title, handler);
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_string_list);

        ListView list = (ListView) findViewById(R.id.containerList);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the handler call, so a handler reading getSelectedIndex sees this
                // row, e.g. 2 for the third row.
                selectedIndex = position;
                if (handler != null)
                    handler.selected(DialogStringList.this);
                hide();
            }
        });
    }
}
