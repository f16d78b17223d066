package com.telvevel.msigdragondashboard2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Back handling for a fragment with child fragments: the current child handles the press first,
 * else the child back stack is popped.
 */
public class BackPressImpl implements OnBackPressListener {
    private final Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        Fragment current = childFragmentManager.getFragments().get(childFragmentManager.getFragments().size() - 1);
        if (current instanceof OnBackPressListener && ((OnBackPressListener) current).onBackPressed()) {
            return true;
        }
        childFragmentManager.popBackStack();
        return true;
    }
}
