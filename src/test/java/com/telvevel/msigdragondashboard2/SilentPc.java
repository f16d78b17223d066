package com.telvevel.msigdragondashboard2;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import android.app.Activity;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pcstandin.PcStandIn;

/**
 * A PC that does not answer: it listens on port 45599 of the given address but accepts no one, and
 * its queue is already full, so a connect to it waits until its timeout runs out.
 */
final class SilentPc implements Closeable {
    private final ServerSocket server = new ServerSocket();
    private final List<Socket> queued = new ArrayList<>();

    SilentPc(String address) throws IOException {
        InetSocketAddress at = new InetSocketAddress(address, 45599);
        server.setReuseAddress(true);
        server.bind(at, 1);
        while (true) {
            Socket socket = new Socket();
            try {
                socket.connect(at, 300);
                queued.add(socket);
            } catch (SocketTimeoutException full) {
                socket.close();
                return;
            }
        }
    }

    /**
     * Closes the stand-in and puts a silent PC on its address, then pauses and resumes the screen:
     * its pages close their sockets when paused and make new ones when resumed, so their next sends
     * connect anew.
     */
    static SilentPc insteadOf(PcStandIn pc, Activity screen) throws IOException {
        pc.close();
        SilentPc silent = new SilentPc(pc.address);
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        AppStart.idle(Duration.ofMillis(100));
        return silent;
    }

    /** Real milliseconds that the action keeps the calling (main) thread. */
    static long millis(Runnable action) {
        long start = System.nanoTime();
        action.run();
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Override
    public void close() throws IOException {
        for (Socket socket : queued) socket.close();
        server.close();
    }
}
