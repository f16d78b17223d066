/*
 * Builds the main screen's five-page carousel and keeps currentPosition as the page last told it
 * is current. On each page selection, the tab strip moves its focus icon. The page being left gets
 * its not-current broadcast first, and the page arriving gets its current broadcast after. Back
 * presses go to the fragment the adapter has registered for the visible page.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen's carousel: a pager over the five pages with a tab strip below it. When the
 * current page changes, the page left and the page shown are told by broadcast, so they stop or
 * start asking the PC for data.
 */
public class CarouselFragment extends RootFragment {
    public CarouselTabStrip tabs;
    public CarouselPager pager;
    public ViewPagerAdapter adapter;
    /**
     * onPageSelected sends this position its not-current message before replacing it, so it must
     * start as the page shown first.
     */
    private int currentPosition = Constants.TAB_POSITION_PERFORMANCE;

    public CarouselFragment() {
    }

    /**
     * Only stores the activity; onCreateView sets thisActivity from getActivity() anyway, so both
     * constructors end with the same value once the view exists.
     */
    public CarouselFragment(MainActivity activity) {
        thisActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_carousel, container, false);
        tabs = (CarouselTabStrip) rootView.findViewById(R.id.tabs);
        pager = (CarouselPager) rootView.findViewById(R.id.pager);
        CharSequence[] titles = {getString(R.string.performance_monitor), getString(R.string.system_tuner),
                getString(R.string.menu), getString(R.string.remote_control), getString(R.string.vr_voice_control)};
        adapter = new ViewPagerAdapter(getChildFragmentManager(), titles, titles.length, thisActivity);
        pager.setAdapter(adapter);
        // setViewPager reads the adapter to build its tabs, so it must come after setAdapter. The
        // tab height is the fraction times the screen height, truncated: for example, 0.1 of 1920
        // pixels gives 192.
        tabs.setViewPager(pager, (int) (Constants.percentageTabHeight * Global.pixelHeight));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.showFocus(position);
                // The old position is read before currentPosition is overwritten, which is what
                // makes the page being left the one told to stop.
                sendPageMessage(currentPosition, false);
                currentPosition = position;
                sendPageMessage(position, true);
            }
        });
        return rootView;
    }

    /** Broadcasts a page's became-current or no-longer-current message; some pages have none. */
    private void sendPageMessage(int position, boolean current) {
        int message;
        switch (position) {
            case Constants.TAB_POSITION_PERFORMANCE:
                message = current ? Constants.MSG_PERFORMANCE_BE_THE_CURRENT_FRAGMENT : Constants.MSG_PERFORMANCE_NOT_THE_CURRENT_FRAGMENT;
                break;
            case Constants.TAB_POSITION_TUNER:
                message = current ? Constants.MSG_TUNER_BE_THE_CURRENT_FRAGMENT : Constants.MSG_TUNER_NOT_THE_CURRENT_FRAGMENT;
                break;
            case Constants.TAB_POSITION_VOICE_CONTROL:
                message = current ? Constants.MSG_VR_BE_THE_CURRENT_FRAGMENT : Constants.MSG_VR_NOT_THE_CURRENT_FRAGMENT;
                break;
            default:
                // Any position other than these three, TAB_POSITION_MENU among them, returns
                // without building an intent.
                return;
        }
        Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
        intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
        intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, message);
        thisActivity.sendBroadcast(intent);
    }

    /** The current page's fragment handles the press. */
    @Override
    public boolean onBackPressed() {
        // When no fragment is registered for the current item, the press is reported unhandled.
        RootFragment current = adapter.getRegisteredFragment(pager.getCurrentItem());
        return current != null && current.onBackPressed();
    }
}
