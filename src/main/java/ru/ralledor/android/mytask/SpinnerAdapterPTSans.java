/*
 * Supplies country rows to a SpinnerPTSans. The closed spinner shows a hint until the spinner
 * reports a selection and shows the country name after that. The closed view and the dropdown rows
 * use different layouts, and both put their text in the view with id textView. Every call inflates
 * a new row and does not reuse convertView.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapterPTSans extends ArrayAdapter<RESTObjects.Country> {
    private final SpinnerPTSans spinner;
    private final String hint;
    private final Context context;
    /**
     * The same array that is handed to the superclass, so adapter positions index it directly.
     */
    private final RESTObjects.Country[] items;

    public SpinnerAdapterPTSans(SpinnerPTSans spinner, String hint, Context context, int textViewResourceId, RESTObjects.Country[] objects) {
        super(context, textViewResourceId, objects);
        this.spinner = spinner;
        this.hint = hint;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.spinner_selected_item, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.textView);
        // SpinnerPTSans overrides isSelected to report whether any item has been chosen, so every
        // position shows the hint until the first selection.
        if (spinner.isSelected())
            textView.setText(items[position].name);
        else
            textView.setText(hint);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.spinner_list_item, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.textView);
        textView.setText(items[position].name);
        return row;
    }
}
