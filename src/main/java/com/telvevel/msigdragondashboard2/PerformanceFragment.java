/*
 * Shows a live performance panel for a remote PC: four load gauges, two fan speeds, memory and
 * core clocks, WiFi and LAN speeds, and CPU and GPU temperatures, plus an edit mode where the user
 * ticks which rows to show. Every size is set by hand from Global.pixelHeight and
 * Global.pixelWidth: calculateDisplayPercentages splits the free height among the shown rows, the
 * updateUIRow methods apply it, and fineTuneUIRowHeight gives the bottom row the pixels lost to
 * rounding. Outside edit mode, updateTimer sends a request every second from a new thread. Replies
 * reach MyReceiver as MSG_UPDATEUI_PERFORMANCE broadcasts, and updateUIData parses them and reruns
 * updateUI. Row choices live in the "Performance" preferences; they are reloaded on every updateUI
 * and saved when Done is tapped, and onResume and onPause start and stop the receiver, socket
 * thread and timer together.
 */
package com.telvevel.msigdragondashboard2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.Socket;

/**
 * thisActivity and the received packet arrays are not declared in this class; they are inherited
 * and read throughout. The percentage fields below are fractions of Global.pixelHeight or
 * Global.pixelWidth, and they are turned into pixels with an int cast each time a view is sized.
 */
public class PerformanceFragment extends RootFragment {

    LinearLayout fragmentPerformance;
    /**
     * Title bar container; updateUILayoutPerformanceTitleBar sets its height to
     * Constants.percentageTitleBarHeight of the screen height.
     */
    LinearLayout layoutPerformanceTitleBar;
    //7 Rows
    LinearLayout rowsLayout;
    /**
     * The seven rows are stacked in the order of the ROW_ constants, and fineTuneUIRowHeight
     * relies on that order to find the bottom visible row.
     */
    LinearLayout rowProgress;
    LinearLayout rowFPS;
    LinearLayout rowFanSpeed;
    LinearLayout rowMemoryClock;
    LinearLayout rowCoreClock;
    LinearLayout rowWifi;
    LinearLayout rowCPUDegree;

    //7 lines
    View lineTitleBar;
    /**
     * Each separator follows one row, and the temperature row has none. The matching row updater
     * sets its height to Global.pixelSeperatorLine.
     */
    View lineProgress;
    View lineFPS;
    View lineFanSpeed;
    View lineMemoryClock;
    View lineCoreClock;
    View lineWifi;

    Button btnEditLeave;
    TextView tvPerformanceTitleBar;
    /**
     * Toggles edit mode through btnEditAndDoneClick. Its background drawable and text colour show
     * which mode is active.
     */
    Button btnEditAndDone;
    //For Progress
    LinearLayout layoutCheckProgress;
    /**
     * Each row checkbox sits in a layoutCheck container that is shown only in edit mode.
     * updateCheckboxStatus loads its state from preferences on every updateUI.
     */
    CheckBox chkProgress;

    /**
     * Each gauge column is a FrameLayout that holds the progress bar with the value and percent
     * sign laid over it, with a caption TextView below.
     */
    FrameLayout frameProgressCPU;
    LinearLayout layoutProgressCPU;
    TextView tvCPUValue;
    TextView tvCPUValuePercentage;
    TextView tvCPU;
    /**
     * Receives values from updateUIData that are already clamped to 0..100.
     */
    private ProgressBar pbCPU;

    FrameLayout frameProgressGPU;
    LinearLayout layoutProgressGPU;
    TextView tvGPUValue;
    TextView tvGPUValuePercentage;
    TextView tvGPU;
    private ProgressBar pbGPU;

    FrameLayout frameProgressMemory;
    LinearLayout layoutProgressMemory;
    TextView tvMemoryValue;
    TextView tvMemoryValuePercentage;
    TextView tvMemory;
    private ProgressBar pbMemory;

    FrameLayout frameProgressDiskLoading;
    LinearLayout layoutProgressDiskLoading;
    TextView tvDiskLoadingValue;
    TextView tvDiskLoadingValuePercentage;
    TextView tvDiskLoading;
    private ProgressBar pbDiskLoading;

    //FOR FPS
    LinearLayout layoutCheckFPS;
    /**
     * Forced unchecked in updateCheckboxStatus, calculateDisplayPercentages and updateUI, so no
     * stored or user choice can make the FPS row take height.
     */
    CheckBox chkFPS;

    LinearLayout layoutFPS;
    TextView tvFPS;
    TextView tvFPSCaption;

    //FOR FAN SPEED
    LinearLayout layoutCheckFanSpeed;
    CheckBox chkFanSpeed;

    LinearLayout layoutFanSpeed;
    /**
     * updateUIData fills the value views with a number, a space and a unit. getSpannedInformation
     * needs that space to shrink the unit.
     */
    TextView tvFanSpeedValue;
    TextView tvFanSpeed;
    /**
     * Each information row holds two half-width columns; the second column reads its own pair of
     * packet entries or its own text field.
     */
    LinearLayout layoutFanSpeed2;
    TextView tvFanSpeed2Value;
    TextView tvFanSpeed2;

    //FOR MEMORY CLOCK
    LinearLayout layoutCheckMemoryClock;
    CheckBox chkMemoryClock;

    LinearLayout layoutMemoryClock;
    TextView tvMemoryClockValue;
    TextView tvMemoryClock;
    LinearLayout layoutMemoryClock2;
    TextView tvMemoryClock2Value;
    TextView tvMemoryClock2;

    //FOR CORE CLOCK
    LinearLayout layoutCheckCoreClock;
    CheckBox chkCoreClock;

    LinearLayout layoutCoreClock;
    TextView tvCoreClockValue;
    TextView tvCoreClock;
    LinearLayout layoutCoreClock2;
    TextView tvCoreClock2Value;
    TextView tvCoreClock2;

    //FOR WIFI
    LinearLayout layoutCheckWifi;
    CheckBox chkWifi;

    /**
     * The two network values come from semicolon-separated text in the packet, not from fixed byte
     * positions.
     */
    LinearLayout layoutWifi;
    TextView tvWifiValue;
    TextView tvWifi;
    LinearLayout layoutLan;
    TextView tvLanValue;
    TextView tvLan;

    //FOR CPU DEGREE
    LinearLayout layoutCheckCPUDegree;
    CheckBox chkCPUDegree;

    LinearLayout layoutCPUDegree;
    TextView tvCPUDegreeValue;
    TextView tvCPUDegree;

    /**
     * Shares rowCPUDegree with the CPU temperature. It shows the none string when packet byte 17
     * equals (byte) 255.
     */
    LinearLayout layoutGPUDegree;
    TextView tvGPUDegreeValue;
    TextView tvGPUDegree;


    /**
     * Shared by the click handler, updateUIData and onResume. While true, updateUIData draws
     * nothing and skips its hide-dialog broadcast, and onResume and the first packet schedule no
     * timer.
     */
    public boolean inEditMode = false;

    /**
     * Gauge area height as a fraction of screen height. The caption below adds
     * percentageProgressTextViewHeight, so the full gauge row is 0.223, and each of the four gauge
     * columns takes a quarter of the width.
     */
    float percentageProgressHeight = 0.158f;
    float percentageProgressTextViewHeight = 0.065f;
    float percentageRowProgressHeight = percentageProgressHeight+percentageProgressTextViewHeight;
    float percentageProgressWidth = 0.25f;

    /**
     * Height of the FPS row. calculateDisplayPercentages leaves it at 0 in both modes, so the FPS
     * row never claims screen height.
     */
    float percentageRowFPSHeight = 0;

    /**
     * Start value only. calculateDisplayPercentages recomputes it from the rows actually shown
     * before any row is sized.
     */
    float percentageRowALLInformation = 1f-Constants.percentageStatusBarHeight-percentageRowProgressHeight-percentageRowFPSHeight- Constants.percentageTitleBarHeight-Constants.percentageTabHeight-0.0175f;
    /**
     * Height fraction of one information row: the shared remainder divided by the number of
     * information rows counted. Every information row updater and fineTuneUIRowHeight read it.
     */
    float percentageRowInformation =  percentageRowALLInformation;
    /**
     * Fixed fraction read only by getTextSizes: the height left after the status bar, title bar,
     * tab strip, one separator and the gauge row, split five ways. Because text sizes come from
     * this value and not from percentageRowInformation, they stay the same when rows are ticked or
     * unticked and the rows change height.
     */
    float percentageRowInformationFix = (1f-percentageProgressHeight-percentageProgressTextViewHeight-percentageRowFPSHeight-Constants.percentageStatusBarHeight- Constants.percentageTitleBarHeight-Constants.percentageSeperatorLine-Constants.percentageTabHeight )/5;

    /**
     * Checkbox column width as a fraction of screen width; the box inside is a square 45 percent
     * of that column. At width 1080 the column is 183 px and the box 82 px.
     */
    float percentageLayoutCheckBoxWidth = 0.17f;
    float percentageCheckBoxWidth = 0.45f;

    /**
     * Each information column splits its height 55 to 45 between the value above and the title
     * below. A 300 px row gives 165 px and 135 px, and both parts are truncated separately.
     */
    float percentageInformationUpperPartHeight = 0.550f;
    float percentageInformationLowerPartHeight = 1f-percentageInformationUpperPartHeight;

    /**
     * The title text is fitted into half the lower part's height and 80 percent of the column
     * width.
     */
    float percentageInformationRowItemNameHeight = 0.50f;
    float percentageInformationRowItemNameWidth = 0.8f;

    /**
     * Pixel text sizes, set once by getTextSizes in onCreateView and applied by the row updaters.
     * They stay 0 until then.
     */
    int textSizeProcess = 0;
    int textSizeInformationValue = 0;
    int textSizeInformationTitle = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. updateTimer, initializeUI
     * and the paging runnables all run there, and removeCallbacks cancels only posts made through
     * this instance.
     */
    private Handler handler = new Handler();

    /**
     * Row indices in top-to-bottom order, used to index rowVisiable in fineTuneUIRowHeight. Keep
     * the order matched to the layout so that the highest visible index is the bottom row.
     */
    private final int ROW_PROGRESS = 0;
    private final int ROW_FPS = 1;
    private final int ROW_FAN_SPEED=2;
    private final int ROW_MEMORY_CLOCK=3;
    private final int ROW_CORE_CLOCK =4;
    private final int ROW_WIFI = 5;
    private final int ROW_CPU_DEGREE = 6;
    private final int ROWS_COUNT = 7;

    /**
     * The sync dialog created by MSG_PROCESS_DIALOG_SHOW_PERFORMANCE. Each show dismisses the
     * previous dialog first, and the hide message, the page-leave message and a five-second timer
     * close it.
     */
    ProgressDialog processDialog=null;
    /**
     * Created and started in onResume, then interrupted and set to null in onPause.
     */
    Thread threadReceiveSocketServerData;
    /**
     * One socket shared by the receiver thread, every send thread and the tuner request. onResume
     * and getSystemTunerData replace it with a new, unconnected Socket when it is closed, and
     * onPause closes it.
     */
    Socket socket;

    /**
     * Set only by updateUIData from packet fields 3 and 5. While a flag is false, its clock row is
     * hidden and not counted in the height split, even if ticked.
     */
    private boolean supportOCCPU = false;
    private boolean supportOCGPU = false;

    /**
     * On Done, the checkbox states are saved before updateUI runs, because updateUI first reloads
     * every checkbox from preferences; swapping the steps would discard the user's ticks.
     * handler.post sends the first request at once rather than a second later. On Edit, the timer
     * is removed so no new requests go out while rows are being picked.
     */
    public View.OnClickListener btnEditAndDoneClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (inEditMode) {
                inEditMode = false;
                setUItoView();
                saveCheckboxStatus();
                handler.post(updateTimer);
            } else {
                inEditMode=true;
                setUItoEdit();
                handler.removeCallbacks(updateTimer);
            }
            // Runs in both branches after inEditMode has flipped, so the whole layout is rebuilt
            // for the new mode.
            updateUI();
        }
    };


    /**
     * A new instance is registered on the application context in each onResume and unregistered in
     * onPause.
     */
    private MyReceiver receiver;
    /**
     * Re-posts itself every 1000 ms until removeCallbacks is called. Each run starts its send on
     * a thread of its own and schedules the next without waiting for it.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            getPerformanceDataSendCommand();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Set to false only by the first data broadcast. Until then, resume and
     * MSG_PERFORMANCE_BE_THE_CURRENT_FRAGMENT send a single request instead of starting the timer.
     */
    private boolean firstTimeInitializeUI = true;

    /**
     * MyReceiver posts this for every MSG_UPDATEUI_PERFORMANCE packet, not only the first. It is
     * the only code here that sets rowsLayout to VISIBLE.
     */
    private Runnable initializeUI = new Runnable() {
        public void run() {
            rowsLayout.setVisibility(View.VISIBLE);
            setUItoView();
            updateUI();
        }
    };

    /**
     * Repaints the row highlights only. Row sizes and visibility are recomputed when Done triggers
     * updateUI.
     */
    CompoundButton.OnCheckedChangeListener onPerformanceCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setRowBackgroundColor();
        }

    };

    /**
     * Global screen metrics are loaded first when unset, since every size below is a fraction of
     * them. updateUI runs before setViewsEventHandler attaches listeners, so the setChecked calls
     * inside updateCheckboxStatus do not fire the checkbox listener yet. Any exception is logged
     * and the inflated view is still returned, with whatever sizes were set before the failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_performance, container, false);
        try {
            // A host activity that is not a MainActivity throws ClassCastException here, which
            // lands in the catch below.
            thisActivity = (MainActivity) getActivity();
            if((Global.pixelHeight<=0) || (Global.pixelWidth<=0))
                Global.getGlobalVariables(thisActivity);
            initializeViews(rootView);
            // getTextSizes needs Global metrics and thisActivity, so it must come after the two
            // steps above.
            getTextSizes();

            updateUI();
            setViewsEventHandler();
        } catch (Exception ex) {
            Log.d("PerformanceFragment", "onCreate " + ex.toString());
        }
        return rootView;

    }

    /**
     * Computes the three shared pixel text sizes from fixed boxes. Gauge captions use the local
     * getSmallestTextSize, which halves the height for non-English languages; values and titles
     * use Global.getSmallestTextSize. Example at 1080 by 1920: the caption box is 270 by 124 px
     * (62 high when halved). For a 300 px information row, the value box is 540 by 99 px and the
     * title box 432 by 67 px.
     */
    private void getTextSizes() {
        String[] strings = new String[4];
        strings[0] = getString(R.string.cpu);
        strings[1] = getString(R.string.gpu);
        strings[2] = getString(R.string.memory);
        strings[3] = getString(R.string.disk_loading);
        textSizeProcess = getSmallestTextSize(strings, thisActivity, (int) (Global.pixelWidth * percentageProgressWidth), (int) (Global.pixelHeight * percentageProgressTextViewHeight));
        int rowInformationHeight = (int) (Global.pixelHeight * percentageRowInformationFix);
        int rowInformationWidth = (int) (Global.pixelWidth * 0.5f);
        int upperHeight = (int) (rowInformationHeight * percentageInformationUpperPartHeight);
        int lowerHeight = (int) (rowInformationHeight * percentageInformationLowerPartHeight);
        int upperInnerHeight = (int) (upperHeight * 0.60);
        int upperInnerWidth = rowInformationWidth;
            strings = new String[1];
            // One sample, value_10000 plus a space and the rpm unit, sets the size shared by every
            // value view in the information rows, including clocks, network speeds and
            // temperatures.
            strings[0] = getString(R.string.value_10000) + " " + getString(R.string.rpm);
            textSizeInformationValue = Global.getSmallestTextSize(strings, thisActivity, upperInnerWidth, upperInnerHeight);

            int lowerInnerHeight = (int)(lowerHeight*percentageInformationRowItemNameHeight);
            int lowerInnerWidth = (int)(rowInformationWidth* percentageInformationRowItemNameWidth);
        // All ten titles are measured and the smallest fitting size wins, so every title is drawn
        // at one size that fits the longest of them in the box.
        strings = new String[10];
        strings[0] = getString(R.string.fan_speed);
        strings[1] = getString(R.string.fan_speed2);
        strings[2] = getString(R.string.memory_clock);
        strings[3] = getString(R.string.memory_clock2);
        strings[4] = getString(R.string.core_clock);
        strings[5] = getString(R.string.core_clock2);
        strings[6] = getString(R.string.wifi);
        strings[7] = getString(R.string.lan);
        strings[8] = getString(R.string.cpu);
        strings[9] = getString(R.string.gpu);

        textSizeInformationTitle = Global.getSmallestTextSize(strings, thisActivity, lowerInnerWidth, lowerInnerHeight);
    }

    /**
     * Looks up every view by id. Each cast must match the element type in fragment_performance;
     * otherwise a ClassCastException reaches the catch in onCreateView and the remaining fields
     * stay null, so later updateUI calls fail.
     */
    private void initializeViews(View rootView) {

        //To get layouts
            fragmentPerformance = (LinearLayout) rootView.findViewById(R.id.fragmentPerformance);
            layoutPerformanceTitleBar = (LinearLayout) rootView.findViewById(R.id.layoutPerformanceTitleBar);

            //7 LAYOUT ROWS
            rowsLayout = (LinearLayout) rootView.findViewById(R.id.rowsLayout);
            rowProgress = (LinearLayout) rootView.findViewById(R.id.rowProgress);
            rowFPS = (LinearLayout) rootView.findViewById(R.id.rowFPS);
            rowFanSpeed = (LinearLayout) rootView.findViewById(R.id.rowFanSpeed);
            rowMemoryClock = (LinearLayout) rootView.findViewById(R.id.rowMemoryClock);
            rowCoreClock = (LinearLayout) rootView.findViewById(R.id.rowCoreClock);
            rowWifi = (LinearLayout) rootView.findViewById(R.id.rowWifi);
            rowCPUDegree = (LinearLayout) rootView.findViewById(R.id.rowCPUDegree);

            //FOR LINE VIEWS
            lineTitleBar = (View) rootView.findViewById(R.id.lineTitleBar);
            lineProgress = (View) rootView.findViewById(R.id.lineProgress);
            lineFPS = (View) rootView.findViewById(R.id.lineFPS);
            lineFanSpeed = (View) rootView.findViewById(R.id.lineFanSpeed);
            lineMemoryClock = (View) rootView.findViewById(R.id.lineMemoryClock);
            lineCoreClock = (View) rootView.findViewById(R.id.lineCoreClock);
            lineWifi = (View) rootView.findViewById(R.id.lineWifi);

            btnEditLeave = (Button) rootView.findViewById(R.id.btnEditLeave);
            tvPerformanceTitleBar = (TextView) rootView.findViewById(R.id.tvPerformanceTitleBar);
            btnEditAndDone = (Button) rootView.findViewById(R.id.btnEditAndDone);
            layoutCheckProgress = (LinearLayout) rootView.findViewById(R.id.layoutCheckProgress);
            chkProgress = (CheckBox) rootView.findViewById(R.id.chkProgress);

            //PROGRESS CPU
            frameProgressCPU = (FrameLayout) rootView.findViewById(R.id.frameProgressCPU);
            layoutProgressCPU = (LinearLayout) rootView.findViewById(R.id.layoutProgressCPU);
            tvCPUValue = (TextView) rootView.findViewById(R.id.tvCPUValue);
            tvCPUValuePercentage = (TextView) rootView.findViewById(R.id.tvCPUValuePercentage);
            tvCPU = (TextView) rootView.findViewById(R.id.tvCPU);
            pbCPU = (ProgressBar)rootView.findViewById(R.id.pbCPU);

            //PROGRESS GPU
            frameProgressGPU = (FrameLayout) rootView.findViewById(R.id.frameProgressGPU);
            layoutProgressGPU = (LinearLayout) rootView.findViewById(R.id.layoutProgressGPU);
            tvGPUValue = (TextView) rootView.findViewById(R.id.tvGPUValue);
            tvGPUValuePercentage = (TextView) rootView.findViewById(R.id.tvGPUValuePercentage);
            tvGPU = (TextView) rootView.findViewById(R.id.tvGPU);
            pbGPU = (ProgressBar)rootView.findViewById(R.id.pbGPU);

            //PROGRESS MEMORY
            frameProgressMemory = (FrameLayout) rootView.findViewById(R.id.frameProgressMemory);
            layoutProgressMemory = (LinearLayout) rootView.findViewById(R.id.layoutProgressMemory);
            tvMemoryValue = (TextView) rootView.findViewById(R.id.tvMemoryValue);
            tvMemoryValuePercentage = (TextView) rootView.findViewById(R.id.tvMemoryValuePercentage);
            tvMemory = (TextView) rootView.findViewById(R.id.tvMemory);
            pbMemory = (ProgressBar)rootView.findViewById(R.id.pbMemory);

            //PROGRESS DISK LOADING
            frameProgressDiskLoading = (FrameLayout) rootView.findViewById(R.id.frameProgressDiskLoading);
            layoutProgressDiskLoading = (LinearLayout) rootView.findViewById(R.id.layoutProgressDiskLoading);
            tvDiskLoadingValue = (TextView) rootView.findViewById(R.id.tvDiskLoadingValue);
            tvDiskLoadingValuePercentage = (TextView) rootView.findViewById(R.id.tvDiskLoadingValuePercentage);
            tvDiskLoading = (TextView) rootView.findViewById(R.id.tvDiskLoading);
            pbDiskLoading = (ProgressBar)rootView.findViewById(R.id.pbDiskLoading);

            // rowFPS;
            layoutCheckFPS = (LinearLayout) rootView.findViewById(R.id.layoutCheckFPS);
            chkFPS = (CheckBox) rootView.findViewById(R.id.chkFPS);
            layoutFPS = (LinearLayout) rootView.findViewById(R.id.layoutFPS);
            tvFPS = (TextView) rootView.findViewById(R.id.tvFPS);
            tvFPSCaption = (TextView) rootView.findViewById(R.id.tvFPSCaption);

        //rowFanSpeed;
            layoutCheckFanSpeed = (LinearLayout) rootView.findViewById(R.id.layoutCheckFanSpeed);
            chkFanSpeed = (CheckBox) rootView.findViewById(R.id.chkFanSpeed);
            layoutFanSpeed = (LinearLayout) rootView.findViewById(R.id.layoutFanSpeed);
            tvFanSpeedValue = (TextView) rootView.findViewById(R.id.tvFanSpeedValue);
            tvFanSpeed = (TextView) rootView.findViewById(R.id.tvFanSpeed);
            layoutFanSpeed2 = (LinearLayout) rootView.findViewById(R.id.layoutFanSpeed2);
            tvFanSpeed2Value = (TextView) rootView.findViewById(R.id.tvFanSpeed2Value);
            tvFanSpeed2= (TextView) rootView.findViewById(R.id.tvFanSpeed2);

        //rowMemoryClock
            layoutCheckMemoryClock = (LinearLayout) rootView.findViewById(R.id.layoutCheckMemoryClock);
            chkMemoryClock = (CheckBox) rootView.findViewById(R.id.chkMemoryClock);

            layoutMemoryClock = (LinearLayout) rootView.findViewById(R.id.layoutMemoryClock);
            tvMemoryClockValue = (TextView) rootView.findViewById(R.id.tvMemoryClockValue);
            tvMemoryClock = (TextView) rootView.findViewById(R.id.tvMemoryClock);
            layoutMemoryClock2 = (LinearLayout) rootView.findViewById(R.id.layoutMemoryClock2);
            tvMemoryClock2Value = (TextView) rootView.findViewById(R.id.tvMemoryClock2Value);
            tvMemoryClock2= (TextView) rootView.findViewById(R.id.tvMemoryClock2);

        //rowCoreClock;
            layoutCheckCoreClock = (LinearLayout) rootView.findViewById(R.id.layoutCheckCoreClock);
            chkCoreClock = (CheckBox) rootView.findViewById(R.id.chkCoreClock);

            layoutCoreClock = (LinearLayout) rootView.findViewById(R.id.layoutCoreClock);
           tvCoreClockValue = (TextView) rootView.findViewById(R.id.tvCoreClockValue);
            tvCoreClock = (TextView) rootView.findViewById(R.id.tvCoreClock);
            layoutCoreClock2 = (LinearLayout) rootView.findViewById(R.id.layoutCoreClock2);
            tvCoreClock2Value = (TextView) rootView.findViewById(R.id.tvCoreClock2Value);
            tvCoreClock2= (TextView) rootView.findViewById(R.id.tvCoreClock2);

        //rowWifi;
            layoutCheckWifi = (LinearLayout) rootView.findViewById(R.id.layoutCheckWifi);
            chkWifi = (CheckBox) rootView.findViewById(R.id.chkWifi);

            layoutWifi = (LinearLayout) rootView.findViewById(R.id.layoutWifi);
           tvWifiValue = (TextView) rootView.findViewById(R.id.tvWifiValue);
            tvWifi = (TextView) rootView.findViewById(R.id.tvWifi);
            layoutLan = (LinearLayout) rootView.findViewById(R.id.layoutLan);
            tvLanValue = (TextView) rootView.findViewById(R.id.tvLanValue);
             tvLan= (TextView) rootView.findViewById(R.id.tvLan);

        //rowCPUDegree;
            layoutCheckCPUDegree = (LinearLayout) rootView.findViewById(R.id.layoutCheckCPUDegree);
            chkCPUDegree = (CheckBox) rootView.findViewById(R.id.chkCPUDegree);

            layoutCPUDegree = (LinearLayout) rootView.findViewById(R.id.layoutCPUDegree);
            tvCPUDegreeValue = (TextView) rootView.findViewById(R.id.tvCPUDegreeValue);
            tvCPUDegree = (TextView) rootView.findViewById(R.id.tvCPUDegree);

            layoutGPUDegree = (LinearLayout) rootView.findViewById(R.id.layoutGPUDegree);
            tvGPUDegreeValue = (TextView) rootView.findViewById(R.id.tvGPUDegreeValue);
            tvGPUDegree = (TextView) rootView.findViewById(R.id.tvGPUDegree);

    }

    /**
     * Must run before any row updater, because they all read percentageRowProgressHeight,
     * percentageRowFPSHeight and percentageRowInformation set here. Edit mode counts seven
     * separators and three information rows, plus one for each supported clock row. View mode
     * counts only ticked rows, and a clock row needs both its tick and its support flag. Example
     * in view mode with gauges, fans, WiFi and temperatures ticked and no clock support: four
     * separators and three information rows.
     */
    private void calculateDisplayPercentages()
    {// Calculate Percentages of Row Height and Information Height
        // Starts at 1 for the title bar line. A ticked gauge, fan, clock or WiFi row adds one; the
        // temperature row is last and adds none.
        int countSeperatorLine = 1;
        int countInformationRows = 0;
        if(inEditMode) {
            countSeperatorLine = 7;
            countInformationRows = 3; //FAN Speed, WIFI and CPU DEGREE
            if(supportOCCPU) //OCCPU
                countInformationRows++;
            if(supportOCGPU) //OCGPU
                countInformationRows++;
            // Edit mode always reserves the full gauge row, ticked or not.
            percentageRowProgressHeight = percentageProgressHeight+percentageProgressTextViewHeight;
            percentageRowFPSHeight = 0.085f;
            percentageRowFPSHeight = 0f;
        }
        else {
            // A ticked gauge row takes its height and one separator; an unticked one takes no
            // height at all.
            if(chkProgress.isChecked()) {
                percentageRowProgressHeight = percentageProgressHeight + percentageProgressTextViewHeight;
                countSeperatorLine++;
            }
            else {
                percentageRowProgressHeight = 0f;
            }
            chkFPS.setChecked(false);// FPS row is kept hidden
            if(chkFPS.isChecked()) {
                if (!chkFanSpeed.isChecked() && !chkMemoryClock.isChecked() && !chkCoreClock.isChecked() && !chkWifi.isChecked() && !chkCPUDegree.isChecked()) {
                    percentageRowFPSHeight = 1f - Constants.percentageStatusBarHeight - percentageRowProgressHeight;
                } else {
                    percentageRowFPSHeight = 0.085f;
                    percentageRowFPSHeight = 0f;
                    countSeperatorLine++;
                }
            }
            else
                percentageRowFPSHeight = 0f;
            if(chkFanSpeed.isChecked()) {
                countInformationRows++;
                countSeperatorLine++;
            }
            // Clock rows count only when the last packet reported support, the same rule updateUI
            // uses to show them.
            if(chkMemoryClock.isChecked()&& supportOCCPU) {
                countInformationRows++;
                countSeperatorLine++;
            }
            if(chkCoreClock.isChecked()&& supportOCGPU) {
                countInformationRows++;
                countSeperatorLine++;
            }
            if(chkWifi.isChecked()) {
                countInformationRows++;
                countSeperatorLine++;
            }
            if(chkCPUDegree.isChecked())
                countInformationRows++;
        }
        // The share left after the fixed bars, the gauge row, the FPS row and all separators.
        // Example: if the remainder is 0.6 and three information rows are counted, each row gets
        // 0.2 of the height, 384 px at pixelHeight 1920.
        percentageRowALLInformation = 1f-Constants.percentageStatusBarHeight-Constants.percentageTitleBarHeight-percentageRowProgressHeight-percentageRowFPSHeight- Constants.percentageTabHeight-Constants.percentageSeperatorLine*countSeperatorLine;
        // This is float division, so with no information row counted the result is infinite or NaN
        // and no exception is thrown. No information row is sized in that case, because updateUI
        // then hides all of them.
        percentageRowInformation =  percentageRowALLInformation/countInformationRows;
    }

    /**
     * Rebuilds the whole layout from the saved checkbox states and the current mode. It runs after
     * each data packet, on every mode toggle and from initializeUI. Order matters: checkbox states
     * are loaded, percentages derived from them, text sizes reset, rows sized and shown, and
     * finally fineTuneUIRowHeight reads the visibility just set.
     */
    private void updateUI() {
        try {
            // Replaces every checkbox with its stored state, so ticks made in edit mode are
            // replaced if updateUI runs before Done saves them.
            updateCheckboxStatus();
            calculateDisplayPercentages();
            resetTextSize();
            setRowBackgroundColor();
            updateUILayoutPerformanceTitleBar();

            // Edit mode lays out every row with its checkbox column so any row can be ticked. Only
            // the two clock rows still depend on the support flags.
            if (inEditMode) {
                updateUIRowProgress();
                updateUIRowFPS();
                updateUIRowFanSpeed();
                updateUIRowMemoryClock();
                updateUIRowCoreClock();
                updateUIRowWifi();
                updateUIRowCPUDegree();

                rowProgress.setVisibility(View.VISIBLE);
                lineProgress.setVisibility(View.VISIBLE);
                lineFPS.setVisibility(View.VISIBLE);
                rowFanSpeed.setVisibility(View.VISIBLE);
                lineFanSpeed.setVisibility(View.VISIBLE);
                if(supportOCCPU) {
                    rowMemoryClock.setVisibility(View.VISIBLE);
                    lineMemoryClock.setVisibility(View.VISIBLE);
                }
                else {
                    rowMemoryClock.setVisibility(View.GONE);
                    lineMemoryClock.setVisibility(View.GONE);
                }
                if(supportOCGPU) {
                    rowCoreClock.setVisibility(View.VISIBLE);
                    lineCoreClock.setVisibility(View.VISIBLE);
                }
                else {
                    rowCoreClock.setVisibility(View.GONE);
                    lineCoreClock.setVisibility(View.GONE);
                }
                rowWifi.setVisibility(View.VISIBLE);

                lineWifi.setVisibility(View.VISIBLE);
                rowCPUDegree.setVisibility(View.VISIBLE);

                layoutCheckProgress.setVisibility(View.VISIBLE);
                layoutCheckFanSpeed.setVisibility(View.VISIBLE);

                layoutCheckMemoryClock.setVisibility(View.VISIBLE);

                layoutCheckCoreClock.setVisibility(View.VISIBLE);

                layoutCheckWifi.setVisibility(View.VISIBLE);
                //FOR CPU DEGREE

                layoutCheckCPUDegree.setVisibility(View.VISIBLE);

            } else {
                //If chkProgress is checked?

                if (chkProgress.isChecked()) {
                    // In view mode a ticked row is resized but not set VISIBLE here. It keeps the
                    // visibility left by the edit branch, by setUItoView for the clock rows, or by
                    // the layout file.
                    updateUIRowProgress();
                } else {
                    rowProgress.setVisibility(View.GONE);
                    lineProgress.setVisibility(View.GONE);
                }

                chkFPS.setChecked(false);// FPS row is kept hidden
                if(chkFPS.isChecked()) {
                    updateUIRowFPS();
                }
                else {
                    rowFPS.setVisibility(View.GONE);
                    lineFPS.setVisibility(View.GONE);
                }
                //If FanSpeed is checked?
                if (chkFanSpeed.isChecked()) {
                    updateUIRowFanSpeed();
                } else {
                    rowFanSpeed.setVisibility(View.GONE);
                    lineFanSpeed.setVisibility(View.GONE);
                }
                //If MemoryClock is checked?
                if (chkMemoryClock.isChecked()&& supportOCCPU) {
                    updateUIRowMemoryClock();
                    lineMemoryClock.setVisibility(View.VISIBLE);
                } else {
                    rowMemoryClock.setVisibility(View.GONE);
                    lineMemoryClock.setVisibility(View.GONE);
                }

                if (chkCoreClock.isChecked()&& supportOCGPU) {
                    updateUIRowCoreClock();
                    lineCoreClock.setVisibility(View.VISIBLE);
                } else {
                    rowCoreClock.setVisibility(View.GONE);
                    lineCoreClock.setVisibility(View.GONE);
                }

                if (chkWifi.isChecked()) {
                    updateUIRowWifi();
                    lineWifi.setVisibility(View.VISIBLE);
                } else {
                    rowWifi.setVisibility(View.GONE);
                    lineWifi.setVisibility(View.GONE);
                }

                if (chkCPUDegree.isChecked()) {
                    updateUIRowCPUDegree();
                } else {
                    // No separator follows the temperature row, so only the row itself is hidden.
                    rowCPUDegree.setVisibility(View.GONE);
                }
                // Every checkbox column is hidden outside edit mode, whatever its state.
                layoutCheckProgress.setVisibility(View.GONE);
                layoutCheckFPS.setVisibility(View.GONE);
                layoutCheckFanSpeed.setVisibility(View.GONE);
                layoutCheckMemoryClock.setVisibility(View.GONE);
                layoutCheckCoreClock.setVisibility(View.GONE);
                layoutCheckWifi.setVisibility(View.GONE);
                layoutCheckCPUDegree.setVisibility(View.GONE);
            }
            // Must stay last, because it reads the visibility values set above.
            fineTuneUIRowHeight();
        } catch(Exception e) {
            // Any exception above is swallowed here, and a request is scheduled one second later
            // whatever the mode, so a layout failure does not end polling.
            handler.postDelayed(updateTimer, 1000);
        }
    }

    // Update UI Row Title Bar
    private void updateUILayoutPerformanceTitleBar() {
            // Example: a 145 px bar gives 94 px square buttons (145 × 0.65 = 94.25) and a button
            // text box of 94 by 72 px. At width 1080 the title width is (int)(1080 − 188.5) = 891
            // px.
            int rowTitleHeight = (int) (Global.pixelHeight * Constants.percentageTitleBarHeight);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPerformanceTitleBar.getLayoutParams();
            layoutParams.height = rowTitleHeight;
            layoutPerformanceTitleBar.setLayoutParams(layoutParams);

            float percentageInButton = 0.65f;
            layoutParams = (LinearLayout.LayoutParams) btnEditLeave.getLayoutParams();
            layoutParams.height = (int) (rowTitleHeight * percentageInButton);
            layoutParams.width = (int) (rowTitleHeight * percentageInButton);
            btnEditLeave.setLayoutParams(layoutParams);
            // Both buttons receive the same LayoutParams object, so they always share one size.
            btnEditAndDone.setLayoutParams(layoutParams);

            String[] strings = new String[2];
            strings[0] = getString(R.string.edit);
            strings[1] = getString(R.string.done);
            int textSize = Global.getSmallestTextSize(strings, thisActivity, layoutParams.width, (int) (rowTitleHeight * 0.50));
            // Button text is fitted to half the bar height but never exceeds the title text size.
            // Russian gets a further 10% off.
            if (textSize > Global.fragmentTitleTextSize) {
                textSize = Global.fragmentTitleTextSize;
            }
            if (Global.language == Constants.LANGUAGE_RUSSIA) {
                // The compound assignment truncates back to int, so 35 becomes 31 rather than
                // 31.5.
                textSize *=  0.9;
            }
            btnEditAndDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Edit mode shows the done drawable with red text, view mode the edit drawable with
            // white text.
            if (inEditMode) {
                btnEditAndDone.setBackground(getResources().getDrawable(R.drawable.btn_done));
                btnEditAndDone.setTextColor(Color.RED);
            } else {
                btnEditAndDone.setBackground(getResources().getDrawable(R.drawable.btn_edit));
                btnEditAndDone.setTextColor(Color.WHITE);
            }

            //tvPerformanceTitleBar
            layoutParams = (LinearLayout.LayoutParams) tvPerformanceTitleBar.getLayoutParams();
            layoutParams.width = (int) (Global.pixelWidth * Constants.percentageTitleBarTextViewWidth);
            // Overrides the width from the line above. The title takes the full width minus both
            // button squares, and the product is computed before truncation.
            layoutParams.width = (int) (Global.pixelWidth - rowTitleHeight * 2 * percentageInButton);
            tvPerformanceTitleBar.setLayoutParams(layoutParams);
            tvPerformanceTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.fragmentTitleTextSize);

            layoutParams = (LinearLayout.LayoutParams) lineTitleBar.getLayoutParams();
            // The line under the title uses the same pixel height as every row separator.
            layoutParams.height = Global.pixelSeperatorLine;
            lineTitleBar.setLayoutParams(layoutParams);

    }

    /**
     * Sizes the checkbox column, all four gauge columns and the separator below. The height of
     * rowProgress itself is not set here.
     */
    private void updateUIRowProgress() {
        updateUILayoutCheckProgress();
        updateUILayoutProgressCPU();
        updateUILayoutProgressGPU();
        updateUILayoutProgressMemory();
        updateUILayoutProgressDiskLoading();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineProgress.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineProgress.setLayoutParams(layoutParams);
    }

    /**
     * Returns the smallest fitted size across the strings. The height limit is halved for every
     * Global.language except English. An empty array returns the starting value of 1080.
     */
    private int getSmallestTextSize(String[] stringsInput, Activity thisActivity, int widthLimit, int heightLimit) {
        double zoomScale;
        zoomScale = 0.5;
        switch (Global.language) {
            case Constants.LANGUAGE_ENGLISH:
                zoomScale = 1;
                break;
            default:
                break;
        }
        heightLimit*=zoomScale;
        int outSetting = 1080;
        int count = stringsInput.length;
        int[] intsTextSize = new int[count];

        for(int k=0; k<count; k++) {
            TextView tvInput = new TextView(thisActivity);
            intsTextSize[k] =  Global.setTextToFitTextView(tvInput, stringsInput[k], widthLimit, heightLimit);
        }

        for(int j=0; j<count; j++) {
            if( intsTextSize[j] <= outSetting) {
                outSetting =  intsTextSize[j];
            }

        }
        return outSetting;
    }

    /**
     * The checkbox column takes the full gauge row height; the box inside is a square 45 percent
     * of the column width.
     */
    private void updateUILayoutCheckProgress() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowProgressHeight);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckProgress.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckProgress.setLayoutParams(layoutParams);
        // chkProgress
        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkProgress.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkProgress.setLayoutParams(layoutParams);
    }

    /**
     * Example at 1080 by 1920: the column is 270 by 428 px and the gauge area 303 px high. Margins
     * are 15 px vertically and 13 px sideways, so the frame is 244 by 273 px with a 30 px top
     * margin. Frame height plus top margin equals the gauge height exactly, 273 + 30 = 303.
     */
    private void updateUILayoutProgressCPU() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowProgressHeight);
        int progressHeight = (int) (Global.pixelHeight * percentageProgressHeight);
        int progressWidth = (int) (Global.pixelWidth * percentageProgressWidth);
        int progressTextViewHeight = (int) (Global.pixelHeight * percentageProgressTextViewHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutProgressCPU.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = progressWidth;
        layoutProgressCPU.setLayoutParams(layoutParams);


        float itemPercentage = 0.050f;

        float widthPercentage = 0.050f;
        int itemSize = (int) (progressHeight * itemPercentage);
        int widthMargin = (int) (progressWidth * widthPercentage);
        layoutParams = (LinearLayout.LayoutParams) frameProgressCPU.getLayoutParams();
        layoutParams.height = progressHeight - itemSize * 2;
        layoutParams.width = progressWidth - widthMargin * 2;
        layoutParams.setMargins(widthMargin, itemSize * 2, widthMargin, 0);

        frameProgressCPU.setLayoutParams(layoutParams);

        float widthPercentageValue = 0.48f;

        // The value view is fitted against the sample value_100 in a square 48 percent of the
        // column width, 129 px for a 270 px column. It is then given 58 percent of the gauge
        // height, 175 px for 303.
        Global.setTextToFitTextView(tvCPUValue, getString(R.string.value_100), (int) (progressWidth * widthPercentageValue), (int) (progressWidth * widthPercentageValue));
        FrameLayout.LayoutParams layoutParamsCPUValue = (FrameLayout.LayoutParams) tvCPUValue.getLayoutParams();
        layoutParamsCPUValue.height = (int) (progressHeight * 0.58f);
        tvCPUValue.setLayoutParams(layoutParamsCPUValue);

        float widthPercentagePercentage = 0.16F;
        // The percent sign gets a 43 px square box at a 270 px column, a height of 16 percent of
        // the gauge (48 px) and a top margin of 52 percent (157 px).
        Global.setTextToFitTextView(tvCPUValuePercentage, "%", (int) (progressWidth * widthPercentagePercentage), (int) (progressWidth * widthPercentagePercentage));

        FrameLayout.LayoutParams layoutParamsCPUValuePercentage = (FrameLayout.LayoutParams) tvCPUValuePercentage.getLayoutParams();
        layoutParamsCPUValuePercentage.height = (int) (progressHeight * 0.16F);
        layoutParamsCPUValuePercentage.setMargins(widthMargin, (int) (progressHeight * 0.52F), widthMargin, 0);
        tvCPUValuePercentage.setLayoutParams(layoutParamsCPUValuePercentage);

        layoutParams = (LinearLayout.LayoutParams) tvCPU.getLayoutParams();
        layoutParams.height = progressTextViewHeight;
        layoutParams.width = progressWidth;
        tvCPU.setLayoutParams(layoutParams);
        // The caption size comes from textSizeProcess, which all four gauge captions share.
        tvCPU.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProcess);
    }

    /**
     * Same geometry as the CPU column, applied to the GPU views.
     */
    private void updateUILayoutProgressGPU() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowProgressHeight);
        int progressHeight = (int) (Global.pixelHeight * percentageProgressHeight);
        int progressWidth = (int) (Global.pixelWidth * percentageProgressWidth);
        int progressTextViewHeight = (int) (Global.pixelHeight * percentageProgressTextViewHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutProgressGPU.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = progressWidth;
        layoutProgressGPU.setLayoutParams(layoutParams);

        float itemPercentage = 0.050f;
        float widthPercentage = 0.050f;
        int itemSize = (int) (progressHeight * itemPercentage);
        int widthMargin = (int) (progressWidth * widthPercentage);
        layoutParams = (LinearLayout.LayoutParams) frameProgressGPU.getLayoutParams();
        layoutParams.height = progressHeight - itemSize * 2;
        layoutParams.width = progressWidth - widthMargin * 2;
        layoutParams.setMargins(widthMargin, itemSize * 2, widthMargin, 0);

        frameProgressGPU.setLayoutParams(layoutParams);

        float widthPercentageValue = 0.48f;
        Global.setTextToFitTextView(tvGPUValue, getString(R.string.value_100), (int) (progressWidth * widthPercentageValue), (int) (progressWidth * widthPercentageValue));
        FrameLayout.LayoutParams layoutParamsGPUValue = (FrameLayout.LayoutParams) tvGPUValue.getLayoutParams();
        layoutParamsGPUValue.height = (int) (progressHeight * 0.58F);
        tvGPUValue.setLayoutParams(layoutParamsGPUValue);

        float widthPercentagePercentage = 0.16F;
        Global.setTextToFitTextView(tvGPUValuePercentage, "%", (int) (progressWidth * widthPercentagePercentage), (int) (progressWidth * widthPercentagePercentage));

        FrameLayout.LayoutParams layoutParamsGPUValuePercentage = (FrameLayout.LayoutParams) tvGPUValuePercentage.getLayoutParams();
        layoutParamsGPUValuePercentage.height = (int) (progressHeight * 0.16F);
        layoutParamsGPUValuePercentage.setMargins(widthMargin, (int) (progressHeight * 0.52F), widthMargin, 0);
        tvGPUValuePercentage.setLayoutParams(layoutParamsGPUValuePercentage);

        layoutParams = (LinearLayout.LayoutParams) tvGPU.getLayoutParams();
        layoutParams.height = progressTextViewHeight;
        layoutParams.width = progressWidth;
        tvGPU.setLayoutParams(layoutParams);
        tvGPU.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProcess);
    }

    /**
     * Same geometry as the CPU column, applied to the memory views.
     */
    private void updateUILayoutProgressMemory() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowProgressHeight);
        int progressHeight = (int) (Global.pixelHeight * percentageProgressHeight);
        int progressWidth = (int) (Global.pixelWidth * percentageProgressWidth);
        int progressTextViewHeight = (int) (Global.pixelHeight * percentageProgressTextViewHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutProgressMemory.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = progressWidth;
        layoutProgressMemory.setLayoutParams(layoutParams);

        float itemPercentage = 0.050f;
        float widthPercentage = 0.050f;
        int itemSize = (int) (progressHeight * itemPercentage);
        int widthMargin = (int) (progressWidth * widthPercentage);
        layoutParams = (LinearLayout.LayoutParams) frameProgressMemory.getLayoutParams();
        layoutParams.height = progressHeight - itemSize * 2;
        layoutParams.width = progressWidth - widthMargin * 2;
        layoutParams.setMargins(widthMargin, itemSize * 2, widthMargin, 0);

        frameProgressMemory.setLayoutParams(layoutParams);

        float widthPercentageValue = 0.48f;
        Global.setTextToFitTextView(tvMemoryValue, getString(R.string.value_100), (int) (progressWidth * widthPercentageValue), (int) (progressWidth * widthPercentageValue));

        FrameLayout.LayoutParams layoutParamsMemoryValue = (FrameLayout.LayoutParams) tvMemoryValue.getLayoutParams();
        layoutParamsMemoryValue.height = (int) (progressHeight * 0.58F);
        tvMemoryValue.setLayoutParams(layoutParamsMemoryValue);

        float widthPercentagePercentage = 0.16F;
        Global.setTextToFitTextView(tvMemoryValuePercentage, "%", (int) (progressWidth * widthPercentagePercentage), (int) (progressWidth * widthPercentagePercentage));

        FrameLayout.LayoutParams layoutParamsMemoryValuePercentage = (FrameLayout.LayoutParams) tvMemoryValuePercentage.getLayoutParams();
        layoutParamsMemoryValuePercentage.height = (int) (progressHeight * 0.16F);
        layoutParamsMemoryValuePercentage.setMargins(widthMargin, (int) (progressHeight * 0.52F), widthMargin, 0);

        tvMemoryValuePercentage.setLayoutParams(layoutParamsMemoryValuePercentage);

        layoutParams = (LinearLayout.LayoutParams) tvMemory.getLayoutParams();
        layoutParams.height = progressTextViewHeight;
        layoutParams.width = progressWidth;
        tvMemory.setLayoutParams(layoutParams);
        tvMemory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProcess);
    }

    /**
     * Same geometry as the CPU column, applied to the disk views.
     */
    private void updateUILayoutProgressDiskLoading() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowProgressHeight);
        int progressHeight = (int) (Global.pixelHeight * percentageProgressHeight);
        int progressWidth = (int) (Global.pixelWidth * percentageProgressWidth);
        int progressTextViewHeight = (int) (Global.pixelHeight * percentageProgressTextViewHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutProgressDiskLoading.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = progressWidth;
        layoutProgressDiskLoading.setLayoutParams(layoutParams);

        float itemPercentage = 0.050f;
        float widthPercentage = 0.050f;
        int itemSize = (int) (progressHeight * itemPercentage);
        int widthMargin = (int) (progressWidth * widthPercentage);
        layoutParams = (LinearLayout.LayoutParams) frameProgressDiskLoading.getLayoutParams();
        layoutParams.height = progressHeight - itemSize * 2;
        layoutParams.width = progressWidth - widthMargin * 2;
        layoutParams.setMargins(widthMargin, itemSize * 2, widthMargin, 0);

        frameProgressDiskLoading.setLayoutParams(layoutParams);

        float widthPercentageValue = 0.48f;
        Global.setTextToFitTextView(tvDiskLoadingValue, getString(R.string.value_100), (int) (progressWidth * widthPercentageValue), (int) (progressWidth * widthPercentageValue));
        FrameLayout.LayoutParams layoutParamsDiskLoadingValue = (FrameLayout.LayoutParams) tvDiskLoadingValue.getLayoutParams();
        layoutParamsDiskLoadingValue.height = (int) (progressHeight * 0.58F);
        tvDiskLoadingValue.setLayoutParams(layoutParamsDiskLoadingValue);

        float widthPercentagePercentage = 0.16F;
        Global.setTextToFitTextView(tvDiskLoadingValuePercentage, "%", (int) (progressWidth * widthPercentagePercentage), (int) (progressWidth * widthPercentagePercentage));
        FrameLayout.LayoutParams layoutParamsDiskLoadingValuePercentage = (FrameLayout.LayoutParams) tvDiskLoadingValuePercentage.getLayoutParams();
        layoutParamsDiskLoadingValuePercentage.height = (int) (progressHeight * 0.16F);
        layoutParamsDiskLoadingValuePercentage.setMargins(widthMargin, (int) (progressHeight * 0.52F), widthMargin, 0);
        tvDiskLoadingValuePercentage.setLayoutParams(layoutParamsDiskLoadingValuePercentage);

        layoutParams = (LinearLayout.LayoutParams) tvDiskLoading.getLayoutParams();
        layoutParams.height = progressTextViewHeight;
        layoutParams.width = progressWidth;
        tvDiskLoading.setLayoutParams(layoutParams);
        tvDiskLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProcess);
    }

    /**
     * Uses percentageRowFPSHeight, which calculateDisplayPercentages leaves at 0, so in edit mode
     * this lays the FPS row out 0 px tall.
     */
    private void updateUIRowFPS()
    {
        int rowHeight = (int) (Global.pixelHeight * percentageRowFPSHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowFPS.getLayoutParams();
        layoutParams.height = rowHeight;
        rowFPS.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineFPS.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineFPS.setLayoutParams(layoutParams);

        updateUILayoutCheckFPS();
        updateUILayoutFPS();
    }

    /**
     * Only the width of the checkbox column is set here. The box is centred vertically by a top
     * margin of half the spare height; with a 0 px row and an 82 px box, that margin is −41.
     */
    private void updateUILayoutCheckFPS() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowFPSHeight);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckFPS.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutCheckFPS.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkFPS.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        int topMargin = (rowHeight - checkBoxSize)/2;
        layoutParams.topMargin = topMargin;
        chkFPS.setLayoutParams(layoutParams);
    }

    /**
     * The number takes 57 percent of the width and 60 percent of the height for fitting. The
     * caption takes 43 percent minus a 1 percent gap and 20 percent of the height, raised by a
     * bottom margin equal to half the leftover height. At width 1080 that is 615 px, a 10 px gap
     * and 454 px.
     */
    private void updateUILayoutFPS()
    {
        float percentageTextViewFPSHeight = 0.6f;
        float percentageTextViewFPSWidth = 0.57f;
        float percentageTextViewFPSCaptionHeight = 0.2f;
        float percentageTextViewFPSCaptionWidth = 0.43f;
        float percentageGap = 0.01f;

        int rowHeight = (int) (Global.pixelHeight * percentageRowFPSHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutFPS.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutFPS.setLayoutParams(layoutParams);
        int caption1MarginVertical =  (int)(rowHeight*(1 - percentageTextViewFPSHeight)/2);
        int tvTextViewFPSHeight = (int)(rowHeight*percentageTextViewFPSHeight);
        int tvTextViewFPSWidth = (int) (Global.pixelWidth * percentageTextViewFPSWidth);
        layoutParams = (LinearLayout.LayoutParams) tvFPS.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = tvTextViewFPSWidth;
        tvFPS.setLayoutParams(layoutParams);
        Global.setTextToFitTextView(tvFPS, getString(R.string.value_100), tvTextViewFPSWidth, tvTextViewFPSHeight);

        int tvTextViewFPSCaptionHeight = (int)(rowHeight*percentageTextViewFPSCaptionHeight);
        int tvTextViewFPSCaptionWidth = (int) (Global.pixelWidth * percentageTextViewFPSCaptionWidth);
        int tvTextViewGap = (int)(Global.pixelWidth*percentageGap);
        tvTextViewFPSCaptionWidth-=tvTextViewGap;
        layoutParams = (LinearLayout.LayoutParams) tvFPSCaption.getLayoutParams();
        layoutParams.width = tvTextViewFPSCaptionWidth;
        layoutParams.bottomMargin = caption1MarginVertical;
        layoutParams.leftMargin = tvTextViewGap;
        tvFPSCaption.setLayoutParams(layoutParams);
        Global.setTextToFitTextView(tvFPSCaption, getString(R.string.fps), tvTextViewFPSCaptionWidth, tvTextViewFPSCaptionHeight);
    }

    /**
     * Sets the row height from percentageRowInformation and sizes the separator, then the checkbox
     * column and both fan columns. The memory clock, core clock and WiFi rows follow the same
     * pattern.
     */
    private void updateUIRowFanSpeed() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowFanSpeed.getLayoutParams();
        layoutParams.height = rowHeight;
        rowFanSpeed.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineFanSpeed.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineFanSpeed.setLayoutParams(layoutParams);

        updateUILayoutCheckFanSpeed();
        updateUILayoutFanSpeed();
        updateUILayoutFanSpeed2();
    }

    /**
     * Same as the gauge checkbox column, but with the information row height.
     */
    private void updateUILayoutCheckFanSpeed() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckFanSpeed.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckFanSpeed.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkFanSpeed.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkFanSpeed.setLayoutParams(layoutParams);
    }

    /**
     * Each information column is half the screen wide, with the value over the title in a 55 to 45
     * split; at 1080 wide with a 300 px row that is 540 px, a 165 px value and a 135 px title. The
     * value keeps its current text but has its unit span rebuilt, since toString drops spans. The
     * other value columns below repeat this layout.
     */
    private void updateUILayoutFanSpeed() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutFanSpeed.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutFanSpeed.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvFanSpeedValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvFanSpeedValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.rpm);
        tvFanSpeedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);

        tvFanSpeedValue.setText(getSpannedInformation(tvFanSpeedValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvFanSpeed.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvFanSpeed.setLayoutParams(layoutParams);
        tvFanSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Second fan column, laid out exactly like the first.
     */
    private void updateUILayoutFanSpeed2() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutFanSpeed2.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutFanSpeed2.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvFanSpeed2Value.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvFanSpeed2Value.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.rpm);
        tvFanSpeed2Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);

        tvFanSpeed2Value.setText(getSpannedInformation(tvFanSpeed2Value.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvFanSpeed2.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvFanSpeed2.setLayoutParams(layoutParams);
        tvFanSpeed2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * In view mode this runs only when the row is ticked and supportOCCPU is true. Edit mode sizes
     * it regardless and hides it when unsupported.
     */
    private void updateUIRowMemoryClock() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowMemoryClock.getLayoutParams();
        layoutParams.height = rowHeight;
        rowMemoryClock.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineMemoryClock.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineMemoryClock.setLayoutParams(layoutParams);

        updateUILayoutCheckMemoryClock();
        updateUILayoutMemoryClock();
        updateUILayoutMemoryClock2();
    }

    private void updateUILayoutCheckMemoryClock() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckMemoryClock.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckMemoryClock.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkMemoryClock.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkMemoryClock.setLayoutParams(layoutParams);
    }

    /**
     * Shows packet field 3 as received. The unit is shrunk only if that text contains a space.
     */
    private void updateUILayoutMemoryClock() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutMemoryClock.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutMemoryClock.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvMemoryClockValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvMemoryClockValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.clock_unit);
        tvMemoryClockValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);

        tvMemoryClockValue.setText(getSpannedInformation(tvMemoryClockValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvMemoryClock.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvMemoryClock.setLayoutParams(layoutParams);
        tvMemoryClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Second memory clock column, showing packet field 4.
     */
    private void updateUILayoutMemoryClock2() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutMemoryClock2.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutMemoryClock2.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvMemoryClock2Value.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvMemoryClock2Value.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.clock_unit);
        tvMemoryClock2Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);
        tvMemoryClock2Value.setText(getSpannedInformation(tvMemoryClock2Value.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvMemoryClock2.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvMemoryClock2.setLayoutParams(layoutParams);
        tvMemoryClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Core clock row, tied to supportOCGPU and packet fields 5 and 6, built the same way as the
     * memory clock row.
     */
    private void updateUIRowCoreClock() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowCoreClock.getLayoutParams();
        layoutParams.height = rowHeight;
        rowCoreClock.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineCoreClock.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineCoreClock.setLayoutParams(layoutParams);

        updateUILayoutCheckCoreClock();
        updateUILayoutCoreClock();
        updateUILayoutCoreClock2();
    }

    private void updateUILayoutCheckCoreClock() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckCoreClock.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckCoreClock.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkCoreClock.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkCoreClock.setLayoutParams(layoutParams);
    }

    private void updateUILayoutCoreClock() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCoreClock.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutCoreClock.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvCoreClockValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvCoreClockValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.clock_unit);
        tvCoreClockValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);
        tvCoreClockValue.setText(getSpannedInformation(tvCoreClockValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvCoreClock.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvCoreClock.setLayoutParams(layoutParams);
        tvCoreClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    private void updateUILayoutCoreClock2() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCoreClock2.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutCoreClock2.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvCoreClock2Value.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvCoreClock2Value.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.clock_unit);
        tvCoreClock2Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);
        tvCoreClock2Value.setText(getSpannedInformation(tvCoreClock2Value.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvCoreClock2.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvCoreClock2.setLayoutParams(layoutParams);
        tvCoreClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Holds the WiFi and LAN columns; their texts come from packet fields 2 and 1.
     */
    private void updateUIRowWifi() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowWifi.getLayoutParams();
        layoutParams.height = rowHeight;
        rowWifi.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineWifi.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineWifi.setLayoutParams(layoutParams);

        updateUILayoutCheckWifi();
        updateUILayoutWifi();
        updateUILayoutLan();
    }

    private void updateUILayoutCheckWifi() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckWifi.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckWifi.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkWifi.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkWifi.setLayoutParams(layoutParams);
    }

    /**
     * Same half-width layout as the fan column, for the WiFi speed.
     */
    private void updateUILayoutWifi() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutWifi.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutWifi.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvWifiValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvWifiValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.kb_second);
        tvWifiValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);

        tvWifiValue.setText(getSpannedInformation(tvWifiValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvWifi.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvWifi.setLayoutParams(layoutParams);
        tvWifi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Same half-width layout, for the LAN speed.
     */
    private void updateUILayoutLan() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutLan.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutLan.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvLanValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvLanValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_10000) + " " + getString(R.string.kb_second);
        tvLanValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);

        tvLanValue.setText(getSpannedInformation(tvLanValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvLan.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvLan.setLayoutParams(layoutParams);
        tvLan.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Unlike the other information rows, there is no separator to size. This matches
     * calculateDisplayPercentages, which counts none for this row.
     */
    private void updateUIRowCPUDegree() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowCPUDegree.getLayoutParams();
        layoutParams.height = rowHeight;
        rowCPUDegree.setLayoutParams(layoutParams);


        updateUILayoutCheckCPUDegree();

        updateUILayoutCPUDegree();
        updateUILayoutGPUDegree();

    }
    /**
     * Gives the bottom visible row whatever height remains, so the stack ends exactly at
     * Global.pixelHeight after each part has been truncated on its own. It finds the highest
     * visible row index, sums the fixed parts and every visible row above that index with its
     * separator, and sets the last row to the difference. Example: a sum of 1500 at pixelHeight
     * 1920 makes the last row 420 px.
     */
    private void fineTuneUIRowHeight() {
        // Check for the ROW VISIBILITY and Then determine which row is the final row and fill the screen
        boolean rowVisiable[] = new boolean[ROWS_COUNT];
        rowVisiable[ROW_PROGRESS] = (rowProgress.getVisibility() == View.VISIBLE);
        rowVisiable[ROW_FPS] = (rowFPS.getVisibility() == View.VISIBLE);
        rowVisiable[ROW_FAN_SPEED] = (rowFanSpeed.getVisibility()== View.VISIBLE);
        rowVisiable[ROW_MEMORY_CLOCK] = (rowMemoryClock.getVisibility() == View.VISIBLE);
        rowVisiable[ROW_CORE_CLOCK] = (rowCoreClock.getVisibility() == View.VISIBLE);
        rowVisiable[ROW_WIFI] = (rowWifi.getVisibility() == View.VISIBLE);
        rowVisiable[ROW_CPU_DEGREE] = (rowCPUDegree.getVisibility() == View.VISIBLE);

        // −1 means no row is visible; in that case nothing is adjusted.
        int lastShowRowIndex = -1;
        for(int i=ROWS_COUNT-1; i>=0; i--) {
            if(rowVisiable[i]) {
                lastShowRowIndex = i;
                break;
            }
        }

        if(lastShowRowIndex>=0) {
            // This starting value must use the same fixed parts as calculateDisplayPercentages:
            // status bar, title bar, title line and tab strip. Each part is truncated
            // separately, as it is when the rows are sized. For example, with pixelHeight 1920 the
            // title bar alone adds 145.
            int totalHeight = (int)(Global.pixelHeight*Constants.percentageStatusBarHeight )+
                    (int)(Global.pixelHeight*Constants.percentageTitleBarHeight )+(int)(Global.pixelHeight*Constants.percentageSeperatorLine )+(int)(Global.pixelHeight*Constants.percentageTabHeight );

            for(int i=0; i<lastShowRowIndex; i++) {
                // The gauge and FPS rows are counted by their height fractions, the information
                // rows by their visibility.
                if( (i==ROW_PROGRESS) && (percentageRowProgressHeight>0) ){
                    totalHeight+=(int)(Global.pixelHeight*percentageRowProgressHeight );
                    totalHeight+=Global.pixelSeperatorLine;
                }
                if( (i==ROW_FPS) && (percentageRowFPSHeight>0) ) {
                    totalHeight += (int) (Global.pixelHeight * percentageRowFPSHeight);
                    totalHeight += Global.pixelSeperatorLine;
                }
                if( (i==ROW_FAN_SPEED) && (rowFanSpeed.getVisibility()== View.VISIBLE))
                    {
                        totalHeight+=(int)(Global.pixelHeight*percentageRowInformation );
                        totalHeight+=Global.pixelSeperatorLine;
                }
                if( (i==ROW_MEMORY_CLOCK) && (rowMemoryClock.getVisibility() == View.VISIBLE))
                {
                    totalHeight+=(int)(Global.pixelHeight*percentageRowInformation );
                    totalHeight+=Global.pixelSeperatorLine;
                }
                if( (i==ROW_CORE_CLOCK) && (rowCoreClock.getVisibility() == View.VISIBLE))
                {
                    totalHeight+=(int)(Global.pixelHeight*percentageRowInformation );
                    totalHeight+=Global.pixelSeperatorLine;
                }
                if( (i==ROW_WIFI) && (rowWifi.getVisibility() == View.VISIBLE))
                {
                    totalHeight+=(int)(Global.pixelHeight*percentageRowInformation );
                    totalHeight+=Global.pixelSeperatorLine;
                }
                if( (i==ROW_CPU_DEGREE) && (rowCPUDegree.getVisibility() == View.VISIBLE))
                {
                    totalHeight+=(int)(Global.pixelHeight*percentageRowInformation );
                    totalHeight+=Global.pixelSeperatorLine;
                }
            }
            int fixFinalRowHeight = Global.pixelHeight - totalHeight;
            LinearLayout.LayoutParams layoutParams;
            // There is no case for ROW_PROGRESS, so when the gauge row is the only one shown it
            // keeps its computed height.
            switch(lastShowRowIndex) {
                case ROW_FPS:
                    layoutParams = (LinearLayout.LayoutParams) rowProgress.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowProgress.setLayoutParams(layoutParams);
                    break;
                case ROW_FAN_SPEED:
                    layoutParams = (LinearLayout.LayoutParams) rowFanSpeed.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowFanSpeed.setLayoutParams(layoutParams);
                    break;
                case ROW_MEMORY_CLOCK:
                    layoutParams = (LinearLayout.LayoutParams) rowMemoryClock.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowMemoryClock.setLayoutParams(layoutParams);
                    break;
                case ROW_CORE_CLOCK:
                    layoutParams = (LinearLayout.LayoutParams) rowCoreClock.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowCoreClock.setLayoutParams(layoutParams);
                    break;
                case ROW_WIFI:
                    layoutParams = (LinearLayout.LayoutParams) rowWifi.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowWifi.setLayoutParams(layoutParams);
                    break;
                case ROW_CPU_DEGREE:
                    layoutParams = (LinearLayout.LayoutParams) rowCPUDegree.getLayoutParams();
                    layoutParams.height = fixFinalRowHeight;
                    rowCPUDegree.setLayoutParams(layoutParams);
                    break;
            }
        }

    }
    private void updateUILayoutCheckCPUDegree() {
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageLayoutCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCheckCPUDegree.getLayoutParams();
        layoutParams.height = rowHeight;
        layoutParams.width = layoutWidth;
        layoutCheckCPUDegree.setLayoutParams(layoutParams);

        int checkBoxSize = (int) (layoutWidth * percentageCheckBoxWidth);
        layoutParams = (LinearLayout.LayoutParams) chkCPUDegree.getLayoutParams();
        layoutParams.height = checkBoxSize;
        layoutParams.width = checkBoxSize;
        chkCPUDegree.setLayoutParams(layoutParams);
    }

    private void updateUILayoutCPUDegree() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCPUDegree.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutCPUDegree.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvCPUDegreeValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvCPUDegreeValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_100) + " " + getString(R.string.degree_c);

        tvCPUDegreeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);
        tvCPUDegreeValue.setText(getSpannedInformation(tvCPUDegreeValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvCPUDegree.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvCPUDegree.setLayoutParams(layoutParams);
        tvCPUDegree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    private void updateUILayoutGPUDegree() {// half of  FULL_ROW_WIDTH
        float percentageInformationWidth = 0.5f;
        int rowHeight = (int) (Global.pixelHeight * percentageRowInformation);
        int layoutWidth = (int) (Global.pixelWidth * percentageInformationWidth);

        int upperPartHeight = (int) (rowHeight * percentageInformationUpperPartHeight);
        int lowerPartHeight = (int) (rowHeight * percentageInformationLowerPartHeight);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutGPUDegree.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutGPUDegree.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) tvGPUDegreeValue.getLayoutParams();
        layoutParams.height = upperPartHeight;
        tvGPUDegreeValue.setLayoutParams(layoutParams);
        int upperPartTextViewHeight = (int)(upperPartHeight * 0.6);
        String information = getString(R.string.value_100) + " " + getString(R.string.degree_c);

        tvGPUDegreeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationValue);
        tvGPUDegreeValue.setText(getSpannedInformation(tvGPUDegreeValue.getText().toString()));

        layoutParams = (LinearLayout.LayoutParams) tvGPUDegree.getLayoutParams();
        layoutParams.height = lowerPartHeight;
        tvGPUDegree.setLayoutParams(layoutParams);
        tvGPUDegree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInformationTitle);
    }

    /**
     * Shrinks everything after the first space to 70 percent. Example: "1500 RPM" splits into two
     * tokens, and the first is 4 characters, so the span covers indices 5 to 8, the unit. Text
     * without a space, including the empty string, comes back unspanned. A null input fails inside
     * the try and yields an empty SpannableString.
     */
    private SpannableString getSpannedInformation(String input) {
        SpannableString string;
        try {
            string = new SpannableString(input);
            String[] inputArray = input.split(" ");
            if (inputArray.length > 1) {
                int start = inputArray[0].length() + 1;// skip the separating space
                int end = input.length();
                string.setSpan(new RelativeSizeSpan(0.7f), start, end, 0);
            }
        } catch (Exception e) {
            string = new SpannableString("");
        }
        return string;
    }

    /**
     * Enlarges the first match of target 1.2 times and colours it red. split treats target as a
     * regular expression, and the span starts where the text before the first match ends: for "abc
     * XY def" and "XY" it covers 4 to 6. If target is absent, start equals the input length and
     * setSpan throws, which showPopupWindow catches.
     */
    private SpannableString getSpannedInformationPopup(String input, String target) {
        SpannableString spanReturn = new SpannableString(input);
        String[] inputArray = input.split(target);
        int start = inputArray[0].length();
        int end = start + target.length();
        spanReturn.setSpan(new RelativeSizeSpan(1.2f), start, end, 0);
        spanReturn.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
        return spanReturn;
    }

    /**
     * Same search as getSpannedInformationPopup, but it shrinks the first match of target to a
     * tenth of the size.
     */
    private SpannableString getSpannedProgressValue(String input, String target) {
        SpannableString spanReturn = new SpannableString(input);
        String[] inputArray = input.split(target);
        int start = inputArray[0].length();
        int end = start + target.length();
        spanReturn.setSpan(new RelativeSizeSpan(0.1f), start, end, 0);
        return spanReturn;
    }

    /**
     * Loads the checkbox states from the private "Performance" preferences. A missing "Progress"
     * key marks the first run, and all defaults are written once.
     */
    private void updateCheckboxStatus() {
        // A private file named Performance; saveCheckboxStatus writes the same file and keys.
        SharedPreferences settings = getActivity().getSharedPreferences("Performance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A missing Progress key is the only first-run test, so a file holding other keys but not
        // Progress is refilled with the defaults.
        if(settings.contains("Progress")==false){
            //first time
            editor.putBoolean("Progress", true);
            editor.putBoolean("FPS", false);
            editor.putBoolean("FanSpeed", true);
            editor.putBoolean("OCCPU", true);
            editor.putBoolean("OCGPU", true);
            editor.putBoolean("Wifi", true);
            editor.putBoolean("CPUDegree", true);
            // commit writes synchronously, so the defaults exist before the reads below.
            editor.commit();
        }
        try {
            chkProgress.setChecked(settings.getBoolean("Progress", true));
            // The stored FPS value is never read back here.
            chkFPS.setChecked(false);
            chkFanSpeed.setChecked(settings.getBoolean("FanSpeed", true));
            // chkMemoryClock reads the OCGPU key and chkCoreClock the OCCPU key.
            // saveCheckboxStatus writes them the same way round, so each box gets back its own
            // value.
            chkMemoryClock.setChecked(settings.getBoolean("OCGPU", true));
            chkCoreClock.setChecked(settings.getBoolean("OCCPU", true));
            chkWifi.setChecked(settings.getBoolean("Wifi", true));
            chkCPUDegree.setChecked(settings.getBoolean("CPUDegree", true));
        }
        catch (Exception ex) {
            Log.d("PerformanceFragment","updateCheckboxStatus:"+ex.toString());
        }
    }
    /**
     * Clears the file and commits before writing, so only the seven listed keys remain afterwards.
     * Progress is rewritten, so updateCheckboxStatus will not apply first-run defaults again. The
     * file is empty between the two commits.
     */
    private void saveCheckboxStatus(){
        SharedPreferences settings = getActivity().getSharedPreferences("Performance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        editor.putBoolean("Progress", chkProgress.isChecked());
        editor.putBoolean("FPS", chkFPS.isChecked());
        editor.putBoolean("FanSpeed", chkFanSpeed.isChecked());
        editor.putBoolean("OCGPU", chkMemoryClock.isChecked());
        editor.putBoolean("OCCPU", chkCoreClock.isChecked());
        editor.putBoolean("Wifi", chkWifi.isChecked());
        editor.putBoolean("CPUDegree", chkCPUDegree.isChecked());
        editor.commit();
    }
    /**
     * All seven checkboxes share one listener that only repaints highlights. onCreateView calls
     * this after the first updateUI.
     */
    private void setViewsEventHandler(){
       btnEditAndDone.setOnClickListener(btnEditAndDoneClick);
        chkProgress.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkFPS.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkFanSpeed.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkMemoryClock.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkCoreClock.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkWifi.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
        chkCPUDegree.setOnCheckedChangeListener(onPerformanceCheckedChangeListener);
    }
    /**
     * Resets every text view to 12 sp before the row updaters apply pixel sizes. Views in rows
     * that this pass does not lay out keep 12 sp until their row is shown again.
     */
    private void resetTextSize() {
        tvPerformanceTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnEditAndDone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCPUValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCPU.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvGPUValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvGPU.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemoryValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDiskLoadingValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDiskLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFPS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFPSCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFanSpeedValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFanSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFanSpeed2Value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvFanSpeed2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemoryClockValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemoryClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemoryClock2Value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMemoryClock2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCoreClockValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCoreClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCoreClock2Value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCoreClock2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvWifiValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvWifi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvLanValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvLan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCPUDegreeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCPUDegree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvGPUDegreeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvGPUDegree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    /**
     * Non-null while a popup is open; the OK button and showPopupWindow dismiss it and clear the
     * field.
     */
    private PopupWindow popupWindow;
    /**
     * Builds the warning popup from popup_performance_ssd and sizes it by hand. The window covers
     * the whole screen, while its content is 80 percent wide and 28 percent high. Example at 1080
     * by 1920: content 864 by 537 px, a 5 px margin, a message of 854 by 375 px with 128 px side
     * padding (64 for the listed languages), and an OK button of 854 by 155 px.
     */
    private void initPopupWindow(){
        LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
        View popupWindowView = layoutInflater.inflate(R.layout.popup_performance_ssd, null);
        Button btnPopupOK = (Button) popupWindowView.findViewById(R.id.btnPopupOK);
        TextView tvMessage = (TextView)popupWindowView.findViewById(R.id.tvMessage);

        float percentagePopupHeight = 0.28f;
        float percentagePopupWidth = 0.8f;
        int popupHeight = (int)(Global.pixelHeight*percentagePopupHeight);
        int popupWidth = (int)(Global.pixelWidth*percentagePopupWidth);
        float percentageTextViewMessageHeight = 0.70f;
        float percentageButtonOKHeight = 0.29f;
        float percentageMargin = 0.01f;

        int margin = (int)(popupHeight*percentageMargin);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvMessage.getLayoutParams();

        layoutParams.height = (int)(popupHeight*percentageTextViewMessageHeight);
        layoutParams.width = popupWidth - 2*margin;
        layoutParams.setMargins(margin,margin,margin,0);

        tvMessage.setLayoutParams(layoutParams);
        // Side padding is 15% of the message width, or 7.5% for the listed languages.
        int padding = (int)(layoutParams.width*0.15);
        switch (Global.language){
            case Constants.LANGUAGE_DUTCH:
            case Constants.LANGUAGE_GERMAN:
            case Constants.LANGUAGE_JAPANESE:
            case Constants.LANGUAGE_POLISH:
            case Constants.LANGUAGE_PORTUGUESE:
            case Constants.LANGUAGE_RUSSIA:
                padding = (int)(layoutParams.width*0.075);
                break;
        }
        tvMessage.setPadding(padding,0,padding,0);

        String message = getString(R.string.ssd_not_enough);

        // The sixteen_percentage text is highlighted inside the ssd_not_enough message. If the
        // message does not contain it, the span helper throws.
        tvMessage.setText(getSpannedInformationPopup(message,getString(R.string.sixteen_percentage)));

        layoutParams = (LinearLayout.LayoutParams)btnPopupOK.getLayoutParams();
        layoutParams.height = (int)(popupHeight*percentageButtonOKHeight);
        layoutParams.width = popupWidth - 2*margin;
        layoutParams.setMargins(margin,0,margin,margin);
        btnPopupOK.setLayoutParams(layoutParams);
        btnPopupOK.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(layoutParams.height/Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
        // layoutParams now holds the button's params, so the message text size also comes from the
        // button height.
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(layoutParams.height/Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));

        btnPopupOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // Full-screen and focusable, shown centred over mainLayout.
        popupWindow = new PopupWindow(popupWindowView, Global.pixelWidth, Global.pixelHeight, true);
        popupWindow.showAtLocation(thisActivity.mainLayout, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);

    }



    /**
     * Dismisses any popup already open before building a new one, so repeated warnings never
     * stack. Any exception is logged.
     */
    private void showPopupWindow() {
        try{
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            initPopupWindow();
        }catch(Exception e){
            Log.d("PerformanceFragment:",e.toString());
        }

    }
    /**
     * Sends the request bytes from a new thread without waiting for it, so the caller (the main
     * thread, from updateTimer) is not held while the PC is slow or unreachable. Errors are only
     * logged.
     */
    private void getPerformanceDataSendCommand() {
        // The command is two bytes, group then code. The address falls back to loopback only if
        // reading thisActivity.serverIP throws, and unlike getSystemTunerData the request is sent
        // even to that fallback.
        try {
            byte[] byteCommand = {Constants.CMD_GROUP_OPERATE_PERFORMANCE_DATA, Constants.CMD_CODE_PERFORMANCE_DATA_REQUEST};
            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            } catch (Exception ex) { }
            // The shared socket is passed as it is. Only onResume and getSystemTunerData replace a
            // closed one.
            Thread threadSendCommand = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
            threadSendCommand.start();
            }
        catch(Exception ex) {
            Log.d("performance","error");
        }
    }

    /**
     * Writes the latest packet into the views, then reruns updateUI so rows follow the support
     * flags. Entries 9 to 12 hold CPU, GPU, memory and disk load, 13–14 and 15–16 the fan speeds
     * high byte first, 17 and 18 the GPU and CPU temperatures, and 20 the frame rate; text follows
     * from byte 21. Called from MyReceiver on the main thread, runOnUiThread runs the body at once
     * instead of posting it.
     */
    private void updateUIData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning here also skips the hide-dialog broadcast after the catch, so in
                    // edit mode the sync dialog is left to its five-second timer.
                    if (inEditMode)
                        return;
                    // Values above 100 are shown as 0. For example, a GPU entry of 255 gives a 0
                    // bar and, through the check below, the none text instead of a number.
                    int cpu = intSocketServerReceived[9] > 100 ? 0 : intSocketServerReceived[9];
                    int gpu = intSocketServerReceived[10] > 100 ? 0 : intSocketServerReceived[10];
                    int memory = intSocketServerReceived[11] > 100 ? 0 : intSocketServerReceived[11];
                    int diskLoading = intSocketServerReceived[12] > 100 ? 0 : intSocketServerReceived[12];
                    pbCPU.setProgress(cpu);
                    pbGPU.setProgress(gpu);
                    pbMemory.setProgress(memory);
                    pbDiskLoading.setProgress(diskLoading);

                    tvCPUValue.setText(String.valueOf(cpu));
                    if(intSocketServerReceived[10]==255)
                        tvGPUValue.setText(getString(R.string.none));
                    else
                        tvGPUValue.setText(String.valueOf(gpu));
                    tvMemoryValue.setText(String.valueOf(memory));
                    tvDiskLoadingValue.setText(String.valueOf(diskLoading));

                    String fps = getResources().getString(R.string.fps);
                    int iFPS = intSocketServerReceived[20];
                    tvFPS.setText(String.valueOf(iFPS));
                    layoutFPS.setBackground(null);
                    // Colour bands: 39 or below is red, 40 to 58 green, and 59 and above orange,
                    // so 60 is orange.
                    if(iFPS<=39)
                        layoutFPS.setBackgroundResource(R.drawable.fps_red);
                    else if ( (iFPS>=40) && (iFPS<59) )
                        layoutFPS.setBackgroundResource(R.drawable.fps_green);
                    else
                        layoutFPS.setBackgroundResource(R.drawable.fps_orange );
                    layoutFPS.invalidate();

                    String rpm = getResources().getString(R.string.rpm);

                    // Big-endian 16-bit value from two entries: 5 and 220 give 5 × 256 + 220 =
                    // 1500. The value 65535 means both entries are 255, and it shows the none
                    // text.
                    Integer fan1RPM = (intSocketServerReceived[13] << 8) | intSocketServerReceived[14];
                    if(fan1RPM==65535)
                        tvFanSpeedValue.setText(getString(R.string.none));
                    else
                        tvFanSpeedValue.setText(String.valueOf(fan1RPM) + " " + rpm);
                    Integer fan2RPM = (intSocketServerReceived[15] << 8) | intSocketServerReceived[16];
                    if(fan2RPM==65535)
                        tvFanSpeed2Value.setText(getString(R.string.none));
                    else
                        tvFanSpeed2Value.setText(String.valueOf(fan2RPM) + " " + rpm);

                    String degreeC = getResources().getString(R.string.degree_c);
                    tvCPUDegreeValue.setText(String.valueOf(intSocketServerReceived[18]) + " " + degreeC);
                    // Compared on the signed byte array, where (byte) 255 is −1. The CPU
                    // temperature has no such check.
                    if(byteSocketServerReceived[17]==(byte) 255)
                        tvGPUDegreeValue.setText(getString(R.string.none));
                    else
                        tvGPUDegreeValue.setText(String.valueOf(intSocketServerReceived[17]) + " " + degreeC);


                    // The text after the first 21 bytes, decoded with the platform default
                    // charset. Field 0 is not read; fields 1 and 2 are "number unit" pairs for LAN
                    // and WiFi. Fewer than three fields, or a pair without a space, throws and
                    // skips the rest, including updateUI.
                    String performanceData = new String(byteSocketServerReceived, 21, byteSocketServerReceived.length - 21);
                    String[] performanceDataArray = performanceData.split(";");
                    // The packet's unit is swapped for the matching localized resource; an unknown
                    // unit becomes bytes_second.
                    String speedUnit = getNetworkSpeedUnit(performanceDataArray[1].split(" ")[1]);
                    tvLanValue.setText(performanceDataArray[1].split(" ")[0] + " " +speedUnit);
                    speedUnit = getNetworkSpeedUnit(performanceDataArray[2].split(" ")[1]);
                    tvWifiValue.setText(performanceDataArray[2].split(" ")[0] + " " +speedUnit);

                    // Clock fields are optional: with three fields or fewer, both support flags
                    // keep their previous values. With more than three, field 5 is read without a
                    // length check, so a packet of four or five fields throws and skips updateUI.
                    if (performanceDataArray.length > 3) {
                        String clockUnit = getResources().getString(R.string.clock_unit);
                        // NOTSUPPORT in any letter case clears supportOCCPU. Any other text marks
                        // support and shows fields 3 and 4 as received; a missing field 4 is
                        // ignored.
                        if (performanceDataArray[3].toUpperCase().equals("NOTSUPPORT")) {
                            supportOCCPU = false;

                        }
                        else {
                            supportOCCPU = true;
                            try {
                                tvMemoryClockValue.setText(String.valueOf(performanceDataArray[3]));
                                tvMemoryClock2Value.setText(String.valueOf(performanceDataArray[4]));
                            }
                            catch (Exception ex){
                            }

                        }
                        // Same test on field 5 for the core clock row, with fields 5 and 6 as its
                        // values.
                        if (performanceDataArray[5].toUpperCase().equals("NOTSUPPORT")) {
                            supportOCGPU = false;
                        }
                        else {
                            supportOCGPU = true;
                            try {
                                tvCoreClockValue.setText(String.valueOf(performanceDataArray[5]));
                                tvCoreClock2Value.setText(String.valueOf(performanceDataArray[6]));
                            }
                            catch (Exception ex){
                            }
                        }
                    }
                    // Reapplies the layout so clock rows appear or disappear with the new flags,
                    // and rebuilds the unit spans on the texts just set.
                    updateUI();
                } catch (Exception ex) {
                    Log.d("PerformanceFragment",ex.toString());
                }
                // This broadcast is sent even when parsing failed and the catch above ran.
                // MyReceiver then dismisses the sync dialog, so the dialog never stays open
                // because of a bad packet.
                Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_HIDE_PERFORMANCE);
                thisActivity.sendBroadcast(intent);
            }
        });
    }

    /**
     * Case-insensitive match of the packet's unit against three string resources, returning the
     * resource text. Anything unmatched returns bytes_second.
     */
    private String getNetworkSpeedUnit(String input) {
        String speedUnit = getResources().getString(R.string.bytes_second);

        if(input.toLowerCase().equals(getResources().getString(R.string.kb_second).toLowerCase()))
            speedUnit = getResources().getString(R.string.kb_second);
        else
        if(input.toLowerCase().equals(getResources().getString(R.string.mb_second).toLowerCase()))
            speedUnit = getResources().getString(R.string.mb_second);
        else
        if(input.toLowerCase().equals(getResources().getString(R.string.bytes_second).toLowerCase()))
            speedUnit = getResources().getString(R.string.bytes_second);

        return speedUnit;
    }

    /**
     * Shows or hides the two clock rows by their support flags, sets the edit title and turns tab
     * paging off 20 ms later through disablePaging.
     */
    private void setUItoEdit() {
        if(supportOCCPU)
            rowMemoryClock.setVisibility(View.VISIBLE);
        else
            rowMemoryClock.setVisibility(View.GONE);
        if(supportOCGPU)
            rowCoreClock.setVisibility(View.VISIBLE);
        else
            rowCoreClock.setVisibility(View.GONE);
        tvPerformanceTitleBar.setText(getString(R.string.edit_montor_panel));
        handler.postDelayed(disablePaging, 20);
    }

    /**
     * Same clock-row rule as setUItoEdit, with the monitor title; paging is turned back on 20 ms
     * later through enablePaging.
     */
    private void setUItoView() {
        if(supportOCCPU)
            rowMemoryClock.setVisibility(View.VISIBLE);
        else
            rowMemoryClock.setVisibility(View.GONE);
        if(supportOCGPU)
            rowCoreClock.setVisibility(View.VISIBLE);
        else
            rowCoreClock.setVisibility(View.GONE);
        tvPerformanceTitleBar.setText(getString(R.string.performance_monitor));
        handler.postDelayed(enablePaging, 20);
    }
    /**
     * In edit mode each ticked row gets the dark highlight and each unticked row turns
     * transparent. Outside edit mode every row and rowsLayout are transparent. Runs on every
     * checkbox change and in each updateUI.
     */
    private void setRowBackgroundColor() {
        if (inEditMode) {
            if (chkProgress.isChecked()) {
                rowProgress.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowProgress.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkFPS.isChecked()) {
                rowFPS.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowFPS.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkFanSpeed.isChecked()) {
                rowFanSpeed.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowFanSpeed.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkMemoryClock.isChecked()) {
                rowMemoryClock.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowMemoryClock.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkCoreClock.isChecked()) {
                rowCoreClock.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowCoreClock.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkWifi.isChecked()) {
                rowWifi.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowWifi.setBackgroundColor(Color.TRANSPARENT);
            }
            if (chkCPUDegree.isChecked()) {
                rowCPUDegree.setBackgroundColor(Color.parseColor("#474343"));
            } else {
                rowCPUDegree.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            rowsLayout.setBackgroundColor(Color.TRANSPARENT);
            rowProgress.setBackgroundColor(Color.TRANSPARENT);
            rowFPS.setBackgroundColor(Color.TRANSPARENT);
            rowFanSpeed.setBackgroundColor(Color.TRANSPARENT);
            rowMemoryClock.setBackgroundColor(Color.TRANSPARENT);
            rowCoreClock.setBackgroundColor(Color.TRANSPARENT);
            rowWifi.setBackgroundColor(Color.TRANSPARENT);
            rowCPUDegree.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    /**
     * Sets both the tab strip's scrolling and the pager's swiping through MainActivity's
     * carouselFragment, then asks mainLayout for a new layout and redraw.
     */
    private void pagingEnable(boolean isScrollingEnabled) {
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.carouselFragment.tabs.setScrollingEnabled(isScrollingEnabled);
        mainActivity.carouselFragment.pager.setPagingEnabled(isScrollingEnabled);
        mainActivity.mainLayout.pagingEnabled = false;
        mainActivity.mainLayout.requestLayout();
        mainActivity.mainLayout.invalidate();
    }
    /**
     * Posted with a 20 ms delay by setUItoView and setUItoEdit rather than called directly.
     */
    private Runnable enablePaging = new Runnable() {
        public void run() {
            pagingEnable(true);
        }
    };

    private Runnable disablePaging = new Runnable() {
        public void run() {
            pagingEnable(false);
        }
    };

    /**
     * Copies tuner settings from the received tuner packet into fields of thisActivity, but only
     * while the adapter has no tuner fragment. Entries 11 to 16 and 19 to 20 are copied as value
     * and index pairs; 17 and 18 are not read. Any exception, such as a short array, is only
     * logged.
     */
    private void setSystemTunerDataToMainActivity() {
    try{
        if (thisActivity.carouselFragment.adapter.tunerFragment == null) {
            thisActivity.tunerColorTheme = byteSocketServerReceivedForSystemTuner[11];
            thisActivity.tunerColorThemeIndex = byteSocketServerReceivedForSystemTuner[12];
            thisActivity.tunerLEDTheme = byteSocketServerReceivedForSystemTuner[13];
            thisActivity.tunerLEDThemeIndex = byteSocketServerReceivedForSystemTuner[14];
            thisActivity.tunerShiftMode = byteSocketServerReceivedForSystemTuner[15];
            thisActivity.tunerShiftModeIndex = byteSocketServerReceivedForSystemTuner[16];
            thisActivity.tunerNahimicMode = byteSocketServerReceivedForSystemTuner[19];
            thisActivity.tunerNahimicModeIndex = byteSocketServerReceivedForSystemTuner[20];
        }
        }catch (Exception ex){
            Log.d("PerformanceFragment", ex.toString());
        }
    }

    /**
     * Requests tuner settings over the shared socket, first replacing it when closed. Nothing is
     * sent while the address is still the loopback fallback. A null socket throws and is only
     * logged; onResume creates the socket before calling here.
     */
    private void getSystemTunerData() {
        try {
            byte[] byteCommand = {Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA, Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_REQUEST};
            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            } catch (Exception ex) { }
            if(socket.isClosed())
                socket = new Socket();

            if(!sServerIP.equals("127.0.0.1")) {
                Thread threadSendCommand = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
                threadSendCommand.start();
            }
        }
        catch(Exception ex) {
            Log.d("PerformanceFragment","error");
        }
    }

    /**
     * Returns inEditMode, so it reports true only while the edit layout is active.
     */
    @Override
    public boolean onBackPressed() {
        return inEditMode;
    }

    /**
     * Stops what onResume starts, inside one try block: interrupts and drops the receiver thread,
     * closes the socket, unregisters the receiver and removes the timer. An exception at any step
     * skips the steps after it.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("PerformanceFragment", "onPause()............");
        try {

            if(threadReceiveSocketServerData!=null) {
                if(!threadReceiveSocketServerData.isInterrupted())
                    threadReceiveSocketServerData.interrupt();
                threadReceiveSocketServerData = null;
                // The socket is closed only when a receiver thread existed.
                socket.close();
            }
            thisActivity.getApplicationContext().unregisterReceiver(receiver);
            handler.removeCallbacks(updateTimer);
        }
        catch (Exception ex) { }

    }

    /**
     * Registers a new receiver before any request goes out, so reply broadcasts are caught. It
     * keeps the socket unless it is null or closed, starts a fresh receiver thread bound to the
     * adapter's performance fragment and then asks for tuner data.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("PerformanceFragment", "onResume()............");
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
        receiver = new MyReceiver();
        thisActivity.getApplicationContext().registerReceiver(receiver, intentFilter);
        if( (socket==null) || socket.isClosed() )
            socket = new Socket();
        threadReceiveSocketServerData = new Thread(new ReceiveSocketServerData(socket, thisActivity.carouselFragment.adapter.performanceFragment, thisActivity,Constants.FRAGMENT_PERFORMANCE ));


        threadReceiveSocketServerData.start();

        getSystemTunerData();
        handler.removeCallbacks(updateTimer);
        // On first show, one data request is sent now, and the 1 s timer starts only after the
        // first data broadcast arrives (MSG_UPDATEUI_PERFORMANCE). Later resumes go straight to
        // the timer. Nothing is scheduled in edit mode.
        if (!inEditMode) {
            if(!firstTimeInitializeUI)
                handler.postDelayed(updateTimer, 1000);
            else {
                getPerformanceDataSendCommand();
            }
        }
    }
    /**
     * Handles Constants.BROADCAST_MESSAGE_FILTER intents. The internal source carries dialog and
     * polling control, and any other source carries socket data notices. A missing extras bundle
     * throws and is only logged.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() { Log.d("MR_Performance", "MyReceiver"); }

        /**
         * Runs on the main thread, as any receiver registered without a handler does, so the body
         * of updateUIData and the dialog code run inline here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                int iMessageSource = bundle.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
                Log.d("BroadcastSource", String.valueOf(iMessageSource));
                int iMessageToDo = bundle.getInt(Constants.BROADCAST_MESSAGE_TODO);
                if (iMessageSource == Constants.MESSAGE_SOURCE_INTERNAL) {
                    switch (iMessageToDo) {
                        case Constants.MSG_UPDATEUI_SEARCHING_VISIBLE:
                            Log.d("MR_Performance", "MSG_UPDATEUI_SEARCHING_VISIBLE");
                            break;
                        // Asks for the sync dialog, which this receiver shows too. It then
                        // restarts polling, or sends a single request if no data has arrived yet.
                        case Constants.MSG_PERFORMANCE_BE_THE_CURRENT_FRAGMENT: {
                            Intent intentDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                            intentDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                            intentDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_PERFORMANCE);
                            thisActivity.sendBroadcast(intentDialog);
                            // Removing first leaves at most one pending updateTimer from this
                            // path.
                            handler.removeCallbacks(updateTimer);
                            if (firstTimeInitializeUI)
                                getPerformanceDataSendCommand();
                            else {
                                handler.postDelayed(updateTimer, 1000);
                            }
                            break;
                        }
                        case Constants.MSG_PERFORMANCE_NOT_THE_CURRENT_FRAGMENT:
                            // Leaving the page closes the dialog and stops polling. The receiver
                            // stays registered until onPause.
                            if (processDialog != null)
                                processDialog.dismiss();
                            handler.removeCallbacks(updateTimer);
                            break;
                        case Constants.MSG_PROCESS_DIALOG_SHOW_PERFORMANCE: {
                            if (processDialog != null)
                                processDialog.dismiss();

                            // The XXXX placeholder in the synced text is replaced by the server
                            // name, or by the IP when the name is null or empty.
                            String syncMessage = getResources().getString(R.string.synced);
                            if (thisActivity.serverName == null || thisActivity.serverName.equals(""))
                                syncMessage = syncMessage.replace("XXXX", thisActivity.serverIP);
                            else
                                syncMessage = syncMessage.replace("XXXX", thisActivity.serverName);

                            processDialog = ProgressDialog.show(thisActivity, "", syncMessage, true);

                            // Closes the dialog after five seconds using a handler on this thread.
                            // It reads processDialog when it fires, so it closes whichever dialog
                            // is current then, which may be a newer one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (processDialog != null)
                                        processDialog.dismiss();
                                }
                            }, 5000);
                            break;
                        }
                        case Constants.MSG_PROCESS_DIALOG_HIDE_PERFORMANCE:
                            if (processDialog != null)
                                processDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                } else {//non Dialog
                    switch (iMessageToDo) {
                        case Constants.MSG_UPDATEUI_PERFORMANCE: {
                            // Logs every received byte before the packet is used.
                            for (int i = 0; i < byteSocketServerReceived.length; i++) {
                                Log.d("byteReceived", String.valueOf(byteSocketServerReceived[i]));
                            }
                            // initializeUI is only posted, while updateUIData runs at once on this
                            // thread, so the new data is drawn first and the layout pass follows
                            // after onReceive returns.
                            handler.post(initializeUI);
                            updateUIData();
                            // Only the first packet does this. It shows the sync dialog and starts
                            // the 1 s timer, replacing one that Done may already have started (in
                            // edit mode it starts none; Done does), and the flag then sends later
                            // resumes straight to the timer.
                            if (firstTimeInitializeUI) {
                                firstTimeInitializeUI = false;
                                Intent intentDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                intentDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                                intentDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_PERFORMANCE);
                                thisActivity.sendBroadcast(intentDialog);
                                handler.removeCallbacks(updateTimer);
                                if (!inEditMode)
                                    handler.postDelayed(updateTimer, 1000);
                            }
                            break;
                        }
                        case Constants.MSG_UPDATEUI_TUNER:
                            // Tuner packets are copied into MainActivity only; nothing here
                            // redraws.
                            setSystemTunerDataToMainActivity();
                            break;
                        case Constants.MSG_PERFORMANCE_WARNING_SEND:
                            // A warning message opens the popup, replacing any popup already open.
                            showPopupWindow();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d("MR_Performance:", e.toString());
            }
        }

    }

}
