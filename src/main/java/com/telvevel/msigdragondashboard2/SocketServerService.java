/*
 * Runs a TCP server inside an Android bound service and answers a binary request format with fixed
 * and randomly generated replies. Binding starts a thread that opens a ServerSocket on
 * Constants.socketServerPort and gives each accepted connection its own LoopingForClinetSocket
 * thread. That thread reads a request whose bytes 2-5 hold its total length and whose bytes 6 and
 * 7 pick a command group and code. It then turns the request code into a result code, builds the
 * data for it, and writes back the header carrying the new length, followed by that data. Random
 * values come from one Random shared by every connection thread, and failure logs are posted
 * through a Handler made with the service.
 */
package com.telvevel.msigdragondashboard2;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public class SocketServerService extends Service {
    private String line;
    /**
     * The same binder object is returned on every bind, so all clients reach the one service
     * instance.
     */
    private LocalBinder mBinder = new LocalBinder();
    /**
     * Assigned by the server thread once the port is open and closed from onDestroy on the main
     * thread; it stays null until the socket is created.
     */
    private ServerSocket serverSocket;
    /**
     * One generator serves the getRandomNumber methods for every connection thread at once.
     */
    private final Random mGenerator = new Random();
    /**
     * Created when the service is constructed, on the main thread, so the log calls posted from
     * the catch blocks run on the main looper rather than on the socket threads.
     */
    private Handler handler = new Handler();

    private static final String LOG_TAG = "SocketServer";
    @Override
    public IBinder onBind(Intent intent) {
        // Each call starts a new server thread and returns the binder at once, without waiting for
        // the port to open; a failure to open it shows up only in the log.
        Thread fst= new Thread(StartSocketServer);
        fst.start();
        Log.d(LOG_TAG,"onBind");
        return mBinder;
    }

    @Override
    public void onCreate(){
        Log.d(LOG_TAG,"onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d(LOG_TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.d(LOG_TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent){
        Log.d(LOG_TAG,"onRebind");
    }

    @Override
    public void onDestroy(){
        Log.d(LOG_TAG,"onDestroy");
        // Closing the server socket ends the accept loop and frees the port.
        try {
            // The socket is still null if no bind has happened yet or if opening the port failed,
            // and then there is nothing to close.
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            Log.d(LOG_TAG, e.toString());
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the service instance, and
         * through it the public getRandomNumber methods.
         */
        SocketServerService getService() {
            // Return this instance of SocketServerService so clients can call public methods
            Log.d("Socket Server", "getService , return LocalBinder");
            return SocketServerService.this;
        }
    }


    /**
     * Runs on the thread started in onBind. It opens the listening socket once, then accepts
     * connections for as long as the socket stays open.
     */
    private Runnable StartSocketServer = new Runnable(){
        @Override
        public void run() {
            int port = Constants.socketServerPort;

            try {
                // If the port is already in use this throws, the catch below logs it, and no retry
                // follows, so the service runs with no listener.
                serverSocket = new ServerSocket(port);
                //Server is waiting for client here
                while (true) {
                    Log.d(LOG_TAG,"Runnable StartSocketServer while loop");

                // Blocks until a client connects. Each returned socket belongs to exactly one
                // transfer thread from then on.
                Socket socketTransferThread = serverSocket.accept();

                // Each connection gets its own thread with oneTimeJob false, so that thread keeps
                // answering requests on the same socket until the client closes it.
                Thread transferThread = new Thread(new LoopingForClinetSocket(socketTransferThread, false));
                    transferThread.start();
                }
            } catch (IOException e) {
                // Also reached when onDestroy closes the socket, because the blocked accept then
                // throws. That normal shutdown is logged under the same build-failure text, and
                // the thread ends.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "Build socket failed!"+e.toString());
                    }
                });
            }
        }
    };

    /**
     * Serves repeated requests on one accepted socket. Each reply is the 8-byte request header,
     * with the reply's own length, followed by command-specific data.
     */
    public class LoopingForClinetSocket implements Runnable{
        /**
         * Owned by this runnable alone; it is closed only in the catch below, after an
         * IOException.
         */
        private Socket socket;
        /**
         * When true the loop stops after the first reply. The server-info command sets it to
         * false.
         */
        private boolean oneTimeJob;
        LoopingForClinetSocket(Socket clientSocket, boolean executeOneTime){
            socket = clientSocket;
            oneTimeJob=executeOneTime;
        }

        /**
         * Each pass through the loop handles one whole request and one reply, then reads the next
         * request from the same stream.
         */
        public void run(){
            while(true) {
                try {
                    Log.d(LOG_TAG,"LoopingForClinetSocket run while loop");

                    // DataInputStream adds no buffer of its own, so making a new one on each pass
                    // over the same socket stream loses no bytes between requests.
                    DataInputStream in = new DataInputStream(socket.getInputStream());

                    // A request is read whole by the length in its header, however it arrives; the
                    // read waits for it, and the end of the stream throws into the catch below.
                    byte[] header = new byte[6];
                    // The 6 header bytes carry the total request length, big-endian, in bytes 2-5.
                    // For a length of 9, byteIn is 9 bytes long: the 6 header bytes and then 3
                    // zero bytes that the read below fills.
                    in.readFully(header);
                    //获得字节输入流的长度
                    byte[] byteIn = Arrays.copyOf(header, ByteBuffer.wrap(header).getInt(2));

                    // A request without its two command bytes throws into the catch below, which
                    // logs it and reads on.
                    if(byteIn.length < 8){
                        throw new Exception("No Command");
                    }

                    // Fills byteIn from offset 6 up to the declared length. An 8-byte request
                    // reads just 2 more bytes here, byte 6 for the group and byte 7 for the code.
                    in.readFully(byteIn, header.length, byteIn.length - header.length);

                    // Each byte is logged as a signed decimal, so 0xFF shows up as -1.
                    for(int i = 0 ; i < byteIn.length; i++){
                        Log.d(LOG_TAG, String.valueOf(byteIn[i]));
                    }

                    // Change code byte back to real byte
                    switch(byteIn[6]){
                        // This remap has to run before the reply switch below, because that switch
                        // matches only result codes. A code not listed for its group keeps its
                        // request value and matches nothing there.
                        case Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME:
                            if(byteIn[7]==Constants.CMD_CODE_SERVER_INFO_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_SERVER_INFO_RESULT;
                            }
                            break;
                        case Constants.CMD_GROUP_OPERATE_PERFORMANCE_DATA:
                            if(byteIn[7]==Constants.CMD_CODE_PERFORMANCE_DATA_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_PERFORMANCE_DATA_RESULT;
                            }
                            break;
                        case Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA:
                            if(byteIn[7]==Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_RESULT;
                            }
                            if(byteIn[7]==Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_RESULT;
                            }
                            if(byteIn[7]==Constants.CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_RESULT;
                            }
                            if(byteIn[7]==Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_RESULT;
                            }
                            break;
                        case Constants.CMD_GROUP_OPERATE_LED_DATA:
                            if(byteIn[7]==Constants.CMD_CODE_LED_GET_SETTINGS_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_LED_GET_SETTINGS_RESULT;
                            }
                            if(byteIn[7]==Constants.CMD_CODE_LED_SET_SETTINGS_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_LED_SET_SETTINGS_RESULT;
                            }
                            break;
                        case Constants.CMD_GROUP_REMOTE_CONTROL_PARAMETER_DATA:
                            if(byteIn[7]==Constants.CMD_CODE_WMP_GET_FILE_LIST_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_WMP_GET_FILE_LIST_RESULT;
                            }
                            break;
                        case Constants.CMD_GROUP_VR_CONTROL:
                            if(byteIn[7]==Constants.CMD_CODE_VR_GET_GAME_NAME_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_VR_GET_GAME_NAME_RESULT;
                            }
                            if(byteIn[7]==Constants.CMD_CODE_VR_GET_SETTING_REQUEST){
                                byteIn[7]= Constants.CMD_CODE_VR_GET_SETTING_RESULT;
                            }
                            break;
                        default:
                            break;
                    }


                    // The reply header echoes the first 8 request bytes after remapping, so a
                    // request with byte 7 = 1 in group 2 gets a header whose byte 7 is 0x11. An
                    // unknown command gets the header alone.
                    byte[] bytesHeader = Arrays.copyOf(byteIn, 8);
                    // Starts empty, so any group or code left unmatched below adds no data to the
                    // reply.
                    byte[] bytesData = new byte[0];
                    byte[] byteString;
                    String sReturn;

                    switch (byteIn[6])
                    {
                        case Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME: //Get System Hardware Information
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_SERVER_INFO_RESULT:
                                    // The drawn number is thrown away; the only effect is that the
                                    // shared generator moves on.
                                    getRandomNumber();

                                    // The data is three ';'-separated text fields with no trailing
                                    // ';', encoded as UTF-8.
                                    sReturn = "GTX 970M;";
                                    sReturn = sReturn + "2.0.1234.5678;"; //For BIOS version
                                    //For String
                                    sReturn = sReturn +"VR";
                                    bytesData = sReturn.getBytes("UTF-8");

                                    // Keeps the connection open after this reply, whatever the
                                    // constructor was given.
                                    oneTimeJob=false;

                                    Log.d(LOG_TAG,"CMD_GET_SOCKET_SERVER_NAME "+sReturn);

                                    break;
                            }
                            break;

                        case Constants.CMD_GROUP_OPERATE_PERFORMANCE_DATA:
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_PERFORMANCE_DATA_RESULT:
                                    // 13 bytes: a fixed first byte, then twelve random values from
                                    // 0 to 99, which all fit a signed byte without wrapping.
                                    byte[] bytesTmp = {
                                            0x0C,
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber(),
                                            (byte) getRandomNumber()
                                    };

                                    // Six random values follow the label, each closed by its unit
                                    // and a ';', so the text ends in ';', as in "Balance;42 kb/s;7
                                    // kb/s;...".
                                    sReturn = "Balance;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + " kb/s;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + " kb/s;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + "  Hz;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + "  Hz;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + "  Hz;";
                                    sReturn = sReturn + String.valueOf(getRandomNumber()) + "  Hz;";

                                    //For String
                                    byteString= sReturn.getBytes("UTF-8");

                                    // The text starts right after the 13 binary bytes, at offset
                                    // 13 of the data and offset 21 of the whole reply.
                                    bytesData = new byte[bytesTmp.length + byteString.length];
                                    System.arraycopy(bytesTmp, 0, bytesData, 0, bytesTmp.length);
                                    System.arraycopy(byteString, 0,bytesData, bytesTmp.length, byteString.length);

                                    break;
                                default:
                                    break;
                            }
                            break;
                        case Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA:
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_RESULT:
                                    // A 12-byte block whose positions are given by the trailing
                                    // comments; the mode names follow it as text.
                                    byte[] bytesTmp = new byte[12];
                                    bytesTmp[0] = 0x0C; //0
                                    bytesTmp[1] = 1; //1, CTHS (Combination] of Theater mode], Share Battery Mode
                                    // This second write to index 1 replaces the 1 above, so byte 1
                                    // goes out as 0xFF.
                                    bytesTmp[1] = (byte) 0xFF; //1, Emulation Mode
                                    bytesTmp[2] = 1; //2, Mirror Mode
                                    bytesTmp[3] = 0; //3, Overclock
                                    bytesTmp[4] = 2; //4, Cooling Strength
                                    bytesTmp[5] = 0; //5, Digital Sticker Style
                                    bytesTmp[6] = 5; //6, Audio Vipusercontrol
                                    bytesTmp[7] = 0; //7, Audio Surround Mode = Mic Mode
                                    bytesTmp[8] = 0; //8, Audio Vip Mode
                                    bytesTmp[9] = 50; //9, Headphone_MicVolume
                                    bytesTmp[10] = 1; //10, Screen Grading
                                    bytesTmp[11] = 0; //11, Display Color Effect

                                    //For String
                                    sReturn = getString(R.string.max_speed_mode) + ";";
                                    sReturn = sReturn + getString(R.string.theater_mode) + ";";
                                    sReturn = sReturn + getString(R.string.work_mode) + ";";
                                    sReturn = sReturn + getString(R.string.user_mode) + " 1;";
                                    sReturn = sReturn + getString(R.string.user_mode) + " 2;;";
                                    sReturn = sReturn + "shortcut 1;";
                                    sReturn = sReturn + "shortcut 2;";
                                    sReturn = sReturn + "shortcut 3;";
                                    sReturn = sReturn + "shortcut 4;";
                                    sReturn = sReturn + "shortcut 5;";
                                    byteString= sReturn.getBytes("UTF-8");

                                    // Merge byte info with the mode names
                                    bytesData = new byte[bytesTmp.length + byteString.length];
                                    System.arraycopy(bytesTmp, 0, bytesData, 0, bytesTmp.length);
                                    System.arraycopy(byteString, 0, bytesData, bytesTmp.length, byteString.length);

                                    break;
                                case Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_RESULT:
                                    // One data byte with the value 1 answers the set request.
                                    bytesData = new byte[1];
                                    bytesData[0] = 1; //Check box value for display color effect
                                    break;
                                case Constants.CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_RESULT:
                                    //For String
                                    sReturn = "Nahimic 1;";
                                    sReturn = sReturn + "Nahimic 2;";
                                    sReturn = sReturn + "Nahimic 3;";
                                    sReturn = sReturn + "Nahimic 4;";
                                    sReturn = sReturn + "Nahimic 5;";
                                    byteString= sReturn.getBytes("UTF-8");
                                    bytesData = new byte[byteString.length];
                                    System.arraycopy(byteString, 0, bytesData, 0, byteString.length);

                                    break;
                                case Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_RESULT: //Audio IAPS
                                    // Byte 0 echoes request byte 8, so this request must be at
                                    // least 9 bytes long. With only 8 bytes the read of byteIn[8]
                                    // throws, the catch logs it without closing the socket, and no
                                    // reply is sent for that request.
                                    bytesData = new byte[10];

                                    bytesData[0] = byteIn[8]; //0
                                    bytesData[1] = 5; //1
                                    bytesData[2] = 0; //2
                                    bytesData[3] = 0; //3
                                    bytesData[4] = 2; //4
                                    bytesData[5] = 0; //5
                                    bytesData[6] = 1; //6
                                    bytesData[7] = 0; //7
                                    bytesData[8] = 1 ; //8
                                    bytesData[9] = 0; //Select item

                                    break;
                                default:
                            }
                            break;
                        case Constants.CMD_GROUP_OPERATE_LED_DATA:
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_LED_GET_SETTINGS_RESULT:
                                    // Four data bytes: byte 0 from nextInt(5), bytes 1 and 2 from
                                    // the draws below, and byte 3 from nextInt(6).
                                    bytesData = new byte[4];

                                    bytesData[0] = (byte) getRandomNumber(5); // 4 display mode, 1 user mode

                                    // nextInt(1) can only return 0, so byte 2 is always 0 and byte
                                    // 1 comes from nextInt(7), a value from 0 to 6.
                                    Integer iTmp = getRandomNumber(1);
                                    bytesData[2] = iTmp.byteValue(); //Connect Status
                                    if (iTmp == 0) {
                                        iTmp = getRandomNumber(7);
                                    } else {
                                        iTmp = getRandomNumber(62);
                                    }
                                    bytesData[1] = iTmp.byteValue(); //Connected Modules Status

                                    // nextInt(6) yields 0 to 5, which is sent as byte 3.
                                    iTmp = getRandomNumber(6);
                                    if (iTmp<6) {
                                        bytesData[3] = iTmp.byteValue(); //Gsync
                                    } else {
                                        bytesData[3] = (byte) 0xFF; //Gsync
                                    }
                                    break;
                                case Constants.CMD_CODE_LED_SET_SETTINGS_RESULT:
                                    // One data byte with the value 1 answers the set request.
                                    bytesData = new byte[1];
                                    bytesData[0] = 1;
                                    break;
                                default:
                            }
                            break;
                        case Constants.CMD_GROUP_REMOTE_CONTROL_PARAMETER_DATA:
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_WMP_GET_FILE_LIST_RESULT:
                                    //file list
                                    sReturn = "D:\\Users\\test user\\Music?";
                                    sReturn = sReturn + "filname 1?";
                                    sReturn = sReturn + "filname 2?";
                                    sReturn = sReturn + "filname 3?";
                                    sReturn = sReturn + "filname 4?";
                                    sReturn = sReturn + "filname 5?";
                                    sReturn = sReturn + "filname 6?";
                                    sReturn = sReturn + "filname 7?";
                                    sReturn = sReturn + "filname 8?";
                                    sReturn = sReturn + "filname 9";

                                    byteString= sReturn.getBytes("UTF-8");

                                    bytesData = new byte[byteString.length];
                                    System.arraycopy(byteString, 0,bytesData, 0, byteString.length);
                                    break;
                                default:
                            }
                            break;
                        case Constants.CMD_GROUP_VR_CONTROL:
                            switch (byteIn[7]){
                                case Constants.CMD_CODE_VR_GET_GAME_NAME_RESULT:
                                    // Get Game List
                                    sReturn = "Game 1;";
                                    sReturn = sReturn + "Game 2;";
                                    sReturn = sReturn + "Game  3;";
                                    sReturn = sReturn + "Game  4;";
                                    sReturn = sReturn + "Game  5";

                                    byteString = sReturn.getBytes("UTF-8");
                                    bytesData = new byte[byteString.length];
                                    System.arraycopy(byteString, 0, bytesData, 0, byteString.length);

                                    break;
                                case Constants.CMD_CODE_VR_GET_SETTING_RESULT:
                                    // Game Information
                                    byte[] bytesTmp = new byte[4];

                                    bytesTmp[0] =0;
                                    bytesTmp[1] =1;
                                    bytesTmp[2] =(byte) getRandomNumber(100);
                                    bytesTmp[3] =(byte) getRandomNumber(100);

                                    bytesData = new byte[bytesTmp.length];
                                    System.arraycopy(bytesTmp, 0, bytesData, 0, bytesTmp.length);
                                    break;
                                default:
                            }
                            break;
                        default:
                            break;
                    }

                    // Merge header code with data
                    byte[] bytes = new byte[bytesHeader.length + bytesData.length];
                    // The buffer is sized exactly to header plus data, 8 + bytesData.length, so
                    // the two puts fill it with nothing left over. Header bytes 2-5 then get the
                    // reply's own length, by which the app reads it.
                    ByteBuffer buff = ByteBuffer.wrap(bytes);

                    // The relative puts write the header at position 0 and the data at position 8.
                    buff.put(bytesHeader);
                    buff.put(bytesData);
                    // The absolute putInt leaves the position alone and writes big-endian, the
                    // same order in which getInt read the request length. An LED settings reply of
                    // 8 + 4 bytes puts 00 00 00 0C in bytes 2-5.
                    buff.putInt(2, bytes.length);

                    //Send to client
                    DataOutputStream out1=new DataOutputStream(socket.getOutputStream());
                    // A new DataOutputStream each pass wraps the same socket stream. The whole
                    // reply goes out in one write, and flush passes it on to the socket.
                    out1.write(bytes,0, bytes.length);

                    out1.flush();
                    // Leaving here ends the thread without closing the socket.
                    if(oneTimeJob){
                        Log.d("OneTimeJob","OneTimeJob");
                        break;
                    }
                    }catch(Exception e){
                    // The log line runs later on the handler's thread; it reads the exception
                    // captured from this catch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG,"Transfer failed! "+e.toString());
                        }
                    });
                    // The client closed the connection or the stream failed: nothing more can be
                    // read, so the socket is closed and this thread ends.
                    if (e instanceof IOException) {
                        try {
                            // A failure to close is ignored, because the thread ends either way.
                            socket.close();
                        } catch (IOException closeFailed) {
                        }
                        // Any other exception, such as "No Command" or an index error, skips this
                        // break, so the loop goes back to reading the next request from the same
                        // stream.
                        break;
                    }
                    }

            }
        }
    }

    /** method for clients */
    public int getRandomNumber() {
        // The bound of 100 gives 0 to 99, which fits a signed byte and is also used as text in the
        // performance reply.
        return mGenerator.nextInt(100);
    }
    public int getRandomNumber(int MaximumValue) {
        // The bound is exclusive and must be positive, or nextInt throws IllegalArgumentException;
        // a bound of 1 always yields 0.
        return mGenerator.nextInt(MaximumValue);
    }
}
