/*
 * Opens PPTActivity from the remote-control page and checks that its mode button switches between
 * the detail and icon layouts and changes its own background each time, and that back finishes the
 * activity.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The slides screen's mode switch and its back button. */
public class SlidesTest extends RemoteControlBase {
    @Test
    public void modeButtonSwitchesDetailAndIconViewsAndBackCloses() throws Exception {
        PPTActivity slides = open(remotePage(), R.id.layoutButtonPPT);
        View detail = slides.findViewById(R.id.layoutDetail);
        View icon = slides.findViewById(R.id.layoutIcon);
        View mode = slides.findViewById(R.id.ibSwitchModeButton);
        assertTrue(detail.isShown());
        assertFalse(icon.isShown());
        // backgroundRes gives the drawable the button's background was created from.
        assertEquals(R.drawable.btn_ppt_to_detail_mode, backgroundRes(mode));

        mode.performClick();
        assertFalse(detail.isShown());
        assertTrue(icon.isShown());
        assertEquals(R.drawable.btn_ppt_to_icon_mode, backgroundRes(mode));
        // A second tap restores the starting layout and drawable, so the button toggles between
        // two states.
        mode.performClick();
        assertTrue(detail.isShown());
        assertFalse(icon.isShown());
        assertEquals(R.drawable.btn_ppt_to_detail_mode, backgroundRes(mode));

        slides.findViewById(R.id.layoutButtonPPTBack).performClick();
        assertTrue(slides.isFinishing());
    }
}
