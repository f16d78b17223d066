/*
 * Builds the remote control screen: it inflates a layout, sizes its title bar and three large
 * buttons as fractions of the screen size held in Global, and makes each button start its own
 * activity. onCreateView sets the order: read the pixel size if it is not yet known, bind the
 * views, resize them, then attach the click listeners. The three button sizers share the field
 * textSizeLayoutButton, which only the touch pad sizer fills, so that sizer must run before the
 * music and PPT sizers. The music and PPT buttons pass the host activity's serverIP to the
 * activity they start, while the touch pad button passes no extra.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RemoteControlFragment extends RootFragment{
    //Layout of Remote Control
    LinearLayout layoutRemoteControlTitleBar;
    View lineTitleBar;
    TextView tvRomoteControlTitleBar;
    LinearLayout layoutButtonTouchPad;
    TextView tvTouchPad;
    LinearLayout layoutButtonMusic;
    TextView tvMusic;
    LinearLayout layoutButtonPPT;
    TextView tvPPT;
    /**
     * Fractions of the screen height and width given to every button; all three sizers read both,
     * so changing one resizes all three buttons alike.
     */
    float percentageLayoutButtonHeight = 0.17f;
    float percentageLayoutButtonWidth = 0.9f;
    /**
     * Pixel text size shared by all three button labels, set by getTextSizeLayoutButton during the
     * touch pad sizing and then reused by the music and PPT sizers.
     */
    int textSizeLayoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote_control, container, false);

        try {
            // The host must be a MainActivity; any other host makes this cast throw, which the
            // catch below logs, and the inflated view is still returned without sizing or
            // listeners.
            thisActivity = (MainActivity) getActivity();

            //Get Pixel Size of width and height
            if (Global.pixelHeight<=0 || Global.pixelWidth<=0)
                Global.getGlobalVariables(thisActivity);

            // Every sizing step below multiplies Global.pixelHeight or Global.pixelWidth, so those
            // are filled first by the check above whenever either is zero or negative.
            initializeViews(rootView);
            // Runs after initializeViews because each sizer reads the layout params of the bound
            // views; listeners are attached only after thisActivity is set and the views are
            // sized.
            updateUI();
            setViewsEventHandler();

        } catch (Exception ex) {
            Log.d("TunerFragment","onCreateView " + ex.toString());
        }

        return rootView;
    }

    private void initializeViews(View rootView) {
        //Layout of Remote Control
        layoutRemoteControlTitleBar = (LinearLayout)rootView.findViewById(R.id.layoutRemoteControlTitleBar);
        lineTitleBar = (View)rootView.findViewById(R.id.lineTitleBar);
        tvRomoteControlTitleBar = (TextView)rootView.findViewById(R.id.tvRomoteControlTitleBar);
        layoutButtonTouchPad = (LinearLayout)rootView.findViewById(R.id.layoutButtonTouchPad);
        tvTouchPad = (TextView)rootView.findViewById(R.id.tvTouchPad);
        layoutButtonMusic = (LinearLayout)rootView.findViewById(R.id.layoutButtonMusic);
        tvMusic = (TextView)rootView.findViewById(R.id.tvMusic);
        layoutButtonPPT = (LinearLayout)rootView.findViewById(R.id.layoutButtonPPT);
        tvPPT = (TextView)rootView.findViewById(R.id.tvPPT);
    }

    /**
     * Order matters: the touch pad sizer computes textSizeLayoutButton, which the music and PPT
     * sizers then apply, so moving it later would give those labels the field's default of 0 on
     * first creation.
     */
    private void updateUI() {
        updateUILayoutRemoteControlTitleBar();
        updateUILayoutButtonTouchPad();
        updateUILayoutButtonMusic();
        updateUILayoutButtonPPT();
    }

    private void updateUILayoutRemoteControlTitleBar() {
        float percentageTitleBarHeight = Constants.percentageTitleBarHeight;
        // The title bar height is its fraction of the screen height, truncated to whole pixels.
        int heightLimit = (int)(Global.pixelHeight * percentageTitleBarHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutRemoteControlTitleBar.getLayoutParams();
        layoutParams.height = heightLimit;
        layoutRemoteControlTitleBar.setLayoutParams(layoutParams);

        // The title text size and the separator line thickness come straight from Global values,
        // in pixels.
        tvRomoteControlTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.fragmentTitleTextSize);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)lineTitleBar.getLayoutParams();
        linearParams.height = Global.pixelSeperatorLine;
        lineTitleBar.setLayoutParams(linearParams);
    }

    private void updateUILayoutButtonTouchPad() {
        float percentageMarginTop = 0.13f;

        // Worked example on a 1080 by 1920 screen: height 1920*0.17 = 326.4 gives 326, width
        // 1080*0.9 gives 972, and top margin 1920*0.13 = 249.6 gives 249, pushing this first
        // button further down than the other two, whose 0.035 margin gives 67 pixels.
        int heightLimit = (int)(Global.pixelHeight * percentageLayoutButtonHeight);
        int widthLimit = (int)(Global.pixelWidth * percentageLayoutButtonWidth);
        int marginTop = (int)(Global.pixelHeight * percentageMarginTop);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutButtonTouchPad.getLayoutParams();
        layoutParams.height = heightLimit;
        layoutParams.width = widthLimit;
        layoutParams.setMargins(0, marginTop, 0, 0);
        layoutButtonTouchPad.setLayoutParams(layoutParams);

        // The label box is a sixth of the button height by 35 percent of its width, 54 by 340
        // pixels with the numbers above, and it is passed with all three label strings so one size
        // is chosen for every button.
        int heightTextLimit = (int)((double)heightLimit/6);
        getTextSizeLayoutButton((int)((float)widthLimit * 0.35f), heightTextLimit);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)tvTouchPad.getLayoutParams();
        // The label takes 35 percent of the button width and starts 52 percent in from the left
        // (505 pixels for a 972 pixel button), so it sits in the right part of the button; the
        // music and PPT sizers repeat this placement.
        layoutParams1.width = (int)((float)widthLimit * 0.35f);
        layoutParams1.setMargins((int)((float)widthLimit * 0.52f), 0, 0, 0);
        tvTouchPad.setLayoutParams(layoutParams1);
        tvTouchPad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
    }

    private void updateUILayoutButtonMusic() {
        float percentageMarginTop = 0.035f;

        int heightLimit = (int)(Global.pixelHeight * percentageLayoutButtonHeight);
        int widthLimit = (int)(Global.pixelWidth * percentageLayoutButtonWidth);
        int marginTop = (int)(Global.pixelHeight * percentageMarginTop);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutButtonMusic.getLayoutParams();
        layoutParams.height = heightLimit;
        layoutParams.width = widthLimit;
        layoutParams.setMargins(0, marginTop, 0, 0);
        layoutButtonMusic.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)tvMusic.getLayoutParams();
        layoutParams1.width = (int)((float)widthLimit * 0.35f);
        layoutParams1.setMargins((int)((float)widthLimit * 0.52f), 0, 0, 0);
        tvMusic.setLayoutParams(layoutParams1);
        tvMusic.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
    }

    private void updateUILayoutButtonPPT() {
        float percentageMarginTop = 0.035f;

        int heightLimit = (int)(Global.pixelHeight * percentageLayoutButtonHeight);
        int widthLimit = (int)(Global.pixelWidth * percentageLayoutButtonWidth);
        int marginTop = (int)(Global.pixelHeight * percentageMarginTop);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutButtonPPT.getLayoutParams();
        layoutParams.height = heightLimit;
        layoutParams.width = widthLimit;
        layoutParams.setMargins(0, marginTop, 0, 0);
        layoutButtonPPT.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)tvPPT.getLayoutParams();
        layoutParams1.width = (int)((float)widthLimit * 0.35f);
        layoutParams1.setMargins((int)((float)widthLimit * 0.52f), 0, 0, 0);
        tvPPT.setLayoutParams(layoutParams1);
        tvPPT.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
    }

    /**
     * Gathers the three button label strings and stores Global.getSmallestTextSize's result for
     * them in textSizeLayoutButton; the width and height given are the label box, not the whole
     * button.
     */
    private void getTextSizeLayoutButton(int widthLimit, int heightLimit) {
        String[] strings = new String[3];
        strings[0] = getString(R.string.touch_pad);
        strings[1] = getString(R.string.music);
        strings[2] = getString(R.string.ppt);

        textSizeLayoutButton = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);
    }

    private void setViewsEventHandler() {
        layoutButtonTouchPad.setOnClickListener(layoutButtonTouchPadClick);
        layoutButtonMusic.setOnClickListener(layoutButtonMusicClick);
        layoutButtonPPT.setOnClickListener(layoutButtonPPTClick);
    }

    /**
     * The listeners are created with the fragment but read thisActivity only when clicked.
     */
    public View.OnClickListener layoutButtonTouchPadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The touch pad activity is started without the server address.
            Intent intent = new Intent(thisActivity, TouchpadActivity.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener layoutButtonMusicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(thisActivity, MusicActivity.class);

            // The address goes under the extra key "ServerIP", the same key the PPT button uses,
            // and is read from the activity at click time, so a later change of serverIP is picked
            // up.
            intent.putExtra("ServerIP", thisActivity.serverIP);
            startActivity(intent);

        }
    };

    public View.OnClickListener layoutButtonPPTClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(thisActivity, PPTActivity.class);
            intent.putExtra("ServerIP", thisActivity.serverIP);
            startActivity(intent);
        }
    };
}
