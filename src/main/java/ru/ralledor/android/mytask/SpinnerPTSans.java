/*
 * A Spinner that records whether an item has ever been selected and reports it through isSelected,
 * which SpinnerAdapterPTSans uses to choose between the hint and the name.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerPTSans extends Spinner {
    /**
     * Becomes true on the first selection and is only ever set to true.
     */
    private boolean itemSelected;

    public SpinnerPTSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns the selection flag instead of the view's selected state.
     */
    @Override
    public boolean isSelected() {
        return itemSelected;
    }
}
