/*
 * Drives the path from Welcome's Start button to QRActivity under Robolectric with the camera
 * permission granted. It feeds the activity's camera preview callback greyscale frames, drawing a
 * ZXing QR code in them when text is given. The tests check Global.isTheSameDomain against the
 * phone's own address, and that a code off the phone's network opens IPActivity without any
 * request reaching the PcStandIn server. They also check that a blank frame leaves the preview
 * running, and that the IP button, pause, resume and back release and reopen the camera.
 */
package com.telvevel.msigdragondashboard2;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import pcstandin.PcStandIn;

/** QR scanning from the Welcome screen's Start, with Robolectric's camera as the phone's. */
@RunWith(RobolectricTestRunner.class)
public class QRTest {
    private PcStandIn pc;

    @After
    public void stopPc() {
        if (pc != null) pc.close();
    }

    @Test
    public void sameDomainNeedsThePhonesFirstThreePartsAndRefusesLoopbackAndNonAddresses() {
        // Under Robolectric the phone's address is this machine's first 192.x/172.x one, else 127.0.0.1.
        String phone = Global.getLocalIPAddress();
        String[] parts = phone.split("\\.");
        // Prefix is the first three dotted parts with the trailing dot, for example "192.168.5."
        // from 192.168.5.20.
        String prefix = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        // On loopback nothing counts as the same domain, so the first two expectations turn false
        // as well.
        boolean onNetwork = !phone.equals("127.0.0.1");

        assertEquals(onNetwork, Global.isTheSameDomain(prefix + "250"));
        assertEquals(onNetwork, Global.isTheSameDomain(phone));
        // The third part is moved by one, mod 256, so 255 wraps to 0 and stays a valid part.
        assertFalse(Global.isTheSameDomain(parts[0] + "." + parts[1] + "." + (Integer.parseInt(parts[2]) + 1) % 256 + ".250"));
        assertFalse(Global.isTheSameDomain((Integer.parseInt(parts[0]) + 1) % 256 + "." + parts[1] + "." + parts[2] + ".250"));
        assertFalse(Global.isTheSameDomain("127.0.0.1"));
        // A part over 255, only three parts and a host name are each refused; the message names
        // the input that failed.
        for (String notAnAddress : new String[]{prefix + "256", prefix.substring(0, prefix.length() - 1), "pc.local", ""})
            assertFalse(notAnAddress, Global.isTheSameDomain(notAnAddress));
    }

    @Test
    public void scannedCodeOffThePhonesNetworkOpensIpEntryWithoutAskingThePc() throws Exception {
        pc = PcStandIn.start("--address", "127.0.0.40");
        QRActivity qr = openScanner();
        // The activity's camera is read from its mCamera field by reflection so its shadow can be
        // driven.
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");

        // The decoded text names the server's loopback address, which is not on the phone's
        // network.
        shadowOf(camera).invokePreviewCallback(frame(camera, "127.0.0.40;127.0.0.41"));

        assertEquals(IPActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(camera).isReleased());
        // An empty request list means nothing was sent to the PC before IP entry opened.
        assertTrue(pc.requests.isEmpty());
    }

    @Test
    public void frameWithoutCodeLeavesTheScanRunning() throws Exception {
        QRActivity qr = openScanner();
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");
        // The preview layout's first child must be the CameraPreview.
        assertTrue(((ViewGroup) qr.findViewById(R.id.layoutPreview)).getChildAt(0) instanceof CameraPreview);

        shadowOf(camera).invokePreviewCallback(frame(camera, null));

        // Without a code nothing starts, the activity stays open and the camera keeps previewing.
        assertNull(shadowOf(qr).getNextStartedActivity());
        assertFalse(qr.isFinishing());
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());
    }

    @Test
    public void ipButtonOpensIpEntryWhichFreesTheCameraTillTheScanResumesAndBackClosesAndFreesIt() {
        QRActivity qr = openScanner();
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");

        qr.findViewById(R.id.ibIP).performClick();
        assertEquals(IPActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        // Pausing the scanner, as IP entry covers it, must release the camera.
        getInstrumentation().callActivityOnPause(qr);
        assertTrue(shadowOf(camera).isReleased());
        getInstrumentation().callActivityOnResume(qr);
        // Resume opens a new camera, so the field is read again; the old one would still report
        // released.
        camera = ReflectionHelpers.getField(qr, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        qr.findViewById(R.id.layoutButtonQRBack).performClick();
        assertTrue(qr.isFinishing());
        // Back finishes the scanner and releases the camera opened on resume.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** From the app's start with the camera permission granted: Welcome, Start, the scanner. */
    private static QRActivity openScanner() {
        // The permission is granted before launch so it is in place when the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnStart).performClick();
        QRActivity qr = AppStart.next(welcome);
        assertFalse("the scanner closed at once (libiconv not loaded?)", qr.isFinishing());
        return qr;
    }

    /** A grey Y800 frame of the camera's preview size, with a QR code of the given text drawn in it when not null. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Y800 is one luminance byte per pixel, so a 640x480 preview gives 307200 bytes.
        byte[] frame = new byte[size.width * size.height];
        // Mid grey 128 is neither a dark nor a light module.
        Arrays.fill(frame, (byte) 128);
        if (text != null) {
            // The code side is three quarters of the shorter edge, for example 360 for a 480-pixel
            // height.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++)
                    frame[(y + 8) * size.width + x + 8] = code.get(x, y) ? 0 : (byte) 255;
        }
        return frame;
    }
}
