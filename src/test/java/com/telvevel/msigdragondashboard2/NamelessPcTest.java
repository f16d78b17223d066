/*
 * Checks that an empty --name makes the synced notice, the menu's server name and the unlink popup
 * all show the PC's address instead.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A PC that announces no name is named by its address. */
@RunWith(RobolectricTestRunner.class)
public class NamelessPcTest extends MainScreenCase {
    @Test
    public void syncedNoticeMenuAndUnlinkPopupNameTheAddress() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.56", "--name", "");

        assertEquals("Synced with 127.0.0.56", syncedNotice());
        main.carouselFragment.tabs.getChildAt(Constants.TAB_POSITION_MENU).performClick();
        // Lets the tab tap settle before the menu page's views are read.
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("127.0.0.56", text(main, R.id.tvServerName));
        main.findViewById(R.id.layoutButtonUnlink).performClick();
        assertEquals("Do you want to unlink with 127.0.0.56?", text(popup(), R.id.tvLeaveProfile));
    }
}
