/*
 * With enableSwipe(false), both touch hooks return false without calling the ViewPager code. The
 * pager then neither takes touches from its pages nor scrolls, so the child views get every
 * gesture. Calling enableSwipe(true) restores normal paging.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so a page's own gestures (the map) get the touches.
 */
public class Pager extends ViewPager {

    private boolean swipeEnabled = true;

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
