/*
 * A TextView that applies the regular PT Sans font file in each of its three constructors, so the
 * font is set whether the view is built in code or inflated from XML with or without a style.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPTSans extends TextView {

    public TextViewPTSans(Context context)
    {
        super(context);
        setFont();
    }

    public TextViewPTSans(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        setFont();
    }

    public TextViewPTSans(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        setFont();
    }

    private void setFont()
    {
        Fonts.setFont(getContext(), this, "fonts/PT_Sans-Web-Regular.ttf");
    }
}
