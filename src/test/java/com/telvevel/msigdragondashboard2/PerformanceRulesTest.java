/*
 * Runs its own server socket instead of PcStandIn, so the test picks every byte of each
 * performance reply. rawPc accepts links on daemon threads and answers each framed request from
 * the shared packet field, so setting packet mid-test changes what the next poll receives. The
 * single test sets one packet, waits for a field to show it, checks every text and row, then swaps
 * the packet and repeats. Together the two packets cover loads above 100, the 255 none marker,
 * two-byte fan speeds, the case of unit texts, an unknown unit and which clock row is shown.
 */
package com.telvevel.msigdragondashboard2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;

import pcstandin.PcStandIn;

/**
 * The rules the performance figures rest on, from replies the stand-in can't make (it reads this
 * machine): loads over 100, the none markers, fan bytes, unit texts and clock fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceRulesTest extends MainScreenCase {
    private ServerSocket rawPc;
    /**
     * Volatile because the test thread writes it while reader threads read it for each reply.
     */
    private volatile byte[] packet;

    @After
    public void stopRawPc() throws IOException {
        rawPc.close();
    }

    @Test
    public void loadsOver100AreZeroMarkersAreNoneUnitsMatchAnyCase() throws Exception {
        rawPc = rawPc("127.0.0.53");
        // CPU 150, GPU none, memory 100, disk 101, fan 1 4*256+176, fan 2 none, GPU none, CPU 45 degC
        packet = performance(new int[] {150, 255, 100, 101, 4, 176, 255, 255, 255, 45}, "0;12.5 kb/s;3 MB/S;1600;1700;NOTSUPPORT;NOTSUPPORT");
        MainActivity main = (MainActivity) AppStart.linkTo("127.0.0.53");
        // The fan text first reads "1200 RPM" only once this packet has been applied, so it marks
        // the reply as shown.
        assertTrue(AppStart.waitFor(() -> text(main, R.id.tvFanSpeedValue).equals("1200 RPM"), 15000));
        AppStart.idle(Duration.ofMillis(100));
        // CPU 150 and disk 101 show 0 while memory 100 shows 100, so 100 is the highest load shown
        // as is, and lower-case "kb/s" and upper-case "MB/S" come out as "KB/s" and "MB/s".
        assertTexts(main, R.id.tvCPUValue, "0", R.id.tvGPUValue, "None", R.id.tvMemoryValue, "100", R.id.tvDiskLoadingValue, "0",
                R.id.tvFanSpeed2Value, "None", R.id.tvGPUDegreeValue, "None", R.id.tvCPUDegreeValue, "45 °C",
                R.id.tvLanValue, "12.5 KB/s", R.id.tvWifiValue, "3 MB/s", R.id.tvMemoryClockValue, "1600", R.id.tvMemoryClock2Value, "1700");
        assertEquals(0, ((ProgressBar) main.findViewById(R.id.pbCPU)).getProgress());
        // Memory clocks 1600 and 1700 show their row, while the NOTSUPPORT core clocks leave the
        // core row hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rowMemoryClock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rowCoreClock).getVisibility());

        // GPU 101 is 0, not none; 65534 rpm and 254 degC are values; an unknown unit is bytes
        packet = performance(new int[] {5, 101, 6, 7, 255, 254, 0, 0, 254, 46}, "0;7 bytes/s;9 Gb/s;NOTSUPPORT;x;2000;2100");
        // CPU 5 differs from the first packet's 0, so this text marks the new packet's arrival.
        assertTrue(AppStart.waitFor(() -> text(main, R.id.tvCPUValue).equals("5"), 15000));
        AppStart.idle(Duration.ofMillis(100));
        assertTexts(main, R.id.tvGPUValue, "0", R.id.tvFanSpeedValue, "65534 RPM", R.id.tvFanSpeed2Value, "0 RPM",
                R.id.tvGPUDegreeValue, "254 °C", R.id.tvLanValue, "7 Bytes/s", R.id.tvWifiValue, "9 Bytes/s",
                R.id.tvCoreClockValue, "2000", R.id.tvCoreClock2Value, "2100");
        // With memory clocks NOTSUPPORT and "x" the memory row hides, and core clocks 2000 and
        // 2100 show the core row.
        assertEquals(View.GONE, main.findViewById(R.id.rowMemoryClock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rowCoreClock).getVisibility());
    }

    /** Reply data: 12 binary bytes (the given ten, then 0 and FPS 0), then the text. */
    private static byte[] performance(int[] bytes, String text) {
        // The size is 1 count byte, 10 given bytes, 2 zero bytes and the text, so bytes must hold
        // ten values, and text.length() matches the UTF-8 byte count only for ASCII text.
        ByteBuffer data = ByteBuffer.allocate(13 + text.length()).put((byte) 12);
        // The cast keeps the low 8 bits, so 255 is written as 0xFF.
        for (int b : bytes) data.put((byte) b);
        // The buffer is filled exactly, so array() is the whole packet.
        return data.put(new byte[2]).put(text.getBytes(UTF_8)).array();
    }

    /** A PC that answers the server info, and each performance request with the packet set last. */
    private ServerSocket rawPc(String address) throws IOException {
        ServerSocket server = new ServerSocket();
        // Bound on PcStandIn.PORT at the test's own loopback address, so the app reaches it the
        // same way it reaches PcStandIn.
        server.bind(new InetSocketAddress(address, PcStandIn.PORT));
        Thread acceptor = new Thread(() -> {
            // Once @After closes the server, accept throws, the exception is swallowed and the
            // loop condition ends the thread.
            while (!server.isClosed()) try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> {
                    // Try-with-resources closes the link when the reader ends on end of stream or
                    // any IOException.
                    try (Socket s = socket) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        byte[] header = new byte[6];
                        while (true) {
                            // readFully blocks for all six header bytes and throws EOFException
                            // when the app closes the link, which ends this reader.
                            in.readFully(header);
                            // The big-endian int at offset 2 of the header is the whole frame
                            // length, so the body is that length minus the 6 header bytes.
                            byte[] body = new byte[ByteBuffer.wrap(header, 2, 4).getInt() - 6];
                            in.readFully(body);
                            // The first body byte picks the reply: 0 gets a server-info text, 1
                            // gets the current packet, and any other value gets no reply.
                            byte[] data = body[0] == 0 ? "Raw PC;2.0;VR".getBytes(UTF_8) : body[0] == 1 ? packet : null;
                            // The reply header is 1, 0xFF, the total length, the echoed first body
                            // byte and the second body byte plus 0x10, so a 40-byte packet is sent
                            // as a 48-byte frame.
                            if (data != null)
                                s.getOutputStream().write(ByteBuffer.allocate(8 + data.length).put((byte) 1).put((byte) 0xFF)
                                        .putInt(8 + data.length).put(body[0]).put((byte) (body[1] + 0x10)).put(data).array());
                        }
                    } catch (IOException closed) {
                    }
                });
                // Daemon threads keep links left open from holding up the JVM's exit.
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        // Returned while it is still accepting, so the caller can keep it for @After to close.
        return server;
    }
}
