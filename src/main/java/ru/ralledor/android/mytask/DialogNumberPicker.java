/*
 * A dialog showing one number picker per model added before it is created, either a list of
 * strings chosen by index or an inclusive integer range. onCreate inflates the pickers in the
 * order the models were added, and each picker's listener keeps its model's selectedValueIndex
 * current. OK hands the dialog to the handler, which reads choices with getValue, then hides it;
 * cancel only hides.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class DialogNumberPicker extends AbstractDialog {

    /**
     * List position is both the picker's place in the layout and the id accepted by getValue.
     */
    protected ArrayList<PickerModel> models = new ArrayList<PickerModel>();

    public DialogNumberPicker(Context context, String titile, SelectedDataHandler handler) {
        super(context, titile, handler);
    }

    public void addUniqValues(int id, String[] values) {
        models.add(new UniqPickerModel(values));
    }

    public void addUniqValues(int id, int min, int max) {
        models.add(new MaxMinPickerModel(min, max));
    }

    /**
     * An untouched model still holds -1, so the picker's minimum is returned. Example: a string
     * model gives 0, the first string; a range of 1 to 31 gives 1.
     */
    public int getValue(int id) {

        final PickerModel model = models.get(id);
        int selectedIndex = model.selectedValueIndex;

        if (selectedIndex == -1) {
            selectedIndex = model.np.getMinValue();
        }

        return selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_nuber_picker);

        // Models added after this point get no picker.
        for (int i = 0; i < models.size(); i++) {

            final PickerModel item = models.get(i);
            item.inflate(i);

        }

        View.OnClickListener hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        };

        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (handler != null) {
                    handler.selected(DialogNumberPicker.this);
                }

                hide();
            }
        };

        btnOk.setOnClickListener(okListener);
        btnCancel.setOnClickListener(hideListener);

    }

    private NumberPicker inflateNumberPicker(String[] displayedValues, int id) {

        final NumberPicker numberPicker = getNumberPicker(id);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayedValues.length - 1);
        // The picker's value stays the index from 0, while these strings are what the user sees.
        numberPicker.setDisplayedValues(displayedValues);

        return numberPicker;
    }

    private NumberPicker inflateNumberPicker(int minValue, int maxValue, int id) {

        final NumberPicker numberPicker = getNumberPicker(id);

        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);

        return numberPicker;
    }

    private NumberPicker getNumberPicker(int id) {

        final ViewGroup container = (ViewGroup) findViewById(R.id.containerPickers);

        // Attaching to the container appends a new picker on each call, and findViewById returns
        // the first view still carrying the layout id. Example: the picker for id 0 becomes 9884
        // before the second inflate, so that lookup finds the new one.
        getLayoutInflater()
                .inflate(R.layout.number_picker, container, true);

        final NumberPicker numberPicker
                = (NumberPicker) container.findViewById(R.id.numberPicker);

        numberPicker.setId(9884 + id);  // уникальный id, чтобы следующий пикер нашёлся по R.id.numberPicker
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);

        return numberPicker;
    }

    /**
     * ID элемента трактуется, как индекс в модельной выборке
     */
    abstract class PickerModel {

        /**
         * Stays null until inflate runs during onCreate.
         */
        NumberPicker np;

        abstract NumberPicker inflate(int id);

        public int selectedValueIndex = -1; // выбранный индекс

        /**
         * Subclasses may replace this listener, as DialogDatePicker does, as long as they keep
         * selectedValueIndex updated.
         */
        protected void bindListener() {
            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedValueIndex = newVal;
                }
            });
        }
    }

    private class UniqPickerModel extends PickerModel {

        /**
         * уникальные значения
         */
        private String[] values;

        private UniqPickerModel(String[] values) {
            this.values = values;
        }

        @Override
        NumberPicker inflate(int id) {

            np = inflateNumberPicker(values, id);

            bindListener();

            return np;
        }

    }

    private class MaxMinPickerModel extends PickerModel {

        private final int min, max;

        private MaxMinPickerModel(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        NumberPicker inflate(int id) {

            np = inflateNumberPicker(min, max, id);

            bindListener();

            return np;
        }
    }
}
