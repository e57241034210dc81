/*
 * A number-picker dialog with range pickers for day (1 to 31), month (1 to 12) and year (1950 to
 * the current year), opened on today's date. Every model is a range, so getValue returns the
 * number itself, months counted from 1. Changing month or year recomputes that month's length in
 * the shared Calendar and caps the day picker to it.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class DialogDatePicker extends DialogNumberPicker {

    /**
     * Starts at the current date; the listeners below then change it to compute month lengths.
     */
    private final Calendar c = Calendar.getInstance();

    public DialogDatePicker(Context context, String titile, SelectedDataHandler handler) {

        super(context, titile, handler);

        // Call order fixes the model indexes used below: 0 is days, 1 months, 2 years.
        addUniqValues(3, 1, 31); // дни
        addUniqValues(2, 1, 12);  // месяцы
        addUniqValues(1, 1950, c.get(Calendar.YEAR));  // года
    }

    /**
     * Takes the day value itself and needs the picker created in onCreate, so call it only after
     * the dialog is created.
     */
    public void setDay(int index) {
        updateModel(models.get(0), index);
    }

    public void setMonth(int index) {
        updateModel(models.get(1), index);
    }

    public void setYear(int index) {
        updateModel(models.get(2), index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // элементы для слушания изменений

        final PickerModel dayModel = models.get(0), monthModel = models.get(1), yearModel = models.get(2);
        final NumberPicker np_days = models.get(0).np, np_months = models.get(1).np, np_years = models.get(2).np;

        // устанавливаем текущую дату

        setDay(c.get(Calendar.DAY_OF_MONTH));
        setMonth(c.get(Calendar.MONTH) + 1);
        setYear(c.get(Calendar.YEAR));
        // From here c only gives month lengths; day 1 keeps a month change from rolling over.
        c.set(Calendar.DAY_OF_MONTH, 1);

        // устанавливаем listener'ы

        np_days.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // These listeners replace the ones bindListener attached during super.onCreate, so
                // each stores the new value in its model itself.
                dayModel.selectedValueIndex = newVal;
            }
        });

        np_months.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Calendar months count from 0. Example: picking 2 sets February, and the day
                // maximum becomes 28, or 29 when c holds a leap year.
                c.set(Calendar.MONTH, newVal - 1);
                np_days.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                // A shorter month clamps the day without a listener call.
                dayModel.selectedValueIndex = np_days.getValue();

                monthModel.selectedValueIndex = newVal;
            }
        });

        np_years.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                c.set(Calendar.YEAR, newVal);
                np_days.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                // A shorter month clamps the day without a listener call.
                dayModel.selectedValueIndex = np_days.getValue();

                yearModel.selectedValueIndex = newVal;
            }
        });
    }

    private void updateModel(PickerModel model, int val) {

        final NumberPicker np = model.np;

        model.selectedValueIndex = val;
        np.setValue(val);
    }

}
