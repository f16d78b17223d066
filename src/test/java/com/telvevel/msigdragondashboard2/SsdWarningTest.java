/*
 * Links to a PcStandIn server started with a "--warn" option, waits up to 15 s for the performance
 * page's popup to show, then checks its message and that its OK button dismisses it.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PC's SSD space warning on the performance page. */
@RunWith(RobolectricTestRunner.class)
public class SsdWarningTest extends MainScreenCase {
    @Test
    public void ssdWarningShowsItsPopupAndOkClosesIt() throws Exception {
        linkAndWaitForFigures("127.0.0.52", "--warn", "100");
        // popup() can be null before the warning arrives, so it is null-checked before isShowing.
        assertTrue(AppStart.waitFor(() -> popup() != null && popup().isShowing(), 15000));
        PopupWindow warning = popup();
        assertEquals("Free space on your SSD is below 16%. Please free some space.", text(warning, R.id.tvMessage));
        warning.getContentView().findViewById(R.id.btnPopupOK).performClick();
        // The same PopupWindow must stop showing once OK is tapped.
        assertFalse(warning.isShowing());
    }
}
