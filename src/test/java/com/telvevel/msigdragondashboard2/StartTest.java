/*
 * Launches the app through AppStart and checks that the first screen is WelcomeActivity, with its
 * Start button shown and the licence overlay visible.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartReachesWelcomeWithStartButtonAndLicenceOverlay() {
        Activity screen = AppStart.launch();

        assertTrue(screen instanceof WelcomeActivity);
        assertTrue(screen.findViewById(R.id.btnStart).isShown());
        // The overlay's own visibility flag is checked, while isShown on the button also needs
        // every parent to be visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutEULA).getVisibility());
    }
}
