/*
 * Shows the presentation-control screen: it sizes its title bar from the screen pixel size and
 * lets a button switch between a detail view and an icon view. onCreate sets the inherited
 * thisActivity, makes sure the Global pixel sizes exist, looks up the views, sizes the title bar,
 * wires the click handlers, and finally reads the ServerIP extra. Any exception in that sequence
 * is logged and the rest is skipped. Both the back key and the title bar back button finish the
 * activity.
 */
package com.telvevel.msigdragondashboard2;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PPTActivity extends BaseActivity {
    TextView tvPPTTitleBar;
    ImageView ivPPTBack;
    TextView tvPPTBack;
    LinearLayout layoutPPTList;
    LinearLayout layoutDetail;
    LinearLayout layoutIcon;
    LinearLayout layoutButtonPPTBack;
    ImageButton ibSwitchModeButton;
    LinearLayout layoutPPTActivity;
    LinearLayout layoutPPTTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt);
        // The same process-wide uncaught exception handler as the main screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        try{
            thisActivity = this;

            // Every size below is a fraction of Global.pixelHeight and pixelWidth, so they are
            // loaded first if not yet positive.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0){
                Global.getGlobalVariables(this);
            }

            // Sizing and handler wiring use the fields set by initializeViews, so it must run
            // first.
            initializeViews();
            updateUI();
            setViewsEventHandler();

            // Read last inside the try, so an earlier exception leaves serverIP unset.
            serverIP = getIntent().getStringExtra("ServerIP");
        }
        catch(Exception ex){
            Log.d("MusicActivity", "onCreate " + ex.toString());
        }
    }

    private void initializeViews() {
        layoutPPTActivity = (LinearLayout)findViewById(R.id.activity_ppt);
        layoutPPTTitleBar = (LinearLayout)findViewById(R.id.layoutPPTTitleBar);
        layoutPPTList = (LinearLayout)findViewById(R.id.layoutPPTList);
        layoutDetail = (LinearLayout)findViewById(R.id.layoutDetail);
        layoutIcon = (LinearLayout)findViewById(R.id.layoutIcon);
        layoutButtonPPTBack = (LinearLayout)findViewById(R.id.layoutButtonPPTBack);
        ivPPTBack = (ImageView)findViewById(R.id.ivPPTBack);
        tvPPTBack = (TextView)findViewById(R.id.tvPPTBack);
        tvPPTTitleBar = (TextView)findViewById(R.id.tvPPTTitleBar);
        ibSwitchModeButton = (ImageButton)findViewById(R.id.ibSwitchModeButton);
    }

    private void updateUI() {
        updateUILayoutPPTTitleBar();
    }

    private void updateUILayoutPPTTitleBar(){
        LinearLayout.LayoutParams layoutParams = null;

        float percentageImageViewBackHeight = 0.8f;
        float percentageImageViewBackWidth = 0.08f;
        float percentageTextViewBackWidth = 0.12f;
        // The back image and back text take 20% of the width, and the same amount is reserved on
        // the right, leaving 1 - 0.4 = 0.6 for the title. At 1080 px that is 648.
        float percentageTextViewTitleBarWidth = 1.0f - (percentageImageViewBackWidth+percentageTextViewBackWidth)*2;
        float percentageImageButtonSwitchModeHeight = 0.8f;

        int titleBarHeight = (int) ((Global.pixelHeight*Constants.percentageTitleBarHeight));

        layoutParams =(LinearLayout.LayoutParams)layoutPPTTitleBar.getLayoutParams();
        layoutParams.height = titleBarHeight;
        layoutPPTTitleBar.setLayoutParams(layoutParams);

        layoutParams =(LinearLayout.LayoutParams)ivPPTBack.getLayoutParams();
        layoutParams.height = (int) (titleBarHeight * percentageImageViewBackHeight);
        layoutParams.width = (int) (Global.pixelWidth * percentageImageViewBackWidth);
        ivPPTBack.setLayoutParams(layoutParams);

        layoutParams =(LinearLayout.LayoutParams)tvPPTBack.getLayoutParams();
        tvPPTBack.setLayoutParams(layoutParams);

        int textViewBackMaxWidth = (int) (Global.pixelWidth * percentageTextViewBackWidth);
        // Fits the back label into 12% of the width (129 px at 1080) by the full bar height. The
        // returned size is reused for the title so both read the same.
        int textSizeTvBack = Global.setTextToFitTextView(tvPPTBack,getString(R.string.back),textViewBackMaxWidth,titleBarHeight);

        layoutParams =(LinearLayout.LayoutParams)tvPPTTitleBar.getLayoutParams();
        layoutParams.width = (int) (Global.pixelWidth * percentageTextViewTitleBarWidth);
        tvPPTTitleBar.setLayoutParams(layoutParams);
        tvPPTTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeTvBack);



        // Chosen so the square button plus its start margin span exactly 20% of the width,
        // mirroring the left side. For example, with a bar 160 high and 1080 wide, the button is
        // 128 px and the margin is (0.2 - 128/1080) * 1080 = 88. Together that is 216 px, which is
        // 20% of 1080.
        float percentageImageButtonSwitchModeMarginStart = (percentageImageViewBackWidth+percentageTextViewBackWidth)
                - (titleBarHeight * percentageImageButtonSwitchModeHeight / Global.pixelWidth);

        layoutParams =(LinearLayout.LayoutParams)ibSwitchModeButton.getLayoutParams();
        layoutParams.height = (int) (titleBarHeight * percentageImageButtonSwitchModeHeight);
        layoutParams.width = layoutParams.height;
        layoutParams.setMarginStart((int) (Global.pixelWidth * percentageImageButtonSwitchModeMarginStart));
        ibSwitchModeButton.setLayoutParams(layoutParams);

    }

    private void setViewsEventHandler() {
        layoutButtonPPTBack.setOnClickListener(layoutButtonPPTBackClick);
        ibSwitchModeButton.setOnClickListener(ibSwitchModeButtonClick);
    }

    public View.OnClickListener layoutButtonPPTBackClick = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public View.OnClickListener ibSwitchModeButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggles detail to icon or icon to detail, hiding the list either way. If neither is
            // visible, nothing changes.
            if (layoutDetail.getVisibility() == View.VISIBLE) {
                layoutPPTList.setVisibility(View.INVISIBLE);
                layoutDetail.setVisibility(View.INVISIBLE);
                layoutIcon.setVisibility(View.VISIBLE);
                ibSwitchModeButton.setBackgroundResource(R.drawable.btn_ppt_to_icon_mode);
            }
            else if (layoutIcon.getVisibility() == View.VISIBLE) {
                layoutPPTList.setVisibility(View.INVISIBLE);
                layoutDetail.setVisibility(View.VISIBLE);
                layoutIcon.setVisibility(View.INVISIBLE);
                ibSwitchModeButton.setBackgroundResource(R.drawable.btn_ppt_to_detail_mode);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves this screen directly; the title bar back button routes here too.
        finish();
    }
}
