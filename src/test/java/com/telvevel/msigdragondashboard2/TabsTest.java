/*
 * Links to a PcStandIn server and checks the carousel's five tabs. It checks their titles, that
 * the focused tab alone shows its focus drawable, and that a swipe or a tab tap moves the pager.
 * It also checks that the performance page stops its once-a-second requests while another page is
 * shown and starts them again on return.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen's five pages and their tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends MainScreenCase {
    /**
     * One row per tab in tab order, with the plain drawable first and the focus drawable second.
     */
    private static final int[][] ICONS = {{R.drawable.tab_performance, R.drawable.tab_performance_focus},
            {R.drawable.tab_tune, R.drawable.tab_tune_focus}, {R.drawable.tab_menu, R.drawable.tab_menu_focus},
            {R.drawable.tab_remote_control, R.drawable.tab_remote_control_focus},
            {R.drawable.tab_voice_control, R.drawable.tab_voice_control_focus}};

    @Test
    public void swipeAndTabTapChangeThePageAndThePerformancePageStopsAndResumes() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.54");
        CarouselFragment carousel = main.carouselFragment;
        String[] titles = {"Performance Monitor", "System Tuner", "Menu", "Remote Control", "Voice Control"};
        assertEquals(5, carousel.tabs.getChildCount());
        for (int i = 0; i < 5; i++)
            assertEquals(titles[i], ((TextView) tab(carousel, i).getChildAt(1)).getText().toString());
        assertFocus(carousel, Constants.TAB_POSITION_PERFORMANCE);

        swipeLeft(carousel.pager);
        assertEquals(Constants.TAB_POSITION_TUNER, carousel.pager.getCurrentItem());
        assertFocus(carousel, Constants.TAB_POSITION_TUNER);
        int away = performanceRequests(); // the performance page no longer asks
        pass(Duration.ofSeconds(3));
        // Three seconds of passed time with the count unchanged show the polling stopped.
        assertEquals(away, performanceRequests());

        tab(carousel, Constants.TAB_POSITION_PERFORMANCE).performClick();
        assertEquals(Constants.TAB_POSITION_PERFORMANCE, carousel.pager.getCurrentItem());
        assertFocus(carousel, Constants.TAB_POSITION_PERFORMANCE);
        pass(Duration.ofMillis(2100));
        // Within 2.1 s of returning, at least two new requests show the polling restarted.
        assertTrue(AppStart.waitFor(() -> performanceRequests() >= away + 2, 5000));
        tab(carousel, Constants.TAB_POSITION_VOICE_CONTROL).performClick();
        assertEquals(Constants.TAB_POSITION_VOICE_CONTROL, carousel.pager.getCurrentItem());
        assertFocus(carousel, Constants.TAB_POSITION_VOICE_CONTROL);
    }

    private static ViewGroup tab(CarouselFragment carousel, int position) {
        return (ViewGroup) carousel.tabs.getChildAt(position);
    }

    /**
     * Focused is the tab index expected to show column 1; for example, focused 1 expects
     * tab_tune_focus on tab 1 and plain drawables on the other four.
     */
    private static void assertFocus(CarouselFragment carousel, int focused) {
        for (int i = 0; i < 5; i++)
            assertEquals(ICONS[i][i == focused ? 1 : 0],
                    shadowOf(((ImageView) tab(carousel, i).getChildAt(0)).getDrawable()).getCreatedFromResId());
    }
}
