/*
 * Checks that both back and the Unlink button on the menu tab ask before unlinking from the PC
 * linked through linkAndWaitForFigures. Answering No must keep MainActivity running, and answering
 * Yes must close Global.socket and finish the activity.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Leaving the PC: back, or Unlink on the menu page, asks first. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkTest extends MainScreenCase {
    @Test
    public void unlinkPopupCancelStaysAndUnlinkClosesTheSocketAndLeaves() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.55", "--name", "Desk PC");
        // The socket must be open once linking has finished.
        assertFalse(Global.socket.isClosed());

        main.onBackPressed();
        PopupWindow ask = popup();
        assertTrue(ask.isShowing());
        assertEquals("Do you want to unlink with Desk PC?", text(ask, R.id.tvLeaveProfile));
        ask.getContentView().findViewById(R.id.btnPopupNo).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.carouselFragment.tabs.getChildAt(Constants.TAB_POSITION_MENU).performClick();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("Desk PC", text(main, R.id.tvServerName));
        main.findViewById(R.id.layoutButtonUnlink).performClick();
        // The Unlink button must show a new popup rather than the one dismissed after back.
        assertNotSame(ask, popup());
        ask = popup();
        assertTrue(ask.isShowing());
        assertEquals("Do you want to unlink with Desk PC?", text(ask, R.id.tvLeaveProfile));
        ask.getContentView().findViewById(R.id.btnPopupYes).performClick();
        assertFalse(ask.isShowing());
        assertTrue(Global.socket.isClosed());
        assertTrue(main.isFinishing());
    }
}
