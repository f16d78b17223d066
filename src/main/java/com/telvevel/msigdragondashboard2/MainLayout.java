package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of activity_main, holding the carousel's container.
 */
public class MainLayout extends LinearLayout {
    /** Whether the pages may be swiped; the fragments set it together with the pager's own flag. */
    public boolean pagingEnabled = true;

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only while a menu is open over the content. No such menu opens in this app, so a back
     * press always goes on to the carousel.
     */
    public boolean isMenuShown() {
        return false;
    }
}
