/*
 * A Button whose every constructor applies the bold font file through Fonts.setFont, so the
 * typeface is set whether the button is built in code or inflated from XML layouts.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonPTSansBold extends Button {

    public ButtonPTSansBold(Context context) {
        super(context);
        setFont();
    }

    public ButtonPTSansBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public ButtonPTSansBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        Fonts.setFont(this.getContext(), this, "fonts/PT_Sans-Web-Bold.ttf");
    }
}
