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
                    byte[] byteLenth = Arrays.copyOf(header, ByteBuffer.wrap(header).getInt(2));
                    in.readFully(byteLenth, header.length, byteLenth.length - header.length);
                    Integer[] intLength = new Integer[byteLenth.length];
                    for(int i = 0 ; i < byteLenth.length; i++)
                        intLength[i] = byteLenth[i] & 0xff;

                    Log.d("Socket Activity",new String(byteLenth));

                    int mainCMD, subCMD;

                    mainCMD = Integer.valueOf(byteLenth[6]);

                    subCMD = Integer.valueOf(byteLenth[7]);

                    switch (baseActivityID){

                        case 0:
                        case 1:

                            switch (mainCMD){
                                case 0:
                                    switch (subCMD){
                                        case 16:
                                            Log.d("ReceiveActivity", "CMD_CODE_SERVER_INFO_RESULT");
                                            baseActivity.byteSocketServerReceived = null;
                                            baseActivity.intSocketServerReceived = null;
                                            baseActivity.byteSocketServerReceived = byteLenth;
                                            baseActivity.intSocketServerReceived = intLength;
                                            running = false;

                                            Intent checkSocket = new Intent("BroadcastMessage");
                                            checkSocket.putExtra("BroadcastSource", 1);
                                            checkSocket.putExtra("BroadcastToDo", 40);
                                            baseActivity.sendBroadcast(checkSocket);
                                            break;
                                    }
                                    break;
                            }
                            break;


                        case 3:

                            switch (mainCMD){
                                case 5:
                                    switch (subCMD){
                                        case 24:
                                            baseActivity.byteSocketServerReceived = byteLenth;
                                            baseActivity.intSocketServerReceived = intLength;

                                            Intent notifyCurrentRootFileData = new Intent("BroadcastMessage");
                                            notifyCurrentRootFileData.putExtra("BroadcastSource", 1);
                                            notifyCurrentRootFileData.putExtra("BroadcastToDo", 39);
                                            baseActivity.sendBroadcast(notifyCurrentRootFileData);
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
            Log.d("Receive data", e.toString());
            running = false;
        }
    }




}
