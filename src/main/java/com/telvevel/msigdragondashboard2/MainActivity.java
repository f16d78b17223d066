/*
 * Hosts a carousel fragment inside a MainLayout and, when the back key reaches it unused, asks
 * whether to unlink from the connected server. onCreate builds the layout, creates the carousel or
 * recovers it after recreation, stores a shared title text size in Global, and reads the server
 * IP, name and VR flag from the launching intent. Back presses go first to the layout menu, then
 * to the carousel, and only then to a full-screen popup. The popup's Unlink button closes
 * Global.socket and performs the default back action; its Cancel button only dismisses it.
 */
package com.telvevel.msigdragondashboard2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    public String dragonCenterVersion;
    MainLayout mainLayout;
    public CarouselFragment carouselFragment;
    public String vrSupport;
    public String serverName;
    public String serverIP;
    public int tunerColorThemeIndex;
    public int tunerColorTheme;
    public int tunerLEDThemeIndex;
    public int tunerLEDTheme;
    public int tunerNahimicModeIndex;
    public int tunerNahimicMode;
    public int tunerShiftModeIndex;
    public int tunerShiftMode;
    /**
     * The unlink popup currently shown, or null; each button clears it, and showPopupWindowUnlink
     * clears it before building a new one.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Applies to every thread that has no handler of its own, not just the UI thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // The inflated MainLayout is kept because onBackPressed asks it whether its menu is shown,
        // and the popup is anchored to it.
        mainLayout = (MainLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(mainLayout);
        // After recreation the fragment manager has already restored the carousel, so adding a new
        // one would duplicate it. This branch assumes the carousel is the first restored fragment.
        if (savedInstanceState == null) {
            initScreen();
        } else {
            // Restore activity from saved state.
            carouselFragment = (CarouselFragment) getSupportFragmentManager().getFragments().get(0);
        }

        // Computed once here and shared through Global. It reads Global.pixelHeight and
        // pixelWidth, so those must already be set.
        Global.fragmentTitleTextSize = getTitleTextViewTextSize();

        // Any extra the intent lacks comes back null; the popup falls back from serverName to
        // serverIP for that reason.
        serverIP = getIntent().getStringExtra("ServerIP");
        serverName = getIntent().getStringExtra("ServerName");
        vrSupport = getIntent().getStringExtra("VRSupport");
    }

    /**
     * Picks one text size that fits every title in a box 90% of the title bar's height and width
     * share. For example, with pixelHeight 1920 and a title bar share of 0.1, the height is
     * (int)(1920*0.1*0.9) = 172. getSmallestTextSize is given all the titles so the longest one
     * still fits. On any exception it instead fits only the performance monitor title into a
     * detached TextView.
     */
    private int getTitleTextViewTextSize() {
        int textSize = 0;
        float rate = 0.9f;
        int textViewHeight = (int)(Global.pixelHeight * Constants.percentageTitleBarHeight * rate);
        int textViewWidth = (int)(Global.pixelWidth * Constants.percentageTitleBarTextViewWidth * rate);

        String[] arrTitles={"",""};
        try{
            arrTitles = new String[] {getString(R.string.performance_monitor),
                    getString(R.string.edit_montor_panel),
                    getString(R.string.system_tuner),
                    getString(R.string.remote_control),
                    getString(R.string.touch_pad),
                    getString(R.string.music),
                    getString(R.string.ppt),
                    getString(R.string.vr),
                    Global.getAppNameWithMajorVersion(getApplicationContext()),
                    getString(R.string.rate_app)
            };
            textSize = Global.getSmallestTextSize(arrTitles, this, textViewWidth, textViewHeight);
        }
        catch(Exception ex){
            Log.d("MainActivity", ex.toString());
            // Used only for measuring; it is never added to a layout.
            TextView tvInput = new TextView(this);
            textSize = Global.setTextToFitTextView(tvInput, getString(R.string.performance_monitor), textViewWidth, textViewHeight);
        }

        return textSize;
    }
    //This method initializes the carousel fragment and commits it.
    private void initScreen() {
        FragmentManager sfm;
        carouselFragment = new CarouselFragment(this);
        sfm = getSupportFragmentManager();
        // replace leaves the carousel as the only fragment in the container.
        sfm.beginTransaction().replace(R.id.container, carouselFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A shown menu swallows the press. A carousel that handles it stops here. Otherwise the
        // unlink prompt appears. Exceptions are swallowed, so a failure leaves the press with no
        // effect.
        try{
            if(mainLayout.isMenuShown()){
                return;
            }
            if (carouselFragment.onBackPressed()) {
                return;
            }
            showPopupWindowUnlink();
        }
        catch (Exception ex){

        }
    }

    public void showPopupWindowUnlink() {
        try{
            // Dismissing first keeps repeated back presses from stacking popups.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            initPopupWindow();
        }
        catch(Exception ex){
            Log.d("PerformanceFragment:", ex.toString());
        }

    }

    /**
     * Every size is a fraction of the screen. For 1080x1920 pixels: heightPopup = (int)537.6 =
     * 537, widthPopup = 864, margin = 5. The message is 375 high and 854 wide. Each button is 155
     * high and (int)((864-15)/2.0) = 424 wide, so the two buttons plus three margins fill the
     * popup width.
     */
    private void initPopupWindow(){
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflate the popup layout
        View popupView = inflater.inflate(R.layout.popup_tuner_profile, null);

        float percentagePopupHeight = 0.28f;
        float percentagePopupWidth = 0.80f;
        float percentageTextViewMessageHeight = 0.70f;
        float percentageButtonOKHeight = 0.29f;
        float percentageMargin = 0.01f;
        Button btnPopupUnlink = (Button) popupView.findViewById(R.id.btnPopupYes);
        Button btnPopupCancel = (Button) popupView.findViewById(R.id.btnPopupNo);
        View lineSeperator = (View)popupView.findViewById(R.id.lineSeperator);
        TextView tvMessage = (TextView)popupView.findViewById(R.id.tvLeaveProfile);

        int heightPopup = (int)(Global.pixelHeight*percentagePopupHeight);
        int widthPopup = (int)(Global.pixelWidth*percentagePopupWidth);
        int margin = (int)(heightPopup*percentageMargin);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvMessage.getLayoutParams();
        layoutParams.height = (int)(heightPopup*percentageTextViewMessageHeight);
        layoutParams.width = widthPopup - margin*2;
        layoutParams.setMargins(margin,margin,margin,0);
        tvMessage.setLayoutParams(layoutParams);
        // Side padding is 15% of the message width, or 7.5% for Dutch.
        int padding = (int)(layoutParams.width * 0.15);
        if (Global.language == Constants.LANGUAGE_DUTCH){
            padding = (int)(layoutParams.width * 0.075);
        }
        tvMessage.setPadding(padding,0,padding,0);

        String messageText = "";
        // The server name is shown when present; a null or empty name falls back to the IP.
        if(serverName == null || serverName.equals(""))
            messageText = messageText+serverIP;
        else
            messageText = messageText+serverName;

        // The resource text carries an XXXX placeholder that receives the server label.
        messageText = getString(R.string.do_you_want_to_unlink_with).replace("XXXX",messageText);

        tvMessage.setText(messageText);

        layoutParams = (LinearLayout.LayoutParams)btnPopupUnlink.getLayoutParams();
        layoutParams.height = (int)(heightPopup*percentageButtonOKHeight);
        layoutParams.width = (int)((widthPopup-margin*3) / 2.0f);
        layoutParams.setMargins(margin,0,0,margin);
        btnPopupUnlink.setLayoutParams(layoutParams);
        btnPopupUnlink.setText(getString(R.string.unlink));

       // Button text is sized from the button height: a fifth of it for Russian and Dutch, a
       // third otherwise.
       if (Global.language == Constants.LANGUAGE_RUSSIA || Global.language == Constants.LANGUAGE_DUTCH) {
           btnPopupUnlink.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_FIVE));
       }
       else if (Global.language == Constants.LANGUAGE_DUTCH) {
           btnPopupUnlink.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
       }
       else {
           btnPopupUnlink.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
       }
       // layoutParams still refers to the Unlink button here, so the message text size follows the
       // button height rather than the message height.
       if (Global.language == Constants.LANGUAGE_RUSSIA) {
           tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_FIVE));
       }
       else if (Global.language == Constants.LANGUAGE_DUTCH) {
           tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
       }
       else {
           tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
       }

        // The separator matches the button height and is one margin wide, filling the gap between
        // the two buttons.
        layoutParams = (LinearLayout.LayoutParams)lineSeperator.getLayoutParams();
        layoutParams.height = (int)(heightPopup*percentageButtonOKHeight);
        layoutParams.width = margin;
        lineSeperator.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams)btnPopupCancel.getLayoutParams();
        layoutParams.height = (int)(heightPopup*percentageButtonOKHeight);
        layoutParams.width = (int)((widthPopup-margin*3) / 2.0f);
        layoutParams.setMargins(0,0,margin,margin);
        btnPopupCancel.setLayoutParams(layoutParams);
        btnPopupCancel.setText(getString(R.string.cancel));

       if (Global.language == Constants.LANGUAGE_RUSSIA || Global.language == Constants.LANGUAGE_DUTCH) {
           btnPopupCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_FIVE));
       }
       else {
           btnPopupCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
       }

        // Unlink closes the global socket only when it is open. It then calls the superclass
        // onBackPressed, skipping this class's override so the prompt is not shown again and the
        // default back action runs. Failures are swallowed.
        btnPopupUnlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                try{
                    if (Global.socket != null && !Global.socket.isClosed()) {
                        Global.socket.close();
                    }
                    MainActivity.super.onBackPressed();
                }
                catch (Exception ex){

                }
            }
        });

        // Cancel only closes the prompt and stays on this screen.
        btnPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });


        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(
                popupView,
                Global.pixelWidth ,
                Global.pixelHeight,
                true
        );

        // Show the popup window centered on the main layout
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        // The window spans the full Global pixel size, centered on mainLayout, so it covers the
        // screen while its box is smaller. It is created focusable so it takes key and touch
        // input.
        popupWindow.setFocusable(true);
    }




}
