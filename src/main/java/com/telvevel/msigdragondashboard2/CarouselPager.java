/*
 * A ViewPager whose touch handling can be switched off. While pagingEnabled is false it neither
 * intercepts nor consumes touches, so swipes reach the page's own views, while setCurrentItem
 * still changes the page.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The carousel's pager; swiping between pages can be turned off.
 */
public class CarouselPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CarouselPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so when paging is off the superclass never sees the event.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
