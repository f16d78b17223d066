package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.net.Socket;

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
                    Long tryStartTime = System.currentTimeMillis();

                    //wait up to three seconds for incoming data
                    while(in == null || in.available() <= 0) {


                        Long timeSpent = System.currentTimeMillis() - tryStartTime;
                        if(timeSpent >=  3 * 1000){

                            break;
                        }

                    }

                    if(in != null && in.available() > 0)
                    {
                        int dataLenth = in.available();
                        byte[] byteLenth = new byte[dataLenth];
                        in.readFully(byteLenth);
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
