package com.telvevel.msigdragondashboard2;

/**
 * Lets a fragment consume a back press before the activity handles it.
 */
public interface OnBackPressListener {
    /**
     * Invoked in case hosting activity was notified about back button press
     *
     * @return boolean flag, indicating that event was handled in fragment, if returned true.
     * Returns false, if fragment has not done anything with event.
     */
    boolean onBackPressed();
}
