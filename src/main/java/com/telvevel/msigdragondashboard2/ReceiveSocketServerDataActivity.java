/*
 * Reads framed replies on its own thread for an activity-level screen and passes them on through
 * broadcasts. run loops while running is true. Each pass reads a six-byte header, takes the
 * big-endian total length from bytes 2..5, reads the rest, and routes the package by
 * baseActivityID, main command (byte 6) and sub command (byte 7). Handled replies are stored on
 * baseActivity before the broadcast so that listeners can read them. The loop stops after a server
 * info reply or on any exception.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ReceiveSocketServerDataActivity implements Runnable {
    private Socket socket;
    BaseActivity baseActivity;
    int baseActivityID;
    /**
     * Cleared after the server info reply so that the loop ends once that reply is handled; also
     * cleared on any exception.
     */
    private boolean running = true;

    ReceiveSocketServerDataActivity(Socket clientSocket, BaseActivity BaseActivityPass, int baseActivityIDPass){
        socket = clientSocket;
        baseActivity = BaseActivityPass;
        baseActivityID = baseActivityIDPass;

    }

    public void run() {
        try {
            while (running){

                if(socket.isConnected()){

                    DataInputStream in = new DataInputStream(socket.getInputStream());

                    //each reply is read whole by the length in its header; the reads wait for
                    //data, and the end of the stream or a closed socket ends this receiver
                    byte[] header = new byte[6];
                    in.readFully(header);
                    // ByteBuffer reads big-endian by default, which matches the header order.
                    // copyOf keeps the header and pads with zeros up to the total length, so the
                    // commands stay at 6 and 7. For a length of 10, the array holds 6 header bytes
                    // and readFully adds 4.
                    byte[] byteReceived = Arrays.copyOf(header, ByteBuffer.wrap(header).getInt(2));
                    // A length below 6 makes this count negative, and a negative length makes
                    // copyOf throw. Either way the catch ends the loop.
                    in.readFully(byteReceived, header.length, byteReceived.length - header.length);
                    Integer[] intReceived = new Integer[byteReceived.length];
                    for(int i = 0 ; i < byteReceived.length; i++)
                        intReceived[i] = byteReceived[i] & 0xff;

                    Log.d("Socket Activity",new String(byteReceived));

                    int mainCMD, subCMD;

                    mainCMD = byteReceived[6];

                    subCMD = byteReceived[7];

                    switch (baseActivityID){

                        // The connecting and QR screens handle the server info reply in the same
                        // way.
                        case Constants.ACTIVITY_CONNECTING:
                        case Constants.ACTIVITY_QR:

                            switch (mainCMD){
                                case Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_SERVER_INFO_RESULT:
                                            Log.d("ReceiveActivity", "CMD_CODE_SERVER_INFO_RESULT");
                                            baseActivity.byteSocketServerReceived = null;
                                            baseActivity.intSocketServerReceived = null;
                                            baseActivity.byteSocketServerReceived = byteReceived;
                                            baseActivity.intSocketServerReceived = intReceived;
                                            // Set before the broadcast. The current pass finishes,
                                            // and then the while loop exits, so later socket data
                                            // is not read by this object.
                                            running = false;

                                            Intent serverInfoIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            serverInfoIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            serverInfoIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_CONNECTING_SERVER_INFO_RESULT);
                                            baseActivity.sendBroadcast(serverInfoIntent);
                                            break;
                                    }
                                    break;
                            }
                            break;


                        case Constants.ACTIVITY_REMOTE_CONTROL_MUSIC:

                            switch (mainCMD){
                                case Constants.CMD_GROUP_REMOTE_CONTROL_PARAMETER_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_WMP_GET_FILE_LIST_RESULT:
                                            baseActivity.byteSocketServerReceived = byteReceived;
                                            baseActivity.intSocketServerReceived = intReceived;

                                            Intent musicFileListIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            musicFileListIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            musicFileListIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_REMOTE_CONTROL_WMP_GET_FILE_LIST_RESULT);
                                            baseActivity.sendBroadcast(musicFileListIntent);
                                            break;
                                    }
                                    break;
                            }
                            break;


                        default:
                            break;
                    }

                }
                //the sending thread connects the socket; pausing lets this thread see that
                else Thread.sleep(10);

            }


        } catch (Exception e) {
            // Logs the error and ends the thread.
            Log.d("Receive data", e.toString());
            running = false;
        }
    }




}
