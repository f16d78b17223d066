/*
 * Sends one framed command to the socket server over a socket shared with other senders, as a
 * Runnable meant for a background thread. run resolves the address, connects only if the socket is
 * not yet connected, prefixes the command with a six-byte header and writes it; every failure is
 * logged rather than thrown.
 */
package com.telvevel.msigdragondashboard2;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SendCommandToSocketServer implements Runnable {
    private String sIP;
    private byte[] byteCommand;
    private Socket socket;

    /**
     * The socket must be non-null, since run synchronizes on it; the command array is kept by
     * reference.
     */
    SendCommandToSocketServer(String IP, byte[] command, Socket socketInput) {
        sIP = IP;
        byteCommand = command;
        socket = socketInput;
    }

    @Override
    public void run() {
        // Senders do not wait for each other, so the connect and the write on a shared socket are
        // taken one at a time.
        synchronized (socket) {
            // UnknownHostException and SocketException are both IOExceptions, so the catches below
            // must stay in this order for each to log its own message.
            try {
                //[1] Prepare to initiate a new instance of socket
                InetAddress serverAddr = InetAddress.getByName(sIP);
                SocketAddress  sc_add = new InetSocketAddress(serverAddr, Constants.socketServerPort);

                //[2] Try to connect to server
                try {
                    // A failed connect, including the 2000 millisecond timeout, is only logged;
                    // getOutputStream then throws on the unconnected socket and the outer catch
                    // reports it.
                    if (!socket.isConnected())
                        socket.connect(sc_add, 2000);
                } catch (Exception e) {
                    Log.d("Socket Server", e.toString());
                }
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());


                int byteHeaderLength = 6;
                byte[] byteHeaderPart1 = {1, (byte) 0xff};
                int byteCommandTotalLength = byteHeaderLength + byteCommand.length;
                // The header is the bytes 1 and 0xff, then the total frame length as a four-byte
                // big-endian int, ByteBuffer's default order; for a 3-byte command the length is
                // 9, so the frame is 1, -1, 0, 0, 0, 9 followed by the command.
                byte[] byteHeaderPart2 = ByteBuffer.allocate(4).putInt(byteCommandTotalLength).array();

                byte[] byteFinalCommand = new byte[byteCommandTotalLength];
                ByteBuffer byteFinalCommandBuffer = ByteBuffer.wrap(byteFinalCommand);
                byteFinalCommandBuffer.put(byteHeaderPart1);
                byteFinalCommandBuffer.put(byteHeaderPart2);
                byteFinalCommandBuffer.put(byteCommand);

                for (int i=0;i<byteFinalCommand.length;i++)
                    Log.d("FinalCommand", String.valueOf(byteFinalCommand[i]));

                //[3] Send the command through the socket's output stream
                out.write(byteFinalCommand, 0, byteFinalCommand.length);

                out.flush();
            } catch (UnknownHostException e) {
                Log.d("Socket Server", "InetAddress object failed");
            } catch (SocketException e) {
                Log.d("Socket Server", "socket failed!");
            } catch (IOException e) {
                Log.d("Socket Server", "delivery failed");
            }
        }
    }
}
