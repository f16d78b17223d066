/*
 * Lets the user type a server IP address and, when it passes Global.isIP, hands it to
 * ConnectingActivity through an intent extra. onCreate binds the views, then sizes every view as a
 * fraction of the screen size held in Global, then wires the clicks; the sizing step reads the
 * bound view fields, so binding must come first. The address field is pre-filled with the device's
 * local address up to and including its last dot, with the cursor at the end. While the screen is
 * resumed, a broadcast receiver is registered on the application context, and onPause removes it
 * again.
 */
package com.telvevel.msigdragondashboard2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IPActivity extends BaseActivity {
    LinearLayout layoutIPTitleBar;
    ImageView ivIPBack;
    TextView tvIPBack;
    LinearLayout layoutButtonIPBack;
    TextView tvIPTitleBar;
    ImageButton ibQR;
    TextView tvKeyInIP;
    EditText etIP;
    LinearLayout layoutIPArea;
    View viewButtonGap;
    Button btnIPCancel, btnIPConnect;
    LinearLayout layoutIPButton;
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so this field is
     * null until the first resume.
     */
    private MyReceiver receiver;

    /*****************************************************************************************************************
     * onCreate
     ****************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip);
        // Replaces the uncaught-exception handler for every thread of the process, not just this
        // activity, so whichever activity sets it last decides how crashes are handled.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {
            // Global.getGlobalVariables runs only while the stored screen size is zero or
            // negative; every size below multiplies by Global.pixelHeight and Global.pixelWidth,
            // so zero values would give every view zero size.
            thisActivity = this;
            //==================================================
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) Global.getGlobalVariables(this);
            //==================================================
            initializeViews();
            updateUI();
            setViewsEventHandler();
            //==================================================
        } catch (Exception ex) {
            // Any exception during setup is only logged, so the screen can appear with some views
            // unsized or without click handlers.
            Log.d("ConnectingActivity", "onCreate " + ex.toString());
        }
    }

    /*****************************************************************************************************************
     * initializeViews()
     ****************************************************************************************************************/
    private void initializeViews() {
        layoutIPTitleBar = (LinearLayout) findViewById(R.id.layoutIPTitleBar);
        layoutIPArea = (LinearLayout) findViewById(R.id.layoutIPArea);

        layoutButtonIPBack = (LinearLayout) findViewById(R.id.layoutButtonIPBack);
        ivIPBack = (ImageView) findViewById(R.id.ivIPBack);
        tvIPBack = (TextView) findViewById(R.id.tvIPBack);
        tvIPTitleBar = (TextView) findViewById(R.id.tvIPTitleBar);
        ibQR = (ImageButton) findViewById(R.id.ibQR);

        tvKeyInIP = (TextView) findViewById(R.id.tvKeyInIP);
        etIP = (EditText) findViewById(R.id.etIP);

        layoutIPButton = (LinearLayout) findViewById(R.id.layoutIPButton);

        btnIPCancel = (Button) findViewById(R.id.btnIPCancel);
        viewButtonGap = (View) findViewById(R.id.viewButtonGap);
        btnIPConnect = (Button) findViewById(R.id.btnIPConnect);

    }

    /*****************************************************************************************************************
     * 設定各Views的事件處理程式
     ****************************************************************************************************************/
    private void setViewsEventHandler() {
        // The back area, the QR button and Cancel share one listener, so each of them simply
        // closes this screen; only Connect starts a connection.
        layoutButtonIPBack.setOnClickListener(layoutButtonIPBackClick);
        ibQR.setOnClickListener(layoutButtonIPBackClick);
        btnIPCancel.setOnClickListener(layoutButtonIPBackClick);
        btnIPConnect.setOnClickListener(btnIPConnectClick);

    }

    /**
     * button對應的點選功能事件
     */
    public View.OnClickListener layoutButtonIPBackClick = new View.OnClickListener() {
        public void onClick(View v) {
            IPActivity.this.onBackPressed();
        }
    };
    public View.OnClickListener btnIPConnectClick = new View.OnClickListener() {
        public void onClick(View v) {
            String strServerIP = etIP.getText().toString();
            // An address that Global.isIP rejects is ignored without any message, and the screen
            // stays as it is.
            if (Global.isIP(strServerIP) == true) startConnecting(strServerIP);
        }
    };

    private void startConnecting(String strServerIP) {
            /* 啟動ConnectingActivity */
        Intent intent = new Intent(IPActivity.this, ConnectingActivity.class);
        // With NO_HISTORY, ConnectingActivity is dropped from the back stack once the user leaves
        // it; this screen is not finished here, so it stays underneath.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The typed address travels under the key ServerIP, which the receiving activity must read
        // with the same key.
        intent.putExtra("ServerIP", strServerIP);
        startActivity(intent);
    }

    /*****************************************************************************************************************
     * 更新UI (user interface)
     ****************************************************************************************************************/
    private void updateUI() {
        updateUILayoutIPTitleBar();
        updateUILayoutIPArea();
    }

    private void updateUILayoutIPTitleBar() {
        float percentageImageViewIPBackHeight = 0.80f;

        float percentageImageViewIPBackWidth = 0.08f;

        float percentageTextViewIPBackWidth = 0.12f;

        // The back icon and back text take 0.08 + 0.12 = 0.20 of the width on the left, and the
        // same 0.20 is reserved on the right for the QR button, leaving 1.0 - 2 × 0.20 = 0.60 for
        // the title.
        float percentageTextViewIPTitleBarWidth = 1.0f - 2.00f * (percentageImageViewIPBackWidth + percentageTextViewIPBackWidth);

        float percentageImageButtonIPHeight = 0.80f;

        float percentageLayoutIPTitleBarHeight = Constants.percentageTitleBarHeight;

        int layoutHeight = (int) (Global.pixelHeight * percentageLayoutIPTitleBarHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutIPTitleBar.getLayoutParams();
        layoutParams.height = layoutHeight;    // getLayoutParams(), set Height
        layoutIPTitleBar.setLayoutParams(layoutParams);    // setLayoutParams
        //----------------------------------------------------
        layoutParams = (LinearLayout.LayoutParams) ivIPBack.getLayoutParams(); // ImageViewBack應該使用固定的長度
        layoutParams.height = (int) (percentageImageViewIPBackHeight * layoutHeight);
        layoutParams.width = (int) (percentageImageViewIPBackWidth * Global.pixelWidth);
        ivIPBack.setLayoutParams(layoutParams);

        //----------------------------------------------------
        layoutParams = (LinearLayout.LayoutParams) tvIPBack.getLayoutParams(); // TextViewBack的大小為不規則的大小
        tvIPBack.setLayoutParams(layoutParams);
        // The back label is fitted into 0.12 of the screen width and the whole bar height, and the
        // returned text size is kept as a floor for the title text below.
        int textSizeForBack = Global.setTextToFitTextView(tvIPBack, getString(R.string.back), (int) (Global.pixelWidth * percentageTextViewIPBackWidth), layoutHeight);

        //----------------------------------------------------
        layoutParams = (LinearLayout.LayoutParams) tvIPTitleBar.getLayoutParams();
        layoutParams.width = (int) (percentageTextViewIPTitleBarWidth * Global.pixelWidth);
        tvIPTitleBar.setLayoutParams(layoutParams);
        String[] titles = new String[2];
        titles[0] = getString(R.string.scan_confirm);
        titles[1] = getString(R.string.manual);
        // the title text is fitted into 80% of the title bar width
        int titleWidthLimit = (int) (Global.pixelWidth * percentageTextViewIPTitleBarWidth * 0.8);
        // Each title string is measured against half of 80 % of the bar height; a 150 px bar gives
        // 0.8 × 150 × 0.5 = 60 px.
        int lineHeight = (int) (layoutHeight * percentageImageViewIPBackHeight * 0.50);
        int textSizeForIP = Global.getSmallestTextSize(titles, this, titleWidthLimit, lineHeight);
        // The title is never drawn smaller than the back label, even when that size exceeds the
        // limits just computed for the title strings.
        if (textSizeForIP < textSizeForBack) textSizeForIP = textSizeForBack;
        tvIPTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeForIP);

        //----------------------------------------------------
        float percentageImageButtonIPMarginStart = percentageImageViewIPBackWidth + percentageTextViewIPBackWidth - (percentageImageButtonIPHeight * layoutHeight / Global.pixelWidth);
        // The start margin is what is left of the right-hand 0.20 share after the square button:
        // for a 150 px bar on a 1080 px wide screen the button is 0.8 × 150 = 120 px, 120 / 1080 ≈
        // 0.111, so the margin is about (0.20 − 0.111) × 1080 ≈ 96 px, and margin plus button fill
        // the 216 px share.
        layoutParams = (LinearLayout.LayoutParams) ibQR.getLayoutParams();
        layoutParams.height = (int) (percentageImageButtonIPHeight * layoutHeight);
        // Width copies height so the button stays square.
        layoutParams.width = layoutParams.height;
        layoutParams.setMarginStart((int) (percentageImageButtonIPMarginStart * Global.pixelWidth));
        ibQR.setLayoutParams(layoutParams);
    }

    private void updateUILayoutIPArea() {
        float percentageTextViewKeyinIPMarginTop = 0.15f;
        float percentageTextViewKeyinIPMarginStart = 0.2f;
        float percentageTextViewKeyinIPHeight = 0.03f;
        float percentageEditTextIPMarginTop = 0.02f;
        float percentageEditTextIPHeight = 0.07f;
        float percentageButtonIPMarginTop = 0.12f;
        float percentageButtonIPHeight = 0.08f;
        float percentageButtonIPMarginBottom = 0.07f;
        // The area height is the sum of its stacked margins and views: 0.15 + 0.03 + 0.02 + 0.07 +
        // 0.12 + 0.08 + 0.07 = 0.54 of the screen height.
        float percentageLayoutIPAreaHeight = percentageTextViewKeyinIPMarginTop + percentageTextViewKeyinIPHeight + percentageEditTextIPMarginTop + percentageEditTextIPHeight + percentageButtonIPMarginTop + percentageButtonIPHeight + percentageButtonIPMarginBottom;

        float percentageEditTextIPWidth = 0.72f;
        float percentageButtonIPWidth = 0.35f;


        int viewMarginTop, viewMarginStart, viewHeight, viewWidth, viewPaddingTop, viewPaddingStart;
        LinearLayout.LayoutParams layoutParams;

        //--[layoutIPArea]--------------------------------------------
        layoutParams = (LinearLayout.LayoutParams) layoutIPArea.getLayoutParams();
        layoutParams.height = (int) (percentageLayoutIPAreaHeight * Global.pixelHeight);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutIPArea.setLayoutParams(layoutParams);

        //--[tvKeyInIP]-----------------------------------------------
        viewMarginTop = (int) (percentageTextViewKeyinIPMarginTop * Global.pixelHeight);
        viewMarginStart = (int) (percentageTextViewKeyinIPMarginStart * Global.pixelWidth);
        viewHeight = (int) (percentageTextViewKeyinIPHeight * Global.pixelHeight);

        layoutParams = (LinearLayout.LayoutParams) tvKeyInIP.getLayoutParams();
        // The label runs from its start margin to the screen's right edge, and its text is then
        // fitted to that width and to 0.03 of the screen height.
        layoutParams.width = Global.pixelWidth - viewMarginStart;
        layoutParams.setMargins(viewMarginStart, viewMarginTop, 0, 0);
        tvKeyInIP.setLayoutParams(layoutParams);

        Global.setTextToFitTextView(tvKeyInIP, getString(R.string.keyin_ip), layoutParams.width, viewHeight);

        //--[etIP]----------------------------------------------------
        float percentageEditTextIPPaddingTop = 0.25f;
        // 0.14 is half of the 1.0 − 0.72 width left beside the field, so a start padding of 0.20 −
        // 0.14 = 0.06 of the width puts the typed text at 0.20 of the screen, level with the label
        // above, when the field sits centred.
        float percentageEditTextIPPaddingStart = percentageTextViewKeyinIPMarginStart - ((1.0f - percentageEditTextIPWidth) / 2.0f);
        viewMarginTop = (int) (percentageEditTextIPMarginTop * Global.pixelHeight);
        viewHeight = (int) (percentageEditTextIPHeight * Global.pixelHeight);
        viewPaddingTop = (int) (percentageEditTextIPPaddingTop * viewHeight);
        // Text is fitted to twice the top padding rather than to the field height: on a 1920 px
        // tall screen the field fraction gives 134 px, the padding is 33 px, and the text is
        // fitted to 66 px.
        viewHeight = viewPaddingTop * 2;
        viewPaddingStart = (int) (percentageEditTextIPPaddingStart * Global.pixelWidth);

        layoutParams = (LinearLayout.LayoutParams) etIP.getLayoutParams();
        layoutParams.width = (int) (percentageEditTextIPWidth * Global.pixelWidth);
        layoutParams.setMargins(0, viewMarginTop, 0, 0);
        etIP.setLayoutParams(layoutParams);

        etIP.setPadding(viewPaddingStart, viewPaddingTop, 0, viewPaddingTop);

        TextView tvTemp = new TextView(thisActivity);
        // The sample string is fitted on a throwaway TextView, so only the returned size reaches
        // etIP; the field's own text is set separately below.
        int textSize = Global.setTextToFitTextView(tvTemp, getString(R.string.test_ip), layoutParams.width, viewHeight);

        String sIPPrefix = "127.0.0.";
        try {
            String sClientIP = Global.getLocalIPAddress();
            if (sClientIP == null) sIPPrefix = "127.0.0.1".substring(0, "127.0.0.1".lastIndexOf(".") + 1);
            else sIPPrefix = sClientIP.substring(0, sClientIP.lastIndexOf(".") + 1);
        } catch (Exception e) {
            // A thrown lookup leaves the 127.0.0. default in place.
            ;
        }
        etIP.setText(sIPPrefix);

        etIP.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The cursor goes after the prefix, so typing continues with the last part of the address.
        etIP.setSelection(etIP.getText().length());

        //--[layoutIPButton]--------------------------------------------
        viewMarginTop = (int) (percentageButtonIPMarginTop * Global.pixelHeight);
        // This row height also sets both button text sizes below, divided by a ratio from
        // Constants.
        viewHeight = (int) (percentageButtonIPHeight * Global.pixelHeight);
        layoutParams = (LinearLayout.LayoutParams) layoutIPButton.getLayoutParams();
        layoutParams.height = viewHeight;
        layoutParams.setMargins(0, viewMarginTop, 0, 0);
        layoutIPButton.setLayoutParams(layoutParams);

        //--[btnIPCancel]-----------------------------------------------
        viewWidth = (int) (percentageButtonIPWidth * Global.pixelWidth);
        layoutParams = (LinearLayout.LayoutParams) btnIPCancel.getLayoutParams();
        layoutParams.width = viewWidth;
        btnIPCancel.setLayoutParams(layoutParams);
        // Russian gets smaller button text. For a 153 px row that is 51 px instead of 61 px.
        if (Global.language == Constants.LANGUAGE_RUSSIA)
            btnIPCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
        else btnIPCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));

        //--[btnIPConnect]----------------------------------------------
        layoutParams = (LinearLayout.LayoutParams) btnIPConnect.getLayoutParams();
        layoutParams.width = viewWidth;
        btnIPConnect.setLayoutParams(layoutParams);
        if (Global.language == Constants.LANGUAGE_RUSSIA)
            btnIPConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
        else btnIPConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));


        //--[viewButtonGap]--------------------------------------------
        float percentageViewButtonGap = 0.02f;
        layoutParams = (LinearLayout.LayoutParams) viewButtonGap.getLayoutParams();
        layoutParams.width = (int) (percentageViewButtonGap * Global.pixelWidth);
        viewButtonGap.setLayoutParams(layoutParams);

    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregistration pairs with the registration in onResume; the receiver created at the
        // latest resume is the one removed here.
        thisActivity.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("RemoteActivity", "onResume()............");
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
        // The receiver is registered on the application context, which outlives this activity, so
        // it keeps receiving broadcasts until onPause removes it.
        receiver = new MyReceiver();
        thisActivity.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        /*返回前一個Activity*/
        thisActivity.finish();
    }

    /**
     * Registered only between onResume and onPause; it changes nothing on screen.
     */
    public class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
            Log.d("MyReceiver", "MyReceiver");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                // Bundle.getInt returns 0 for a missing key, so an intent without these extras
                // reads as an internal message. An intent with no extras at all fails here and is
                // only logged.
                int iMessageSource = bundle.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
                int iMessageToDo = bundle.getInt(Constants.BROADCAST_MESSAGE_TODO);
                // Only an internal request to show the connecting dialog is recognised, and it
                // only logs.
                if (iMessageSource == Constants.MESSAGE_SOURCE_INTERNAL) {
                    switch (iMessageToDo) {
                        case Constants.MSG_CONNECTING_PROCESS_DIALOG_SHOW:
                            Log.d("BroadcastSource", "Internal : MESSAGE_SOURCE_INTERNAL");
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d("IPActivity:", e.toString());
            }
        }

    }

}
