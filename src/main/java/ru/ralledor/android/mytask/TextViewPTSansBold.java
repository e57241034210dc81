/*
 * Works like TextViewPTSans but loads the bold PT Sans file in each constructor.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPTSansBold extends TextView {

    public TextViewPTSansBold(Context context)
    {
        super(context);
        setFont();
    }

    public TextViewPTSansBold(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        setFont();
    }

    public TextViewPTSansBold(Context context, AttributeSet attributeSet, int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
        setFont();
    }

    private void setFont()
    {
        Fonts.setFont(getContext(), this, "fonts/PT_Sans-Web-Bold.ttf");
    }

    /**
     * Returns true on every call, so any code that checks isInEditMode on this view sees edit
     * mode, including at run time.
     */
    @Override
    public boolean isInEditMode()
    {
        return true;
    }

}
