/*
 * Runs on its own thread and reads framed packages from a connected socket, then passes the
 * results to the UI. run loops forever. It waits until the socket is connected, reads one package
 * whose total length comes from header bytes 2..5 through getDataLengthInHeader, and then routes
 * it by rootFragmentID, main command (byte 6) and sub command (byte 7). Each handled reply is
 * first stored in a field of the shared rootFragment and only then announced with a broadcast
 * through mainActivity, so a listener that reads those fields on the broadcast finds them filled.
 * Any exception, including the end of the stream, is logged and ends the thread.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ReceiveSocketServerData implements Runnable {
    /**
     * Selects which group of replies run handles; packages meant for other screens are still read
     * in full and then dropped by the default branches.
     */
    int rootFragmentID;

    private Socket socket;
    /**
     * Shared with the UI: run writes reply buffers and result flags into its fields, and the
     * broadcast listeners read them from there.
     */
    RootFragment rootFragment;
    MainActivity mainActivity;

    /**
     * Only keeps the references; nothing is read from the socket until run is started on a thread.
     */
    ReceiveSocketServerData(Socket clientSocket, RootFragment MainRootFragment, MainActivity mainActivityPass, int rootFragmentIDPass){
        socket = clientSocket;
        rootFragment = MainRootFragment;
        mainActivity = mainActivityPass;
        rootFragmentID = rootFragmentIDPass;

    }

    //receive server packets and notify the current fragment through broadcasts
    public void run() {
        // One try block covers the whole loop, so the first exception of any kind ends reading for
        // good.
        try {
            DataInputStream in = null;

            while (true){

                if(socket.isConnected()){

                    in = new DataInputStream(socket.getInputStream());

                    //each package is read whole by the length in its header; the reads wait for
                    //data, and the end of the stream or a closed socket ends this receiver
                    byte[] byteReceived = null;

                    // Starts at 7 only so that the loop keeps going until the header is complete
                    // at pass 6; it is then replaced by the real length from the header.
                    int totalPackageLenth = 7;
                    int pkgLengthFromHeader = 0;
                    byte[] header = new byte[6];
                    // Created only when the header is parsed, so the body branch below always
                    // writes into the buffer made for the current package.
                    ByteArrayOutputStream packageBuffer = null;
                    // Counts loop passes: passes 0..5 fill the header, pass 6 parses it, and
                    // passes 7..total each read one body byte. For a length of 10, passes 7, 8, 9
                    // and 10 read four bytes, so packageBuffer ends with 6 + 4 = 10 bytes.
                    int countTimes = 0;
                    do{
                        if(countTimes == 6){
                            // Reached once per package, right after the sixth header byte. The
                            // check below also refuses Integer.MAX_VALUE, because countTimes could
                            // never exceed it and the loop condition would stay true. A negative
                            // length, which comes from a set top bit in byte 2, falls under the
                            // minimum.
                            Log.d("header", Integer.toHexString(header[0]) + " " + Integer.toHexString(header[1])+ " " + Integer.toHexString(header[2])+ " " + Integer.toHexString(header[3])+ " " + Integer.toHexString(header[4])+ " " + Integer.toHexString(header[5]));
                            //parsing data header
                            pkgLengthFromHeader = getDataLengthInHeader(header);
                            //a package holds at least the header and the two command bytes
                            if(pkgLengthFromHeader < header.length + 2 || pkgLengthFromHeader == Integer.MAX_VALUE)
                                throw new IOException("Invalid package length: " + pkgLengthFromHeader);
                            packageBuffer = new ByteArrayOutputStream();
                            totalPackageLenth = pkgLengthFromHeader;
                            // The header is copied into the buffer so that byteReceived holds the
                            // whole package and the command bytes stay at indexes 6 and 7.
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
                    byteReceived = packageBuffer.toByteArray();
                    // Decodes with the platform default charset and only for logging, so binary
                    // packages show as unreadable text.
                    Log.d("tuner", new String(byteReceived));

                    // Unsigned copy with values 0..255 for readers that need byte values above
                    // 127; byteReceived keeps the signed bytes.
                    Integer[] intReceived = new Integer[byteReceived.length];
                    for(int i = 0 ; i < byteReceived.length; i++)
                        intReceived[i] = byteReceived[i] & 0xff;

                    int mainCMD, subCMD;

                    // A signed byte widened to int, so a command byte of 0x80 or more becomes
                    // negative; the case labels are compared against this signed value.
                    mainCMD = byteReceived[6];

                    // Signed in the same way as mainCMD. Both reads need a package of at least 8
                    // bytes, which the length check above ensures.
                    subCMD = byteReceived[7];


                    // Routing is nested three deep: screen, then main command, then sub command.
                    // Any combination that does not match falls through with no stored data and no
                    // broadcast.
                    switch (rootFragmentID){
                        case Constants.FRAGMENT_PERFORMANCE:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_PERFORMANCE");
                            switch (mainCMD){
                                case Constants.CMD_GROUP_OPERATE_PERFORMANCE_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_PERFORMANCE_DATA_RESULT:
                                            // Stored before the broadcast so that the listener
                                            // handling MSG_UPDATEUI_PERFORMANCE can read both
                                            // forms.
                                            rootFragment.byteSocketServerReceived = byteReceived;
                                            rootFragment.intSocketServerReceived = intReceived;

                                            Intent updatePerformanceIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            updatePerformanceIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            updatePerformanceIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_PERFORMANCE);
                                            mainActivity.sendBroadcast(updatePerformanceIntent);
                                            break;
                                        case Constants.CMD_CODE_PERFORMANCE_WARNING_SEND:
                                            // Nothing from this package is stored; the broadcast
                                            // itself is the whole signal.
                                            Intent performanceWarningIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            performanceWarningIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            performanceWarningIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PERFORMANCE_WARNING_SEND);
                                            mainActivity.sendBroadcast(performanceWarningIntent);
                                            break;
                                    }
                                    break;
                                case Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_RESULT:
                                            // On the performance screen, tuner settings go to a
                                            // separate field so the performance buffers stay
                                            // untouched; no unsigned copy is kept in this case.
                                            rootFragment.byteSocketServerReceivedForSystemTuner = byteReceived;

                                            Intent updateTunerIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            updateTunerIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            updateTunerIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_TUNER);
                                            mainActivity.sendBroadcast(updateTunerIntent);

                                            break;
                                    }
                                    break;
                            }
                            break;
                        case Constants.FRAGMENT_TUNER:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_TUNER");
                            switch (mainCMD){
                                case Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_RESULT:
                                            // On the tuner screen the settings reply uses the main
                                            // fields together with its unsigned copy.
                                            rootFragment.byteSocketServerReceived = byteReceived;
                                            rootFragment.intSocketServerReceived = intReceived;

                                            Intent tunerSettingsIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            tunerSettingsIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            tunerSettingsIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_GET_SYSTEM_TUNER_DATA_RESULT);
                                            mainActivity.sendBroadcast(tunerSettingsIntent);
                                            break;

                                        case Constants.CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_RESULT:
                                            // Kept in the Extra fields so that the settings reply
                                            // in the main fields is not overwritten.
                                            rootFragment.byteSocketServerReceivedExtra = byteReceived;
                                            rootFragment.intSocketServerReceivedExtra = intReceived;

                                            Intent nahimicIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            nahimicIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            nahimicIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_GET_NAHIMIC_DATA_RESULT);
                                            mainActivity.sendBroadcast(nahimicIntent);
                                            break;

                                        case Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_RESULT:
                                            // Only the first profile settings reply is kept. Later
                                            // ones leave the stored buffer as it is but still send
                                            // the broadcast, so listeners keep seeing the first
                                            // reply.
                                            if( rootFragment.byteSocketServerReceivedExtra2 == null) {
                                                rootFragment.byteSocketServerReceivedExtra2 = byteReceived;
                                                rootFragment.intSocketServerReceivedExtra2 = intReceived;
                                            }

                                            Intent profileSettingsIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            profileSettingsIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            profileSettingsIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_GET_PROFILE_SETTING_DATA_RESULT);
                                            mainActivity.sendBroadcast(profileSettingsIntent);
                                            break;

                                        case Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_ICON_RESULT:

                                            //byte 8 holds the icon index; a repeated icon ends this receiver
                                            switch (byteReceived[8]){

                                                // Each icon slot from 0 to 4 is filled only once. An
                                                // index outside 0..4 stores nothing, and the
                                                // broadcast below is still sent. A package shorter
                                                // than nine bytes throws at byte 8, and the outer
                                                // catch then ends the thread.
                                                case 0:
                                                    Log.d("iconlength0", "socket received : "+ byteReceived.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon0 == null){
                                                        rootFragment.byteSocketServerReceivedIcon0 = byteReceived;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 1:
                                                    Log.d("iconlength1", "socket received : "+byteReceived.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon1 == null){
                                                        rootFragment.byteSocketServerReceivedIcon1 = byteReceived;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 2:
                                                    Log.d("iconlength2", "socket received : "+byteReceived.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon2 == null){
                                                        rootFragment.byteSocketServerReceivedIcon2 = byteReceived;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 3:
                                                    Log.d("iconlength3", "socket received : "+byteReceived.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon3 == null){
                                                        rootFragment.byteSocketServerReceivedIcon3 = byteReceived;

                                                    }
                                                    else{ return;}
                                                    break;

                                                case 4:
                                                    Log.d("iconlength4", "socket received : "+byteReceived.length);
                                                    if(rootFragment.byteSocketServerReceivedIcon4 == null){
                                                        rootFragment.byteSocketServerReceivedIcon4 = byteReceived;

                                                    }
                                                    else{ return;}
                                                    break;
                                            }

                                            // Reached for the first copy of an icon and for
                                            // indexes outside 0..4; for a new icon, the listener
                                            // finds it in its slot field.
                                            Intent profileIconIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            profileIconIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            profileIconIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_GET_PROFILE_ICON_RESULT);
                                            mainActivity.sendBroadcast(profileIconIntent);

                                            break;

                                        case Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_RESULT:


                                            // Byte 8 carries the write result. The flag is set
                                            // before the broadcast so that the listener sees the
                                            // outcome, and any value other than
                                            // CMD_RESULT_SUCCESSED counts as a failure.
                                            if(byteReceived[8] == Constants.CMD_RESULT_SUCCESSED){
                                                rootFragment.bWriteDataSuccessed = true;
                                            }
                                            else{
                                                rootFragment.bWriteDataSuccessed = false;
                                            }

                                            Intent tunerWriteResultIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            tunerWriteResultIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            // Announced with MSG_REGETDATA_TUNER rather than a
                                            // settings message, so the listener can tell a
                                            // finished write from a read result.
                                            tunerWriteResultIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_REGETDATA_TUNER);
                                            mainActivity.sendBroadcast(tunerWriteResultIntent);

                                            break;
                                    }
                                    break;
                            }
                            break;

                        case Constants.FRAGMENT_LED:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_LED");
                            switch (mainCMD){
                                case Constants.CMD_GROUP_OPERATE_LED_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_LED_GET_SETTINGS_RESULT:
                                            // The LED read reply fills the main fields, in the
                                            // same way as the tuner settings reply on the tuner
                                            // screen.
                                            rootFragment.byteSocketServerReceived = byteReceived;
                                            rootFragment.intSocketServerReceived = intReceived;

                                            Intent readcmdLed = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            readcmdLed.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            readcmdLed.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_LED);
                                            mainActivity.sendBroadcast(readcmdLed);

                                            break;

                                        case Constants.CMD_CODE_LED_SET_SETTINGS_RESULT:

                                            // The same result handling as the tuner write: byte 8
                                            // is compared with CMD_RESULT_SUCCESSED to set
                                            // bWriteDataSuccessed before MSG_REGETDATA_LED goes
                                            // out.
                                            if(byteReceived[8] == Constants.CMD_RESULT_SUCCESSED){
                                                rootFragment.bWriteDataSuccessed = true;
                                            }
                                            else{
                                                rootFragment.bWriteDataSuccessed = false;
                                            }

                                            Intent writecmdLed = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            writecmdLed.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            writecmdLed.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_REGETDATA_LED);
                                            mainActivity.sendBroadcast(writecmdLed);

                                            break;

                                    }
                                    break;
                            }
                            break;

                        case Constants.FRAGMENT_SCREEN_SHOT:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_SCREEN_SHOT");
                            switch (mainCMD){
                                case Constants.CMD_GROUP_OPERATE_SCREEN_SHOT_DATA:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_SCREEN_SHOT_RESULT:
                                            // Stored whole, header and command bytes included, so
                                            // the data after them starts at index 8.
                                            rootFragment.byteSocketServerReceived = byteReceived;
                                            rootFragment.intSocketServerReceived = intReceived;

                                            Intent getScreenShot = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            getScreenShot.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            getScreenShot.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_SHOW_SCREEN_SHOT);
                                            mainActivity.sendBroadcast(getScreenShot);

                                            break;

                                    }
                                    break;
                            }
                            break;

                        case Constants.FRAGMENT_VR:
                            Log.d("FRAGMENT_NAME", "FRAGMENT_VR");
                            switch (mainCMD){
                                case Constants.CMD_GROUP_VR_CONTROL:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_VR_GET_GAME_NAME_RESULT:
                                            rootFragment.byteSocketServerReceived = null;
                                            rootFragment.intSocketServerReceived = null;
                                            // The game name reply fills the main fields and is
                                            // announced with MSG_VR_GET_SETTING_REQUEST, not with
                                            // an update message.
                                            rootFragment.byteSocketServerReceived = byteReceived;
                                            rootFragment.intSocketServerReceived = intReceived;

                                            Intent vrGameNameIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            vrGameNameIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            vrGameNameIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_VR_GET_SETTING_REQUEST);
                                            mainActivity.sendBroadcast(vrGameNameIntent);
                                            break;

                                        case Constants.CMD_CODE_VR_GET_SETTING_RESULT:
                                            // Settings go to the Extra fields so that the game
                                            // name in the main fields stays available.
                                            rootFragment.byteSocketServerReceivedExtra = byteReceived;
                                            rootFragment.intSocketServerReceivedExtra = intReceived;

                                            Intent vrSettingIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            vrSettingIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            vrSettingIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_VR);
                                            mainActivity.sendBroadcast(vrSettingIntent);
                                            break;

                                        case Constants.CMD_CODE_VR_SET_SETTING_RESULT:
                                            // Kept in the Temp fields, apart from the game name
                                            // and settings buffers.
                                            rootFragment.byteSocketServerReceivedTemp = byteReceived;
                                            rootFragment.intSocketServerReceivedTemp = intReceived;

                                            //this intent is prepared but not sent
                                            Intent vrSetSettingIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            vrSetSettingIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            vrSetSettingIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_VR);
                                            break;

                                    }
                                    break;
                                case Constants.CMD_GROUP_VOICE_CONTROL:
                                    switch (subCMD){
                                        case Constants.CMD_CODE_VOICE_STRING_RESULT:
                                            // Voice results use the Extra2 fields, so they leave
                                            // the game name, settings and Temp buffers untouched.
                                            rootFragment.byteSocketServerReceivedExtra2 = byteReceived;
                                            rootFragment.intSocketServerReceivedExtra2 = intReceived;

                                            Intent voiceResultIntent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                            voiceResultIntent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
                                            voiceResultIntent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_VR_VOICE);
                                            mainActivity.sendBroadcast(voiceResultIntent);
                                            break;

                                    }
                                    break;
                            }
                            break;

                        // An unknown screen ID: the package has already been read in full and is
                        // discarded.
                        default:
                            break;
                    }
                }
                //the sending thread connects the socket; pausing lets this thread see that
                else Thread.sleep(10);

            }


        } catch (Exception e) {
            // Only logs the error; the socket is not closed here, and this class does not
            // reconnect.
            Log.d("Receive data", e.toString());
        }
    }

    //package length as a big-endian int in header bytes 2..5
    private int getDataLengthInHeader(byte[] inputArray) {

        // Each byte is shifted into place and masked to undo sign extension. For bytes 00 00 01 0A
        // the result is 256 + 10 = 266. A set top bit in byte 2 gives a negative value.
        return (inputArray[2] << 24) & 0xff000000| (inputArray[3] << 16) & 0xff0000| (inputArray[4] << 8) & 0xff00| (inputArray[5] << 0) & 0xff ;
    }

    //true when both buffers have the same length and the same six header bytes
    private boolean isTheFirstIconPackage(byte[] tempBuffer, byte[] receivedBuffer){

        // The first six bytes are compared only when the lengths match; different lengths give
        // false without looking at any byte.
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
