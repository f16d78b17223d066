/*
 * Runs the whole link flow through AppStart, each test against a PcStandIn at its own loopback
 * address. The @After hook closes that PC so its listener does not outlive the test. Popups are
 * taken from the application's latest PopupWindow, waited for while real time passes.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pcstandin.PcStandIn;

/** Linking to a PC by its address, against the PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private PcStandIn pc;

    @After
    public void stopPc() {
        // pc stays null in tests that start none, such as the no-PC and bad-address ones.
        if (pc != null) pc.close();
    }

    @Test
    public void linkingByAddressOpensMainScreenWithPcName() throws Exception {
        pc = PcStandIn.start("--address", "127.0.0.3", "--name", "Desk PC");

        Activity main = AppStart.linkTo("127.0.0.3");

        assertTrue(main instanceof MainActivity);
        assertEquals("Desk PC", ((MainActivity) main).serverName);
        assertEquals("127.0.0.3", ((MainActivity) main).serverIP);
        assertEquals("VR", ((MainActivity) main).vrSupport);
    }

    @Test
    public void aReplyArrivingInPiecesStillLinks() throws Exception {
        pc = PcStandIn.start("--address", "127.0.4.1");
        // Set before linkTo, so it holds from the first reply the app reads.
        pc.splitReplies = true;

        assertTrue(AppStart.linkTo("127.0.4.1") instanceof MainActivity);
    }

    @Test
    public void olderPcProgramAsksToUpdateItAndOkReturnsToWelcome() throws Exception {
        pc = PcStandIn.start("--address", "127.0.0.4", "--version", "1.9");

        Activity connecting = AppStart.connect("127.0.0.4");
        View popup = waitForPopup();

        // A 1.9 PC is older than the 2.0 line the message names. OK must then open
        // WelcomeActivity.
        assertEquals("Please update the program on your PC to version 2.0.X.", message(popup));
        popup.findViewById(R.id.btnPopupOK).performClick();
        assertTrue(AppStart.next(connecting) instanceof WelcomeActivity);
    }

    @Test
    public void pcProgramWithATwoDigitMinorIsNewerAndAsksToUpdateTheApp() throws Exception {
        // 2.10 must count as newer than 2.0, comparing the minor as a number (10 > 0); as text,
        // "2.10" would sort below "2.9".
        pc = PcStandIn.start("--address", "127.0.4.3", "--version", "2.10");

        AppStart.connect("127.0.4.3");

        assertEquals("Please update the app on your phone to version 2.10.X.", message(waitForPopup()));
    }

    @Test
    public void noPcAtTheAddressShowsFailurePopupWhoseOkClosesTheScreen() {
        Activity connecting = AppStart.connect("127.0.0.5");
        View popup = waitForPopup();

        assertEquals("Failed to connect to \"127.0.0.5\".", message(popup));
        // OK must start nothing: the same next intent, possibly null, has to be there before and
        // after the tap.
        Intent before = shadowOf(connecting).peekNextStartedActivity();
        popup.findViewById(R.id.btnPopupOK).performClick();
        assertTrue(connecting.isFinishing());
        assertSame(before, shadowOf(connecting).peekNextStartedActivity());
    }

    @Test
    public void aPcThatDoesNotAnswerLeavesTheConnectingScreenFreeUntilTheFailurePopup() throws Exception {
        try (SilentPc silent = new SilentPc("127.0.0.6")) {
            Activity ip = AppStart.enter("127.0.0.6");

            // While SilentPc keeps the socket silent, the connecting screen must still start in
            // under 1.5 seconds. The failure popup may then take up to waitForPopup's seven
            // seconds.
            assertTrue(SilentPc.millis(() -> AppStart.next(ip)) < 1500);
            assertEquals("Failed to connect to \"127.0.0.6\".", message(waitForPopup()));
        }
    }

    @Test
    public void textThatIsNotAnAddressDoesNothing() {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnStart).performClick();
        Activity ip = AppStart.next(welcome);
        ((EditText) ip.findViewById(R.id.etIP)).setText("1.2.3");
        Intent before = shadowOf(ip).peekNextStartedActivity();
        ip.findViewById(R.id.btnIPConnect).performClick();

        assertSame(before, shadowOf(ip).peekNextStartedActivity());
        assertFalse(ip.isFinishing());
    }

    private static View waitForPopup() {
        // waitFor's result is ignored; the assertTrue below reports a popup that never came or is
        // not showing.
        AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 7000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private static String message(View popup) {
        return ((TextView) popup.findViewById(R.id.tvConnectingMessage)).getText().toString();
    }
}
