/*
 * Shows a camera preview with a square scan window, decodes QR codes from preview frames with
 * ZBar, and reads the decoded text as a semicolon-separated list of server addresses. onResume
 * opens the camera and attaches the preview, while onPause, onDestroy and back each release it.
 * When a frame yields a symbol, scanning stops; if any candidate passes Global.isTheSameDomain,
 * the candidates are probed in turn. Each probe starts a receiver thread on a fresh socket, sends
 * a server-info request, and waits for byteSocketServerReceived or a timeout. The first address
 * that answers opens ConnectingActivity; otherwise, and on camera or library failure, the manual
 * IP screen opens.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;
import com.yanzhenjie.zbar.SymbolSet;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Date;

public class QRActivity extends BaseActivity {
    LinearLayout layoutQRTitleBar;
    LinearLayout layoutQRArea;
    LinearLayout layoutButtonQRBack;
    ImageView ivQRBack;
    TextView tvQRBack;
    TextView tvQRTitleBar;
    ImageButton ibIP;

    FrameLayout layoutFrame;
    LinearLayout layoutPreview;
    ImageView ivQRArea;
    View vScanLine;
    TextView tvQRPlease;
    LinearLayout layoutPreviewMask;
    LinearLayout layoutPreviewMaskUpper;
    LinearLayout layoutPreviewMaskMiddle;
    LinearLayout layoutPreviewMaskMiddleLeft;
    FrameLayout frameQRArea;
    LinearLayout layoutPreviewMaskMiddleRight;
    LinearLayout layoutPreviewMaskLower;

    ImageScanner scanner;
    private Handler autoFocusHandler;
    private Camera mCamera;
    private CameraPreview mPreview;
    private boolean barcodeScanned = false;
    /**
     * Gates the autofocus loop. It is cleared when a code is found or the camera is released, so
     * doAutoFocus stops calling into a stopped or nulled camera.
     */
    private boolean previewing = true;

    /**
     * Replaced on every connection attempt in previewCallback; the same socket is given to both
     * the receiver thread and the send thread of that attempt.
     */
    Thread threadReceiveSocketServerData;
    Socket socket;

    public View.OnClickListener layoutButtonQRBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

        public View.OnClickListener ibIPClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showIPActivity();
        }
    };

    /**
     * Posted by autoFocusCallback one second after each focus completes, so focusing repeats while
     * previewing stays true. The check keeps it from touching a camera that releaseCamera has set
     * to null.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCallback);
        }
    };


    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read for each frame so the image dimensions match the buffer the
            // camera delivered.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Y800 is ZBar's 8-bit grayscale format name; the preview bytes are handed over
            // unchanged as the image data.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // A nonzero result means at least one symbol was decoded; zero leaves the preview
            // running for the next frame.
            int result = scanner.scanImage(barcode);

            // Scanning is stopped before results are handled: removing the callback means no
            // further frames arrive while the probes below block this callback.
            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // Each symbol's text is split on semicolons into candidate addresses; for example,
                // the text A;B gives two candidates, tried in that order below.
                for (Symbol sym : syms) {
                    String sData = sym.getData();
                    String[] sIPs = sData.split(";");

                    // Only one candidate has to pass the domain check for probing to begin, and
                    // then every candidate is probed, not just those that passed.
                    boolean detectedIP = false;
                    for(int i = 0; i < sIPs.length; i++){
                        if (Global.isTheSameDomain(sIPs[i])) {
                            detectedIP = true;
                            break;
                        }
                    }

                    // Runs once per symbol; after the first symbol mCamera is null, so later calls
                    // do nothing.
                    releaseCamera();

                    if (detectedIP) {
                        boolean remoteConnected = false;

                        for(int i = 0; i < sIPs.length; i++) {
                            // Each attempt gets its own start time, a cleared response, a new
                            // socket and a new receiver thread, so the response check starts from
                            // null for every address.
                            long timeBase = new Date().getTime();
                            byteSocketServerReceived = null;
                            socket = new Socket();
                            threadReceiveSocketServerData = new Thread(new ReceiveSocketServerDataActivity(socket, thisActivity, Constants.ACTIVITY_QR));
                            threadReceiveSocketServerData.start();
                            // Returns only after the send thread has finished, because
                            // getServerInfoSendCommand joins it.
                            getServerInfoSendCommand(sIPs[i]);

                            // Busy-waits until byteSocketServerReceived becomes non-null or
                            // Constants.socketServerReceivedDataTimeoutMillionSecond milliseconds
                            // have passed since timeBase.
                            while (byteSocketServerReceived == null) {
                                long timeNow = new Date().getTime();
                                if (timeNow - timeBase >= Constants.socketServerReceivedDataTimeoutMillionSecond) {
                                    break;
                                }
                            }

                            // The receiver thread is interrupted and dropped whether or not a
                            // reply came, before the next address gets its own thread.
                            if (threadReceiveSocketServerData != null) {
                                if (!threadReceiveSocketServerData.isInterrupted()) {
                                    threadReceiveSocketServerData.interrupt();
                                }
                                threadReceiveSocketServerData = null;
                            }

                            // The first address that answered opens ConnectingActivity and ends
                            // probing; the response is cleared so it is not read again as a later
                            // reply.
                            if (byteSocketServerReceived != null) {
                                startConnecting(sIPs[i]);
                                byteSocketServerReceived = null;
                                remoteConnected = true;
                                break;
                            }
                        }

                        // Reached when every candidate timed out, so the user can enter an address
                        // by hand.
                        if(!remoteConnected){
                            showIPActivity();
                        }

                    } else {
                        // No candidate passed the domain check, so none is probed.
                        showIPActivity();
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Every completed focus, successful or not, schedules the next attempt one second
            // later through doAutoFocus.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        // Installs this app's ExceptionHandler for every thread that has no handler of its own,
        // replacing any earlier default.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {
            // thisActivity is what onBackPressed finishes and what each receiver thread is given.
            thisActivity = this;

            // Screen dimensions drive all the layout math in updateUI, so they are loaded first
            // when not yet known; a zero size would produce zero-sized views.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) {
                Global.getGlobalVariables(this);
            }

            // The view fields must be bound before updateUI and setViewsEventHandler use them.
            initializeViews();
            updateUI();
            setViewsEventHandler();

            try {
                // If the iconv native library cannot be loaded, the screen closes and falls back
                // to the manual IP screen instead of scanning.
                System.loadLibrary("iconv");
            } catch (UnsatisfiedLinkError e) {
                finish();
                showIPActivity();
            }
        } catch (Exception ex) {
            // Any other setup failure is only logged, and the activity stays open.
            Log.d("QRActivity", "onCreate " + ex.toString());
        }
    }

    /**
     * Called from onResume. Each piece is created only when absent, so a resume after
     * releaseCamera rebuilds the camera, scanner and preview, while a call with all of them alive
     * only reapplies the scanner config.
     */
    private void prepareToScan() {
        try {
            if (autoFocusHandler == null) {
                autoFocusHandler = new Handler();
            }
            if (mCamera == null) {
                mCamera = getCameraInstance();
            }

            // No camera could be opened, so the screen closes and the manual IP screen opens.
            if (mCamera == null) {
                finish();
                showIPActivity();
            } else {
                if (scanner == null) {
                    scanner = new ImageScanner();
                }

                // X and Y density
                scanner.setConfig(0, 256, 3);
                scanner.setConfig(0, 257, 3);

                // The preview view is created once per camera instance, and any older view is
                // removed first so only one surface sits in layoutPreview.
                if (mPreview == null) {
                    mPreview = new CameraPreview(this, mCamera, previewCallback, autoFocusCallback);
                    layoutPreview.removeAllViews();
                    layoutPreview.addView(mPreview);
                    // Frames start flowing to previewCallback here, and previewing is set to true
                    // so the autofocus loop can run.
                    mCamera.setPreviewCallback(previewCallback);
                    mCamera.startPreview();
                    previewing = true;
                }
            }
        } catch (Exception e) {
            // Any failure while opening or attaching the camera falls back the same way as a
            // missing camera.
            finish();
            showIPActivity();
        }
    }

    /**
     * Passes the responding address to ConnectingActivity under the extra key ServerIP;
     * FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack once the user leaves it.
     */
    private void startConnecting(String sIP){
        Intent intent = new Intent(this, ConnectingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("ServerIP", sIP);
        startActivity(intent);
    }

    private void initializeViews() {
        layoutQRTitleBar = (LinearLayout) findViewById(R.id.layoutQRTitleBar);
        layoutQRArea = (LinearLayout) findViewById(R.id.layoutQRArea);
        layoutButtonQRBack = (LinearLayout) findViewById(R.id.layoutButtonQRBack);
        ivQRBack = (ImageView) findViewById(R.id.ivQRBack);
        tvQRBack = (TextView) findViewById(R.id.tvQRBack);
        tvQRTitleBar = (TextView) findViewById(R.id.tvQRTitleBar);
        ibIP = (ImageButton) findViewById(R.id.ibIP);
        layoutFrame = (FrameLayout) findViewById(R.id.layoutFrame);
        layoutPreview = (LinearLayout) findViewById(R.id.layoutPreview);
        ivQRArea = (ImageView) findViewById(R.id.ivQRArea);
        vScanLine = (View) findViewById(R.id.vScanLine);
        tvQRPlease = (TextView) findViewById(R.id.tvQRPlease);
        layoutPreviewMask = (LinearLayout) findViewById(R.id.layoutPreviewMask);
        layoutPreviewMaskUpper = (LinearLayout) findViewById(R.id.layoutPreviewMaskUpper);
        layoutPreviewMaskMiddle = (LinearLayout) findViewById(R.id.layoutPreviewMaskMiddle);
        layoutPreviewMaskMiddleLeft = (LinearLayout) findViewById(R.id.layoutPreviewMaskMiddleLeft);
        frameQRArea = (FrameLayout) findViewById(R.id.frameQRArea);
        layoutPreviewMaskMiddleRight = (LinearLayout) findViewById(R.id.layoutPreviewMaskMiddleRight);
        layoutPreviewMaskLower = (LinearLayout) findViewById(R.id.layoutPreviewMaskLower);
    }

    private void setViewsEventHandler() {
        layoutButtonQRBack.setOnClickListener(layoutButtonQRBackClick);
        ibIP.setOnClickListener(ibIPClick);
    }

    /**
     * Used on every fallback path; callers that need this screen closed call finish themselves.
     */
    private void showIPActivity() {
        Intent mainIntent = new Intent(this, IPActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Releases the camera before finishing so the preview callback stops; super.onBackPressed is
     * not called, and thisActivity is finished directly instead.
     */
    @Override
    public void onBackPressed() {
        releaseCamera();
        thisActivity.finish();
    }

    private void updateUI() {
        updateUILayoutQRTitleBar();
        updateUILayoutQRArea();
    }

    /**
     * Sizes the title bar from screen fractions; for example, the title text takes 1 - 2 * (0.08 +
     * 0.12) = 0.6 of the width, leaving a 0.2 slot on each side.
     */
    private void updateUILayoutQRTitleBar() {
        float percentageImageViewQRBackHeight = 0.8f;
        float percentageImageViewQRBackWidth = 0.08f;
        float percentageTextViewQRBackWidth = 0.12f;
        float percentageTextViewQRTitleBarWidth = 1 - (2 * (percentageImageViewQRBackWidth + percentageTextViewQRBackWidth));
        float percentageImageButtonIPHeight = 0.8f;

        int layoutHeight = (int) (Global.pixelHeight * Constants.percentageTitleBarHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutQRTitleBar.getLayoutParams();
        layoutParams.height = layoutHeight;
        layoutQRTitleBar.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParamsImageViewQRBack = (LinearLayout.LayoutParams) ivQRBack.getLayoutParams();
        layoutParamsImageViewQRBack.height = (int) (layoutHeight * percentageImageViewQRBackHeight);
        layoutParamsImageViewQRBack.width = (int) (Global.pixelWidth * percentageImageViewQRBackWidth);
        ivQRBack.setLayoutParams(layoutParamsImageViewQRBack);

        LinearLayout.LayoutParams layoutTextViewQRBack = (LinearLayout.LayoutParams) tvQRBack.getLayoutParams();
        tvQRBack.setLayoutParams(layoutTextViewQRBack);
        int textViewQRBackWidth = (int) (Global.pixelWidth * percentageTextViewQRBackWidth);
        int textViewQRBackHeight = layoutHeight;
        // The back label is fitted to 12% of the width by the bar height, and its chosen size is
        // kept for comparison with the title.
        int backTextSize = Global.setTextToFitTextView(tvQRBack, getString(R.string.back), textViewQRBackWidth, textViewQRBackHeight);

        LinearLayout.LayoutParams layoutParamsTextViewQRTitleBar = (LinearLayout.LayoutParams) tvQRTitleBar.getLayoutParams();
        layoutParamsTextViewQRTitleBar.width = (int) (Global.pixelWidth * percentageTextViewQRTitleBarWidth);
        tvQRTitleBar.setLayoutParams(layoutParamsTextViewQRTitleBar);
        // The title size is computed across both the scan and manual strings, within 80% of the
        // title width and 0.8 * 0.5 = 40% of the bar height.
        String[] titles = {getString(R.string.scan_confirm), getString(R.string.manual)};
        int titleWidthLimit = (int) (Global.pixelWidth * percentageTextViewQRTitleBarWidth * 0.8);
        int titleHeightLimit = (int) (layoutHeight * percentageImageViewQRBackHeight * 0.5);
        int titleTextSize = Global.getSmallestTextSize(titles,this,titleWidthLimit,titleHeightLimit);

        // The title text never ends up smaller than the back label's text.
        if(titleTextSize < backTextSize){
            titleTextSize = backTextSize;
        }

        tvQRTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // The IP button is square at 80% of the bar height, and its start margin puts its far edge
        // 0.2 of the width past the title. For example, with width 1080 and bar height 100, the
        // button is 80 px and the margin is (0.2 - 80 / 1080) * 1080 = 136 px.
        float percentageImageButtonIPMarginStart = percentageImageViewQRBackWidth + percentageTextViewQRBackWidth - ((layoutHeight * percentageImageButtonIPHeight) / Global.pixelWidth);
        LinearLayout.LayoutParams layoutParamsImageButtonIP = (LinearLayout.LayoutParams) ibIP.getLayoutParams();
        layoutParamsImageButtonIP.height = (int) (layoutHeight * percentageImageButtonIPHeight);
        layoutParamsImageButtonIP.width = layoutParamsImageButtonIP.height;
        int imageButtonIPMarginStart = (int) (Global.pixelWidth * percentageImageButtonIPMarginStart);
        layoutParamsImageButtonIP.setMarginStart(imageButtonIPMarginStart);
        ibIP.setLayoutParams(layoutParamsImageButtonIP);
    }

    /**
     * Builds the dimmed mask around a square scan window from upper, middle-left, window,
     * middle-right and lower strips, sized so they add up to the frame.
     */
    private void updateUILayoutQRArea() {
        float percentageModifiedFactor = 0.175f;
        // The frame height is a fraction of the screen height, with the status bar share and a
        // small extra margin removed.
        float percentageLayoutHeight = 0.924f - Constants.percentageStatusBarHeight - 0.0025f;
        float percentageTextViewQRPleaseMarginTop = 0.03f;
        float percentageTextViewQRPleaseHeight = 0.04f;

        LinearLayout.LayoutParams layoutFrameParams = (LinearLayout.LayoutParams) layoutFrame.getLayoutParams();
        layoutFrameParams.height = (int) (Global.pixelHeight * percentageLayoutHeight);
        layoutFrameParams.width = Global.pixelWidth;
        int layoutFrameHeight = layoutFrameParams.height;
        layoutFrame.setLayoutParams(layoutFrameParams);

        FrameLayout.LayoutParams layoutPreviewParams = (FrameLayout.LayoutParams) layoutPreview.getLayoutParams();
        // The camera preview is 82.5% of the frame height, and its top margin centres it against
        // the full screen height rather than the frame.
        layoutPreviewParams.height = (int) (layoutFrameHeight * (1 - percentageModifiedFactor));
        layoutPreviewParams.width = Global.pixelWidth;
        int layoutPreviewMarginTop = (int) ((Global.pixelHeight - layoutPreviewParams.height) * 0.5);
        layoutPreviewParams.setMargins(0, layoutPreviewMarginTop, 0, 0);
        layoutPreview.setLayoutParams(layoutPreviewParams);

        float percentageLayoutPreviewHeight = 0.35f;
        // Worked example with a 1080 x 2000 screen and a frame height of 1800: the window is 700
        // square, the upper strip is (1800 - 700) / 2 = 550, and each side strip is (1080 - 700) /
        // 2 = 190.
        int imageViewQRAreaHeight = (int) (Global.pixelHeight * percentageLayoutPreviewHeight);
        int imageViewQRAreaWidth = imageViewQRAreaHeight;
        int layoutPreviewMaskUpperHeight = (int) ((layoutFrameHeight - imageViewQRAreaHeight) * 0.5);
        int layoutPreviewMaskMiddleRightHeight = imageViewQRAreaHeight;
        int layoutPreviewMaskMiddleRightWidth = (int) ((Global.pixelWidth - imageViewQRAreaWidth) * 0.5);

        LinearLayout.LayoutParams layoutParamsPreviewMaskUpper = (LinearLayout.LayoutParams) layoutPreviewMaskUpper.getLayoutParams();
        layoutParamsPreviewMaskUpper.height = layoutPreviewMaskUpperHeight;
        layoutPreviewMaskUpper.setLayoutParams(layoutParamsPreviewMaskUpper);

        LinearLayout.LayoutParams layoutParamsPreviewMaskMiddle = (LinearLayout.LayoutParams) layoutPreviewMaskMiddle.getLayoutParams();
        layoutParamsPreviewMaskMiddle.height = layoutPreviewMaskMiddleRightHeight;
        layoutPreviewMaskMiddle.setLayoutParams(layoutParamsPreviewMaskMiddle);

        LinearLayout.LayoutParams layoutParamsPreviewMaskMiddleLeft = (LinearLayout.LayoutParams) layoutPreviewMaskMiddleLeft.getLayoutParams();
        layoutParamsPreviewMaskMiddleLeft.height = layoutPreviewMaskMiddleRightHeight;
        layoutParamsPreviewMaskMiddleLeft.width = layoutPreviewMaskMiddleRightWidth;
        layoutPreviewMaskMiddleLeft.setLayoutParams(layoutParamsPreviewMaskMiddleLeft);

        LinearLayout.LayoutParams layoutParamsFrameQRArea = (LinearLayout.LayoutParams) frameQRArea.getLayoutParams();
        layoutParamsFrameQRArea.height = imageViewQRAreaHeight;
        layoutParamsFrameQRArea.width = imageViewQRAreaWidth;
        frameQRArea.setLayoutParams(layoutParamsFrameQRArea);

        // The scan line spans 93% of the window, is indented 3.5% on the left, and sits just under
        // halfway down; for a 700 px window that is 651 px wide with margins of 24 and 349.
        float percentageScanLineWidth = 0.93f;
        float percentageLayoutPreviewMargin = (1 - percentageScanLineWidth) / 2;

        FrameLayout.LayoutParams layoutParamsVScanLine = (FrameLayout.LayoutParams) vScanLine.getLayoutParams();
        layoutParamsVScanLine.height = (int) (Global.pixelHeight * 0.005);
        layoutParamsVScanLine.width = (int) (imageViewQRAreaWidth * percentageScanLineWidth);
        int marginTop = (int) (imageViewQRAreaHeight * 0.4995);
        int marginLeft = (int) (imageViewQRAreaWidth * percentageLayoutPreviewMargin);
        layoutParamsVScanLine.setMargins(marginLeft, marginTop, 0, 0);
        vScanLine.setLayoutParams(layoutParamsVScanLine);

        LinearLayout.LayoutParams layoutParamsPreviewMaskMiddleRight = (LinearLayout.LayoutParams) layoutPreviewMaskMiddleRight.getLayoutParams();
        layoutParamsPreviewMaskMiddleRight.height = layoutPreviewMaskMiddleRightHeight;
        layoutParamsPreviewMaskMiddleRight.width = layoutPreviewMaskMiddleRightWidth;
        layoutPreviewMaskMiddleRight.setLayoutParams(layoutParamsPreviewMaskMiddleRight);

        LinearLayout.LayoutParams layoutParamsPreviewMaskLower = (LinearLayout.LayoutParams) layoutPreviewMaskLower.getLayoutParams();
        // The lower strip is the frame height minus the other two strips, so truncation in the
        // upper strip is absorbed here; in the example, 1800 - (550 + 700) = 550.
        layoutParamsPreviewMaskLower.height = layoutFrameHeight - (layoutPreviewMaskUpperHeight + layoutPreviewMaskMiddleRightHeight);
        layoutPreviewMaskLower.setLayoutParams(layoutParamsPreviewMaskLower);

        FrameLayout.LayoutParams layoutParamsPleaseText = (FrameLayout.LayoutParams) tvQRPlease.getLayoutParams();
        // The prompt sits 3% of the screen height below the bottom of the scan window, measured
        // from the frame top.
        layoutParamsPleaseText.topMargin = (int) (Global.pixelHeight * percentageTextViewQRPleaseMarginTop);
        layoutParamsPleaseText.topMargin = layoutParamsPleaseText.topMargin + (layoutPreviewMaskMiddleRightHeight + layoutPreviewMaskUpperHeight);
        tvQRPlease.setLayoutParams(layoutParamsPleaseText);
        Global.setTextToFitTextView(tvQRPlease, getString(R.string.please_scan_qr), Global.pixelWidth, (int) (Global.pixelHeight * percentageTextViewQRPleaseHeight));
    }

    /**
     * Builds the server-info request and sends it on the current socket from a separate thread,
     * waiting for that thread to finish before returning.
     */
    private void getServerInfoSendCommand(String IP) {
        try {
            String clientAppVersion = Global.getAppVersion(getApplicationContext());
            // The payload is the two-byte server-info request id followed by "MODEL;version; " in
            // the platform charset. For example, "Pixel;1.0; " gives 2 + 11 = 13 bytes.
            String commandString = Build.MODEL + ";" + clientAppVersion + ";" + " ";
            byte[] byteCommandString = commandString.getBytes();
            byte[] byteCommand = {Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME, Constants.CMD_CODE_SERVER_INFO_REQUEST};
            byte[] byteFinalCommand = new byte[byteCommand.length + byteCommandString.length];
            ByteBuffer byteFinalCommandBuffer = ByteBuffer.wrap(byteFinalCommand);
            byteFinalCommandBuffer.put(byteCommand);
            byteFinalCommandBuffer.put(byteCommandString);

            // Nothing is sent to the loopback address; the caller still waits for a response until
            // its timeout.
            if(!IP.equals("127.0.0.1")) {
                Thread fst = new Thread(new SendCommandToSocketServer(IP, byteFinalCommand, socket));
                fst.start();
                fst.join();
            }
        } catch (Exception e) {
            // Failures, including an interrupted join, are only logged, and the caller's wait then
            // runs to its timeout unless a reply arrives.
            Log.d("TunerFragment", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is freed for other apps while this screen is hidden; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pieces that are still alive are kept by prepareToScan, so a resume without a prior pause
        // keeps the existing camera and preview.
        prepareToScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Does nothing if onPause has already released the camera.
        releaseCamera();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */

    public static Camera getCameraInstance() {
        // Camera.open opens the first back-facing camera; any exception is swallowed and null is
        // returned, which prepareToScan treats as no camera.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }


    /**
     * Order matters: previewing is cleared first to stop the autofocus loop, the preview's surface
     * callback is detached, and the camera is stopped before release. Nulling mPreview and scanner
     * makes prepareToScan rebuild them for the next camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;

            mPreview.getHolder().removeCallback(mPreview);
            mPreview = null;
            scanner = null;

            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

}
