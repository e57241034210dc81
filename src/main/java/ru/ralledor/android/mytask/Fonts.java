/*
 * Applies a bundled asset font to any TextView; the constants are asset paths under fonts/.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {

    public static final String PTSANS_REGULAR = "fonts/PT_Sans-Web-Regular.ttf";
    public static final String PTSANS_BOLD = "fonts/PT_Sans-Web-Bold.ttf";

    /**
     * Creates a new Typeface from assets on each call, with no caching.
     */
    public static void setFont(Context context, TextView textView, String fontId){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontId);
        textView.setTypeface(tf);
    }
}
