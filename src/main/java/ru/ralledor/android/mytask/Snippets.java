/*
 * Attaches focus listeners to EditText fields so that gaining focus opens a picker dialog and
 * writes the choice back into the field. The city and country pickers load names from the Database
 * in list order, show them through Dialogs.showStringValuesListDialog, and on a selection set the
 * text and pass the index to an IndexHandler. The date pickers join numeric picker values with
 * dots. Each method installs its listener through Utils.setEditTextListener, and nothing opens
 * until the field takes focus.
 */
package ru.ralledor.android.mytask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CityModel;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.utils.Utils;

public class Snippets {

    public static void selectCityNameDialog(final EditText edit, final Activity act, final CountryModel country, final Snippets.IndexHandler handler)
    {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // Cities are queried each time the field gains focus, so the dialog reflects
                    // the database at that moment. The selection callback captures this same list,
                    // so the returned index maps to the name shown at that position.
                    final List<CityModel> cities = Database.getInst(act).getCities(country);
                    ArrayList<String> list = new ArrayList<String>();
                    for(int i = 0; i < cities.size(); i++)
                    {
                        list.add(cities.get(i).getName());
                    }
                    Dialogs.showStringValuesListDialog(act, act.getResources().getString(R.string.livingCity), list, new AbstractDialog.SelectedDataHandler() {
                        @Override
                        public void selected(AbstractDialog dialog) {
                            DialogStringList d = (DialogStringList) dialog;
                            int selectedIndex = d.getSelectedIndex();
                            // An index of -1 means nothing was picked, and the field and handler
                            // are left untouched.
                            if(selectedIndex > -1)
                            {
                                edit.setText(cities.get(selectedIndex).getName());
                                // The handler receives the position within the list loaded above,
                                // not any value taken from CityModel.
                                handler.handle(selectedIndex);
                            }
                        }
                    });
                }
            }
        };

        Utils.setEditTextListener(edit, focusListener);
    }

    /**
     * Takes a Context rather than an Activity, since it only needs the database, the string
     * resources and the dialog.
     */
    public static void selectCountryNameDialog(final EditText edit, final Context act, final IndexHandler handler)
    {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    final List<CountryModel> countries = Database.getInst(act).getCountries();
                    ArrayList<String> list = new ArrayList<String>();
                    for(int i = 0; i < countries.size(); i++)
                    {
                        list.add(countries.get(i).getName());
                    }
                    Dialogs.showStringValuesListDialog(act, act.getResources().getString(R.string.livingCountry), list, new AbstractDialog.SelectedDataHandler()
                    {
                        @Override
                        public void selected(AbstractDialog dialog) {
                            DialogStringList d = (DialogStringList) dialog;
                            int selectedIndex = d.getSelectedIndex();

                            if(selectedIndex > -1)
                            {
                                edit.setText(countries.get(selectedIndex).getName());
                                handler.handle(selectedIndex);
                            }
                        }
                    });
                }
            }
        };

        Utils.setEditTextListener(edit, focusListener);
    }

    public static void birthdayDialog(final EditText edit, final Activity act)
    {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // The dialog is created first and then preset from the field's current text,
                    // so a previously chosen date reopens at that date.
                    DialogDatePicker dialog = Dialogs.birthday(act, new AbstractDialog.SelectedDataHandler() {
                        @Override
                        public void selected(AbstractDialog dialog) {
                            DialogNumberPicker d = (DialogNumberPicker) dialog;
                            int day = d.getValue(0);
                            int month = d.getValue(1);
                            int year = d.getValue(2);
                            // Picker values 0, 1 and 2 are day, month and year. For example, 5, 3
                            // and 1990 are written as "5.3.1990", without zero padding.
                            edit.setText(day + "." + month + "."  + year);
                        }
                    });
                    String date = edit.getText().toString();
                    if(!date.equals(""))
                    {
                        // Splitting "5.3.1990" on the escaped dot gives "5", "3" and "1990". These
                        // set day, month and year in that order, which reverses the format written
                        // by the callback.
                        String[] d = date.split("\\.");
                        dialog.setDay(Integer.parseInt(d[0]));
                        dialog.setMonth(Integer.parseInt(d[1]));
                        dialog.setYear(Integer.parseInt(d[2]));
                    }
                }
            }
        };

        Utils.setEditTextListener(edit, focusListener);
    }

    public static void bankCardDate(final EditText edit, final Activity act)
    {
        // A null field is skipped, so a listener is attached only when the view exists.
        if (edit != null)
        {
            View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus)
                    {
                        Dialogs.showBankCardDate(act, new AbstractDialog.SelectedDataHandler() {
                            @Override
                            public void selected(AbstractDialog dialog) {
                                DialogNumberPicker d = (DialogNumberPicker) dialog;

                                // Joins picker values 0 and 1 with a dot, so 12 and 25 become
                                // "12.25". Unlike the birthday picker, this dialog is not preset
                                // from the existing text.
                                edit.setText(d.getValue(0) + "." + d.getValue(1));
                            }
                        });
                    }
                }
            };
            Utils.setEditTextListener(edit, focusListener);
        }
    }

    /**
     * Callback that receives the position chosen in a list dialog.
     */
    public static interface IndexHandler
    {
        public void handle(int index);
    }
}
