package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;

public class LaunchActivity extends BaseActivity {
    LinearLayout layoutLaunch;
    ImageView ivLaunch;
    LinearLayout layoutMSILogo;
    TextView tvAppName;
    LinearLayout layoutAppName;
    ImageView ivLogo;

    Button button;
    /*****************************************************************************************************************
     * onCreate
     ****************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {
            thisActivity = this;
            //==================================================
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) Global.getGlobalVariables(this);
            //==================================================
            int heightStatusBar = getStatusBarHeight();
            Global.getLanguese();
            // The fraction is rounded to two decimals: a 63 px status bar on a 1920 px screen
            // gives 0.0328, then 3.28 rounds to 3, giving 0.03; a status bar size that cannot be
            // found gives 0.
            Constants.percentageStatusBarHeight = ((float)heightStatusBar / (float)Global.pixelHeight);
            Constants.percentageStatusBarHeight = (float) (Math.round(Constants.percentageStatusBarHeight * 100.0) / 100.0);
            //==================================================
            initializeViews();
            updateUI();
            //==================================================
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread that built the Handler once the splash delay passes;
                    // finishing the splash right after starting WelcomeActivity keeps Back from
                    // returning to it.
                    Intent mainIntent = new Intent(LaunchActivity.this, WelcomeActivity.class);
                    LaunchActivity.this.startActivity(mainIntent);
                    LaunchActivity.this.finish();
                }
            }, Constants.SPLASH_DISPLAY_LENGTH);
            //==================================================
        } catch (Exception ex) {
            Log.d("LaunchActivity", "onCreate " + ex.toString());
        }
    }

    /*****************************************************************************************************************
     * initializeViews()
     ****************************************************************************************************************/
    private void initializeViews() {
        layoutLaunch = (LinearLayout) findViewById(R.id.layoutLaunch);
        ivLaunch = (ImageView) findViewById(R.id.ivLaunch);
        layoutMSILogo = (LinearLayout) findViewById(R.id.layoutMSILogo);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        layoutAppName = (LinearLayout) findViewById(R.id.layoutAppName);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
    }

    /*****************************************************************************************************************
     * 更新UI (user interface)
     ****************************************************************************************************************/
    private void updateUI() {
        updateUILayoutLaunch();
        updateUILayoutAppName();
        updateUILayoutMSILogo();
    }

    private void updateUILayoutLaunch() {
        float percentageMarginTop = 0.21f;
        float percentageImageViewLaunch = 0.24f;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutLaunch.getLayoutParams();
        // The launch block takes 0.21 + 0.24 = 0.45 of the screen height: the top margin, then a
        // square image whose side is 0.24 of the height.
        layoutParams.height = (int) ((percentageMarginTop + percentageImageViewLaunch) * Global.pixelHeight);
        layoutLaunch.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) ivLaunch.getLayoutParams();
        layoutParams.height = (int) (percentageImageViewLaunch * Global.pixelHeight);
        layoutParams.width = layoutParams.height;
        layoutParams.setMargins(0, (int) (percentageMarginTop * Global.pixelHeight), 0, 0);
        ivLaunch.setLayoutParams(layoutParams);
    }

    private void updateUILayoutAppName() {
        float percentageMarginTop = 0.04f;
        float percentageTextViewAppName = 0.04f;
        float percentageMarginBottom = 0.34f;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAppName.getLayoutParams();
        // 0.04 + 0.04 + 0.34 = 0.42 of the height; together with the 0.45 launch block and the
        // 0.12 logo block, the three blocks come to 0.99 of the screen height.
        layoutParams.height = (int) ((percentageMarginTop + percentageTextViewAppName + percentageMarginBottom) * Global.pixelHeight);
        layoutAppName.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvAppName.getLayoutParams();
        layoutParams.topMargin = (int) (percentageMarginTop * Global.pixelHeight);
        tvAppName.setLayoutParams(layoutParams);

        String appName = Global.getAppNameWithMajorVersion(getApplicationContext());
        tvAppName.setText(appName);
        // The name is fitted to the full screen width and 0.04 of the height, after setText has
        // already placed it.
        Global.setTextToFitTextView(tvAppName, appName, Global.pixelWidth, (int) (percentageTextViewAppName * Global.pixelHeight));
    }

    private void updateUILayoutMSILogo() {
        float percentageMarginTop = 0.000f;
        float percentageImageViewMSILogo = 0.03f;
        float percentageMarginBottom = 0.09f;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutMSILogo.getLayoutParams();
        layoutParams.height = (int) ((percentageMarginTop + percentageImageViewMSILogo + percentageMarginBottom) * Global.pixelHeight);
        layoutMSILogo.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) ivLogo.getLayoutParams();
        layoutParams.height = (int) (percentageImageViewMSILogo * Global.pixelHeight);
        // Only the logo height is set; its width stays as the layout defines it.
        ivLogo.setLayoutParams(layoutParams);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; when that id is not found,
        // the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    boolean mBound = false;
    private View.OnClickListener btnStartMyServiceOnClkLis = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startMyServiceOnClkLis();
        }
    };
    // Builds a two-byte command id followed by the command string
    // and sends it to the local socket server
    private void startMyServiceOnClkLis() {
        // The payload is the device model, then test app, then a single space, separated by
        // semicolons and encoded with the platform default charset.
        String commandString = Build.MODEL + ";" + "test app" + ";" + " ";
        byte[] byteCommandString = commandString.getBytes();
        byte byteCmd0 = Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME;
        byte byteCmd1 = Constants.CMD_CODE_SERVER_INFO_REQUEST;
        // The server-info request id (group and code, both 0) goes in front of the payload.
        byte[] byteCommand0 = {byteCmd0, byteCmd1};
        // The buffer wraps the final array, so the two puts write the 2-byte id and then the
        // payload straight into it; a 10-byte payload makes a 12-byte command.
        byte[] byteFinalCommand = new byte[byteCommand0.length + byteCommandString.length];
        ByteBuffer byteFinalCommandBuffer = ByteBuffer.wrap(byteFinalCommand);
        byteFinalCommandBuffer.put(byteCommand0);
        byteFinalCommandBuffer.put(byteCommandString);
        byteSocketServerReceived = null;
        // SendCommandToSocketServer receives the loopback address, the command bytes and the
        // shared Global.socket.
        Thread fst = new Thread(new SendCommandToSocketServer("127.0.0.1", byteFinalCommand, Global.socket));
        fst.start();
        try {
            // join blocks the calling thread until the send thread ends; when called from the
            // click listener, that is the main thread. An interruption is ignored.
            fst.join();
        } catch (Exception e) {
        }
    }


}
