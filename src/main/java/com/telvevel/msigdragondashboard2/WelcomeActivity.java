/*
 * Builds the welcome screen and wires its buttons, sizing each child view as a fraction of the
 * screen's pixel height or width held in Global. onCreate looks up the view fields, attaches the
 * listeners, resizes everything through updateUI, collects a device-information text and asks for
 * the camera permission. A first-run agreement panel stays visible until the user accepts it.
 * Accepting stores a flag in shared preferences, and updateEULA reads that flag on each creation.
 * The start button opens QRActivity when the camera permission is granted and IPActivity
 * otherwise, and every tenth tap on the welcome text shows the collected device information in a
 * toast.
 */
package com.telvevel.msigdragondashboard2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class WelcomeActivity extends BaseActivity {
    /**
     * Welcome area views: the whole block, its upper and lower parts, the start-button strip, the
     * help button, the welcome image and the two texts.
     */
    LinearLayout layoutWelcome;
    LinearLayout layoutWelcomeUpper;
    LinearLayout layoutWelcomeLower;
    LinearLayout layoutWelcomeStart;
    Button btnStart;                 // start button
    ImageButton ibHelp;
    ImageView ivWelcome;
    TextView tvWelcome;
    TextView tvSuggestion;
    //
    LinearLayout layoutFunctionUpper;
    LinearLayout layoutFunctionLower;
    LinearLayout layoutFunctionPerformanceMonitor;
    LinearLayout layoutFunctionSystemTuner;
    LinearLayout layoutFunctionRemoteControl;
    LinearLayout layoutFunctionVRVoiceControl;
    ImageView ivPerformanceMonitor;
    TextView tvPerformanceMonitor;
    ImageView ivSystemTuner;
    TextView tvSystemTuner;
    ImageView ivRemoteControl;
    TextView tvRemoteControl;
    ImageView ivVRVoiceControl;
    TextView tvVRVoiceControl;
    LottieAnimationView animationView;
    //
    LinearLayout layoutEULA;
    ImageView ivEULA;
    TextView tvUpdate;
    TextView tvPolicy;
    LinearLayout layoutIPButton;
    Button btnIPCancel;
    View viewButtonGap;
    Button btnIPConnect;

    /**
     * Number of taps lifted on the welcome text. It is reset to 0 at each tenth tap, so between
     * taps it stays in 0..9.
     */
    private int continuousClick = 0;
    /**
     * Device-information text shown by the tap toast. It stays empty until getSystemInformation
     * runs near the end of onCreate, so if setup threw before that point the toast shows an empty
     * message.
     */
    private String totalInfo = "";
    //
    public View.OnClickListener btnIPCancelClick = new View.OnClickListener() {
        // Declining the agreement sends the user to the home screen with a HOME intent rather than
        // finishing this activity. No flag is saved, so the panel appears again on the next
        // creation.
        @Override
        public void onClick(View view) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    };
    //
    public View.OnClickListener btnIPConnectClick = new View.OnClickListener() {
        // Accepting hides the panel at once and stores the accepted flag, so updateEULA keeps the
        // panel hidden on later creations.
        @Override
        public void onClick(View view) {
            layoutEULA.setVisibility(View.INVISIBLE);
            saveEULA();
        }
    };
    //
    public View.OnClickListener ibHelpClick = new View.OnClickListener() {
        // Opens the help page in whatever app handles a VIEW intent for that URL; if no app
        // handles it, startActivity throws ActivityNotFoundException inside the click.
        @Override
        public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://app.vendor.example/dragon-dashboard/help/")));
        }
    };
    //
    public View.OnClickListener btnStartClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops the animation before leaving this screen; onResume starts it again when the
            // user comes back.
            animationView.cancelAnimation();
            Intent mainIntent;
            // The permission is checked when the button is clicked, not in onCreate, so a grant
            // given after the request made in onCreate still routes to the QR screen.
            if (ContextCompat.checkSelfPermission(thisActivity,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mainIntent = new Intent(WelcomeActivity.this, QRActivity.class);
            } else {
                mainIntent = new Intent(WelcomeActivity.this, IPActivity.class);
            }
            startActivity(mainIntent);
        }
    };
    //
    public View.OnTouchListener ivWelcomeTouch = new View.OnTouchListener() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer-index bits so only the action code is compared; ACTION_UP
            // is the only action that counts as a tap.
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // show the system information on every 10th tap
                    continuousClick++;
                    // Because the counter is reset here, only the count reaching 10 fires. Taps 1
                    // to 9 only count, and the toast appears again after ten more.
                    if ((continuousClick % 10) == 0) {
                        continuousClick = 0;
                        int size = getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK;
                        Toast tMessage = Toast.makeText(WelcomeActivity.this, totalInfo,
                                Toast.LENGTH_LONG);
                        tMessage.show();
                    }
                    break;
            }
            // Returning true consumes every event, ACTION_DOWN included, which makes sure the view
            // keeps receiving the matching ACTION_UP. It also means tvWelcome gets none of its
            // default touch handling.
            return true;
        }
    };
    //
    private String clientIP;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the whole screen setup on each creation. The steps below must follow
        // setContentView, because initializeViews looks the views up in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Installs ExceptionHandler as the process-wide default for threads that have no handler
        // of their own, replacing any earlier default each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));


        try {
            // thisActivity is not declared in this class. It is the context used for the
            // permission checks here and in btnStartClick.
            thisActivity = this;

            // The screen size in Global is computed only while either dimension is not positive,
            // so a value already filled by an earlier screen is reused.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0)
                Global.getGlobalVariables(this);

            initializeViews();

            // The order of initializeViews, setViewsEventHandler and updateUI matters. Every size
            // below is a fraction of Global.pixelHeight or Global.pixelWidth, and every update
            // dereferences the view fields, so those values and fields must exist first. The
            // listeners go on before the sizing, so a sizing failure leaves the buttons working.
            setViewsEventHandler();

            updateUI(); // resize

            // to get system information
            getSystemInformation();

            // check if the permission is granted or not
            if (ContextCompat.checkSelfPermission(thisActivity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested only when it is not granted. Request code 100
                    // identifies the reply, which arrives after onCreate returns, so nothing in
                    // onCreate waits for it.
                    ActivityCompat.requestPermissions(thisActivity,
                            new String[]{Manifest.permission.CAMERA},
                            100);
            }

        } catch (Exception ex) {
            // Any exception from the setup is only logged. The activity stays open with whatever
            // views were already sized; the buttons were wired before the sizing.
            Log.d("WelcomeActivity", "onCreate " + ex.toString());
        }
    }

    /**
     * Looks every view up in activity_welcome. Each cast assumes the widget type used in the
     * layout; if the layout's type differs, ClassCastException is thrown and the catch in onCreate
     * handles it.
     */
    private void initializeViews() {
        layoutWelcome = (LinearLayout) findViewById(R.id.layoutWelcome);
        layoutWelcomeUpper = (LinearLayout) findViewById(R.id.layoutWelcomeUpper);
        layoutWelcomeLower = (LinearLayout) findViewById(R.id.layoutWelcomeLower);
        layoutWelcomeStart = (LinearLayout) findViewById(R.id.layoutWelcomeStart);
        btnStart = (Button) findViewById(R.id.btnStart);
        ibHelp = (ImageButton) findViewById(R.id.ibHelp);
        ivWelcome = (ImageView) findViewById(R.id.ivWelcome);
        tvWelcome = (TextView) findViewById(R.id.tvWelcome);
        tvSuggestion = (TextView) findViewById(R.id.tvSuggestion);
        //
        layoutFunctionUpper = (LinearLayout) findViewById(R.id.layoutFunctionUpper);
        layoutFunctionLower = (LinearLayout) findViewById(R.id.layoutFunctionLower);
        layoutFunctionPerformanceMonitor =
                (LinearLayout) findViewById(R.id.layoutFunctionPerformanceMonitor);
        layoutFunctionSystemTuner = (LinearLayout) findViewById(R.id.layoutFunctionSystemTuner);
        layoutFunctionRemoteControl = (LinearLayout) findViewById(R.id.layoutFunctionRemoteControl);
        layoutFunctionVRVoiceControl =
                (LinearLayout) findViewById(R.id.layoutFunctionVRVoiceControl);
        ivPerformanceMonitor = (ImageView) findViewById(R.id.ivPerformanceMonitor);
        tvPerformanceMonitor = (TextView) findViewById(R.id.tvPerformanceMonitor);
        ivSystemTuner = (ImageView) findViewById(R.id.ivSystemTuner);
        tvSystemTuner = (TextView) findViewById(R.id.tvSystemTuner);
        ivRemoteControl = (ImageView) findViewById(R.id.ivRemoteControl);
        tvRemoteControl = (TextView) findViewById(R.id.tvRemoteControl);
        ivVRVoiceControl = (ImageView) findViewById(R.id.ivVRVoiceControl);
        tvVRVoiceControl = (TextView) findViewById(R.id.tvVRVoiceControl);
        animationView = (LottieAnimationView) findViewById(R.id.animationView);
        //
        layoutEULA = (LinearLayout) findViewById(R.id.layoutEULA);
        ivEULA = (ImageView) findViewById(R.id.ivEULA);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        tvPolicy = (TextView) findViewById(R.id.tvPolicy);
        layoutIPButton = (LinearLayout) findViewById(R.id.layoutIPButton);
        btnIPCancel = (Button) findViewById(R.id.btnIPCancel);
        viewButtonGap = (View) findViewById(R.id.viewButtonGap);
        btnIPConnect = (Button) findViewById(R.id.btnIPConnect);
    }

    /**
     * Joins the six policy strings in order with no separators, so any spacing between them must
     * be part of the strings themselves. The second and fourth pieces become the links in
     * getSpannedInformationPopup.
     */
    private String getPolicyString() {
        String retMSG = getString(R.string.GDPR_MSG_1);
        // Block 1
        retMSG += getString(R.string.GDPR_MSG_2);
        retMSG += getString(R.string.GDPR_MSG_3);
        // Block 2
        retMSG += getString(R.string.GDPR_MSG_4);
        retMSG += getString(R.string.GDPR_MSG_5);
        // Block 3
        retMSG += getString(R.string.GDPR_MSG_6);

        return retMSG;
    }

    /**
     * Returns a copy of strMSG in which strMSG1 and strMSG2 become red, tappable links that open
     * the URLs from GDPR_MSG_2_link and GDPR_MSG_4_link. Each range is found separately by
     * splitting the full string, so the two pieces may appear in either order.
     */
    private SpannableString getSpannedInformationPopup(String strMSG, String strMSG1,
                                                       String strMSG2) {
        SpannableString spanPolicy = new SpannableString(strMSG);
        // Block 1
        String[] strSplit = strMSG.split(Pattern.quote(strMSG1)); // get string before msg 1
        // strMSG1 is quoted, so split matches it as plain text (a translation may hold regex
        // characters such as "(" or "?"), and strSplit[0] is the text before its first
        // occurrence. The span therefore covers the first occurrence. If strMSG1 is absent,
        // strSplit[0] is the whole string, iEnd runs past the end, and setSpan throws. If strMSG
        // starts with strMSG1, strSplit[0] is empty and the span starts at 0.
        int iStart = strSplit[0].length();
        int iEnd = iStart + strMSG1.length();
        //Color
        spanPolicy.setSpan(new RelativeSizeSpan(1), iStart, iEnd, 0);
        spanPolicy.setSpan(new ForegroundColorSpan(Color.RED), iStart, iEnd, 0);
        ClickableSpan clickspan1 = new ClickableSpan() {
            // The URL is read from resources once, when the span object is created, not at each
            // tap.
            String url = getString(R.string.GDPR_MSG_2_link);

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }

            // The base class applies the standard link style, underline and link colour, and the
            // colour is then replaced with red so the link matches the ForegroundColorSpan.
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
            }
        };
        spanPolicy.setSpan(clickspan1, iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Block 2
        strSplit = strMSG.split(Pattern.quote(strMSG2)); // get string before msg 2
        // Same rules as the first block, applied to strMSG2. Example: strMSG "ab[L1]cd[L2]" with
        // strMSG2 "[L2]" splits to "ab[L1]cd", so iStart is 8 and iEnd is 12.
        iStart = strSplit[0].length();
        iEnd = iStart + strMSG2.length();
        //Color
        spanPolicy.setSpan(new RelativeSizeSpan(1), iStart, iEnd, 0);
        spanPolicy.setSpan(new ForegroundColorSpan(Color.RED), iStart, iEnd, 0);
        ClickableSpan clickspan2 = new ClickableSpan() {
            String url = getString(R.string.GDPR_MSG_4_link);

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
            }
        };
        spanPolicy.setSpan(clickspan2, iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spanPolicy;
    }


    /*
     * setViews's Listener
     */
    private void setViewsEventHandler() {

        // btnHelp
        ibHelp.setOnClickListener(ibHelpClick);
        // Help, start and both agreement buttons use the listener fields declared above. The
        // tap-counting listener ivWelcomeTouch is attached to tvWelcome.
        btnStart.setOnClickListener(btnStartClick);

        // tvWelcome to check system info
        tvWelcome.setOnTouchListener(ivWelcomeTouch);

        btnIPCancel.setOnClickListener(btnIPCancelClick);
        btnIPConnect.setOnClickListener(btnIPConnectClick);
    }

    /**
     * Clears every key in the "EULA_CHECK" preferences file, then stores EULA_CHECK = true. Mode 0
     * is private to the app. commit writes synchronously on the calling thread. The first commit
     * saves the emptied file and the second saves the true flag, so the file ends up holding only
     * that key.
     */
    private void saveEULA() {
        SharedPreferences settings = getSharedPreferences("EULA_CHECK", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        editor.putBoolean("EULA_CHECK", true);  // true  : EULA has been confirmed
        editor.commit();
    }

    /**
     * Shows the agreement panel unless the stored flag is true. On first launch the key is
     * missing, so false is written first; later launches read the saved value. The file and the
     * key share the name "EULA_CHECK".
     */
    private void updateEULA() {
        SharedPreferences settings = getSharedPreferences("EULA_CHECK", 0);
        SharedPreferences.Editor editor = settings.edit();

        if (!settings.contains("EULA_CHECK")) { // First time boot, no "EULA_CHECK"
            editor.putBoolean("EULA_CHECK", false);// false : EULA has not been confirmed
            editor.commit();
        }
        try {
            // The default false matters only if the key is missing at read time. If another type
            // is stored under the key, getBoolean throws ClassCastException, which is logged here,
            // and the panel keeps the visibility the layout gave it.
            boolean bEULA = settings.getBoolean("EULA_CHECK", false);
            if (bEULA) {
                layoutEULA.setVisibility(View.INVISIBLE);
            } else {
                layoutEULA.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.d("WelcomeActivity", "updateEULA:" + ex.toString());
        }
    }

    /*
     * Start MyService OnClick
     */
    private void startMyServiceOnClkLis() {
        // Header
        String commandString =
                android.os.Build.MODEL + ";";
        // Builds a server-info request and sends it over Global.socket on a new thread.
        // byteSocketServerReceived is set to null before sending, so code that reads it afterwards
        // sees null until new data is stored.
        commandString += "test app; ";
        // End
        byte[] byteCommandString = commandString.getBytes(); // for body
        // The two-byte server-info request id comes first, followed by the default-charset bytes
        // of "MODEL;test app; ". Example: model "X" gives a 12-byte body, so a 14-byte message.
        byte[] byteCommand = new byte[]{
                Constants.CMD_GROUP_GET_SOCKET_SERVER_NAME, // high
                Constants.CMD_CODE_SERVER_INFO_REQUEST // low
        };
        byte[] byteFinalCommand = new byte[byteCommand.length + byteCommandString.length];
        ByteBuffer byteFinalCommandBuffer = ByteBuffer.wrap(byteFinalCommand);
        byteFinalCommandBuffer.put(byteCommand);
        byteFinalCommandBuffer.put(byteCommandString);
        //
        // clear the received data
        byteSocketServerReceived = null;
        //
        Thread fst = null;
        // join makes this method return only after the sending thread ends. An interruption while
        // waiting is caught and ignored, and the method then returns early.
        fst = new Thread(new SendCommandToSocketServer("127.0.0.1", byteFinalCommand,
                Global.socket));
        fst.start();
        // thread join
        try {
            // thread wait until above commands have been sent to target device
            fst.join();
        } catch (Exception ex) {

        }
        //

    }

    /*
     * Update UI
     */
    private void updateUI() {
        // updateEULA runs first so the panel's visibility is settled before any sizing. The three
        // layout methods that follow are independent; each reads only Global and its own views.
        updateEULA();
        updateUILayoutWelcome();
        updateUILayoutWelcomeStart();
        updateUILayoutEULA();
    }

    private void updateUILayoutWelcome() {
        // The welcome block takes 83% of the screen height. Example: 1920 px gives (int) 1593.6 =
        // 1593 px. Together with the start strip's 17% this fills the whole height.
        float percentageLayoutHeight = 0.83f;
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) layoutWelcome.getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight * percentageLayoutHeight);
        layoutWelcome.setLayoutParams(layoutParams);
        //
        updateUILayoutWelcomeUpper();
        updateUILayoutWelcomeLower();
    }

    /**
     * Sizes the help button, welcome image, animation, welcome text and suggestion text as
     * fractions of pixelHeight, and sets the upper block to the sum of those fractions, 0.515.
     * Example for 1920 px: block (int) 988.8 = 988 px, help button 105 px square with 57 px top
     * and end margins, image 384 px square. The suggestion's bottom fraction only adds to the
     * total; no view gets it as a margin.
     */
    private void updateUILayoutWelcomeUpper() {
        // layoutWelcomeUpper height
        float percentageMarginTop = 0.03f;                  // top
        float percentageImageButtonHelpHeight = 0.055f;     // h1
        float percentageImageViewWelcomeMarginTopAbove = 0.0f;  //above object
        float percentageImageViewWelcomeHeight = 0.2f;       // h2
        float percentageTextViewWelcomeMarginTopToAbove = 0.07f;// above object
        float percentageTextViewWelcomeHeight = 0.04f;         // h3
        float percentageTextViewSuggestionMarginTopToAbove = 0.01f;// above object
        float percentageTextViewSuggestionHeight = 0.1f;         // h4
        float percentageTextViewSuggestionMarginBottom = 0.01f;  // bottom
        // total height
        float percentageLayoutHeight =
                percentageMarginTop +
                        percentageImageButtonHelpHeight +
                        percentageImageViewWelcomeMarginTopAbove +
                        percentageImageViewWelcomeHeight +
                        percentageTextViewWelcomeMarginTopToAbove +
                        percentageTextViewWelcomeHeight +
                        percentageTextViewSuggestionMarginTopToAbove +
                        percentageTextViewSuggestionHeight +
                        percentageTextViewSuggestionMarginBottom;
        // widths
        float percentageImageButtonHelpMarginEnd = 0.03f;
        float percentageTextViewSuggestionWidth = 0.75f;
        //
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) layoutWelcomeUpper.getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight * percentageLayoutHeight);
        layoutWelcomeUpper.setLayoutParams(layoutParams);
        // ibHelp height
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) ibHelp.getLayoutParams();
        layoutParams1.height = (int) (Global.pixelHeight * percentageImageButtonHelpHeight);
        layoutParams1.width = layoutParams1.height;
        // The end margin uses pixelHeight, not pixelWidth, so the help button's gap from the edge
        // scales with screen height, like its top margin.
        layoutParams1.setMargins(0, // left
                (int) (Global.pixelHeight * percentageMarginTop),
                (int) (Global.pixelHeight * percentageImageButtonHelpMarginEnd), 0);
        ibHelp.setLayoutParams(layoutParams1);
        // ivWelcome height
        LinearLayout.LayoutParams layoutParams2 =
                (LinearLayout.LayoutParams) ivWelcome.getLayoutParams();
        layoutParams2.height = (int) (Global.pixelHeight * percentageImageViewWelcomeHeight);
        layoutParams2.width = layoutParams2.height;
        layoutParams2.topMargin =
                (int) (Global.pixelHeight * percentageImageViewWelcomeMarginTopAbove);
        ivWelcome.setLayoutParams(layoutParams2);
        // The animation gets the full screen size and a top margin of 0. Then (pixelWidth - width)
        // / 2 is 0, so it starts at the left edge.
        updateUIAnimation(0, Global.pixelHeight, Global.pixelWidth);
        // tv Welcome height
        LinearLayout.LayoutParams layoutParams3 =
                (LinearLayout.LayoutParams) tvWelcome.getLayoutParams();
        layoutParams3.topMargin =
                (int) (Global.pixelHeight * percentageTextViewWelcomeMarginTopToAbove);
        tvWelcome.setLayoutParams(layoutParams3);
        // The welcome text is fitted to the full screen width and 4% of the height: 76 px on a
        // 1920 px screen.
        Global.setTextToFitTextView(tvWelcome, getString(R.string.welcome),
                Global.pixelWidth,
                (int) (Global.pixelHeight * percentageTextViewWelcomeHeight));
        // tv Suggestion height and width
        LinearLayout.LayoutParams layoutParams4 =
                (LinearLayout.LayoutParams) tvSuggestion.getLayoutParams();
        // Example: a 1080 px wide screen gives an 810 px wide suggestion text, and the fit below
        // uses that same width.
        layoutParams4.width = (int) (Global.pixelWidth * percentageTextViewSuggestionWidth);
        // The top margin is applied only when Global.language is not English. Otherwise the
        // layout's own margin stays.
        if (Global.language != Constants.LANGUAGE_ENGLISH) {
            layoutParams4.topMargin =
                    (int) (Global.pixelHeight * percentageTextViewSuggestionMarginTopToAbove);
        }

        tvSuggestion.setLayoutParams(layoutParams4);
        int targetLineCount = 4;
        // French, German and Portuguese allow five lines instead of four.
        if (Global.language == Constants.LANGUAGE_FRENCH ||
                Global.language == Constants.LANGUAGE_GERMAN ||
                Global.language == Constants.LANGUAGE_PORTUGUESE) {
            targetLineCount = 5;
        }
        // The fit box is the width just set by 10% of the height (192 px on 1920), with the line
        // target chosen above.
        Global.setTextToFitTextViewForMultiLines(tvSuggestion, getString(R.string.suggestion),
                layoutParams4.width,
                (int) (Global.pixelHeight * percentageTextViewSuggestionHeight),
                targetLineCount);

    }

    /**
     * Sets the animation view's exact size and top margin, and centres it horizontally with a left
     * margin of half the unused width. Example: width 600 on a 1080 px screen gives a 240 px left
     * margin. A width larger than the screen makes the margin negative.
     */
    private void updateUIAnimation(int margin, int height, int width) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) animationView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        int marginleft = (Global.pixelWidth - width) / 2;
        layoutParams.setMargins(marginleft, margin, 0, 0);
        animationView.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the two grid rows at 80% of the screen width, splits each row into two equal cells,
     * and fits the four labels to one shared text size. The block height is the sum of the
     * fractions, 0.34. Example for 1920 x 1080: block (int) 652.8 = 652 px, upper row 249 x 864
     * px, each cell 432 px wide.
     */
    private void updateUILayoutWelcomeLower() {
        // layoutWelcomeLower height
        float percentageLayoutFunctionUpperMarginTop = 0.08f;
        float percentageLayoutFunctionUpperHeight = 0.13f;
        float percentageLayoutFunctionLowerMarginTop = 0.06f;
        float percentageLayoutFunctionLowerHeight = 0.0f;
        float percentageLayoutFunctionLowerMarginBottom = 0.07f; // bottom
        // total height
        float percentageLayoutHeight =
                percentageLayoutFunctionUpperMarginTop +
                        percentageLayoutFunctionUpperHeight +
                        percentageLayoutFunctionLowerMarginTop +
                        percentageLayoutFunctionLowerHeight +
                        percentageLayoutFunctionLowerMarginBottom;
        //
        // 80% - w
        float percentageLayoutFunctionUpperWidth = 0.8f;
        float percentageLayoutFunctionLowerWidth = percentageLayoutFunctionUpperWidth;
        //
        // layoutWelcomeLower
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) layoutWelcomeLower.getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight * percentageLayoutHeight);
        layoutWelcomeLower.setLayoutParams(layoutParams);
        // layoutFunctionUpper
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) layoutFunctionUpper.getLayoutParams();
        layoutParams1.height = (int) (Global.pixelHeight * percentageLayoutFunctionUpperHeight);
        layoutParams1.width = (int) (Global.pixelWidth * percentageLayoutFunctionUpperWidth);
        layoutParams1.topMargin =
                (int) (Global.pixelHeight * percentageLayoutFunctionUpperMarginTop);
        layoutFunctionUpper.setLayoutParams(layoutParams1);
        //
        int layoutFunctionUpperHeight = layoutParams1.height;
        int layoutFunctionUpperWidth = layoutParams1.width;
        // layoutFunctionLower
        LinearLayout.LayoutParams layoutParams2 =
                (LinearLayout.LayoutParams) layoutFunctionLower.getLayoutParams();
        layoutParams2.height = (int) (Global.pixelHeight * percentageLayoutFunctionLowerHeight);
        layoutParams2.width = (int) (Global.pixelWidth * percentageLayoutFunctionLowerWidth);
        layoutParams2.topMargin =
                (int) (Global.pixelHeight * percentageLayoutFunctionLowerMarginTop);
        layoutFunctionLower.setLayoutParams(layoutParams2);
        int layoutFunctionLowerHeight = layoutParams2.height;
        int layoutFunctionLowerWidth = layoutParams2.width;
        // layoutFunctionPerformanceMonitor width
        LinearLayout.LayoutParams layoutParams3 =
                (LinearLayout.LayoutParams) layoutFunctionPerformanceMonitor.getLayoutParams();
        // Integer division drops a pixel from an odd width: an 865 px row gives 432 px cells.
        layoutParams3.width = layoutFunctionUpperWidth / 2;
        layoutFunctionPerformanceMonitor.setLayoutParams(layoutParams3);
        // layoutFunctionSystemTuner width
        LinearLayout.LayoutParams layoutParams4 =
                (LinearLayout.LayoutParams) layoutFunctionSystemTuner.getLayoutParams();
        layoutParams4.width = layoutFunctionUpperWidth / 2;
        layoutFunctionSystemTuner.setLayoutParams(layoutParams4);
        // layoutFunctionRemoteControl width
        LinearLayout.LayoutParams layoutParams5 =
                (LinearLayout.LayoutParams) layoutFunctionRemoteControl.getLayoutParams();
        layoutParams5.width = layoutFunctionLowerWidth / 2;
        layoutFunctionRemoteControl.setLayoutParams(layoutParams5);
        // layoutFunctionVRVoiceControl width
        LinearLayout.LayoutParams layoutParams6 =
                (LinearLayout.LayoutParams) layoutFunctionVRVoiceControl.getLayoutParams();
        layoutParams6.width = layoutFunctionLowerWidth / 2;
        layoutFunctionVRVoiceControl.setLayoutParams(layoutParams6);
        //
        // imageview height and width
        float percentageImageViewHeight = 0.6f;
        float percentageImageViewWidth = 0.6f;
        LinearLayout.LayoutParams layoutParams7 =
                (LinearLayout.LayoutParams) ivPerformanceMonitor.getLayoutParams();
        // All four icons are sized from the upper row, those in the lower row included: 60% of its
        // height and 60% of half its width. Example: a 249 x 864 row gives icons of (int) 149.4 =
        // 149 by (int) 259.2 = 259 px.
        layoutParams7.height = (int) (layoutFunctionUpperHeight * percentageImageViewHeight);
        layoutParams7.width = (int) ((layoutFunctionUpperWidth / 2) * percentageImageViewWidth);
        ivPerformanceMonitor.setLayoutParams(layoutParams7);
        // ivSystemTuner height
        LinearLayout.LayoutParams layoutParams8 =
                (LinearLayout.LayoutParams) ivSystemTuner.getLayoutParams();
        layoutParams8.height = (int) (layoutFunctionUpperHeight * percentageImageViewHeight);
        layoutParams8.width = (int) ((layoutFunctionUpperWidth / 2) * percentageImageViewWidth);
        ivSystemTuner.setLayoutParams(layoutParams8);
        // ivRemoteControl height
        LinearLayout.LayoutParams layoutParams9 =
                (LinearLayout.LayoutParams) ivRemoteControl.getLayoutParams();
        layoutParams9.height = (int) (layoutFunctionUpperHeight * percentageImageViewHeight);
        layoutParams9.width = (int) ((layoutFunctionUpperWidth / 2) * percentageImageViewWidth);
        ivRemoteControl.setLayoutParams(layoutParams9);
        // ivVRVoiceControl height
        LinearLayout.LayoutParams layoutParams10 =
                (LinearLayout.LayoutParams) ivVRVoiceControl.getLayoutParams();
        layoutParams10.height = (int) (layoutFunctionUpperHeight * percentageImageViewHeight);
        layoutParams10.width = (int) ((layoutFunctionUpperWidth / 2) * percentageImageViewWidth);
        ivVRVoiceControl.setLayoutParams(layoutParams10);

        //
        int tv_width_limit = layoutParams10.width - 0;
        int tv_height_limit = (int) ((layoutFunctionUpperHeight) * (1.0f - percentageImageViewHeight));
        int[] arrAutoFitTextSize = new int[4];
        // Each fit call returns a size that is later applied as a pixel text size. The four
        // results are kept so all the labels can share the smallest.
        arrAutoFitTextSize[0] = Global.setTextToFitTextView(tvPerformanceMonitor,
                getString(R.string.performance_monitor),
                tv_width_limit, tv_height_limit);

        arrAutoFitTextSize[1] = Global.setTextToFitTextView(tvSystemTuner,
                getString(R.string.system_tuner),
                tv_width_limit, tv_height_limit);

        arrAutoFitTextSize[2] = Global.setTextToFitTextView(tvRemoteControl,
                getString(R.string.remote_control),
                tv_width_limit, tv_height_limit);

        arrAutoFitTextSize[3] = Global.setTextToFitTextView(tvVRVoiceControl,
                getString(R.string.vr_voice_control),
                tv_width_limit, tv_height_limit);

        // find out the min auto fit text size value
        int findOutMinValue = arrAutoFitTextSize[0];
        // The label that needed the smallest size sets the size for all four. Example: results 40,
        // 36, 38 and 36 give 36; with <=, equal values leave the same minimum.
        for (int i = 1; i < arrAutoFitTextSize.length; i++) {
            if (arrAutoFitTextSize[i] <= findOutMinValue) {
                findOutMinValue = arrAutoFitTextSize[i];
            }
        }

        // apply the smallest size (in pixels) to all four labels
        tvPerformanceMonitor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                findOutMinValue);
        tvSystemTuner.setTextSize(TypedValue.COMPLEX_UNIT_PX, findOutMinValue);
        tvRemoteControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, findOutMinValue);
        tvVRVoiceControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, findOutMinValue);
    }


    /*
     * layoutWelcomeStart contains the start button:
     * margin-top, button height and margin-bottom
     */
    private void updateUILayoutWelcomeStart() {
        // Sizes the start strip at 3% + 8% + 6% = 17% of the height. The button sits under the 3%
        // top margin and the last 6% is left as space in the strip. Example for 1920 x 1080: strip
        // (int) 326.4 = 326 px, button 153 x 702 px with a 57 px top margin. Text size is the
        // button height divided by HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON, the same divisor the
        // agreement buttons use for every language except Russian.
        float percentageMarginTop = 0.03f;
        float percentageButtonStartHeight = 0.08f;
        //
        float percentageButtonStartWidth = 0.65f;
        float percentageMarginBottom = 0.06f;
        //
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) (layoutWelcomeStart).getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight
                * (percentageMarginTop + percentageButtonStartHeight + percentageMarginBottom));
        layoutWelcomeStart.setLayoutParams(layoutParams);
        // start
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) btnStart.getLayoutParams();
        layoutParams1.height = (int) (Global.pixelHeight * percentageButtonStartHeight);
        layoutParams1.width = (int) (Global.pixelWidth * percentageButtonStartWidth);
        layoutParams1.setMargins(0, // left
                (int) (Global.pixelHeight * percentageMarginTop), 0, 0);
        btnStart.setLayoutParams(layoutParams1);
        btnStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (layoutParams1.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));

    }

    /*
     * layoutEULA contains the EULA image, the policy text and the buttons
     */
    private void updateUILayoutEULA() {

        // Sizes the agreement panel's image, update text, policy text and the two equal buttons
        // with their gap, all as fractions of the screen. Example for 1920 x 1080: image 192 px
        // high below a 537 px top margin with a 38 px bottom margin, policy box 672 x 972 px,
        // buttons 153 x 378 px, gap 21 px, so the button row is 777 px wide.
        float percentageMarginTop = 0.28f;          // top
        float percentageImageEULAHeight = 0.1f;    // h1
        float percentageMarginBottom = 0.02f; // bottom
        float percentageTextUpdateHeight = 0.09f; // h1
        float percentageTextPolicyHeight = 0.35f; // h2
        float percentageButtonIPHeight = 0.08f;
        float percentageButtonIPWidth = 0.35f;
        // eulaImage height and margins
        //
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) ivEULA.getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight * percentageImageEULAHeight);
        layoutParams.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        layoutParams.bottomMargin = (int) (Global.pixelHeight * percentageMarginBottom);
        ivEULA.setLayoutParams(layoutParams);
        // tv update height
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) tvUpdate.getLayoutParams();
        layoutParams1.height = (int) (Global.pixelHeight * percentageTextUpdateHeight);
        tvUpdate.setLayoutParams(layoutParams1);
        // policy height and width
        LinearLayout.LayoutParams layoutParams2 =
                (LinearLayout.LayoutParams) tvPolicy.getLayoutParams();
        layoutParams2.height = (int) (Global.pixelHeight * percentageTextPolicyHeight);
        layoutParams2.width = (int) (Global.pixelWidth * .9f);
        tvPolicy.setLayoutParams(layoutParams2);
        // set text size to fit textview block
        String strPolicy = getPolicyString();
        // The policy text is fitted to 80% of its box height (537 px on 1920) and at most 10
        // lines, leaving spare room in the box. setText below then sets the spanned copy of the
        // same string as the view's text.
        Global.setTextToFitTextViewForMultiLines(tvPolicy, strPolicy,
                (int) (Global.pixelWidth * .9f),
                (int) (Global.pixelHeight * percentageTextPolicyHeight * .8f), 10);
        SpannableString spanPolicy;
        spanPolicy = getSpannedInformationPopup(strPolicy, getString(R.string.GDPR_MSG_2),
                getString(R.string.GDPR_MSG_4));
        //
        tvPolicy.setHighlightColor(Color.TRANSPARENT);
        // The transparent highlight keeps a coloured block from appearing over a link while it is
        // pressed. LinkMovementMethod passes taps on the text to the clickable spans; without it
        // the links do not respond.
        tvPolicy.setText(spanPolicy);
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // both buttons have the same width and height
        int viewHeight = (int) (Global.pixelHeight * percentageButtonIPHeight);
        int viewWidth = (int) (Global.pixelWidth * percentageButtonIPWidth);
        // btn cancel height and width
        LinearLayout.LayoutParams layoutParams3 =
                (LinearLayout.LayoutParams) btnIPCancel.getLayoutParams();
        layoutParams3.height = viewHeight;
        layoutParams3.width = viewWidth;
        btnIPCancel.setLayoutParams(layoutParams3);
        // btn cancel text size
        if (Global.language == Constants.LANGUAGE_RUSSIA) {
            // Russian uses a third of the height instead of 40%. Example: 153 px gives 51 px
            // instead of 61 px.
            btnIPCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
        } else {
            // Non-Russian languages divide the button height by
            // HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON, and both buttons get the same size because
            // they share viewHeight.
            btnIPCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));
        }
        // btn connect height and width
        LinearLayout.LayoutParams layoutParams4 =
                (LinearLayout.LayoutParams) btnIPConnect.getLayoutParams();
        layoutParams4.height = viewHeight;
        layoutParams4.width = viewWidth;
        btnIPConnect.setLayoutParams(layoutParams4);
        // btn connect text size
        if (Global.language == Constants.LANGUAGE_RUSSIA) {
            btnIPConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
        } else {
            btnIPConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (viewHeight / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));
        }
        // view gap between btn cancel and connect width
        float percentageViewButtonGap = 0.02f;
        // The gap is 2% of the screen width, (int) 21.6 = 21 px on a 1080 px screen.
        LinearLayout.LayoutParams layoutParams5 =
                (LinearLayout.LayoutParams) viewButtonGap.getLayoutParams();
        layoutParams5.width = (int) (Global.pixelWidth * percentageViewButtonGap);
        viewButtonGap.setLayoutParams(layoutParams5);
    }

    /*
     * get System information
     */
    private void getSystemInformation() {
        // Builds the toast text: one "label : value" line for each of maker, model, OS release,
        // app version, locale, size class, density bucket, width in dp and height in dp. The IP
        // line comes last and has no trailing newline. The locale line is the language and country
        // in lower case, such as "en-us", or "en-" when no country is set.
        String sInfo = "";
        sInfo += "manufacturer : " + android.os.Build.MANUFACTURER +
                "\n";
        sInfo += "model : " + android.os.Build.MODEL + "\n";
        sInfo += "OS version : " + android.os.Build.VERSION.RELEASE + "\n";
        sInfo += "App version : " + Global.getAppVersion(this.getApplicationContext()) + "\n";
        sInfo += "UI Language : " + java.util.Locale.getDefault().getLanguage().toLowerCase() +
                "-" + java.util.Locale.getDefault().getCountry().toLowerCase() + "\n";
        //
        sInfo += "screen size : " + getScreenSize() + "\n";
        sInfo += getScreenResolution(this.getApplicationContext());
        // client IP
        String sClientIP = "127.0.0.1";
        try {
            clientIP = getLocalIpAddressAndSubnetMaskLength().split(";")[0];
            sClientIP = clientIP;
        } catch (Exception ex) {

        }

        sInfo += "IP : " + sClientIP;

        totalInfo = sInfo;
    }

    /**
     * Reports the density bucket and the screen size in dp. Only exact bucket values match, so a
     * density such as 420 dpi gives "other density DPI". dp is pixels divided by the density
     * scale: 1080 px at 3.0 gives 360.0 dp.
     */
    private String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        //metrics.densityDpi -> dpi
        String sReturn;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                sReturn = "low\n";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                sReturn = "medium\n";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sReturn = "high\n";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                sReturn = "xhigh\n";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                sReturn = "xxhigh\n";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                sReturn = "xxxhigh\n";
                break;
            default:
                sReturn = "other density DPI\n";
                break;
        }
        sReturn = "screen dpi : " + sReturn;
        //
        float dpWidth = metrics.widthPixels / metrics.density;
        float dpHeight = metrics.heightPixels / metrics.density;
        sReturn += "screen width : " + dpWidth + " dp\n";
        sReturn += "screen height : " + dpHeight + " dp\n";
        return sReturn;
    }

    /**
     * Maps the size bits of the configuration to a label. The mask keeps only those bits, and any
     * value other than the four sizes, such as an undefined size, takes the default text.
     */
    private String getScreenSize() {
        //
        int size = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        String sReturn;
        switch (size) {

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sReturn = "Small screen";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sReturn = "Normal screen";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sReturn = "Large screen";
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sReturn = "Extra large screen";
                break;

            default:
                sReturn = "Screen size is neither large, normal or small";

        }
        return sReturn;

    }

    public String getLocalIpAddressAndSubnetMaskLength() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                short networkIPv6PrefixLength = 0;
                short networkIPv4PrefixLength = 0;
                // The prefix lengths are taken from the first and second interface addresses and
                // stored as the IPv6 and IPv4 lengths, in that order. This happens only when the
                // interface lists more than two addresses; otherwise both stay 0 in the result.
                if (intf.getInterfaceAddresses().size() > 2) {
                    networkIPv6PrefixLength =
                            intf.getInterfaceAddresses().get(0).getNetworkPrefixLength();
                    networkIPv4PrefixLength =
                            intf.getInterfaceAddresses().get(1).getNetworkPrefixLength();
                }
                //
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // only non-loopback IPv4 addresses starting with 192. or 172.
                    String sIP = inetAddress.getHostAddress();
                    if (!inetAddress.isLoopbackAddress()
                            && ((inetAddress instanceof Inet4Address))) {
                        // Only the start of the text is compared, so every 192.x.x.x and 172.x.x.x
                        // address matches and 10.x.x.x addresses never do.
                        if ((sIP.indexOf("192.") == 0) ||
                                (sIP.indexOf("172.") == 0)
                                ) {
                            return sIP + ";" +
                                    String.valueOf(networkIPv6PrefixLength) + ";" +
                                    String.valueOf(networkIPv4PrefixLength);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }

        return "127.0.0.1;0;24";
    }


    /**
     * onPause only calls through to the base class; the animation keeps its state while the screen
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the animation on every resume unless it is already running, including the first
     * resume after onCreate. Returning from the QR or IP screen, after btnStart cancelled the
     * animation, plays it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        //
        if (!animationView.isAnimating()) {
            animationView.playAnimation();
        }

    }

    /**
     * Only calls through to the base class. The default exception handler installed in onCreate
     * stays in place after this activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
