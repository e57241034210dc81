/*
 * EditText that switches its typeface to PT Sans Regular right after construction, in each of the
 * three constructors used by code and by layout inflation.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPTSans extends EditText {
    public EditTextPTSans(Context context) {
        super(context);
        setFont();
    }

    public EditTextPTSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public EditTextPTSans(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    /**
     * Loads the asset font again for each new instance.
     */
    private void setFont(){
        Fonts.setFont(getContext(), this, Fonts.PTSANS_REGULAR);
    }



}
