/*
 * Catches IllegalArgumentException from ViewPager's touch handling instead of letting it crash the
 * app. When the base class throws, the event counts as neither intercepted nor handled.
 */
package com.rallevan.screencapture.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException thrown while
 * handling touch events.
 */

public class ViewPagerFixed extends ViewPager {

    /**
     * Both constructors just delegate, so the pager can be built in code or from a layout.
     */
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {

        }
        return false;
    }
}
