/*
 * Connection screen that asks a socket server, at the address passed in the launching Intent, for
 * its name, version and VR flag, then either opens MainActivity or shows a popup. onResume
 * registers a broadcast receiver, starts a receive thread on the shared socket and sends the info
 * request; onPause interrupts that thread and unregisters the receiver. Requests to show or hide
 * the progress dialog travel as broadcasts to this app's own package and are handled in
 * MyReceiver, which also handles the non-internal server-info result message. A progress dialog
 * stays up until a reply or a timeout arrives. On timeout a failure popup appears, and on a
 * version mismatch a popup says which side should update.
 */
package com.telvevel.msigdragondashboard2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.Socket;
import java.nio.ByteBuffer;

public class ConnectingActivity extends BaseActivity {

    LinearLayout layoutConnecting;
    Button btnCancel;

    private MyReceiver receiver;
    Socket socket;
    Thread threadReceiveSocketServerData;
    /**
     * Declared again here, so code in this class reads and writes this field, not
     * BaseActivity.serverIP; onCreate fills it from the ServerIP extra.
     */
    public String serverIP;
    public String serverName;
    /**
     * Second field of the reply; compared with clientAppVersion by major.minor.
     */
    public String serverDragonCenterVersion;
    /**
     * Set from Global.getAppVersion just before each request, and read by both version checks and
     * the update message.
     */
    public String clientAppVersion;
    /**
     * Third field of the reply, or "NOVR" when the reply has fewer than three fields; passed on to
     * MainActivity as VRSupport.
     */
    public String supportVR;
    /**
     * Non-null while a connection attempt is pending; the timeout runnable takes null to mean a
     * result has already hidden the dialog.
     */
    ProgressDialog processDialog = null;

    /**
     * Failure popup; null means none is showing, which showPopupWindow uses to toggle it.
     */
    private PopupWindow popupWindow;
    /**
     * Version-mismatch popup; while it is non-null, showPopupWindow does nothing.
     */
    private PopupWindow popupWindowVersionInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        // Installs an ExceptionHandler as the default for every thread in the process that has no
        // handler of its own, including the socket threads started later.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        try {
            thisActivity = this;
            // Screen size is loaded only if it is not yet known, because updateUI and both popups
            // scale their views from Global.pixelWidth and pixelHeight.
            if(Global.pixelHeight <= 0 || Global.pixelWidth <= 0 ) {
                Global.getGlobalVariables(this);
            }

            // Views must be looked up first, since updateUI and setViewsEventHandler both use
            // btnCancel.
            initializeViews();
            updateUI();
            setViewsEventHandler();

            Intent intent = getIntent();
            // Without this extra, serverIP stays null; the equals call in getServerInfoSendCommand
            // then throws into its catch, so no request or dialog follows.
            serverIP = intent.getStringExtra("ServerIP");

        } catch (Exception e) {
            // Any failure above is only logged, and the activity stays open with whatever was set
            // before the exception.
            Log.d("ConnectingActivity", "onCreate " +e.toString());
        }
    }

    private void setViewsEventHandler(){
        btnCancel.setOnClickListener(btnCancelClick);
    }

    private void initializeViews() {
        layoutConnecting = (LinearLayout)findViewById(R.id.layoutConnecting);
        btnCancel = (Button)findViewById(R.id.btnCancel);
    }

    private void updateUI() {
        float percentageButtonCancelWidth = 0.65f;
        float percentageButtonCancelHeight = 0.08f;
        float percentageButtonCancelMarginTop = 0.86f;

        LinearLayout.LayoutParams layoutParamsSub = (LinearLayout.LayoutParams)btnCancel.getLayoutParams();
        // Sizes are fractions of the screen. On a 1080x1920 screen the button is 702 px wide and
        // 153 px tall (1920 x 0.08 = 153.6, truncated), with a top margin of 1651 px.
        layoutParamsSub.height = (int) (Global.pixelHeight * percentageButtonCancelHeight);
        layoutParamsSub.width = (int) (Global.pixelWidth * percentageButtonCancelWidth);
        layoutParamsSub.setMargins(0, (int) (Global.pixelHeight * percentageButtonCancelMarginTop), 0, 0);
        btnCancel.setLayoutParams(layoutParamsSub);
        // Text size in pixels is the button height divided by a shared ratio, so the text scales
        // with the button.
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutParamsSub.height /Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));
    }

    public View.OnClickListener btnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel leaves the same way as Back, which just finishes this activity.
            onBackPressed();
        }
    };

    /**
     * The dialog is not shown here. A broadcast limited to this package goes to MyReceiver, which
     * creates the dialog on the main thread.
     */
    private void showProcessDialog() {
        Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
        intent.setPackage(getPackageName());
        intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
        intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_CONNECTING_PROCESS_DIALOG_SHOW);
        sendBroadcast(intent);
    }

    /**
     * Like showProcessDialog, this only posts a broadcast, so processDialog is cleared later, when
     * MyReceiver handles it.
     */
    private void hideProcessDialog() {
        Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
        intent.setPackage(getPackageName());
        intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
        intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_CONNECTING_PROCESS_DIALOG_HIDE);
        sendBroadcast(intent);
    }

    private void showPopupWindow() {
        try {
            // Acts as a toggle, and only while no version popup exists: a showing failure popup is
            // dismissed, otherwise a new one is built and shown.
            if(popupWindowVersionInformation == null) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    initPopupWindow();
                }
            }
        } catch (Exception e) {
            Log.d("ConnectingActivity:", e.toString());
        }

    }

    /**
     * Builds the connection-failure popup. On a 1080x1920 screen the panel is 537 px tall (1920 x
     * 0.28) and 864 px wide, with a margin of 5 px (537 x 0.01, truncated). The message is 375 px
     * tall and 854 px wide with 85 px side padding, and the OK button is 155 px tall with 51 px
     * text (155 / 3 in integer division).
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
        View popupWindowView = layoutInflater.inflate(R.layout.popup_connecting, null);
        Button btnPopupOK = (Button) popupWindowView.findViewById(R.id.btnPopupOK);
        final TextView tvConnectingMessage = (TextView) popupWindowView.findViewById(R.id.tvConnectingMessage);

        float percentagePopupHeight = 0.28f;
        float percentagePopupWidth = 0.8f;
        float percentageMargin = 0.01f;
        float percentageTextViewMessageHeight = 0.7f;
        float percentageButtonOKHeight = 0.29f;

        int intPopupHeight = (int)(Global.pixelHeight * percentagePopupHeight);
        int intPopupWidth = (int)(Global.pixelWidth * percentagePopupWidth);
        int intMargin = (int) (intPopupHeight * percentageMargin);

        LinearLayout.LayoutParams layoutParamsSub = (LinearLayout.LayoutParams) tvConnectingMessage.getLayoutParams();
        layoutParamsSub.height = (int) (intPopupHeight * percentageTextViewMessageHeight);
        layoutParamsSub.width = intPopupWidth - intMargin * 2;
        layoutParamsSub.setMargins(intMargin, intMargin, intMargin, 0);
        tvConnectingMessage.setLayoutParams(layoutParamsSub);
        tvConnectingMessage.setPadding((int) (layoutParamsSub.width * 0.1), 0, (int) (layoutParamsSub.width * 0.1), 0);

        String strConnectingMsg = getString(R.string.fail_to_connect);
        // The XXXX placeholder in the resource is replaced with the server address in quotes.
        strConnectingMsg = strConnectingMsg.replace("XXXX", " \"" + serverIP + "\"");
        tvConnectingMessage.setText(strConnectingMsg);

        layoutParamsSub = (LinearLayout.LayoutParams) btnPopupOK.getLayoutParams();
        layoutParamsSub.height = (int) (intPopupHeight  * percentageButtonOKHeight);
        layoutParamsSub.width = intPopupWidth - intMargin * 2;
        layoutParamsSub.setMargins(intMargin, 0, intMargin, intMargin);
        btnPopupOK.setLayoutParams(layoutParamsSub);
        btnPopupOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutParamsSub.height /3));
        // The message reuses the button's height, so both get the same text size.
        tvConnectingMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutParamsSub.height /3));


        // Set a click listener for popup's button widget
        btnPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the activity instead of retrying.
                onBackPressed();
            }
        });

        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(popupWindowView, Global.pixelWidth, Global.pixelHeight, true);

        // The window itself covers the full screen, while the computed panel size only bounds the
        // message and button inside it; it is centred over layoutConnecting.
        popupWindow.showAtLocation(layoutConnecting, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Same toggle as showPopupWindow: a showing version popup is dismissed and cleared, otherwise
     * one is built with msg.
     */
    private void showPopupWindowVersionInformation(String msg) {

            try {
                if(popupWindowVersionInformation != null) {
                    popupWindowVersionInformation.dismiss();
                    popupWindowVersionInformation = null;
                } else {
                    initPopupWindowVersionInformation(msg);
                }
            } catch (Exception e) {
                Log.d("ConnectingActivity:", e.toString());
            }


    }

    /**
     * Uses the failure popup's layout but splits the panel differently: 0.66 for the message and
     * 0.33 for the button. On a 1080x1920 screen the message is 354 px tall and the button 177 px
     * (537 x 0.33) with 59 px text.
     */
    private void initPopupWindowVersionInformation(String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
        View popupWindowView = layoutInflater.inflate(R.layout.popup_connecting, null);
        Button btnPopupOK = (Button) popupWindowView.findViewById(R.id.btnPopupOK);
        final TextView tvConnectingMessage = (TextView) popupWindowView.findViewById(R.id.tvConnectingMessage);

        float percentagePopupHeight = 0.28f;
        float percentagePopupWidth = 0.8f;
        float percentageMargin = 0.01f;
        float percentageTextViewMessageHeight = 0.66f;
        float percentageButtonOKHeight = 0.33f;

        int intPopupHeight = (int) (Global.pixelHeight * percentagePopupHeight);
        int intPopupWidth = (int)(Global.pixelWidth * percentagePopupWidth);
        int intMargin = (int) (intPopupHeight * percentageMargin);

        LinearLayout.LayoutParams layoutParamsSub = (LinearLayout.LayoutParams) tvConnectingMessage.getLayoutParams();
        layoutParamsSub.height = (int) (intPopupHeight * percentageTextViewMessageHeight);
        layoutParamsSub.width = intPopupWidth - intMargin * 2;
        layoutParamsSub.setMargins(intMargin, intMargin, intMargin, 0);
        tvConnectingMessage.setLayoutParams(layoutParamsSub);
        tvConnectingMessage.setPadding((int) (layoutParamsSub.width * 0.1), 0, (int) (layoutParamsSub.width * 0.1), 0);
        tvConnectingMessage.setText(msg);

        layoutParamsSub = (LinearLayout.LayoutParams) btnPopupOK.getLayoutParams();
        layoutParamsSub.height = (int) (intPopupHeight * percentageButtonOKHeight);
        layoutParamsSub.width = intPopupWidth - intMargin *2;
        layoutParamsSub.setMargins(intMargin, 0, intMargin, intMargin);
        btnPopupOK.setLayoutParams(layoutParamsSub);
        btnPopupOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutParamsSub.height /3));
        tvConnectingMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(layoutParamsSub.height /3));

        // Set a click listener for popup's button widget
        btnPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK returns to WelcomeActivity; if it is already in the task, CLEAR_TOP closes
                // the activities above it.
                Intent intentWelcome = new Intent(thisActivity, WelcomeActivity.class);
                intentWelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thisActivity.startActivity(intentWelcome);
            }
        });

        if(popupWindowVersionInformation == null)
            popupWindowVersionInformation = new PopupWindow(popupWindowView, intPopupWidth, intPopupHeight, true);

        popupWindow = new PopupWindow(popupWindowView, Global.pixelWidth, Global.pixelHeight, true);

        // Unlike the failure popup, this window has only the panel's size and is centred over
        // layoutConnecting.
        popupWindowVersionInformation.showAtLocation(layoutConnecting, Gravity.CENTER, 0, 0);
        popupWindowVersionInformation.setFocusable(true);

    }

    /**
     * Sends the server info request followed by "model;version; " in the platform default charset.
     */
    private void getServerInfoSendCommand() {
        try {

            // Stored in the field because the reply handling later compares the server's version
            // with it.
            clientAppVersion = Global.getAppVersion(getApplicationContext());
            String strClientDeviceName = Build.MODEL;
            String strInfo = strClientDeviceName + ";" + clientAppVersion + "; ";
            // Example: model M1 and version 2.1.5 give "M1;2.1.5; ", which is 10 bytes, so
            // byteFinal is 12 bytes with the two command bytes first.
            byte[] byteInfo = strInfo.getBytes();

            byte[] byteCommand = new byte[2];
            byteCommand[0] = Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME;
            byteCommand[1] = Constants.CMD_CODE_SERVER_INFO_REQUEST;

            byte[] byteFinal = new byte[byteCommand.length + byteInfo.length];
            ByteBuffer buffer = ByteBuffer.wrap(byteFinal);
            buffer.put(byteCommand);
            buffer.put(byteInfo);

            // onResume creates socket before calling this, so it is non-null here; a closed one is
            // replaced by a new, unconnected Socket.
            if(socket.isClosed())
                socket = new Socket();

            // For the loopback address nothing is sent, but the progress dialog below still
            // starts, so its timeout applies as usual.
            if (!serverIP.equals("127.0.0.1")) {
                Thread fst = new Thread(new SendCommandToSocketServer(serverIP, byteFinal, socket));
                fst.start();
            }

            // The dialog's timeout starts only when MyReceiver handles this broadcast, not when
            // the send thread starts.
            showProcessDialog();

        } catch (Exception e) {
            Log.d("TunerFragment", e.toString());
        }
    }

    /**
     * Parses the reply held in byteSocketServerReceived. Returns true only if a reply is present
     * and its version matches the client's by major.minor; with no reply it returns false and
     * leaves every field unchanged.
     */
    private boolean getServerInfo() {
        boolean bServerInfoAvaliable = false;

        if (byteSocketServerReceived != null) {
            // The first 8 bytes are skipped and the rest is decoded in the default charset. A
            // buffer shorter than 8 bytes makes this constructor throw, and the exception ends in
            // onReceive's catch.
            String strServerInfo = new String(byteSocketServerReceived, 8, byteSocketServerReceived.length - 8);
            // Example: NAME;2.1.3;VR gives serverName NAME, version 2.1.3 and supportVR VR.
            String[] strServerInfoArray = strServerInfo.split(";");
            // split drops trailing empty strings, so text made only of semicolons gives an empty
            // array and the Unknown branch, while empty text gives one empty field.
            if(strServerInfoArray.length > 0){
                serverName = strServerInfoArray[0].trim();
                if(strServerInfoArray.length > 1){
                    serverDragonCenterVersion = strServerInfoArray[1].trim();
                    if(strServerInfoArray.length > 2){
                        supportVR = strServerInfoArray[2].trim();
                    } else {
                        supportVR = "NOVR";
                    }

                }
                else{
                    serverDragonCenterVersion = "";
                    supportVR = "NOVR";
                }

            } else {
                serverName = "Unknown";
                serverDragonCenterVersion = "";
                supportVR = "NOVR";
            }

            // Cleared so the same reply is not parsed twice.
            byteSocketServerReceived = null;

            // Even a parsed reply returns false when the versions differ, so the caller shows the
            // update popup.
            if(clientServerVersionMatched(serverDragonCenterVersion))
                bServerInfoAvaliable = true;
        }
        return bServerInfoAvaliable;
    }

    /**
     * Hands the parsed server details to MainActivity and finishes this activity, so Back does not
     * return to the connecting screen.
     */
    private void connectToSocketServer() {
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.putExtra("ServerIP", serverIP);
        intentMain.putExtra("ServerName", serverName);
        intentMain.putExtra("VRSupport", supportVR);
        startActivity(intentMain);
        thisActivity.finish();
    }

    /**
     * Only the first two dot-separated parts are compared, each as a number. "2.1.5" and "2.1.0"
     * match, "2.10" and "2.1" do not. A version with fewer than two parts counts as a mismatch.
     */
    private boolean clientServerVersionMatched(String serverAppVersion) {
        boolean bServerAppVersionMatched = true;

        // An empty server version splits to a single element, so the else branch reports a
        // mismatch.
        String[] strServerTempAppVersion = serverAppVersion.split("\\.");
        String[] strClientTempAppVersion = clientAppVersion.split("\\.");
        if(strServerTempAppVersion.length >= 2 && strClientTempAppVersion.length >= 2) {
            // Non-numeric major or minor parts make parseInt throw NumberFormatException, which is
            // not caught here and ends in onReceive's catch.
            if (Integer.parseInt(strServerTempAppVersion[0]) != Integer.parseInt(strClientTempAppVersion[0])
                    || Integer.parseInt(strServerTempAppVersion[1]) != Integer.parseInt(strClientTempAppVersion[1]))
                bServerAppVersionMatched = false;
        } else {
            bServerAppVersionMatched = false;
        }
        return bServerAppVersionMatched;
    }

    /**
     * The client is old when its major.minor is below the server's, e.g. 2.0 or 2.9 against 2.10.
     * If either version has fewer than two parts, the client is not treated as old.
     */
    private boolean isClientAppVersionOld(String serverAppVersion) {
        // Starts as old and is cleared when the client's major is higher, or when the majors are
        // equal and the client's minor is at least the server's. Trace: client 3.0 against server
        // 2.10 has the higher major, so it is not old.
        boolean bClientAppVersionOld = true;

        String[] strServerTempAppVersion = serverAppVersion.split("\\.");
        String[] strClientTempAppVersion = clientAppVersion.split("\\.");
        if(strServerTempAppVersion.length >= 2 && strClientTempAppVersion.length >= 2) {
            // Non-numeric parts throw here, as in clientServerVersionMatched.
            int iServerMajor = Integer.parseInt(strServerTempAppVersion[0]), iClientMajor = Integer.parseInt(strClientTempAppVersion[0]);

            if (iClientMajor > iServerMajor || (iClientMajor == iServerMajor
                    && Integer.parseInt(strClientTempAppVersion[1]) >= Integer.parseInt(strServerTempAppVersion[1])))
                bClientAppVersionOld = false;

        } else {
            bClientAppVersionOld = false;
        }
        return bClientAppVersionOld;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so Back, Cancel and the failure popup's OK all
        // end the activity the same way.
        thisActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("RemoteActivity", "onPause()............");

        // The receive thread is interrupted and the reference dropped, so onResume starts a fresh
        // one.
        if (threadReceiveSocketServerData != null) {
            if (!threadReceiveSocketServerData.isInterrupted()) {
                threadReceiveSocketServerData.interrupt();
            }
            threadReceiveSocketServerData = null;
        }

        // Pairs with the registration in onResume, which creates a new receiver each time; both
        // use the application context.
        thisActivity.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("RemoteActivity", "onResume()............");

        IntentFilter filter=new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
        receiver = new MyReceiver();
        // On Android 13 and later the receiver is registered as not exported, so other apps'
        // broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            thisActivity.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            thisActivity.getApplicationContext().registerReceiver(receiver,filter);
        }

        // A socket must exist before the receive thread starts; a closed one from an earlier visit
        // is replaced.
        if(socket == null || socket.isClosed())
            socket = new Socket();

        // The receive thread starts before the request is sent, so it is already running when the
        // reply comes back.
        threadReceiveSocketServerData = new Thread(new ReceiveSocketServerDataActivity(socket, thisActivity, Constants.ACTIVITY_CONNECTING));
        threadReceiveSocketServerData.start();

        // Each resume sends a fresh info request, so coming back to this screen retries the
        // connection.
        getServerInfoSendCommand();

    }

    /**
     * Receiver for the app's broadcast filter. Internal messages show or hide the progress dialog,
     * and messages from other sources deliver the server-info result.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
            Log.d("MyReceiver", "MyReceiver");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getExtras returns null for an Intent without extras, and the resulting
                // exception, like any other here, is only logged. A missing key reads as 0.
                Bundle b = intent.getExtras();
                int iMessageSource = b.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
                int iMessageToDo = b.getInt(Constants.BROADCAST_MESSAGE_TODO);

                if (iMessageSource == Constants.MESSAGE_SOURCE_INTERNAL) {
                    switch (iMessageToDo) {
                        case Constants.MSG_CONNECTING_PROCESS_DIALOG_SHOW:
                            Log.d("BroadcastSource", "Internal : MESSAGE_SOURCE_INTERNAL");
                            // Any earlier dialog is dismissed first, so only one stays visible.
                            if (processDialog != null)
                                processDialog.dismiss();

                            // onReceive runs on the main thread because the receiver is registered
                            // without a handler, so the dialog can be built here and the Handler
                            // below posts to the main looper.
                            processDialog = new ProgressDialog(thisActivity, R.style.ConnectingTheme);
                            processDialog.getWindow().setGravity(Gravity.CENTER);
                            // Not cancelable, so only a hide message or the timeout dismisses it.
                            processDialog.setCancelable(false);


                            String strConnectingMsg = getString(R.string.connecting);
                            // The message is the connecting string followed by the server address
                            // in quotes.
                            strConnectingMsg += " \"" + serverIP + "\"";
                            processDialog.setMessage(strConnectingMsg);

                            processDialog.show();

                            // After the connection timeout, if processDialog is still set (no reply
                            // hid it), the dialog is dismissed and the failure popup toggled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        showPopupWindow();
                                    }
                                }
                            }, Constants.socketServerConnectionTimeoutMillionSecond);

                            break;
                        case Constants.MSG_CONNECTING_PROCESS_DIALOG_HIDE:
                            Log.d("BroadcastSource", "Internal : MSG_CONNECTING_PROCESS_DIALOG_HIDE");

                            // Cleared, so the timeout no longer shows the failure popup.
                            if (processDialog != null)
                                processDialog.dismiss();
                            processDialog = null;

                            break;
                    }
                } else {
                    switch (iMessageToDo) {
                        case Constants.MSG_CONNECTING_SERVER_INFO_RESULT:
                            Log.d("ConnectingActivity", "MSG_CONNECTING_SERVER_INFO_RESULT");

                            // Clears processDialog by broadcast, so the pending timeout shows no
                            // failure popup after this result.
                            hideProcessDialog();

                            // A matching version moves on to MainActivity; otherwise the update
                            // popup follows.
                            if (getServerInfo()) {
                                connectToSocketServer();
                            }
                            else {
                                // Any failure popup is removed so the version popup takes its
                                // place.
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                }

                                // Example: server 2.10.1 against client 2.9.0 counts as old, so
                                // the message reads 2.10.X. Server 2.1.0 against client 2.2.0 asks
                                // the server to update to 2.2.X.
                                String[] strServerTempAppVersion = serverDragonCenterVersion.split("\\.");
                                String[] strClientTempAppVersion = clientAppVersion.split("\\.");
                                String msg;
                                // An older client is asked to update to the server's version;
                                // otherwise, also when the server sends no major.minor version,
                                // the server is asked to update to the client's.
                                if(isClientAppVersionOld(serverDragonCenterVersion)) {
                                    msg = getString(R.string.update_client);
                                    msg = msg.replace("XXXX", strServerTempAppVersion[0] + "." + strServerTempAppVersion[1] + ".X");
                                } else {
                                    msg = getString(R.string.update_server);
                                    msg = msg.replace("XXXX", strClientTempAppVersion[0] + "." + strClientTempAppVersion[1] + ".X");
                                }
                                // This is a toggle: if a version popup is already showing, the
                                // call closes it instead of opening a new one.
                                showPopupWindowVersionInformation(msg);
                            }

                            break;
                    }
                }

            } catch (Exception e) {
                Log.d("ConnectingActivity:", e.toString());
            }
        }
    }
}
