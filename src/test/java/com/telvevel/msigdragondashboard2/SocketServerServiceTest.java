package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The app's own simulated server, once bound, answers a server-info request on port 45599. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerServiceTest {
    @Test
    public void boundServiceAnswersServerInfo() throws Exception {
        Robolectric.buildService(SocketServerService.class).create().get().onBind(new Intent());

        Socket socket = null;
        for (int tries = 0; socket == null && tries < 50; tries++) {
            try {
                socket = new Socket("127.0.0.2", 45599);
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        try (Socket link = socket) {
            byte[] request = {1, (byte) 0xFF, 0, 0, 0, 8, 0, 0};
            OutputStream out = link.getOutputStream();
            out.write(request);
            out.flush();
            byte[] reply = new byte[256];
            int length = link.getInputStream().read(reply);
            byte[] header = Arrays.copyOf(reply, 8);
            byte[] data = Arrays.copyOfRange(reply, 8, length);

            assertEquals(0, header[6]);
            assertEquals(0x10, header[7]);
            String[] info = new String(data, StandardCharsets.UTF_8).split(";");
            assertEquals("VR", info[2]);
            assertEquals("2.0", String.join(".", Arrays.copyOf(info[1].split("\\."), 2)));
        }
    }
}
