package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pcstandin.PcStandIn;

/** Linking to a PC by its address, against the PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private PcStandIn pc;

    @After
    public void stopPc() {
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
}
