package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR scanning: the rule that tells whether a scanned address is on this phone's network. */
@RunWith(RobolectricTestRunner.class)
public class QRTest {
    @Test
    public void sameDomainNeedsThePhonesFirstThreePartsAndRefusesLoopbackAndNonAddresses() {
        // Under Robolectric the phone's address is this machine's first 192.x/172.x one, else 127.0.0.1.
        String phone = Global.getLocalIPAddress();
        String[] parts = phone.split("\\.");
        String prefix = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        boolean onNetwork = !phone.equals("127.0.0.1");

        assertEquals(onNetwork, Global.isTheSameDomain(prefix + "250"));
        assertEquals(onNetwork, Global.isTheSameDomain(phone));
        assertFalse(Global.isTheSameDomain(parts[0] + "." + parts[1] + "." + (Integer.parseInt(parts[2]) + 1) % 256 + ".250"));
        assertFalse(Global.isTheSameDomain((Integer.parseInt(parts[0]) + 1) % 256 + "." + parts[1] + "." + parts[2] + ".250"));
        assertFalse(Global.isTheSameDomain("127.0.0.1"));
        for (String notAnAddress : new String[]{prefix + "256", prefix.substring(0, prefix.length() - 1), "pc.local", ""})
            assertFalse(notAnAddress, Global.isTheSameDomain(notAnAddress));
    }
}
