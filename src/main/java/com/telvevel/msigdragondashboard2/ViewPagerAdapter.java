/*
 * Supplies the main screen's tab fragments by position, creating each of the five fragment types
 * on first request and returning that same instance afterwards. instantiateItem records every
 * fragment the pager places in registeredFragments, so other code can fetch it through
 * getRegisteredFragment. getIconResId maps a tab position and focus state to a tab drawable. The
 * tab count and titles come from the constructor, and positions are matched against the Constants
 * tab positions.
 */
package com.telvevel.msigdragondashboard2;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Null until getItem is first called for its position, then cached for the adapter's lifetime.
     */
    public PerformanceFragment performanceFragment;

    public TunerFragment tunerFragment;

    public MenuFragment menuFragment;

    public RemoteControlFragment remoteControlFragment;

    public VoiceControlFragment voiceControlFragment;

    private MainActivity mainActivity;

    CharSequence[] Titles; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

    /**
     * Maps a tab position to the fragment the pager instantiated there. It is filled in
     * instantiateItem, and nothing in this class removes entries.
     */
    SparseArray<RootFragment> registeredFragments = new SparseArray<RootFragment>();

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTab, Activity thisActivity) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTab;
        // The activity must be a MainActivity, or this cast throws ClassCastException at
        // construction.
        mainActivity = (MainActivity) thisActivity;
    }

    @Override
    public RootFragment getItem(int position) {

        // Stays null for any position that matches none of the five tab constants, so such a
        // position yields null.
        RootFragment returnFragment = null;
        switch (position) {

            case Constants.TAB_POSITION_PERFORMANCE:
                if (performanceFragment == null) {
                    performanceFragment = new PerformanceFragment();
                }
                returnFragment = performanceFragment;
                break;

            case Constants.TAB_POSITION_TUNER:
                if (tunerFragment == null) {
                    tunerFragment = new TunerFragment();
                }
                returnFragment = tunerFragment;
                break;

            case Constants.TAB_POSITION_MENU:
                if (menuFragment == null) {
                    menuFragment = new MenuFragment();
                }
                returnFragment = menuFragment;
                break;

            case Constants.TAB_POSITION_REMOTE_CONTROL:
                if (remoteControlFragment == null) {
                    remoteControlFragment = new RemoteControlFragment();
                }
                returnFragment = remoteControlFragment;
                break;

            case Constants.TAB_POSITION_VOICE_CONTROL:
                if (voiceControlFragment == null) {
                    voiceControlFragment = new VoiceControlFragment();
                }
                returnFragment = voiceControlFragment;
                break;

            default:

        }

        return returnFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position outside Titles throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public RootFragment getRegisteredFragment(int position) {
        // Returns null for a position the pager has not yet instantiated.
        return registeredFragments.get(position);
    }

    /**
     * Does not call super, so the base adapter's removal of the fragment and its state saving
     * never run. Fragments and their registeredFragments entries stay in place.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class either returns an existing fragment or calls getItem. Every fragment then
        // gets the same appicon, whatever its position.
        RootFragment fragment = (RootFragment) super.instantiateItem(container, position);
        fragment.setIconResId(R.drawable.appicon);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public int getIconResId(int position, boolean focus) {
        // Stays 0 for positions outside the five tab constants.
        int iReturn = 0;
        switch (position) {
            case Constants.TAB_POSITION_PERFORMANCE:
                if (focus) {
                    iReturn = R.drawable.tab_performance_focus;
                } else {
                    iReturn = R.drawable.tab_performance;
                }

                break;
            case Constants.TAB_POSITION_TUNER:
                if (focus) {
                    iReturn = R.drawable.tab_tune_focus;
                } else {
                    iReturn = R.drawable.tab_tune;
                }

                break;
            case Constants.TAB_POSITION_MENU:
                if (focus) {
                    iReturn = R.drawable.tab_menu_focus;
                } else {
                    iReturn = R.drawable.tab_menu;
                }

                break;
            case Constants.TAB_POSITION_REMOTE_CONTROL:
                if (focus) {
                    iReturn = R.drawable.tab_remote_control_focus;
                } else {
                    iReturn = R.drawable.tab_remote_control;
                }

                break;
            case Constants.TAB_POSITION_VOICE_CONTROL:
                if (focus) {
                    iReturn = R.drawable.tab_voice_control_focus;
                } else {
                    iReturn = R.drawable.tab_voice_control;
                }
                break;
            default:
                break;
        }
        return iReturn;
    }
}
