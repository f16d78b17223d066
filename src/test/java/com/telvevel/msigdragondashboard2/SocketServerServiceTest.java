/*
 * Creates SocketServerService through Robolectric's ServiceController, binds it and talks to it
 * over a plain socket on a loopback address. One test sends a server-info request and checks the
 * reply's header and its semicolon-separated text. The other sends the request in two writes,
 * waits for the per-client thread to end once the link closes, and checks that destroying the
 * service stops it accepting. @After destroys the service after each test.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The app's own simulated server, once bound, answers a server-info request on port 45599. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerServiceTest {
    private static final byte[] SERVER_INFO = {1, (byte) 0xFF, 0, 0, 0, 8, 0, 0};
    private ServiceController<SocketServerService> service;

    @Before
    public void bind() {
        service = Robolectric.buildService(SocketServerService.class).create();
        // The server answers only once bound, so onBind is called by hand after create.
        service.get().onBind(new Intent());
    }

    @After
    public void destroy() {
        service.destroy();
    }

    @Test
    public void boundServiceAnswersServerInfo() throws Exception {
        try (Socket link = connect()) {
            OutputStream out = link.getOutputStream();
            out.write(SERVER_INFO);
            out.flush();
            byte[] reply = new byte[256];
            // A single read is taken as the whole reply, so it must arrive in one piece and fit
            // 256 bytes.
            int length = link.getInputStream().read(reply);
            byte[] header = Arrays.copyOf(reply, 8);
            byte[] data = Arrays.copyOfRange(reply, 8, length);

            assertEquals(0, header[6]);
            assertEquals(0x10, header[7]);
            // The big-endian int at offset 2 of the header must equal the number of bytes
            // received.
            assertEquals(length, ByteBuffer.wrap(header).getInt(2));
            String[] info = new String(data, StandardCharsets.UTF_8).split(";");
            assertEquals("VR", info[2]);
            // Only the first two dotted parts of the version are compared, so "2.0.3" passes as
            // "2.0".
            assertEquals("2.0", String.join(".", Arrays.copyOf(info[1].split("\\."), 2)));
        }
    }

    @Test
    public void aRequestInPiecesIsAnsweredAClosedLinkEndsItsThreadAndDestroyFreesThePort() throws Exception {
        try (Socket link = connect()) {
            OutputStream out = link.getOutputStream();
            out.write(SERVER_INFO, 0, 6);
            out.flush();
            Thread.sleep(300);
            // Six bytes, a 300 ms pause, then the last two: the server must gather a split request
            // before it answers.
            out.write(SERVER_INFO, 6, 2);
            out.flush();
            byte[] reply = new byte[256];
            assertTrue(link.getInputStream().read(reply) > 8);
            assertEquals(0x10, reply[7]);
        }
        // Waits up to 3 s until no thread has a stack frame from a class whose name contains
        // LoopingForClinetSocket, which shows the client loop ended after the link was closed.
        assertTrue(AppStart.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
                .stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().contains("LoopingForClinetSocket"))), 3000));

        service.destroy();
        // A refused connect ends the wait as true; a connect that succeeds means the port is still
        // open, so the check repeats.
        assertTrue("the port is still open", AppStart.waitFor(() -> {
            try (Socket open = new Socket("127.0.0.2", 45599)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        }, 3000));
    }

    private static Socket connect() throws Exception {
        // Up to 50 tries 100 ms apart, about five seconds, while the server may not be listening
        // yet; only ConnectException is retried.
        for (int tries = 0; tries < 50; tries++) {
            try {
                Socket link = new Socket("127.0.0.2", 45599);
                // A 3 s read timeout turns a missing reply into a failure instead of a hang.
                link.setSoTimeout(3000);
                return link;
            } catch (ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no server on port 45599");
    }
}
