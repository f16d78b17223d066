package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The carousel's tab strip: one tab per page, its icon over its title. A tap on a tab selects its
 * page, unless tab taps are turned off.
 */
public class CarouselTabStrip extends LinearLayout {
    private boolean scrollingEnabled = true;
    private ViewPager pager;
    private ViewPagerAdapter adapter;

    public CarouselTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /** Builds one tab per page of the pager's adapter, each as tall as the strip. */
    public void setViewPager(ViewPager viewPager, int height) {
        pager = viewPager;
        adapter = (ViewPagerAdapter) viewPager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (height * 0.6f)));
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setSingleLine();
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.22f);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scrollingEnabled) pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, height, 1));
        }
        showFocus(pager.getCurrentItem());
    }

    /** Shows the focus icon on the tab at the given position and the normal icon on the others. */
    public void showFocus(int focused) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(adapter.getIconResId(i, i == focused));
        }
    }
}
