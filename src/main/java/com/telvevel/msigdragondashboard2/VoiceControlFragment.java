/*
 * Runs a voice-control screen for Steam and Steam VR: two toggles, volume and brightness sliders,
 * an expandable game list and a push-to-talk button send byte commands to a socket server at the
 * activity's serverIP, and the data that comes back updates the same widgets. onCreateView sizes
 * every view from the Global screen dimensions and wires the listeners, while onResume registers
 * MyReceiver and starts a ReceiveSocketServerData thread on the shared socket. Broadcasts then
 * drive the cycle: requests for the game list or settings go out, updateUIData and
 * updateUIVoiceData parse the received buffers from offset 8, and a progress dialog covers each
 * round trip. writeSteamData and sendVoiceString build the outgoing packets and send them on new
 * threads. Blind mode enlarges the voice button, hides the Steam controls and stops paging until
 * back is pressed.
 */
package com.telvevel.msigdragondashboard2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VoiceControlFragment extends RootFragment {
    /**
     * Clears all three received-data buffer pairs. As a result, updateUIData first asks for the
     * game-name list instead of parsing, and updateUIVoiceData shows nothing until a voice reply
     * has been stored.
     */
    public VoiceControlFragment() {
        byteSocketServerReceived = null;
        intSocketServerReceived = null;

        byteSocketServerReceivedExtra = null;
        intSocketServerReceivedExtra = null;

        byteSocketServerReceivedExtra2 = null;
        intSocketServerReceivedExtra2 = null;
    }

    // Fields of the steam data write-back command
    public static final int fieldSteam = 0;
    /**
     * Each field value is two less than the index of its byte in the write-back packet built by
     * writeSteamData: fieldSteam (0) fills byte 2, fieldGameNameIndex (2) fills byte 4 and
     * fieldBrightness (4) fills byte 6.
     */
    public static final int fieldSteamVR = 1;
    public static final int fieldGameNameIndex = 2;
    public static final int fieldVolume = 3;
    public static final int fieldBrightness = 4;

    // Views
    LinearLayout fragmentVoiceControl;
    LinearLayout layoutVoiceControlTitleBar;
    LinearLayout layoutVoiceControl;
    LinearLayout layoutCommand;
    LinearLayout layoutNotSupportVRWizard;
    LinearLayout layoutButtonVoiceControlBack;
    ImageView ivVoiceControlBack;
    TextView tvVoiceControlBack;
    TextView tvVoiceControlTitleBar;
    ImageButton ibVoiceControlInformation;
    View lineTitleBar;
    LinearLayout layoutSteamFunctions;
    LinearLayout layoutSteam;
    TextView tvSteam;
    ToggleButton toggleSteam;
    View lineSteam;
    LinearLayout layoutSteamVR;
    TextView tvSteamVR;
    ToggleButton toggleSteamVR;
    View lineSteamBottom;
    ExpandableListView lstSteamGame;
    LinearLayout layoutSteamVolume;
    ImageView ivSteamVolumeMute;
    SeekBar seekbarSteamVolume;
    ImageView ivSteamVolume;
    View lineSteamVolumeBottom;
    LinearLayout layoutSteamBrightness;
    ImageView ivSteamBrightnessMute;
    SeekBar seekbarSteamBrightness;
    ImageView ivSteamBrightness;
    View lineSteamBrightnessBottom;
    FrameLayout layoutVoiceButton;
    View viewOuterCircle;
    View viewMiddleCircle;
    TextView tvVoiceCircle;
    Button btnVoice;
    Button btnBlind;
    TextView tvCommand;
    TextView tvSteamCommandError;
    TextView tvSteamCommand;
    /**
     * Both animations run on the circles only while listening: startRecording starts them when
     * online and stopRecording clears them on release.
     */
    Animation animCircleMiddle;
    Animation animCircleOuter;
    LinearLayout layoutManualOnTop;
    LinearLayout layoutCommandLeft;
    LinearLayout layoutCommandRight;
    CheckBox chkManulaOnTop;
    TextView tvManulOnTop;
    TextView tvSayCommand;
    TextView tvVolumeUp;
    TextView tvVolumeDown;
    TextView tvVolumeMute;
    TextView tvBrightUp;
    TextView tvBrightDown;
    TextView tvTurnOnSteam;
    TextView tvTurnOffSteam;
    TextView tvTurnOnSteamVR;
    TextView tvTurnOffSteamVR;
    TextView tvVRGame;
    TextView tvCloseGame;
    ImageView ivNotSupportVRWizard;
    TextView tvFeatureVRNotSupport;

    /**
     * Set to true by updateUIData before the list is filled. fillGameNameList adds the game-name
     * group only when it is true, and writeSteamData looks for a selected game only then,
     * otherwise sending 0xff.
     */
    boolean showGameName;
    /**
     * One pixel text size for every help line in layoutCommand. getTextSizeLayoutCommand sets it
     * to the smallest size that fits each of the three areas, so all lines look the same.
     */
    int textSizeLayoutCommand;

    /**
     * A new receiver is registered in every onResume and unregistered in onPause, so broadcasts
     * are handled only between resume and pause.
     */
    private MyReceiver receiver;

    /**
     * Rebuilt on each press in startRecording before it is handed to startListening.
     */
    Intent intentRecognizerIntent;
    private SpeechRecognizer voiceRecognizer;
    /**
     * Tracks whether a press is in progress. btnVoiceTouch starts listening only when this is
     * false on ACTION_DOWN and stops only when it is true on ACTION_UP, so repeated DOWN or UP
     * events do not start or stop twice.
     */
    private boolean isRecording = false;
    /**
     * stopRecording stops and releases this recorder only when it is non-null, and clears it and
     * the thread reference afterwards.
     */
    private AudioRecord recorder = null;
    /**
     * Set in onCreateView to the smallest power of two not below the AudioRecord minimum, and also
     * used as the divisor in getSoundDecibels.
     */
    private int bufferSize = 0;
    private double decibelsMicrophone;
    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private Thread recordingThread = null;
    /**
     * Counts ACTION_UP events on the fragment root; fragmentVoiceControlTouch resets it to 0 at
     * each tenth tap.
     */
    private int continuousClick = 0;
    /**
     * Written by onResults as the UTF-8 bytes of the joined recognition results, and read by
     * sendVoiceString to form the voice packet.
     */
    byte[] byteRecognizedVoice = null;

    // text size
    int textSizeFragment = 0;
    /**
     * Command help layout, as fractions of the screen width except the vertical margin, which is a
     * fraction of the height: a 3% side margin, a 40% left column and the remaining 60% right
     * column, an 8% square checkbox, a 2% vertical gap, and 0.7 as the height factor for one text
     * line.
     */
    float percentageLayoutCommandMarginHorizental = 0.03f;
    float percentageLayoutCommandWidthLeft = 0.4f;
    float percentageLayoutCommandWidthRight = 1 - percentageLayoutCommandWidthLeft;
    float percentageCheckBoxWidth = 0.08f;
    float percentageLayoutCommandMarginVertical = 0.02f;
    float percentageZoom = 0.7f;

    /**
     * Every Steam function row (toggles, volume, brightness and the game group) is 11% of the
     * screen height. Icons at the row ends sit 3% of the width in from the edge.
     */
    float percentageFunctionHeight = 0.11f;
    float percentageFunctionMarginLeft = 0.03f;

    /**
     * Height share of the error and command hint texts above the voice button: 6% of the screen
     * height.
     */
    float percentageSteamCommandErrorHeight = 0.06f;

    /**
     * Game group row split across the width: a 5% left margin, a 25% label (0.30 minus the
     * margin), a 60% selected-name text and a 7% indicator. The right margin is what remains, 1 -
     * 0.05 - 0.25 - 0.60 = 0.10, and child rows span the 0.85 between the two margins.
     */
    float percentageGroupMarginLeft = 0.05f;
    float percentageGroupWidth = 0.30f - percentageGroupMarginLeft;
    float percentageGroupSelectedWidth = 0.60f;
    float percentageIndicatorWidth = 0.07f;
    float percentageGroupMarginRight = 1 - percentageGroupMarginLeft - percentageGroupWidth - percentageGroupSelectedWidth;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. It posts the paging changes and the delayed data requests.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first show. Dismissing the dialog does not clear the field, so the request
     * runnables, which broadcast a show only while it is null, do so only before the first dialog.
     */
    ProgressDialog processDialog = null;

    // Socket server
    Thread threadReceiveSocketServerData;
    /**
     * Shared by the receive thread and every send. The request methods and onResume replace it
     * with a new Socket once it is closed, and onPause closes it.
     */
    Socket socket;
    /**
     * Index of the chosen game in gameNameList, or -1 before any choice; in that case getGroupView
     * shows the no-game text.
     */
    int steamGameIndex = -1;
    /**
     * One entry per game parsed from the reply, in the same order as the child rows, so a child
     * position is also an index here. The Selected flag marks the chosen game.
     */
    private ArrayList<GroupChild> gameNameList = new ArrayList<GroupChild>();

    /**
     * Makes the first MSG_UPDATEUI_VR broadcast also raise the progress dialog; later updates skip
     * that step.
     */
    private boolean firstTimeInitializeUI = true;

    /**
     * Chooses between the Steam controls and the VR-not-supported wizard. With VR, the command
     * help is shown only when showCommand is true. Without VR, the help, the voice controls and
     * the information button are all hidden and only the wizard stays.
     */
    private void showLayout(boolean vrSupport, boolean showCommand) {
        if(vrSupport) {
            layoutNotSupportVRWizard.setVisibility(View.INVISIBLE);
            layoutVoiceControl.setVisibility(View.VISIBLE);
            ibVoiceControlInformation.setVisibility(View.VISIBLE);
            if(showCommand)
                layoutCommand.setVisibility(View.VISIBLE);
            else
                layoutCommand.setVisibility(View.INVISIBLE);
        }
        else {
            layoutNotSupportVRWizard.setVisibility(View.VISIBLE);
            layoutVoiceControl.setVisibility(View.INVISIBLE);
            ibVoiceControlInformation.setVisibility(View.INVISIBLE);
            layoutCommand.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the screen in a fixed order: audio buffer size, speech recognizer, screen metrics,
     * views, their sizes, the VR layout choice, the voice buttons and, last, the listeners. Any
     * exception is logged and the inflated view is still returned, so a failure part way leaves
     * the later steps undone.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_voice_control, container, false);
        try {
            thisActivity = (MainActivity) getActivity();

            // Round the minimum buffer size up to a power of two
            bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
            // Doubles from 1 until it reaches the minimum: a minimum of 3584 stops at 2^12 = 4096,
            // while an exact power such as 4096 is kept as is. An error code from getMinBufferSize
            // is negative, so the first step, 1, already passes and bufferSize becomes 1.
            for(int i =0; ; i++){
                double currentBuffer = Math.pow(2, i);
                if(currentBuffer >= bufferSize) {
                    bufferSize = (int)currentBuffer;
                    break;
                }
            }

            // The recognizer lives as long as the fragment: startRecording and stopRecording start
            // and stop it per press, and onDestroy destroys it. Results arrive in
            // VoiceRecognizerListener.
            voiceRecognizer=SpeechRecognizer.createSpeechRecognizer(thisActivity.getBaseContext());
            voiceRecognizer.setRecognitionListener(new VoiceRecognizerListener());

            // Screen dimensions are loaded only if still unset, since every size below is a
            // fraction of them.
            if(Global.pixelHeight <= 0 || Global.pixelWidth <= 0)
                Global.getGlobalVariables(thisActivity);

            // Views must be looked up before updateUI changes their layout parameters, and
            // listeners are attached last in setViewsEventHandler.
            initializeViews(rootView);

            updateUI();

            String vrSupport = thisActivity.vrSupport;
            // A vrSupport value other than VR or NOVR leaves the visibilities as inflated;
            // updateUIData applies the same choice again on each data update.
            if(vrSupport.equals("VR"))
                showLayout(true, false);
            else if(vrSupport.equals("NOVR"))
                showLayout(false, false);

            // Initialize Voice views
            enableVoiceRelativeViews(isInternetConnected());

            setViewsEventHandler();
        }
        catch (Exception ex) {
            Log.d("TunerFragment", "onCreateView " + ex.toString());
        }

        return rootView;
    }

    /**
     * Looks up every view of the fragment and loads the two circle animations. The sizing and
     * listener methods all use these fields.
     */
    private void initializeViews(View rootView){
        fragmentVoiceControl = (LinearLayout) rootView.findViewById(R.id.fragmentVoiceControl);
        layoutVoiceControlTitleBar = (LinearLayout) rootView.findViewById(R.id.layoutVoiceControlTitleBar);
        layoutVoiceControl = (LinearLayout) rootView.findViewById(R.id.layoutVoiceControl);
        layoutCommand = (LinearLayout) rootView.findViewById(R.id.layoutCommand);
        layoutNotSupportVRWizard = (LinearLayout) rootView.findViewById(R.id.layoutNotSupportVRWizard);
        layoutButtonVoiceControlBack = (LinearLayout) rootView.findViewById(R.id.layoutButtonVoiceControlBack);

        ivVoiceControlBack = (ImageView) rootView.findViewById(R.id.ivVoiceControlBack);
        tvVoiceControlBack = (TextView) rootView.findViewById(R.id.tvVoiceControlBack);
        tvVoiceControlTitleBar = (TextView) rootView.findViewById(R.id.tvVoiceControlTitleBar);
        ibVoiceControlInformation = (ImageButton) rootView.findViewById(R.id.ibVoiceControlInformation);
        lineTitleBar = rootView.findViewById(R.id.lineTitleBar);
        layoutSteamFunctions = (LinearLayout) rootView.findViewById(R.id.layoutSteamFunctions);
        layoutSteam = (LinearLayout) rootView.findViewById(R.id.layoutSteam);
        tvSteam = (TextView) rootView.findViewById(R.id.tvSteam);
        toggleSteam = (ToggleButton) rootView.findViewById(R.id.toggleSteam);
        lineSteam = rootView.findViewById(R.id.lineSteam);
        layoutSteamVR = (LinearLayout) rootView.findViewById(R.id.layoutSteamVR);
        tvSteamVR = (TextView) rootView.findViewById(R.id.tvSteamVR);
        toggleSteamVR = (ToggleButton) rootView.findViewById(R.id.toggleSteamVR);
        lineSteamBottom = rootView.findViewById(R.id.lineSteamBottom);
        lstSteamGame = (ExpandableListView) rootView.findViewById(R.id.lstSteamGame);
        // A zero divider keeps the game rows flush, since each row sets its own height.
        lstSteamGame.setDividerHeight(0);
        layoutSteamVolume = (LinearLayout) rootView.findViewById(R.id.layoutSteamVolume);
        ivSteamVolumeMute = (ImageView) rootView.findViewById(R.id.ivSteamVolumeMute);
        seekbarSteamVolume = (SeekBar) rootView.findViewById(R.id.seekbarSteamVolume);
        ivSteamVolume = (ImageView) rootView.findViewById(R.id.ivSteamVolume);
        lineSteamVolumeBottom = rootView.findViewById(R.id.lineSteamVolumeBottom);
        layoutSteamBrightness = (LinearLayout) rootView.findViewById(R.id.layoutSteamBrightness);
        ivSteamBrightnessMute = (ImageView) rootView.findViewById(R.id.ivSteamBrightnessMute);
        seekbarSteamBrightness = (SeekBar) rootView.findViewById(R.id.seekbarSteamBrightness);
        ivSteamBrightness = (ImageView) rootView.findViewById(R.id.ivSteamBrightness);
        lineSteamBrightnessBottom = rootView.findViewById(R.id.lineSteamBrightnessBottom);
        layoutVoiceButton = (FrameLayout) rootView.findViewById(R.id.layoutVoiceButton);
        viewOuterCircle = rootView.findViewById(R.id.viewOuterCircle);
        viewMiddleCircle = rootView.findViewById(R.id.viewMiddleCircle);
        tvVoiceCircle = (TextView) rootView.findViewById(R.id.tvVoiceCircle);
        btnVoice = (Button) rootView.findViewById(R.id.btnVoice);
        btnBlind = (Button) rootView.findViewById(R.id.btnBlind);
        tvCommand = (TextView) rootView.findViewById(R.id.tvCommand);
        tvSteamCommandError = (TextView) rootView.findViewById(R.id.tvSteamCommandError);
        tvSteamCommand = (TextView) rootView.findViewById(R.id.tvSteamCommand);
        animCircleMiddle = AnimationUtils.loadAnimation(thisActivity.getBaseContext(), R.anim.circle_middle);
        animCircleOuter = AnimationUtils.loadAnimation(thisActivity.getBaseContext(), R.anim.circle_outer);
        layoutManualOnTop = (LinearLayout) rootView.findViewById(R.id.layoutManualOnTop);
        layoutCommandLeft = (LinearLayout) rootView.findViewById(R.id.layoutCommandLeft);
        layoutCommandRight = (LinearLayout) rootView.findViewById(R.id.layoutCommandRight);
        chkManulaOnTop = (CheckBox) rootView.findViewById(R.id.chkManulaOnTop);
        tvManulOnTop = (TextView) rootView.findViewById(R.id.tvManulOnTop);
        tvSayCommand = (TextView) rootView.findViewById(R.id.tvSayCommand);
        tvVolumeUp = (TextView) rootView.findViewById(R.id.tvVolumeUp);
        tvVolumeDown = (TextView) rootView.findViewById(R.id.tvVolumeDown);
        tvVolumeMute = (TextView) rootView.findViewById(R.id.tvVolumeMute);
        tvBrightUp = (TextView) rootView.findViewById(R.id.tvBrightUp);
        tvBrightDown = (TextView) rootView.findViewById(R.id.tvBrightDown);
        tvTurnOnSteam = (TextView) rootView.findViewById(R.id.tvTurnOnSteam);
        tvTurnOffSteam = (TextView) rootView.findViewById(R.id.tvTurnOffSteam);
        tvTurnOnSteamVR = (TextView) rootView.findViewById(R.id.tvTurnOnSteamVR);
        tvTurnOffSteamVR = (TextView) rootView.findViewById(R.id.tvTurnOffSteamVR);
        tvVRGame = (TextView) rootView.findViewById(R.id.tvVRGame);
        tvCloseGame = (TextView) rootView.findViewById(R.id.tvCloseGame);
        ivNotSupportVRWizard = (ImageView) rootView.findViewById(R.id.ivNotSupportVRWizard);
        tvFeatureVRNotSupport = (TextView) rootView.findViewById(R.id.tvFeatureVRNotSupport);
    }

    /**
     * Sizes the title bar, the Steam controls with the voice button, the command help and the
     * not-supported wizard, each from the screen size alone.
     */
    private void updateUI() {
        updateUILayoutVoiceControlTitleBar();
        updateUILayoutVoiceControl();
        updateUILayoutCommand();
        updateUILayoutNotSupportVRWizard();
    }

    /**
     * Lays out the title bar at Constants.percentageTitleBarHeight of the screen height. The back
     * arrow takes 8% and the back text 12% of the width, the same 20% is mirrored on the right,
     * and the title gets the 60% left over.
     */
    private void updateUILayoutVoiceControlTitleBar() {
        float percentageTextViewBackWidth = 0.12f;
        float percentageImageViewBackWidth = 0.08f;
        float percentageTextViewTitleBarWidth = 1 - (percentageTextViewBackWidth + percentageImageViewBackWidth) * 2;
        float percentageImageViewBackHeight = 0.8f;
        float percentageImageButtonInformationHeight = 0.8f;

        // Layout Title Bar
        int height = (int) (Global.pixelHeight * Constants.percentageTitleBarHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutVoiceControlTitleBar.getLayoutParams();
        layoutParams.height = height;
        layoutVoiceControlTitleBar.setLayoutParams(layoutParams);

        // Image View Back
        layoutParams = (LinearLayout.LayoutParams) ivVoiceControlBack.getLayoutParams();
        layoutParams.height = (int) (height * percentageImageViewBackHeight);
        layoutParams.width = (int) (Global.pixelWidth * percentageImageViewBackWidth);
        ivVoiceControlBack.setLayoutParams(layoutParams);

        // Text View Back
        layoutParams = (LinearLayout.LayoutParams) tvVoiceControlBack.getLayoutParams();
        tvVoiceControlBack.setLayoutParams(layoutParams);
        // The layout parameters are set back unchanged. The text is fitted into 12% of the width
        // and the full bar height by Global.setTextToFitTextView.
        Global.setTextToFitTextView(tvVoiceControlBack, getString(R.string.back), (int) (Global.pixelWidth * percentageTextViewBackWidth), height);

        // Text View Title Bar
        layoutParams = (LinearLayout.LayoutParams) tvVoiceControlTitleBar.getLayoutParams();
        layoutParams.width = (int) (Global.pixelWidth * percentageTextViewTitleBarWidth);
        tvVoiceControlTitleBar.setLayoutParams(layoutParams);
        tvVoiceControlTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.fragmentTitleTextSize);

        // Image Button Information
        float percentageImageButtonInformationMarginStart = percentageImageViewBackWidth + percentageTextViewBackWidth - height * percentageImageButtonInformationHeight / Global.pixelWidth;
        layoutParams = (LinearLayout.LayoutParams) ibVoiceControlInformation.getLayoutParams();
        layoutParams.height = (int) (height * percentageImageButtonInformationHeight);
        layoutParams.width = layoutParams.height;
        layoutParams.setMarginStart((int) (Global.pixelWidth * percentageImageButtonInformationMarginStart));
        ibVoiceControlInformation.setLayoutParams(layoutParams);
    }

    /**
     * Sizes both halves of the main area: the Steam rows, then the voice button in its normal,
     * non-blind size.
     */
    private void updateUILayoutVoiceControl() {
        updateUILayoutSteamFunctions();
        updateUILayoutVoiceButton(false);
    }

    /**
     * Sizes the Steam rows: the two toggles side by side in half-width cells, then the full-width
     * volume and brightness rows. On a 1080 × 1920 screen the row is 211 pixels high, each cell is
     * 540 wide and a toggle is 237 × 97.
     */
    private void updateUILayoutSteamFunctions() {
        float percentageToggleButtonHeight = 0.46f;
        float percentageToggleButtonWidth = 0.44f;

        LinearLayout.LayoutParams layoutParams;
        int height = (int) (Global.pixelHeight * percentageFunctionHeight);
        int width = (int) (Global.pixelWidth * 0.5f);
        int buttonHeight = (int) (height * percentageToggleButtonHeight);
        int buttonWidth = (int) (width * percentageToggleButtonWidth);
        int buttonMargin;

        layoutParams = (LinearLayout.LayoutParams) layoutSteam.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutSteam.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) lineSteam.getLayoutParams();
        layoutParams.width = Global.pixelSeperatorLine;
        lineSteam.setLayoutParams(layoutParams);

        // The label column is half a cell. tvSteam keeps that width minus the 5% left margin, so
        // 270 - 54 = 216 on a 1080-wide screen.
        width = (int) (width * 0.5f);
        layoutParams = (LinearLayout.LayoutParams) tvSteam.getLayoutParams();
        layoutParams.leftMargin = (int) (Global.pixelWidth * percentageGroupMarginLeft);
        layoutParams.width = width - layoutParams.leftMargin;
        tvSteam.setLayoutParams(layoutParams);
        // The right margin pulls the Steam toggle away from the separator. It is the cell width
        // less the label column, the separator line and the toggle, so 540 - 270 - 237 = 33 pixels
        // less the separator width.
        buttonMargin = (int) (Global.pixelWidth * 0.5f) - width - Global.pixelSeperatorLine - buttonWidth;
        layoutParams = (LinearLayout.LayoutParams) toggleSteam.getLayoutParams();
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        layoutParams.setMargins(0, 0, buttonMargin, 0);
        toggleSteam.setLayoutParams(layoutParams);

        // The Steam VR cell reuses the same sizes but sets no margin on its toggle.
        layoutParams = (LinearLayout.LayoutParams) layoutSteamVR.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = (int) (Global.pixelWidth * 0.5f);
        layoutSteamVR.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) tvSteamVR.getLayoutParams();
        layoutParams.leftMargin = (int) (Global.pixelWidth * percentageGroupMarginLeft);
        layoutParams.width = width - layoutParams.leftMargin;
        tvSteamVR.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) toggleSteamVR.getLayoutParams();
        layoutParams.height = buttonHeight;
        layoutParams.width = buttonWidth;
        toggleSteamVR.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineSteamBottom.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineSteamBottom.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) layoutSteamVolume.getLayoutParams();
        layoutParams.height = height;
        layoutSteamVolume.setLayoutParams(layoutParams);

        // The icons at both ends of the volume row are square at 75% of the row height: 158 pixels
        // for a 211-pixel row, with a 3% edge margin of 32 pixels on a 1080 width.
        buttonMargin = (int) (Global.pixelWidth * percentageFunctionMarginLeft);
        buttonHeight = (int) (height * 0.75f);
        buttonWidth = buttonHeight;

        layoutParams = (LinearLayout.LayoutParams) ivSteamVolumeMute.getLayoutParams();
        layoutParams.height = buttonHeight;
        layoutParams.width = buttonWidth;
        layoutParams.setMargins(buttonMargin, 0, 0, 0);
        ivSteamVolumeMute.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) ivSteamVolume.getLayoutParams();
        layoutParams.height = buttonHeight;
        layoutParams.width = buttonWidth;
        layoutParams.setMargins(0, 0, buttonMargin, 0);
        ivSteamVolume.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) seekbarSteamVolume.getLayoutParams();
        // The bar takes what the two icons and their margins leave: 1080 - (158 + 32) * 2 = 700
        // pixels.
        layoutParams.width = Global.pixelWidth - (buttonWidth + buttonMargin) * 2;
        seekbarSteamVolume.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineSteamVolumeBottom.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineSteamVolumeBottom.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) layoutSteamBrightness.getLayoutParams();
        layoutParams.height = height;
        layoutSteamBrightness.setLayoutParams(layoutParams);

        // The brightness row repeats the volume row sizes, so the two bars line up.
        buttonMargin = (int) (Global.pixelWidth * percentageFunctionMarginLeft);
        buttonHeight = (int) (height * 0.75f);
        buttonWidth = buttonHeight;

        layoutParams = (LinearLayout.LayoutParams) ivSteamBrightnessMute.getLayoutParams();
        layoutParams.height = buttonHeight;
        layoutParams.width = buttonWidth;
        layoutParams.setMargins(buttonMargin, 0, 0, 0);
        ivSteamBrightnessMute.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) ivSteamBrightness.getLayoutParams();
        layoutParams.height = buttonHeight;
        layoutParams.width = buttonWidth;
        layoutParams.setMargins(0, 0, buttonMargin, 0);
        ivSteamBrightness.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) seekbarSteamBrightness.getLayoutParams();
        layoutParams.width = Global.pixelWidth - (buttonWidth + buttonMargin) * 2;
        seekbarSteamBrightness.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) lineSteamBrightnessBottom.getLayoutParams();
        layoutParams.height = Global.pixelSeperatorLine;
        lineSteamBrightnessBottom.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the voice button and its circles for blind or normal mode and sets which of the Steam
     * controls and the back button show. All sizes are fractions of the screen width except the
     * blind button, which follows the height.
     */
    private void updateUILayoutVoiceButton(boolean blindMode) {
        FrameLayout.LayoutParams layoutParams;
        int height;
        double percentageVoiceButton = 0f;
        double percentageBlindButton = 0f;

        // Blind mode enlarges the voice button to 35% of the width, hides the Steam controls with
        // GONE and gives the blind button zero size. Normal mode uses 20% and a blind button of 5%
        // of the height.
        if(blindMode) {
            percentageBlindButton = 0;
            percentageVoiceButton = 0.35;
            layoutSteamFunctions.setVisibility(View.GONE);
            layoutButtonVoiceControlBack.setVisibility(View.VISIBLE);
        }
        else {
            percentageBlindButton = 0.05;
            percentageVoiceButton = 0.20;
            layoutSteamFunctions.setVisibility(View.VISIBLE);
            layoutButtonVoiceControlBack.setVisibility(View.INVISIBLE);
        }

        layoutParams = (FrameLayout.LayoutParams) btnVoice.getLayoutParams();
        layoutParams.height = (int)(Global.pixelWidth* percentageVoiceButton);
        layoutParams.width = layoutParams.height;
        btnVoice.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) tvVoiceCircle.getLayoutParams();
        // The circle text is 1.2 times the button so that it rings it: a 216-pixel button gives
        // 259 on a 1080 width.
        layoutParams.height = (int)(Global.pixelWidth * percentageVoiceButton * 1.2);
        layoutParams.width = layoutParams.height;
        tvVoiceCircle.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) viewMiddleCircle.getLayoutParams();
        layoutParams.height = (int)(Global.pixelWidth * percentageVoiceButton);
        layoutParams.width = layoutParams.height;
        viewMiddleCircle.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) viewOuterCircle.getLayoutParams();
        layoutParams.height = (int)(Global.pixelWidth * percentageVoiceButton);
        layoutParams.width = layoutParams.height;
        viewOuterCircle.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) btnBlind.getLayoutParams();
        layoutParams.height = (int)(Global.pixelHeight * percentageBlindButton);
        layoutParams.width = layoutParams.height;
        // The blind button sits half its own size in from the top and right edges: 48 pixels for a
        // 96-pixel button. In blind mode both values are 0.
        layoutParams.topMargin = (int)(layoutParams.height * 0.5);
        layoutParams.rightMargin = layoutParams.topMargin;
        btnBlind.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) tvSteamCommand.getLayoutParams();
        // This height is only a fitting bound for two lines of hint text; the view's own height is
        // not changed, and its bottom margin places it 3% of the screen height up.
        height = (int) (Global.pixelHeight * percentageSteamCommandErrorHeight);
        layoutParams.bottomMargin = (int) (Global.pixelHeight * 0.03f);
        tvSteamCommand.setLayoutParams(layoutParams);
        Global.setTextToFitTextViewForMultiLines(tvSteamCommand, getString(R.string.steam_command), Global.pixelWidth, height, 2);

        // The error text sits higher than the command hint, 11% of the height from the bottom, so
        // the two do not overlap.
        layoutParams = (FrameLayout.LayoutParams) tvSteamCommandError.getLayoutParams();
        layoutParams.height = (int) (Global.pixelHeight * percentageSteamCommandErrorHeight);
        layoutParams.bottomMargin = (int) (Global.pixelHeight * 0.11f);
        tvSteamCommandError.setLayoutParams(layoutParams);
    }

    /**
     * The shared size must be found first, since the three methods after it all apply
     * textSizeLayoutCommand.
     */
    private void updateUILayoutCommand() {
        getTextSizeLayoutCommand();
        updateUILayoutManualOnTop();
        updateUILayoutCommandLeft();
        updateUILayoutCommandRight();
    }

    /**
     * Takes the minimum of the three area sizes; with sizes 30, 26 and 28, every help line gets
     * 26.
     */
    private void getTextSizeLayoutCommand() {
        int textSize = 0;
        int textSizeLayoutManualOnTop = 0;
        int textSizeLayoutCommandLeft = 0;
        int textSizeLayoutCommandRight = 0;

        ArrayList<Integer> lstTextSize = new ArrayList<Integer>();

        textSizeLayoutManualOnTop = getTextSizeLayoutManualOnTop();
        textSizeLayoutCommandLeft = getTextSizeLayoutCommandLeft();
        textSizeLayoutCommandRight = getTextSizeLayoutCommandRight();
        lstTextSize.add(textSizeLayoutManualOnTop);
        lstTextSize.add(textSizeLayoutCommandLeft);
        lstTextSize.add(textSizeLayoutCommandRight);
        textSize = Collections.min(lstTextSize);

        textSizeLayoutCommand = textSize;
    }

    /**
     * Returns the smaller of two fits: the manual-on-top label beside the checkbox, and the
     * say-command line below it.
     */
    private int getTextSizeLayoutManualOnTop() {
        int textSizeManualOnTop = 0;
        int widthLimit = 0;
        int heightLimit = 0;
        String[] strings = new String[1];

        strings[0] = getString(R.string.manual_on_top);
        // The label shares its row with the checkbox, so its width is 1 - 2 * 0.03 - 0.08 = 0.86
        // of the screen width and its height is that of the checkbox.
        widthLimit = (int) (Global.pixelWidth * (1 - percentageLayoutCommandMarginHorizental * 2 - percentageCheckBoxWidth));
        heightLimit = (int) (Global.pixelWidth * percentageCheckBoxWidth);
        textSizeManualOnTop = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);

        int textSizeSayCommand = 0;

        strings[0] = getString(R.string.say_command);
        // The say-command line spans 0.97 of the width, but its height is only 0.08 * 0.7 = 0.056
        // of the width, the line height used by all help lines.
        widthLimit = (int) (Global.pixelWidth * (1 - percentageLayoutCommandMarginHorizental));
        heightLimit = (int) (Global.pixelWidth * percentageCheckBoxWidth * percentageZoom);
        textSizeSayCommand = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);

        if(textSizeManualOnTop > textSizeSayCommand)
            textSizeManualOnTop = textSizeSayCommand;

        return textSizeManualOnTop;
    }

    /**
     * Fits the five volume and brightness commands into the left column, which is 0.40 - 0.06 =
     * 0.34 of the width; the smallest size that fits all five is returned.
     */
    private int getTextSizeLayoutCommandLeft() {
        int textSize = 0;
        int widthLimit = 0;
        int heightLimit = 0;
        String[] strings = new String[5];

        strings[0] = getString(R.string.volume_up);
        strings[1] = getString(R.string.volume_down);
        strings[2] = getString(R.string.volume_mute);
        strings[3] = getString(R.string.bright_up);
        strings[4] = getString(R.string.bright_down);
        widthLimit = (int) (Global.pixelWidth * (percentageLayoutCommandWidthLeft - percentageLayoutCommandMarginHorizental * 2));
        heightLimit = (int) (Global.pixelWidth * percentageCheckBoxWidth * percentageZoom);
        textSize = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);

        return textSize;
    }

    /**
     * The same fit for the six Steam and game commands in the right column, which is 0.60 - 0.06 =
     * 0.54 of the width.
     */
    private int getTextSizeLayoutCommandRight() {
        int textSize = 0;
        int widthLimit = 0;
        int heightLimit = 0;
        String[] strings = new String[6];

        strings[0] = getString(R.string.turn_on_steam);
        strings[1] = getString(R.string.turn_off_steam);
        strings[2] = getString(R.string.turn_on_steam_vr);
        strings[3] = getString(R.string.turn_off_steam_vr);
        strings[4] = getString(R.string.vr_game_name);
        strings[5] = getString(R.string.close_game_name);
        widthLimit = (int) (Global.pixelWidth * (percentageLayoutCommandWidthRight - percentageLayoutCommandMarginHorizental * 2));
        heightLimit = (int) (Global.pixelWidth * percentageCheckBoxWidth * percentageZoom);
        textSize = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);

        return textSize;
    }

    /**
     * Sizes the checkbox as an 8% square with the side and vertical margins. It indents the
     * say-command line by two side margins so that it lines up with the command lists.
     */
    private void updateUILayoutManualOnTop() {
        int verticalMargin = (int) (Global.pixelHeight * percentageLayoutCommandMarginVertical);
        int horizentalMargin = (int) (Global.pixelWidth * percentageLayoutCommandMarginHorizental);

        int width = (int) (Global.pixelWidth * percentageCheckBoxWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chkManulaOnTop.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        layoutParams.setMargins(horizentalMargin, verticalMargin, horizentalMargin, verticalMargin);
        chkManulaOnTop.setLayoutParams(layoutParams);
        tvManulOnTop. setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvSayCommand.getLayoutParams();
        layoutParams.width = (int) (Global.pixelWidth * (1 - percentageLayoutCommandMarginHorizental * 2));
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvSayCommand.setLayoutParams(layoutParams);
        tvSayCommand.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);
    }

    /**
     * Sets the left column to 40% of the width. Each volume and brightness line gets the column
     * width less two side margins, an indent of two margins and a vertical gap below.
     */
    private void updateUILayoutCommandLeft() {
        int verticalMargin = (int) (Global.pixelHeight * percentageLayoutCommandMarginVertical);
        int horizentalMargin = (int) (Global.pixelWidth * percentageLayoutCommandMarginHorizental);
        int textViewWidth = (int) (Global.pixelWidth * (percentageLayoutCommandWidthLeft - percentageLayoutCommandMarginHorizental * 2));

        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) layoutCommandLeft.getLayoutParams();
        layoutParams.width = (int) (Global.pixelWidth * percentageLayoutCommandWidthLeft);
        layoutCommandLeft.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvVolumeUp.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvVolumeUp.setLayoutParams(layoutParams);
        tvVolumeUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvVolumeDown.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvVolumeDown.setLayoutParams(layoutParams);
        tvVolumeDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvVolumeMute.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvVolumeMute.setLayoutParams(layoutParams);
        tvVolumeMute.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvBrightUp.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvBrightUp.setLayoutParams(layoutParams);
        tvBrightUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvBrightDown.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvBrightDown.setLayoutParams(layoutParams);
        tvBrightDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);
    }

    /**
     * Mirrors updateUILayoutCommandLeft for the right column, at 60% of the width, and its six
     * Steam and game lines.
     */
    private void updateUILayoutCommandRight() {
        int verticalMargin = (int) (Global.pixelHeight * percentageLayoutCommandMarginVertical);
        int horizentalMargin = (int) (Global.pixelWidth * percentageLayoutCommandMarginHorizental);
        int textViewWidth =  (int) (Global.pixelWidth * (percentageLayoutCommandWidthRight - percentageLayoutCommandMarginHorizental * 2));
        LinearLayout.LayoutParams layoutParams;

        layoutParams = (LinearLayout.LayoutParams) layoutCommandRight.getLayoutParams();
        layoutParams.width = (int) (Global.pixelWidth * percentageLayoutCommandWidthRight);
        layoutCommandRight.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvTurnOnSteam.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvTurnOnSteam.setLayoutParams(layoutParams);
        tvTurnOnSteam.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvTurnOffSteam.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvTurnOffSteam.setLayoutParams(layoutParams);
        tvTurnOffSteam.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvTurnOnSteamVR.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvTurnOnSteamVR.setLayoutParams(layoutParams);
        tvTurnOnSteamVR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvTurnOffSteamVR.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvTurnOffSteamVR.setLayoutParams(layoutParams);
        tvTurnOffSteamVR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvVRGame.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvVRGame.setLayoutParams(layoutParams);
        tvVRGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);

        layoutParams = (LinearLayout.LayoutParams) tvCloseGame.getLayoutParams();
        layoutParams.width = textViewWidth;
        layoutParams.setMargins(horizentalMargin * 2, 0, 0, verticalMargin);
        tvCloseGame.setLayoutParams(layoutParams);
        tvCloseGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutCommand);
    }

    /**
     * Centres the wizard: a square image 30% of the width, placed 20% of the height from the top,
     * then the message 0.28 times that margin below it, fitted into 70% of the width by 6% of the
     * height.
     */
    private void updateUILayoutNotSupportVRWizard() {
        float percentageMarginTop = 0.2f;
        int marginTop;
        float percentageImageViewWidth = 0.3f;
        float percentageTextViewHeight = 0.06f;
        float percentageTextViewWidth = 0.7f;

        marginTop = (int) (Global.pixelHeight * percentageMarginTop);
        int width = (int) (Global.pixelWidth * percentageImageViewWidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivNotSupportVRWizard.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        layoutParams.setMargins(0, marginTop, 0, 0);
        ivNotSupportVRWizard.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) tvFeatureVRNotSupport.getLayoutParams();
        // The compound assignment casts back to int: 384 * 0.28 = 107.52 becomes 107.
        marginTop *= 0.28f;
        layoutParams.setMargins(0, marginTop, 0, 0);
        tvFeatureVRNotSupport.setLayoutParams(layoutParams);
        int height = (int) (Global.pixelHeight * percentageTextViewHeight);
        width = (int) (Global.pixelWidth * percentageTextViewWidth);
        Global.setTextToFitTextView(tvFeatureVRNotSupport, getString(R.string.feature_not_support), width, height);
    }

    /**
     * Sizes one inflated group row. The label and selected-name texts take the row height of 11%
     * of the screen height, and the indicator is a square 7% of the width.
     */
    private void updateUILayoutGameName(LinearLayout linearLayout) {
        int height = (int) (Global.pixelHeight * percentageFunctionHeight);
        int marginLeft = (int) (Global.pixelWidth * percentageGroupMarginLeft);
        int widthTvGroup = (int) (Global.pixelWidth * percentageGroupWidth);
        int widthTvGroupSelected = (int) (Global.pixelWidth * percentageGroupSelectedWidth);
        int widthGroupIndicator = (int)(Global.pixelWidth * percentageIndicatorWidth);
        LinearLayout.LayoutParams layoutParams;

        TextView tvGroup = (TextView) linearLayout.findViewById(R.id.tvGroup);
        layoutParams = (LinearLayout.LayoutParams) tvGroup.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = widthTvGroup;
        layoutParams.leftMargin = marginLeft;
        tvGroup.setLayoutParams(layoutParams);

        TextView tvGroupSelected = (TextView) linearLayout.findViewById(R.id.tvGroupSelected);
        layoutParams = (LinearLayout.LayoutParams) tvGroupSelected.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = widthTvGroupSelected;
        tvGroupSelected.setLayoutParams(layoutParams);

        ImageView ivGroupIndicator = (ImageView) linearLayout.findViewById(R.id.ivGroupIndicator);
        layoutParams = (LinearLayout.LayoutParams) ivGroupIndicator.getLayoutParams();
        layoutParams.height = widthGroupIndicator;
        layoutParams.width = widthGroupIndicator;
        ivGroupIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Sizes one child row to 8.7% of the screen height. Its text gets the 0.85 width between the
     * group margins and the same indent as the group label.
     */
    private void updateUILayoutGameNameChild(LinearLayout linearLayout) {
        float percentageTextViewHeight = 0.087f;
        float percentageTextViewWidth = 1 - percentageGroupMarginLeft - percentageGroupMarginRight;
        int widthTvChild = (int) (Global.pixelWidth * percentageTextViewWidth);
        int heightTvChild = (int) (Global.pixelHeight * percentageTextViewHeight);
        int marginLeft = (int) (Global.pixelWidth * percentageGroupMarginLeft);

        LinearLayout layoutBackground = (LinearLayout) linearLayout.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
        layoutParams.height = heightTvChild;
        layoutBackground.setLayoutParams(layoutParams);

        TextView tvChild = (TextView) linearLayout.findViewById(R.id.tvChild);
        layoutParams = (LinearLayout.LayoutParams) tvChild.getLayoutParams();
        layoutParams.height = heightTvChild;
        layoutParams.width = widthTvChild;
        layoutParams.leftMargin = marginLeft;
        tvChild.setLayoutParams(layoutParams);
    }

    /**
     * btnVoice gets both a touch listener and a click listener. The touch listener returns false,
     * so the click still fires after each release.
     */
    private void setViewsEventHandler() {
        fragmentVoiceControl.setOnTouchListener(fragmentVoiceControlTouch);
        ibVoiceControlInformation.setOnClickListener(ibVoiceControlInformationClick);

        layoutButtonVoiceControlBack.setOnClickListener(layoutButtonVoiceControlBackClick);
        btnBlind.setOnClickListener(btnBlindClick);
        toggleSteam.setOnClickListener(toggleSteamClick);
        toggleSteamVR.setOnClickListener(toggleSteamVRClick);
        seekbarSteamVolume.setOnSeekBarChangeListener(new seekbarVolumeChangeListener());
        seekbarSteamBrightness.setOnSeekBarChangeListener(new seekbarBrightnessChangeListener());
        btnVoice.setOnClickListener(btnVoiceClick);
        btnVoice.setOnTouchListener(btnVoiceTouch);
        lstSteamGame.setOnChildClickListener(onChildClickListener);
    }

    /**
     * Shows or hides the command help. Hiding uses GONE, while showLayout uses INVISIBLE, so here
     * the space is given up as well.
     */
    public View.OnClickListener ibVoiceControlInformationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(layoutCommand.getVisibility() == View.VISIBLE) {
                layoutCommand.setVisibility(View.GONE);
            }
            else {
                layoutCommand.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The title-bar back button leaves blind mode the same way as the system back key.
     */
    public View.OnClickListener layoutButtonVoiceControlBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            voiceControlBackClick();
        }
    };

    /**
     * Enters blind mode. updateUILayoutVoiceButton(true) runs after the visibility changes and
     * sets the Steam controls to GONE, so that is their final state. Disabling paging is posted
     * rather than run at once.
     */
    public View.OnClickListener btnBlindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnBlind.setVisibility(View.INVISIBLE);
            layoutSteamFunctions.setVisibility(View.INVISIBLE);
            layoutButtonVoiceControlBack.setVisibility(View.VISIBLE);
            ibVoiceControlInformation.setVisibility(View.VISIBLE);
            layoutSteamFunctions.setVisibility(View.VISIBLE);
            updateUILayoutVoiceButton(true);
            handler.post(disablePaging);
        }
    };

    /**
     * Posted through handler from voiceControlBackClick, so the pager and tabs are turned back on
     * after the current event finishes.
     */
    private Runnable enablePaging = new Runnable() {
        public void run() {
            pagingEnable(true);
        }
    };

    /**
     * Posted through handler from btnBlindClick, so the tabs are hidden and paging stops after the
     * click is handled.
     */
    private Runnable disablePaging = new Runnable() {
        public void run() {
            pagingEnable(false);
        }
    };

    /**
     * Only the release of the thumb sends a command. writeSteamData reads the bar's progress
     * itself, so positions passed during a drag are not sent.
     */
    class seekbarVolumeChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        private int progressValue = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            progressValue = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            writeSteamData(fieldVolume);
        }
    }

    class seekbarBrightnessChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        private int progressValue = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            progressValue = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            writeSteamData(fieldBrightness);
        }
    }

    /**
     * A ToggleButton flips its checked state before calling its click listener, so writeSteamData
     * reads the new state.
     */
    public View.OnClickListener toggleSteamClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            writeSteamData(fieldSteam);
        }
    };

    /**
     * The same for Steam VR, whose state fills byte 3 of the packet.
     */
    public View.OnClickListener toggleSteamVRClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            writeSteamData(fieldSteamVR);
        }
    };

    /**
     * Counts taps anywhere on the fragment root and returns true for every event, so the root
     * consumes all touches that reach it.
     */
    public View.OnTouchListener fragmentVoiceControlTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Every tenth tap toggles the recognized command text
                    continuousClick++;
                    if (continuousClick % 10 == 0) {
                        continuousClick = 0;
                        if (tvCommand.getVisibility() == View.VISIBLE)
                            tvCommand.setVisibility(View.INVISIBLE);
                        else
                            tvCommand.setVisibility(View.VISIBLE);
                    }
                // ACTION_UP falls through to these cases, which only break.
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_DOWN:
                default:
                    break;
            }
            return true;
        }
    };

    public View.OnClickListener btnVoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline, the "not available" text shown by the press stays up.
            if (isInternetConnected())
                tvSteamCommandError.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Push to talk: pressing starts recognition and releasing stops it.
     */
    public View.OnTouchListener btnVoiceTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isRecording) {
                    isRecording = false;
                    stopRecording();
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isRecording) {
                    isRecording = true;
                    startRecording();
                }
            }
            // Returning false leaves the event unconsumed, so the button still handles it and
            // btnVoiceClick runs on release.
            return false;
        }
    };

    /**
     * Only errors and final results are handled; the other callbacks are empty.
     */
    public class VoiceRecognizerListener implements RecognitionListener
    {
        @Override
        public void onReadyForSpeech(Bundle params)
        {
        }
        @Override
        public void onBeginningOfSpeech()
        {
        }
        @Override
        public void onRmsChanged(float rmsdB)
        {
        }
        @Override
        public void onBufferReceived(byte[] buffer)
        {
        }
        @Override
        public void onEndOfSpeech()
        {
        }
        /**
         * Errors are only logged. The animation keeps running until the button is released.
         */
        @Override
        public void onError(int error)
        {
            Log.d("VoiceRecognizerListener", "Error Code: " + error);
        }
        /**
         * Joins every candidate text with a trailing semicolon, stores the UTF-8 bytes and sends
         * them, then shows the joined text in tvCommand. The candidates volume up and volume app
         * give volume up;volume app;.
         */
        @Override
        public void onResults(Bundle results)
        {
            try {
                ArrayList resList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                StringBuffer sb = new StringBuffer();

                for(Object result: resList) {
                    sb.append(result.toString() + ";");
                }
                byteRecognizedVoice = sb.toString().getBytes("UTF-8");
                sendVoiceString();
                tvCommand.setText(sb.toString());
                Log.d("VoiceRecognizerListener", "onResults: " + sb.toString());
            }
            catch(Exception ex) {
                Log.d("onResults", ex.toString());
                tvSteamCommandError.setText(ex.toString());
                tvSteamCommandError.setVisibility(View.VISIBLE);
            }

        }
        @Override
        public void onPartialResults(Bundle partialResults)
        {
        }
        @Override
        public void onEvent(int eventType, Bundle params)
        {
        }
    }

    /**
     * In the game-name group, marks the tapped child as the only selected game and stores its
     * position in steamGameIndex. It then collapses the group and sends the new index. Returns
     * false if any step throws, which leaves the click unhandled.
     */
    public ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean Return = true;
            try {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> hmObject = (HashMap<String, Object>) parent.getAdapter().getItem(groupPosition);
                String sGroupName = (String) hmObject.get("group");
                // Only the game-name group changes the selection; a tap in any other group still
                // collapses it and sends a write-back.
                if (sGroupName.equals(getResources().getString(R.string.game_name))) {
                    for (int i = 0; i < gameNameList.size(); i++) {
                        GroupChild obj = gameNameList.get(i);
                        if (i == childPosition) {
                            steamGameIndex = i;
                            obj.Selected = true;
                        } else
                            obj.Selected = false;
                        gameNameList.set(i, obj);
                    }
                }
                parent.collapseGroup(groupPosition);
                writeSteamData(fieldGameNameIndex);
            } catch (Exception ex) {
                Log.d("tunerupdate", ex.toString());
                Return = false;
            }
            return Return;
        }
    };

    /**
     * Builds and sends the seven-byte write-back packet for one field. Every byte whose field is
     * not writeBackDataField stays 0xff, and only the chosen one is read from its widget. A
     * progress broadcast follows the send.
     */
    private void writeSteamData(int writeBackDataField) {
        try {
            // 0xff marks a field that is not being changed
            int gameNameIndex = 0xff;
            if(writeBackDataField == fieldGameNameIndex) {
                if(showGameName) {
                    // The first entry flagged Selected gives the index; with none selected the
                    // byte stays 0xff.
                    for (int i = 0; i < gameNameList.size(); i++) {
                        GroupChild obj = gameNameList.get(i);
                        if (obj.Selected) {
                            gameNameIndex = i;
                            break;
                        }
                    }
                }
            }
            // The cast keeps only the low 8 bits, so 0xff becomes -1 in Java but is still the
            // byte 0xff in the packet. An index above 255 would wrap, so 256 would be sent as 0.
            byte byteGameNameIndex = (byte) gameNameIndex;

            int steamStatus = 0xff;
            // A checked toggle sends 1 and an unchecked one 0.
            if(writeBackDataField == fieldSteam) {
                if (toggleSteam.isChecked())
                    steamStatus = 1;
                else
                    steamStatus = 0;
            }
            byte byteSteam = (byte) steamStatus;

            int steamVR = 0xff;
            if(writeBackDataField == fieldSteamVR) {
                if (toggleSteamVR.isChecked())
                    steamVR = 1;
                else
                    steamVR = 0;
            }
            byte byteSteamVR = (byte) steamVR;

            int volume = 0xff;
            if(writeBackDataField == fieldVolume) {
                volume = seekbarSteamVolume.getProgress();
                // The tag is set to "volume" or "mute" by updateUIData; before that it is null,
                // which counts as not muted. Muting sets bit 7 on top of the level: progress 40
                // gives 0x28 | 0x80 = 0xA8.
                if("mute".equals(seekbarSteamVolume.getTag()))
                    volume |= 0x80;
            }
            byte byteVolume = (byte) volume;

            int brightness = 0xff;
            if(writeBackDataField == fieldBrightness) {
                // Brightness is sent as the plain progress value, with no mute bit.
                brightness = seekbarSteamBrightness.getProgress();
            }
            byte byteBrightness = (byte) brightness;

            Log.d("VoiceControlFragment", "writeSteamData steam: " + String.valueOf(byteSteam)
                    + " steam vr: " + String.valueOf(byteSteamVR) + " game name index:" + String.valueOf(byteGameNameIndex));

            // Write-back packet of 7 bytes: the VR set-setting group and code, then Steam,
            // Steam VR, game index, volume and brightness. Only the byte chosen by
            // writeBackDataField carries a value. Changing the Steam toggle to on sends 6, 2, 1,
            // 0xff, 0xff, 0xff, 0xff.
            byte[] byteCommand = {Constants.CMD_GROUP_VR_CONTROL, Constants.CMD_CODE_VR_SET_SETTING_REQUEST, byteSteam, byteSteamVR, byteGameNameIndex, byteVolume, byteBrightness  };

            // If reading serverIP throws, the loopback default is kept. Unlike the two get-request
            // methods, this write is sent even to that default.
            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            }
            catch(Exception ex){
            }

            // The shared socket is handed to the sender thread together with the address and the
            // packet.
            Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
            fst.start();
            // The send runs on its own thread and the caller does not wait for it, so the progress
            // broadcast goes out while the send may still be under way.

            // Show progress dialog
            Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
            intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
            intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
            thisActivity.sendBroadcast(intent);
        }
        catch (Exception ex) {
            Log.d("VoiceControlFragment", "writeSteamData:" + ex.toString());
        }
    }

    /**
     * Starts one push-to-talk round and checks connectivity. When online, it clears the error,
     * shows the circle text, starts the circle animations and starts listening; when offline, it
     * shows the not-available text. In both cases the phone vibrates for 100 ms.
     */
    private void startRecording()
    {
        // Connectivity is checked on every press, and the blind button follows the result. The
        // voice button stays enabled: a disabled one gets no touch events, so its release and the
        // next press, once the connection is back, would be lost.
        boolean isConnected = isInternetConnected();
        btnBlind.setEnabled(isConnected);

        if(isConnected) {
            tvSteamCommandError.setVisibility(View.INVISIBLE);
            tvVoiceCircle.setVisibility(View.VISIBLE);
            viewMiddleCircle.startAnimation(animCircleMiddle);
            viewOuterCircle.startAnimation(animCircleOuter);

            // Asks for free-form recognition in English; the results come back to
            // VoiceRecognizerListener.onResults.
            intentRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intentRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toString());
            voiceRecognizer.startListening(intentRecognizerIntent);
        }
        else {
            tvSteamCommandError.setVisibility(View.VISIBLE);
            tvSteamCommandError.setText(R.string.voice_recognition_service_not_available);
            tvVoiceCircle.setVisibility(View.INVISIBLE);
        }

        Vibrator v = (Vibrator) thisActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    /**
     * Ends a round: releases the recorder if one exists, hides the circle text and clears the
     * animations. It then stops listening, which asks the recognizer to finish and report what it
     * heard.
     */
    private void stopRecording() {
        if(null != recorder){
            isRecording = false;
            recorder.stop();
            recorder.release();
            recorder = null;
            recordingThread = null;
        }

        tvVoiceCircle.setVisibility(View.INVISIBLE);
        viewMiddleCircle.clearAnimation();
        viewOuterCircle.clearAnimation();
        voiceRecognizer.stopListening();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network info is CONNECTED.
     */
    private boolean isInternetConnected() {
        boolean returnResult = false;
        ConnectivityManager conMgr = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A radio the device lacks (a Wi-Fi-only tablet has no mobile one) has no info: not connected.
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            //notify user you are online
            returnResult =  true;
        }
        else if ((mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED)) {
            //notify user you are not online
            returnResult = false;
        }

        // Any other state, such as CONNECTING, keeps the initial false, the same as DISCONNECTED.
        return returnResult;
    }

    /**
     * Mean power of a signed-byte buffer in decibels. The squares of all bytes are summed and
     * divided by bufferSize, not by the array length.
     */
    private double getSoundDecibels(byte[] signal) {
        long v = 0;
        for(int i =0; i <signal.length ; i++)
            v += (signal[i] * signal[i]);

        double amplitude = v;
        // With bufferSize 4096 and all 4096 bytes at ±10, the sum is 409600, the ratio 100 and the
        // result 20 dB. An all-zero buffer gives log10(0), which is negative infinity.
        double decibel = 10 * Math.log10( amplitude/ bufferSize);
        return decibel;
    }

    /**
     * Called once, in onCreateView, with the connection state. When offline, the voice button is
     * disabled and the blind button hidden.
     */
    private void enableVoiceRelativeViews(boolean enable) {
        btnVoice.setEnabled(enable);
        if(enable)
            btnBlind.setVisibility(View.VISIBLE);
        else
            btnBlind.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the recognized text as one voice packet on a new thread, then broadcasts to show the
     * progress dialog. updateUIVoiceData handles the reply and dismisses the dialog.
     */
    private void sendVoiceString() {
        try {
            // Voice packet: the 2-byte voice string request header followed by the UTF-8 text
            // built in onResults. The text "volume up;volume app;" is 21 bytes, which gives a
            // 23-byte packet.
            byte[] byteCommand = {Constants.CMD_GROUP_VOICE_CONTROL, Constants.CMD_CODE_VOICE_STRING_REQUEST};
            // If byteRecognizedVoice is null this throws, and the catch only logs it, so nothing
            // is sent.
            byte[] byteFinalCommand = new byte[byteCommand.length +byteRecognizedVoice.length];
            ByteBuffer byteFinalCommandBuffer = ByteBuffer.wrap(byteFinalCommand);
            byteFinalCommandBuffer.put(byteCommand);
            byteFinalCommandBuffer.put(byteRecognizedVoice);

            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            } catch (Exception ex) {
            }

            Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteFinalCommand, socket));
            fst.start();

            // Show progress dialog
            Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
            intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
            intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
            thisActivity.sendBroadcast(intent);
        }
        catch(Exception ex) {
            Log.d("vr", "error");
        }

    }

    /**
     * Asks the server for the game-name list, which updateUIData later parses from
     * byteSocketServerReceived.
     */
    private void getGameNameDataSendCommand() {
        try {
            // The same VR control group as the write-back packet, with the code selecting the
            // request.
            byte[] byteCommand = {Constants.CMD_GROUP_VR_CONTROL, Constants.CMD_CODE_VR_GET_GAME_NAME_REQUEST};
            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            } catch (Exception ex) {
            }

            // A socket closed by onPause is replaced before use. A null socket throws here, and
            // the exception is only logged.
            if (socket.isClosed())
                socket = new Socket();
            // With the loopback default, that is, when serverIP could not be read or equals it,
            // nothing is sent.
            if (!sServerIP.equals("127.0.0.1")) {
                Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
                fst.start();
            }
        }
        catch (Exception ex) {
            Log.d("VR", "error");
        }
    }

    /**
     * Asks the server for the current Steam settings, with the same socket and address handling as
     * the game-name request.
     */
    private void getVRSettingDataSendCommand() {
        try {
            // The VR settings counterpart of the game-name request.
            byte[] byteCommand = {Constants.CMD_GROUP_VR_CONTROL, Constants.CMD_CODE_VR_GET_SETTING_REQUEST};
            String sServerIP = "127.0.0.1";
            try {
                sServerIP = thisActivity.serverIP;
            } catch (Exception ex) {
            }

            if (socket.isClosed())
                socket = new Socket();
            if (!sServerIP.equals("127.0.0.1")) {
                Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
                fst.start();
            }
        }
        catch (Exception ex) {
            Log.d("VR", "error");
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean Return = false;
        // In blind mode the back button of the title bar is shown, so back leaves blind mode and
        // is consumed. Otherwise the activity handles it.
        if (layoutButtonVoiceControlBack.getVisibility() == View.VISIBLE) {
            voiceControlBackClick();
            Return = true;
        }

        return Return;
    }

    /**
     * Leaves blind mode. It re-enables paging after the current event, hides the back button, and
     * shows the information button, the Steam controls and the blind button. Last, it returns the
     * voice button to its normal size.
     */
    private void voiceControlBackClick() {
        handler.post(enablePaging);
        layoutButtonVoiceControlBack.setVisibility(View.INVISIBLE);
        ibVoiceControlInformation.setVisibility(View.VISIBLE);
        layoutSteamFunctions.setVisibility(View.VISIBLE);
        btnBlind.setVisibility(View.VISIBLE);
        updateUILayoutVoiceButton(false);
    }

    /**
     * Shows or hides the carousel tabs and turns tab scrolling, pager paging and the main layout's
     * paging flag on or off together. It then requests layout and a redraw so the change shows at
     * once.
     */
    private void pagingEnable(boolean enable) {
        if(enable)
            thisActivity.carouselFragment.tabs.setVisibility(View.VISIBLE);
        else
            thisActivity.carouselFragment.tabs.setVisibility(View.INVISIBLE);

        thisActivity.carouselFragment.tabs.setScrollingEnabled(enable);
        thisActivity.carouselFragment.pager.setPagingEnabled(enable);
        thisActivity.mainLayout.pagingEnabled = enable;
        thisActivity.mainLayout.requestLayout();
        thisActivity.mainLayout.invalidate();
    }

    /**
     * Applies the latest received data on the UI thread. It first applies the VR layout and resets
     * the game list. If the game-name or the settings buffer is still missing, it posts the
     * game-name request and dismisses the dialog. Otherwise it fills the list and sets the toggles
     * and sliders from the settings reply.
     */
    private void updateUIData() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // NOVR shows only the wizard and stops. VR shows the controls, with the
                    // command help following the manual-on-top checkbox. Any other value stops
                    // without changes.
                    String vrSupport = thisActivity.vrSupport;
                    if (vrSupport.equals("NOVR")) {
                        showLayout(false, false);
                        return;
                    } else if (vrSupport.equals("VR")) {
                        showLayout(true, chkManulaOnTop.isChecked());
                    } else
                        return;

                    // Resets the list to a single selected game-name entry; it is replaced once
                    // the names are parsed below.
                    initializeAllLists();

                    showGameName = true;
                    if (byteSocketServerReceived == null || byteSocketServerReceivedExtra == null) {
                        // Get game name list
                        handler.post(runnableGetGameNameDataSendCommand);

                        // Dismiss progress dialog
                        Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                        intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                        intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_HIDE_STEAM);
                        thisActivity.sendBroadcast(intent);
                        return;
                    }

                    // Game names
                    if (byteSocketServerReceived != null) {
                        String gameNames = "";
                        try {
                            // The names start 8 bytes into the reply and are decoded with the
                            // platform default charset. A reply shorter than 8 bytes gives a
                            // negative length, which throws, and run returns before the dialog is
                            // dismissed.
                            gameNames = new String(byteSocketServerReceived, 8, byteSocketServerReceived.length - 8);
                        } catch (Exception ex) {
                            return;
                        }

                        if (gameNameList != null)
                            gameNameList.clear();
                        try {
                            // Names are separated by semicolons: a payload A;B;C gives three
                            // entries, and a trailing semicolon adds none because split drops
                            // trailing empty strings. Each entry starts unselected.
                            String[] tempDataArray = gameNames.split(";");
                            for (int i = 0; i < tempDataArray.length; i++) {
                                gameNameList.add(new GroupChild(tempDataArray[i], false));
                            }
                        } catch (Exception ex) {
                            Log.d("game names string", gameNames);
                        }
                        // The fragment text size is found only once, from the first list received;
                        // later lists reuse it.
                        if (textSizeFragment <= 0)
                            getCommonTextSize();
                        if (textSizeFragment > 0) {
                            setViewTextSize();
                        }
                        fillGameNameList(showGameName);
                    }

                    // Get values: steam status, steam vr status, volume, brightness
                    if (byteSocketServerReceivedExtra != null) {
                        // The settings payload also starts at offset 8, with one byte each for
                        // Steam state, Steam VR state, volume and brightness. A state of 1 checks
                        // a toggle, and any other value clears it.
                        int dataStartIndex = 8;
                        int SteamStatus = byteSocketServerReceivedExtra[dataStartIndex];
                        int SteamVRStatus = byteSocketServerReceivedExtra[dataStartIndex + 1];
                        int Volume = (int) byteSocketServerReceivedExtra[dataStartIndex + 2];
                        int Brightness = (int) byteSocketServerReceivedExtra[dataStartIndex + 3];

                        if (SteamStatus == 1)
                            toggleSteam.setChecked(true);
                        else
                            toggleSteam.setChecked(false);

                        if (SteamVRStatus == 1)
                            toggleSteamVR.setChecked(true);
                        else
                            toggleSteamVR.setChecked(false);

                        // Bit 7 of the volume byte is the mute flag, kept in the bar's tag for
                        // writeSteamData, and the low 7 bits are the level. A byte of 0xA8 gives
                        // mute and a progress of 0xA8 & 0x7f = 40.
                        if ((Volume & 0x80) == 0)
                            seekbarSteamVolume.setTag("volume");
                        else
                            seekbarSteamVolume.setTag("mute");
                        seekbarSteamVolume.setProgress(Volume & 0x7f);
                        // The check reads the int copy because a byte, which ranges from -128 to
                        // 127, can never equal 254. That value hides the whole row.
                        if (intSocketServerReceivedExtra[dataStartIndex + 2] == 254)
                            layoutSteamVolume.setVisibility(View.GONE);

                        seekbarSteamBrightness.setProgress(Brightness);
                        if (intSocketServerReceivedExtra[dataStartIndex + 3] == 254)
                            layoutSteamBrightness.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Log.d("FillList", ex.toString());
                }

                // The dialog is dismissed here only when both buffers have been received. The NOVR
                // and unknown cases and a failed name parse return before this point and leave the
                // dialog to its 3-second timeout.
                if (byteSocketServerReceived != null && byteSocketServerReceivedExtra != null) {
                    // Dismiss progress dialog
                    Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                    intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                    intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_HIDE_STEAM);
                    thisActivity.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Finds one text size that fits the Steam labels, the group label and every child name. On a
     * 1080 × 1920 screen the height bound is (int)(1920 * 0.11 * 0.3) = 63, the Steam label width
     * is 270 - 54 = 216, the group width 270 and the child width 648. The smallest of the three
     * fits wins.
     */
    private void getCommonTextSize() {
        int height = 0;
        int width = 0;

        //Steam
        height = (int) (Global.pixelHeight * percentageFunctionHeight * 0.3);
        width = (int) (Global.pixelWidth * 0.25f);
        int marginLeft = (int) (Global.pixelWidth * percentageGroupMarginLeft);
        width -= marginLeft;
        String[] stringArraySteam = new String[2];
        stringArraySteam[0] = getString(R.string.steam_status);
        stringArraySteam[1] = getString(R.string.steam_vr);
        int textSizeSteam = Global.getSmallestTextSize(stringArraySteam, thisActivity, width, height);

        //Group
        width = (int) (Global.pixelWidth * percentageGroupWidth);
        String[] stringArrayGroup = new String[1];
        stringArrayGroup[0] = getString(R.string.game_name);
        int textSizeGroup = Global.getSmallestTextSize(stringArrayGroup, thisActivity, width, height);

        //Child
        width = (int) (Global.pixelWidth * percentageGroupSelectedWidth);
        // One slot more than the list holds, for the no-game text that getGroupView shows when
        // nothing is selected.
        String[] stringArrayChild = new String[gameNameList.size() + 1];
        int i = 0;
        for(i = 0; i < gameNameList.size(); i++)
            stringArrayChild[i] = gameNameList.get(i).ChildName;
        stringArrayChild[i] = getString(R.string.no_steam_game);
        int textSizeChild = Global.getSmallestTextSize(stringArrayChild, thisActivity, width, height);

        ArrayList<Integer> lstTextSize = new ArrayList<Integer>();
        lstTextSize.add(textSizeSteam);
        lstTextSize.add(textSizeGroup);
        lstTextSize.add(textSizeChild);
        textSizeFragment = Collections.min(lstTextSize);
    }

    /**
     * Only the two toggle labels take the size here; group and child rows apply it as they are
     * built.
     */
    private void setViewTextSize() {
        tvSteam.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFragment);
        tvSteamVR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFragment);
    }

    /**
     * Shows the please-say-again text when the status byte at offset 8 of the voice reply equals
     * CMD_RESULT_FAILED. It then dismisses the dialog whatever the status.
     */
    private void updateUIVoiceData() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(byteSocketServerReceivedExtra2 != null) {
                        int dataStartIndex = 8;
                        int voiceRecognizedStatus = byteSocketServerReceivedExtra2[dataStartIndex];

                        if (voiceRecognizedStatus == Constants.CMD_RESULT_FAILED) {
                            tvSteamCommandError.setVisibility(View.VISIBLE);
                            tvSteamCommandError.setText(R.string.please_say_again);
                        }
                    }
                } catch (Exception ex) {
                    Log.d("FillList", ex.toString());
                }

                // Dismiss progress dialog
                Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_HIDE_STEAM);
                thisActivity.sendBroadcast(intent);
            }
        });
    }

    /**
     * Builds a new adapter with one game-name group and one child row per name from the reply.
     * With showGameName false, both lists are left empty and the list shows nothing.
     */
    private void fillGameNameList(Boolean showGameName) {
        try {
            List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
            Map<String, String> groupGameName = new HashMap<String, String>();
            groupGameName.put("group", getResources().getString(R.string.game_name));
            if (showGameName)
                groups.add(groupGameName);

            List<Map<String, String>> child0 = new ArrayList<Map<String, String>>();
            String gameNames = "";
            // Parsed again from the same bytes as in updateUIData, so the rows match gameNameList
            // position by position.
            gameNames = new String(byteSocketServerReceived, 8, byteSocketServerReceived.length - 8);
            try {
                String[] tempDataArray = gameNames.split(";");
                for (int i = 0; i < tempDataArray.length; i++) {
                    Map<String, String> child0Data = new HashMap<String, String>();
                    child0Data.put("child", tempDataArray[i]);
                    child0.add(child0Data);
                }
            } catch (Exception ex) {
                Log.d("game names string", gameNames);
            }

            List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
            if (showGameName)
                childs.add(child0);

            // Setting a new adapter replaces the old rows, so the group comes back collapsed.
            ExpandableAdapter viewAdapter = new ExpandableAdapter(getActivity(), groups, childs);
            //Assign adapter to the ListView
            lstSteamGame.setAdapter(viewAdapter);
        } catch (Exception ex) {
            Toast.makeText(thisActivity, "fillTunerList: " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adapter over two parallel lists: groups holds one map per group under the key group, and
     * childs holds, for each group, a list of maps keyed child. Row texts are read from these
     * lists, while selection comes from gameNameList and steamGameIndex.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        List<Map<String, String>> groups;
        List<List<Map<String, String>>> childs;
        private Context context;

        public ExpandableAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
            this.groups = groups; // list of group names
            this.childs = childs; // a list of (list of childNames), For example: childNames(0) = a list of children for the first group
            this.context = context;
        }

        // Keep only one group expanded at a time
        @Override
        public void onGroupExpanded (int groupPosition) {
            // Collapsing every other group keeps only one open at a time.
            int iLen = getGroupCount();
            for (int i = 0; i < iLen; i ++ ) {
                if ( i != groupPosition) {
                    lstSteamGame.collapseGroup(i);
                }
            }
        }

        // method getChild should return the data per child for a group
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Until a game-name reply exists, there is no child to return.
            if (byteSocketServerReceived == null)
                return null;
            else
                return childs.get(groupPosition).get(childPosition); // Return a child for a group
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition; // return the child position within a group being expanded
        }

        // method getChildView is called for each row
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflates a new row on each call, sizes it and sets its text. In the game-name group,
            // rows other than the selected one get a grey background, and the selected row keeps
            // its layout's own. An exception yields a null row.
            LinearLayout linearLayout;
            try {
                String sGroupName = groups.get(groupPosition).get("group");
                @SuppressWarnings("unchecked")
                String text = ((HashMap<String, Object>) getChild(groupPosition, childPosition)).get("child").toString();

                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                linearLayout = (LinearLayout) infalInflater.inflate(R.layout.list_group_child_steam, null);
                updateUILayoutGameNameChild(linearLayout);
                TextView tvChild = (TextView) linearLayout.findViewById(R.id.tvChild);
                tvChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFragment);
                tvChild.setText(text);

                LinearLayout layoutBackground = (LinearLayout) linearLayout.findViewById(R.id.layoutBackground);
                // A row counts as selected only when its text equals the gameNameList entry at the
                // same position and that entry is flagged Selected.
                if (sGroupName.equals(getResources().getString(R.string.game_name))) {
                    GroupChild obj = gameNameList.get(childPosition);
                    if (!text.equals(obj.ChildName) || !obj.Selected)
                        layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
                }
            }
            catch (Exception ex){
                linearLayout = null;
                Log.d("getChildView", ex.toString());
            }

            return linearLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size(); // the size of the children per group
        }

        @Override
        public Object getGroup(int groupPosition) {
            // As in getChild, no group is returned before the game-name reply exists.
            if (byteSocketServerReceived == null)
                return null;
            else
                return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // To implement the group views
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Group view for group row. It returns a top level item for a given group
            LinearLayout linearLayout = null;
            // Builds a group row with the label, the selected-name text and an arrow showing
            // whether the group is open. The selected-name text shows the no-game text unless
            // steamGameIndex points into gameNameList.
            try {
                String text = groups.get(groupPosition).get("group");
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                linearLayout = (LinearLayout) infalInflater.inflate(R.layout.list_group_steam, null);
                TextView view = (TextView) linearLayout.findViewById(R.id.tvGroupSelected);
                updateUILayoutGameName(linearLayout);
                TextView textView = (TextView) linearLayout.findViewById(R.id.tvGroup);
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFragment);

                // Fill the selected group text view with the selected game name
                TextView textViewSelected = (TextView) linearLayout.findViewById(R.id.tvGroupSelected);
                String noSteamGameName = getString(R.string.no_steam_game);
                textViewSelected.setText(noSteamGameName);
                textViewSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFragment);

                if (text.equals(getResources().getString(R.string.game_name))) {
                    for (int i = 0; i < gameNameList.size(); i++) {
                        GroupChild obj = gameNameList.get(i);
                        if (steamGameIndex == i)
                            textViewSelected.setText(obj.ChildName);
                    }
                }

                ImageView imageIndicator = (ImageView) linearLayout.findViewById(R.id.ivGroupIndicator);
                // An open list is raised above the voice button so its rows are not hidden behind
                // it; when closed, the voice button comes back on top.
                if(isExpanded) {
                    imageIndicator.setImageResource(R.drawable.arrow_up);
                    lstSteamGame.bringToFront();
                }
                else {
                    imageIndicator.setImageResource(R.drawable.arrow_down);
                    btnVoice.bringToFront();
                }
            }
            catch (Exception ex) {
                linearLayout = null;
                Log.d("SteamFragment", ex.toString());
            }

            return linearLayout;
        }

        /**
         * Ids are plain positions, which change when the lists are rebuilt, so they are not
         * stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    // Initialize all lists
    private void initializeAllLists() {
        // Clearing first leaves the placeholder as the only entry.
        if (gameNameList.size() > 0)
            gameNameList.clear();
        gameNameList.add(new GroupChild(getResources().getString(R.string.game_name), true));
    }

    /**
     * One game in the list: its name and whether it is the chosen one.
     */
    private class GroupChild {
        public String ChildName;
        public Boolean Selected;
        public GroupChild(String sChildName, Boolean bSelected) {
            ChildName = sChildName;
            Selected = bSelected;
        }
    }

    // Internal messages come from the app itself; among them are the ones that show and
    // dismiss the progress dialog
    public class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
            Log.d("MyReceiver", "MyReceiver");
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras throws here and is only logged; a missing key reads
                // as 0.
                int iMessageSource = bundle.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
                Log.d("BroadcastSource", String.valueOf(iMessageSource));
                int iMessageToDo = bundle.getInt(Constants.BROADCAST_MESSAGE_TODO);

                if (iMessageSource == Constants.MESSAGE_SOURCE_INTERNAL) {
                    switch (iMessageToDo) {
                        // When this fragment becomes current, the dialog is raised and the
                        // game-name request follows half a second later.
                        case Constants.MSG_VR_BE_THE_CURRENT_FRAGMENT:
                            Log.d("MSG", "MSG_VR_BE_THE_CURRENT_FRAGMENT");
                            Intent intentDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                            intentDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                            intentDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
                            thisActivity.sendBroadcast(intentDialog);
                            Log.d("SteamFragment", "MSG_VR_BE_THE_CURRENT_FRAGMENT : MSG_PROCESS_DIALOG_SHOW_STEAM");
                            handler.postDelayed(runnableGetGameNameDataSendCommand, 500);
                            break;
                        case Constants.MSG_VR_NOT_THE_CURRENT_FRAGMENT:
                            Log.d("MSG", "MSG_VR_NOT_THE_CURRENT_FRAGMENT");
                            break;
                        case Constants.MSG_PROCESS_DIALOG_SHOW_STEAM:
                            // Show progress dialog, dismissed after 3 seconds at the latest
                            if (processDialog == null || !processDialog.isShowing()) {
                                // The synced message has its XXXX placeholder replaced by the
                                // server name. The dialog is indeterminate and the user cannot
                                // cancel it.
                                processDialog = ProgressDialog.show(thisActivity, "",
                                        getResources().getString(R.string.synced).replace("XXXX", thisActivity.serverName), true);
                                // A local Handler, which shadows the field, posts the 3-second
                                // dismiss. Dismissing a dialog that is already closed has no
                                // effect.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (processDialog != null)
                                            processDialog.dismiss();
                                    }
                                }, 3000);
                            }
                            break;
                        case Constants.MSG_PROCESS_DIALOG_HIDE_STEAM:
                            if (processDialog != null)
                                processDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Every source other than the internal one is handled here. The two UI updates
                    // apply received data, while the other two request it again.
                    switch (iMessageToDo) {
                        case Constants.MSG_UPDATEUI_VR:
                            // Only the first update of the fragment's life raises the dialog;
                            // every update then parses the buffers.
                            if (firstTimeInitializeUI) {
                                firstTimeInitializeUI = false;
                                // Show progress dialog
                                Intent intentDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                                intentDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                                intentDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
                                thisActivity.sendBroadcast(intentDialog);
                                Log.d("SteamFragment", "MSG_UPDATEUI_VR: MSG_PROCESS_DIALOG_SHOW_STEAM");
                            }
                            updateUIData();
                            Log.d("SteamFragment", "MSG_UPDATEUI_VR");
                            break;
                        case Constants.MSG_UPDATEUI_VR_VOICE:
                            updateUIVoiceData();
                            Log.d("SteamFragment", "MSG_UPDATEUI_VR_VOICE");
                            break;
                        // A re-get message repeats the game-name request after 500 ms.
                        case Constants.MSG_REGETDATA_VR:
                            handler.postDelayed(runnableGetGameNameDataSendCommand, 500);
                            Log.d("SteamFragment", "MSG_REGETDATA_VR");
                            break;
                        // A settings request is sent 100 ms later.
                        case Constants.MSG_VR_GET_SETTING_REQUEST:
                            handler.postDelayed(runnableGetVRSettingDataSendCommand, 100);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.d("MR_Tuner:", ex.toString());
            }
        }
    }

    /**
     * Runs on the handler's thread. It sends the game-name request and raises the dialog only if
     * no dialog has been created yet.
     */
    private Runnable runnableGetGameNameDataSendCommand = new Runnable() {
        public void run() {
            getGameNameDataSendCommand();
            if(processDialog == null) {
                // Show progress dialog
                Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
                thisActivity.sendBroadcast(intent);
            }
        }
    };

    /**
     * Same as the game-name runnable, for the settings request.
     */
    private Runnable runnableGetVRSettingDataSendCommand = new Runnable() {
        public void run() {
            getVRSettingDataSendCommand();
            if(processDialog == null) {
                // Show progress dialog
                Intent intent = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
                intent.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
                intent.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_PROCESS_DIALOG_SHOW_STEAM);
                thisActivity.sendBroadcast(intent);
            }
        }
    };

    /**
     * Registers the receiver for the app's broadcast filter and starts a new receive thread on the
     * shared socket. On Android 13 and later the receiver is registered as not exported, so it
     * gets only this app's broadcasts.
     */
    @Override
    public void onResume() {
        super.onResume(); //When application resumes
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
        receiver = new VoiceControlFragment.MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);

        // A socket closed by the last onPause is replaced, so the receive thread gets a new one.
        if (socket == null || socket.isClosed())
            socket = new Socket();
        // The receive thread gets the voiceControlFragment held by the carousel's adapter rather
        // than this, along with the activity and the VR fragment id.
        threadReceiveSocketServerData = new Thread(new ReceiveSocketServerData(socket, thisActivity.carouselFragment.adapter.voiceControlFragment, thisActivity, Constants.FRAGMENT_VR));
        threadReceiveSocketServerData.start();
    }

    /**
     * Stops the receive thread, closes the socket and unregisters the receiver. Any failure is
     * swallowed, so an unregister of a receiver that is not registered does not stop the pause.
     */
    @Override
    public void onPause(){
        super.onPause(); //When application is paused
        Log.i("system tuner", "onPause()............");

        try {
            // The socket is closed only when a receive thread was running. interrupt is called
            // unless the thread's interrupt flag is already set.
            if (threadReceiveSocketServerData != null) {
                if (!threadReceiveSocketServerData.isInterrupted())
                    threadReceiveSocketServerData.interrupt();
                threadReceiveSocketServerData = null;
                socket.close();
            }
            getActivity().getApplicationContext().unregisterReceiver(receiver);
        }catch (Exception ex){

        }
    }

    /**
     * Stops and destroys the recognizer, which was created once in onCreateView, before the
     * fragment is torn down.
     */
    @Override
    public void onDestroy() {
        voiceRecognizer.stopListening();
        voiceRecognizer.destroy();
        super.onDestroy();
    }
}
