/*
 * LinearLayout that tells a registered handler when a touch ends over it, while leaving normal
 * touch dispatch to its children unchanged.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptTouchLayout extends LinearLayout {

    public interface InterceptHandler{
        void intercepted(InterceptTouchLayout interceptTouchLayout);
    }


    private InterceptHandler handler;

    public InterceptTouchLayout(Context context) {
        super(context);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptHandler(InterceptHandler handler){
        this.handler = handler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the finger-up action fires the handler, so a press-and-drag counts once. Without a
        // handler the event passes through silently.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            if(handler != null){
                handler.intercepted(this);
            }
        }
        // Returning the superclass result lets the children keep receiving the gesture instead of
        // the layout taking it over.
        return super.onInterceptTouchEvent(ev);
    }
}
