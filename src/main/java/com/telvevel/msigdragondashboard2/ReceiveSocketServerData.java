package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ReceiveSocketServerData implements Runnable {
    int rootFragmentID;

    private Socket socket;
    RootFragment rootFragment;
    MainActivity mainActivity;

    ReceiveSocketServerData(Socket clientSocket, RootFragment MainRootFragment, MainActivity mainActivityPass, int rootFragmentIDPass){
        socket = clientSocket;
        rootFragment = MainRootFragment;
        mainActivity = mainActivityPass;
        rootFragmentID = rootFragmentIDPass;

    }

    //receive server packets and notify the current fragment through broadcasts
    public void run() {
        try {
            DataInputStream in = null;

            while (true){

                if(socket.isConnected()){

                    in = new DataInputStream(socket.getInputStream());

                    //each package is read whole by the length in its header; the reads wait for
                    //data, and the end of the stream or a closed socket ends this receiver
                    byte[] byteLenth = null;

                    int totalPackageLenth = 7;
                    int pkgLengthFromHeader = 0;
                    byte[] header = new byte[6];
                    ByteArrayOutputStream packageBuffer = null;
                    int countTimes = 0;
                    do{
                        if(countTimes == 6){
                            Log.d("header", Integer.toHexString(header[0]) + " " + Integer.toHexString(header[1])+ " " + Integer.toHexString(header[2])+ " " + Integer.toHexString(header[3])+ " " + Integer.toHexString(header[4])+ " " + Integer.toHexString(header[5]));
                            //parsing data header
                            pkgLengthFromHeader = getDataLengthInHeader(header);
                            //a package holds at least the header and the two command bytes
                            if(pkgLengthFromHeader < header.length + 2 || pkgLengthFromHeader == Integer.MAX_VALUE)
                                throw new IOException("Invalid package length: " + pkgLengthFromHeader);
                            packageBuffer = new ByteArrayOutputStream();
                            totalPackageLenth = pkgLengthFromHeader;
                            packageBuffer.write(header, 0, header.length);
                        }
                        else if (countTimes < 6){
                            //receiving first six bytes of data
                            header[countTimes] = in.readByte();
                        }
                        else{
                            //reveiving the rest data from the pipeline
                            packageBuffer.write(in.readByte());
                        }
                        countTimes++;



                    }while(totalPackageLenth >= countTimes);
                    byteLenth = packageBuffer.toByteArray();
                    Log.d("tuner", new String(byteLenth));

                    Integer[] intLength = new Integer[byteLenth.length];
                    for(int i = 0 ; i < byteLenth.length; i++)
                        intLength[i] = byteLenth[i] & 0xff;

                    int mainCMD, subCMD;

                    mainCMD = Integer.valueOf(byteLenth[6]);

                    subCMD = Integer.valueOf(byteLenth[7]);


                    switch (rootFragmentID){
                        case 0:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_PERFORMANCE");
                            switch (mainCMD){
                                case 1:
                                    switch (subCMD){
                                        case 16:
                                            rootFragment.byteSocketServerReceived = byteLenth;
                                            rootFragment.intSocketServerReceived = intLength;

                                            Intent getSystemTunerIntent = new Intent("BroadcastMessage");
                                            getSystemTunerIntent.putExtra("BroadcastSource", 1);
                                            getSystemTunerIntent.putExtra("BroadcastToDo", 5);
                                            mainActivity.sendBroadcast(getSystemTunerIntent);
                                            break;
                                        case 1:
                                            Intent saveSystemTunerIntent = new Intent("BroadcastMessage");
                                            saveSystemTunerIntent.putExtra("BroadcastSource", 1);
                                            saveSystemTunerIntent.putExtra("BroadcastToDo", 42);
                                            mainActivity.sendBroadcast(saveSystemTunerIntent);
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subCMD){
                                        case 17:
                                            rootFragment.byteSocketServerReceivedForSystemTuner = byteLenth;

                                            Intent getProcessListForSysTunerIntent = new Intent("BroadcastMessage");
                                            getProcessListForSysTunerIntent.putExtra("BroadcastSource", 1);
                                            getProcessListForSysTunerIntent.putExtra("BroadcastToDo", 6);
                                            mainActivity.sendBroadcast(getProcessListForSysTunerIntent);

                                            break;
                                    }
                                    break;
                            }
                            break;
                        case 1:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_TUNER");
                            switch (mainCMD){
                                case 2:
                                    switch (subCMD){
                                        case 17:
                                            rootFragment.byteSocketServerReceived = byteLenth;
                                            rootFragment.intSocketServerReceived = intLength;

                                            Intent getKBLedIntent = new Intent("BroadcastMessage");
                                            getKBLedIntent.putExtra("BroadcastSource", 1);
                                            getKBLedIntent.putExtra("BroadcastToDo", 34);
                                            mainActivity.sendBroadcast(getKBLedIntent);
                                            break;

                                        case 19:
                                            rootFragment.byteSocketServerReceivedExtra = byteLenth;
                                            rootFragment.intSocketServerReceivedExtra = intLength;

                                            Intent speakerNIntent = new Intent("BroadcastMessage");
                                            speakerNIntent.putExtra("BroadcastSource", 1);
                                            speakerNIntent.putExtra("BroadcastToDo", 35);
                                            mainActivity.sendBroadcast(speakerNIntent);
                                            break;

                                        case 21:
                                            if( rootFragment.byteSocketServerReceivedExtra2 == null) {
                                                rootFragment.byteSocketServerReceivedExtra2 = byteLenth;
                                                rootFragment.intSocketServerReceivedExtra2 = intLength;
                                            }

                                            Intent speakerNIntent2 = new Intent("BroadcastMessage");
                                            speakerNIntent2.putExtra("BroadcastSource", 1);
                                            speakerNIntent2.putExtra("BroadcastToDo", 36);
                                            mainActivity.sendBroadcast(speakerNIntent2);
                                            break;

                                        case 20:

                                            //byte 8 holds the icon index; a repeated icon ends this receiver
                                            switch (byteLenth[8]){

                                                case 0:
                                                    Log.d("iconlength0", "socket received : "+ byteLenth.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon0 == null){
                                                        rootFragment.byteSocketServerReceivedIcon0 = byteLenth;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 1:
                                                    Log.d("iconlength1", "socket received : "+byteLenth.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon1 == null){
                                                        rootFragment.byteSocketServerReceivedIcon1 = byteLenth;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 2:
                                                    Log.d("iconlength2", "socket received : "+byteLenth.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon2 == null){
                                                        rootFragment.byteSocketServerReceivedIcon2 = byteLenth;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 3:
                                                    Log.d("iconlength3", "socket received : "+byteLenth.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon3 == null){
                                                        rootFragment.byteSocketServerReceivedIcon3 = byteLenth;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 4:
                                                    Log.d("iconlength4", "socket received : "+byteLenth.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon4 == null){
                                                        rootFragment.byteSocketServerReceivedIcon4 = byteLenth;

                                                    }
                                                    else{ return;}
                                                    break;
                                            }

                                            Intent speakerNIntent3 = new Intent("BroadcastMessage");
                                            speakerNIntent3.putExtra("BroadcastSource", 1);
                                            speakerNIntent3.putExtra("BroadcastToDo", 38);
                                            mainActivity.sendBroadcast(speakerNIntent3);

                                            break;

                                        case 18:


                                            if(byteLenth[8] == 1){
                                                rootFragment.bWriteDataSuccessed = true;
                                            }
                                            else{
                                                rootFragment.bWriteDataSuccessed = false;
                                            }

                                            Intent wKBLedIntent = new Intent("BroadcastMessage");
                                            wKBLedIntent.putExtra("BroadcastSource", 1);
                                            wKBLedIntent.putExtra("BroadcastToDo", 11);
                                            mainActivity.sendBroadcast(wKBLedIntent);

                                            break;
                                    }
                                    break;
                            }
                            break;

                        case 6:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_LED");
                            switch (mainCMD){
                                case 3:
                                    switch (subCMD){
                                        case 17:
                                            rootFragment.byteSocketServerReceived = byteLenth;
                                            rootFragment.intSocketServerReceived = intLength;

                                            Intent readcmdLed = new Intent("BroadcastMessage");
                                            readcmdLed.putExtra("BroadcastSource", 1);
                                            readcmdLed.putExtra("BroadcastToDo", 7);
                                            mainActivity.sendBroadcast(readcmdLed);

                                            break;

                                        case 18:

                                            if(byteLenth[8] == 1){
                                                rootFragment.bWriteDataSuccessed = true;
                                            }
                                            else{
                                                rootFragment.bWriteDataSuccessed = false;
                                            }

                                            Intent writecmdLed = new Intent("BroadcastMessage");
                                            writecmdLed.putExtra("BroadcastSource", 1);
                                            writecmdLed.putExtra("BroadcastToDo", 8);
                                            mainActivity.sendBroadcast(writecmdLed);

                                            break;

                                    }
                                    break;
                            }
                            break;

                        case 5:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_SCREEN_SHOT");
                            switch (mainCMD){
                                case 4:
                                    switch (subCMD){
                                        case 16:
                                            rootFragment.byteSocketServerReceived = byteLenth;
                                            rootFragment.intSocketServerReceived = intLength;

                                            Intent getScreenShot = new Intent("BroadcastMessage");
                                            getScreenShot.putExtra("BroadcastSource", 1);
                                            getScreenShot.putExtra("BroadcastToDo", 33);
                                            mainActivity.sendBroadcast(getScreenShot);

                                            break;

                                    }
                                    break;
                            }
                            break;

                        case 3:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_VR");
                            switch (mainCMD){
                                case 6:
                                    switch (subCMD){
                                        case 16:
                                            rootFragment.byteSocketServerReceived = null;
                                            rootFragment.intSocketServerReceived = null;
                                            rootFragment.byteSocketServerReceived = byteLenth;
                                            rootFragment.intSocketServerReceived = intLength;

                                            Intent getVR1 = new Intent("BroadcastMessage");
                                            getVR1.putExtra("BroadcastSource", 1);
                                            getVR1.putExtra("BroadcastToDo", 41);
                                            mainActivity.sendBroadcast(getVR1);
                                            break;

                                        case 17:
                                            rootFragment.byteSocketServerReceivedExtra = byteLenth;
                                            rootFragment.intSocketServerReceivedExtra = intLength;

                                            Intent getVR2 = new Intent("BroadcastMessage");
                                            getVR2.putExtra("BroadcastSource", 1);
                                            getVR2.putExtra("BroadcastToDo", 12);
                                            mainActivity.sendBroadcast(getVR2);
                                            break;

                                        case 18:
                                            rootFragment.byteSocketServerReceivedTemp = byteLenth;
                                            rootFragment.intSocketServerReceivedTemp = intLength;

                                            //this intent is prepared but not sent
                                            Intent getVR3 = new Intent("BroadcastMessage");
                                            getVR3.putExtra("BroadcastSource", 1);
                                            getVR3.putExtra("BroadcastToDo", 12);
                                            break;

                                    }
                                    break;
                                case 7:
                                    switch (subCMD){
                                        case 16:
                                            rootFragment.byteSocketServerReceivedExtra2 = byteLenth;
                                            rootFragment.intSocketServerReceivedExtra2 = intLength;

                                            Intent getVR4 = new Intent("BroadcastMessage");
                                            getVR4.putExtra("BroadcastSource", 1);
                                            getVR4.putExtra("BroadcastToDo", 13);
                                            mainActivity.sendBroadcast(getVR4);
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
        }
    }

    //package length as a big-endian int in header bytes 2..5
    private int getDataLengthInHeader(byte[] inputArray) {

        return (inputArray[2] << 24) & 0xff000000| (inputArray[3] << 16) & 0xff0000| (inputArray[4] << 8) & 0xff00| (inputArray[5] << 0) & 0xff ;
    }

    //true when both buffers have the same length and the same six header bytes
    private boolean isTheFirstIconPackage(byte[] tempBuffer, byte[] receivedBuffer){

        boolean result = false;

        if(tempBuffer.length == receivedBuffer.length){

            if(tempBuffer[0] == receivedBuffer[0] && tempBuffer[1] == receivedBuffer[1]&&
                    tempBuffer[2] == receivedBuffer[2] &&tempBuffer[3] == receivedBuffer[3]&&
                    tempBuffer[4] == receivedBuffer[4]&& tempBuffer[5] == receivedBuffer[5] )

            {

                result = true;
            }
            else{
                result = false;
            }
        }

        return result;
    }
}
