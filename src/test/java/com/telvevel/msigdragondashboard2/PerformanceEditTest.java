/*
 * Checks the performance page's edit mode against a PcStandIn server linked through the
 * MainScreenCase helpers. Pressing Edit shows every row with its check box and stops the page's
 * once-a-second performance requests. While editing, the page keeps a swipe, a menu-tab tap and
 * the back press from leaving it. Unchecking two rows and pressing Done saves the choice under the
 * "Performance" shared preferences, restarts the requests, hides the unchecked rows and all check
 * boxes, and lets the pager move again.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Editing the performance page's rows. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceEditTest extends MainScreenCase {
    @Test
    public void editShowsEveryRowAndDoneKeepsOnlyTheCheckedOnes() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.51");
        int asked = performanceRequests();
        // Waits for a new performance request, so the page is already polling before Edit is
        // pressed.
        assertTrue(AppStart.waitFor(() -> performanceRequests() > asked, 10000));
        AppStart.waitFor(() -> false, 300); // its reply shown, the next request a second away

        main.findViewById(R.id.btnEditAndDone).performClick();
        AppStart.idle(Duration.ofMillis(50));
        // The title bar text shows that edit mode is on.
        assertEquals("Edit monitor panel", text(main, R.id.tvPerformanceTitleBar));
        for (int id : new int[] {R.id.rowProgress, R.id.layoutCheckProgress, R.id.rowFanSpeed, R.id.layoutCheckFanSpeed,
                R.id.rowWifi, R.id.layoutCheckWifi, R.id.rowCPUDegree, R.id.layoutCheckCPUDegree})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        // Requests counted on entering edit mode must not grow over three seconds of passed time,
        // so editing pauses the polling.
        int whileEditing = performanceRequests();
        pass(Duration.ofSeconds(3));
        assertEquals(whileEditing, performanceRequests());
        swipeLeft(main.carouselFragment.pager);
        main.carouselFragment.tabs.getChildAt(Constants.TAB_POSITION_MENU).performClick();
        // Neither the swipe nor the menu tab tap moved the pager off the performance page while
        // editing.
        assertEquals(Constants.TAB_POSITION_PERFORMANCE, main.carouselFragment.pager.getCurrentItem());
        PopupWindow before = popup();
        main.onBackPressed(); // taken by the page: no unlink popup
        // The same popup instance after back means no new popup was opened.
        assertSame(before, popup());

        main.findViewById(R.id.chkFanSpeed).performClick();
        main.findViewById(R.id.chkWifi).performClick();
        main.findViewById(R.id.btnEditAndDone).performClick();

        SharedPreferences saved = main.getSharedPreferences("Performance", 0);
        // A default of true makes a missing key fail too, so the false values must really be
        // stored.
        assertFalse(saved.getBoolean("FanSpeed", true));
        assertFalse(saved.getBoolean("Wifi", true));
        // Defaults of false mean both kept rows must be saved as true.
        assertTrue(saved.getBoolean("Progress", false) && saved.getBoolean("CPUDegree", false));
        pass(Duration.ofMillis(1100));
        // After 1.1 s have passed, at least two more requests than during editing show the polling
        // is running again.
        assertTrue(AppStart.waitFor(() -> performanceRequests() >= whileEditing + 2, 5000));
        assertEquals("Performance Monitor", text(main, R.id.tvPerformanceTitleBar));
        // The unchecked rows and the check boxes of the kept rows are all gone once editing ends.
        for (int id : new int[] {R.id.rowFanSpeed, R.id.rowWifi, R.id.layoutCheckProgress, R.id.layoutCheckCPUDegree})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rowProgress).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rowCPUDegree).getVisibility());
        swipeLeft(main.carouselFragment.pager);
        // A swipe now reaches the tuner, so Done also released the pager.
        assertEquals(Constants.TAB_POSITION_TUNER, main.carouselFragment.pager.getCurrentItem());
    }
}
