/*
 * Shows the file list of a remote music player and sizes a playback panel around it, with every
 * size taken as a fraction of the screen pixel size held in Global. On each resume the screen
 * registers MyReceiver, starts a reader thread on a shared Socket, and sends a two-byte file-list
 * request to the address passed in the launching Intent. When a broadcast reports the list result,
 * fillMusicList splits the received bytes into names, refills musicList and sets a fresh
 * ExpandableMusicAdapter. updateUIListMusicGroup sizes each row, using font sizes that are
 * computed once and cached in fields. onPause undoes onResume: it closes the reader's socket and
 * unregisters the receiver.
 */
package com.telvevel.msigdragondashboard2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * thisActivity and serverIP are set in onCreate and read later by the request sender and by the
 * receiver registration in onResume and onPause.
 */
public class MusicActivity extends BaseActivity {
    /**
     * Rows in list order. Each entry's MusicIndex is its 1-based position. The list size sets how
     * many digits row numbers get and the text the number font is fitted to.
     */
    private ArrayList<Music> musicList = new ArrayList<Music>();
    LinearLayout layoutMusicActivity, layoutMusicTitleBar, layoutButtonMusicBack, layoutDisplay, layoutPanel, layoutPanelVolume, layoutPanelPlayMode;
    FrameLayout layoutMusicPanel;
    ImageView ivMusicBack;
    TextView tvMusicBack, tvMusicTitleBar, tvMusicTimeNow, tvMusicTimeAll, tvMusicActive, tvButtonSpace;
    ExpandableListView lstMusic;
    SeekBar seekbarTime, seekbarPanelVolume;
    ImageButton ibShowAndHideButtons, ibPrevious, ibPlayPause, ibNext, ibPanelVolumeDown, ibPanelVolumeUp;
    CheckBox chkRepeat, chkRandom;
    /**
     * A new instance is made and registered on each resume, and unregistered on each pause.
     */
    private MyReceiver receiver;
    Thread threadReceiveSocketServerData;
    /**
     * The reader thread and the request sender share this socket. onPause closes it, and onResume
     * replaces it once it is closed.
     */
    Socket socket;
    final int MUSIC_DEFAULT_GROUP_COUNT = 7;
    /**
     * Cached font sizes in pixels. Zero means not yet computed, so the first row drawn computes
     * them and every later row reuses them.
     */
    private int textSizeMusicGroup = 0, textSizeMusicSequence = 0;
    float percentageLayoutMusicListHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Installed as the default for every thread in the process, including the socket threads,
        // not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {
            thisActivity = this;
            // The screen size is loaded only when Global has none yet; every sizing method below
            // scales from it.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) Global.getGlobalVariables(this);
            // Views must be looked up before updateUI sizes them and before handlers are attached
            // to them.
            initializeViews();
            updateUI();
            setViewsEventHandler();
            // Read last, but the first request is sent from onResume, which runs after onCreate,
            // so the address is in place by then.
            serverIP = getIntent().getStringExtra( "ServerIP" );
        } catch (Exception ex) {
            // A failure anywhere in setup is only logged, so the screen may be left partly sized.
            Log.d("MusicActivity", "onCreate " + ex.toString());
        }
    }
    /**
     * Sends the two-byte file-list request on a separate thread, without waiting for it. Nothing
     * is sent while the address is the loopback default.
     */
    private void getMusicFileListCommandSend() {
        try {
            // The command is a group byte followed by a code byte, with no payload.
            byte[] byteCommand = new byte[2];
            byteCommand[0] = Constants.CMD_GROUP_REMOTE_CONTROL_PARAMETER_DATA;
            byteCommand[1] = Constants.CMD_CODE_WMP_GET_FILE_LIST_REQUEST;
            String sServerIP = "127.0.0.1";
            try {
                // If thisActivity is not a BaseActivity, the cast fails, the empty catch swallows
                // it and the loopback default stays, so nothing is sent.
                BaseActivity baseActivity = (BaseActivity)thisActivity;
                sServerIP = baseActivity.serverIP;
            }catch (Exception ex2) {  }
            // A closed socket cannot be reconnected, so a new unconnected one replaces the field
            // before it is handed to the sender.
            if (socket.isClosed()) socket = new Socket();
            if (!sServerIP.equals("127.0.0.1")) {
                // Socket I/O runs on its own thread, off the main thread, and this method returns
                // at once without waiting for the send.
                Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
                fst.start();
            }
        } catch (Exception ex) {
            Log.d("TunerFragment", ex.toString());
        }
    }
    private void initializeViews() {
        layoutMusicActivity = (LinearLayout)findViewById(R.id.activity_music); layoutMusicTitleBar = (LinearLayout)findViewById(R.id.layoutMusicTitleBar);
        layoutMusicPanel = (FrameLayout)findViewById(R.id.layoutMusicPanel); layoutButtonMusicBack = (LinearLayout)findViewById(R.id.layoutButtonMusicBack);
        ivMusicBack = (ImageView)findViewById(R.id.ivMusicBack); tvMusicBack = (TextView)findViewById(R.id.tvMusicBack);
        tvMusicTitleBar = (TextView)findViewById(R.id.tvMusicTitleBar); ibShowAndHideButtons = (ImageButton)findViewById(R.id.ibShowAndHideButtons);
        lstMusic = (ExpandableListView)findViewById(R.id.lstMusic); layoutDisplay = (LinearLayout)findViewById(R.id.layoutDisplay); seekbarTime = (SeekBar)findViewById(R.id.seekbarTime);
        layoutPanel = (LinearLayout)findViewById(R.id.layoutPanel); tvMusicTimeNow = (TextView)findViewById(R.id.tvMusicTimeNow); tvMusicTimeAll = (TextView)findViewById(R.id.tvMusicTimeAll);
        tvMusicActive = (TextView)findViewById(R.id.tvMusicActive); ibPrevious = (ImageButton)findViewById(R.id.ibPrevious); ibPlayPause = (ImageButton)findViewById(R.id.ibPlayPause);
        ibNext = (ImageButton)findViewById(R.id.ibNext); layoutPanelVolume = (LinearLayout)findViewById(R.id.layoutPanelVolume); seekbarPanelVolume = (SeekBar)findViewById(R.id.seekbarPanelVolume);
        ibPanelVolumeDown = (ImageButton)findViewById(R.id.ibPanelVolumeDown); ibPanelVolumeUp = (ImageButton)findViewById(R.id.ibPanelVolumeUp);
        layoutPanelPlayMode = (LinearLayout)findViewById(R.id.layoutPanelPlayMode); chkRepeat = (CheckBox)findViewById(R.id.chkRepeat);
        tvButtonSpace = (TextView)findViewById(R.id.tvButtonSpace); chkRandom = (CheckBox)findViewById(R.id.chkRandom);
    }
    private void updateUI() {
        updateUILayoutMusicTitleBar();
        updateUILayoutMusicPanel();
    }
    private void updateUILayoutMusicTitleBar() {
        float percentageLayoutTitleBarHeight = Constants.percentageTitleBarHeight;
        float percentageImageViewMusicBackHeight = 0.8F, percentageImageViewMusicBackWidth = 0.08F;
        // The title takes what the two back areas leave: 1 - 2 * (0.08 + 0.12) = 0.6 of the screen
        // width.
        float percentageTextViewMusicBackWidth = 0.12F, percentageTextViewMusicTitleBarWidth = 1.0F - 2 * (percentageImageViewMusicBackWidth + percentageTextViewMusicBackWidth);
        float percentageImageButtonShowAndHideHeight = 0.8F;
        // Every title bar part scales from this height. updateUILayoutMusicPanel later reads it
        // back from the bar's layout params.
        int layoutHeight = (int) (Global.pixelHeight * percentageLayoutTitleBarHeight);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutMusicTitleBar.getLayoutParams(); linearLayoutParams.height = layoutHeight;
        layoutMusicTitleBar.setLayoutParams(linearLayoutParams);
        linearLayoutParams = (LinearLayout.LayoutParams)ivMusicBack.getLayoutParams();
        linearLayoutParams.height = (int)(layoutHeight * percentageImageViewMusicBackHeight); linearLayoutParams.width = (int)(Global.pixelWidth * percentageImageViewMusicBackWidth);
        ivMusicBack.setLayoutParams(linearLayoutParams);
        linearLayoutParams = (LinearLayout.LayoutParams)tvMusicBack.getLayoutParams();
        tvMusicBack.setLayoutParams(linearLayoutParams);
        // The font is fitted to the back label's width share and the bar height. The title then
        // reuses it, so both read at one size.
        int backButtonFontSize = Global.setTextToFitTextView(tvMusicBack, getString(R.string.back), (int)(Global.pixelWidth *
                percentageTextViewMusicBackWidth), layoutHeight);
        linearLayoutParams = (LinearLayout.LayoutParams)tvMusicTitleBar.getLayoutParams();
        linearLayoutParams.width = (int)(Global.pixelWidth * percentageTextViewMusicTitleBarWidth);
        tvMusicTitleBar.setLayoutParams(linearLayoutParams); tvMusicTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, backButtonFontSize);
        // Places the square button so its right edge ends at 0.2 of the width, mirroring the back
        // area on the left. Example: width 1080, bar 100 gives an 80 px button and margin (0.2 -
        // 80/1080) * 1080 = 136, and 136 + 80 = 216 = 0.2 * 1080.
        float percentageImageButtonShowAndHideMarginStart = (percentageImageViewMusicBackWidth + percentageTextViewMusicBackWidth) -
                (layoutHeight * percentageImageButtonShowAndHideHeight / Global.pixelWidth);
        linearLayoutParams = (LinearLayout.LayoutParams)ibShowAndHideButtons.getLayoutParams();
        linearLayoutParams.height = (int)(layoutHeight * percentageImageButtonShowAndHideHeight); linearLayoutParams.width = linearLayoutParams.height;
        linearLayoutParams.setMarginStart((int) (Global.pixelWidth * percentageImageButtonShowAndHideMarginStart));
        ibShowAndHideButtons.setLayoutParams(linearLayoutParams);
    }
    private void updateUILayoutMusicPanel() {
        float percentageDisplayHeight = 0.35F, percentageSeekbarTimeHeight = 0.04F;
        // The display takes 35% of the height, for example 672 px of 1920.
        int layoutDisplayHeight = (int)(Global.pixelHeight * percentageDisplayHeight);
        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams)layoutDisplay.getLayoutParams(); flParams.height = layoutDisplayHeight;
        layoutDisplay.setLayoutParams(flParams);

        int seekbatTimeHeight = (int)(Global.pixelHeight * percentageSeekbarTimeHeight);
        // The seek bar is centred on the display's lower edge. At 1920 px it is 76 high with a top
        // margin of 672 - 38 = 634.
        flParams = (FrameLayout.LayoutParams)seekbarTime.getLayoutParams(); flParams.setMargins(0, layoutDisplayHeight - (seekbatTimeHeight / 2), 0, 0);
        seekbarTime.setLayoutParams(flParams);

        flParams = (FrameLayout.LayoutParams)layoutPanel.getLayoutParams();
        // The panel takes the height left below the display after the title bar. The title bar is
        // not laid out yet when this runs from onCreate, so its height is the one set just before.
        flParams.height = Global.pixelHeight - layoutDisplayHeight - layoutMusicTitleBar.getLayoutParams().height; flParams.setMargins(0, layoutDisplayHeight, 0, 0);
        layoutPanel.setLayoutParams(flParams);

        // Each time label gets half the width less the padding. A 76 px seek bar gives padding 41,
        // so each label is 540 - 41 = 499 on a 1080 width.
        int padding = (int) (seekbatTimeHeight * 0.55), widthTextViewTime= (int) (Global.pixelWidth * 0.5) - padding;
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)tvMusicTimeNow.getLayoutParams();
        linearLayoutParams.width = widthTextViewTime; linearLayoutParams.setMargins(padding, padding, 0, 0);
        tvMusicTimeNow.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams)tvMusicTimeAll.getLayoutParams();
        linearLayoutParams.width = widthTextViewTime; linearLayoutParams.setMargins(0, padding, padding, 0);
        tvMusicTimeAll.setLayoutParams(linearLayoutParams);

        float percentageMusicActiveMarginTop = 0.05F;
        padding = (int)(Global.pixelHeight * percentageMusicActiveMarginTop);
        // The active-track label uses the time label width, with equal margins of 5% of the height
        // above and below.
        linearLayoutParams = (LinearLayout.LayoutParams)tvMusicActive.getLayoutParams(); linearLayoutParams.width = widthTextViewTime;
        linearLayoutParams.setMargins(0, padding, 0, padding);
        tvMusicActive.setLayoutParams(linearLayoutParams);

        float percentagePlayPauseWidth = 0.23F;
        // The play button is a square of 23% of the width, 248 px on a 1080 width.
        int widthImageButton = (int)(Global.pixelWidth * percentagePlayPauseWidth);
        linearLayoutParams = (LinearLayout.LayoutParams)ibPlayPause.getLayoutParams();
        linearLayoutParams.width = widthImageButton; linearLayoutParams.height = widthImageButton;
        ibPlayPause.setLayoutParams(linearLayoutParams);

        // previous/next buttons are half the play button, centered in the space beside it
        int widthSideButton = widthImageButton / 2; int marginSideButton = (((Global.pixelWidth - widthImageButton) / 2) - widthSideButton) / 2;
        // Example at 1080 wide: side 124 and margin ((1080 - 248) / 2 - 124) / 2 = 146, so 146 +
        // 124 + 146 = 416 fills each half left beside play.
        linearLayoutParams = (LinearLayout.LayoutParams)ibPrevious.getLayoutParams(); linearLayoutParams.width = widthSideButton;
        linearLayoutParams.height = widthSideButton; linearLayoutParams.setMargins(marginSideButton, 0, marginSideButton, 0);
        // Both buttons get the same params object, so their size and margins stay identical.
        ibNext.setLayoutParams(linearLayoutParams); ibPrevious.setLayoutParams(linearLayoutParams);

        float percentageLayoutPanelVolumeMarginTop = 0.04F;
        padding = (int)(Global.pixelHeight * percentageLayoutPanelVolumeMarginTop);
        linearLayoutParams = (LinearLayout.LayoutParams)layoutPanelVolume.getLayoutParams(); linearLayoutParams.setMargins(0, padding, 0, 0);
        layoutPanelVolume.setLayoutParams(linearLayoutParams);

        float percentageImageButtonVolumeHeight = 0.05F;
        // Volume buttons are squares of 5% of the height. The volume seek bar below gets the same
        // height, so the three line up.
        int heightImageButton = (int)(Global.pixelHeight * percentageImageButtonVolumeHeight);
        linearLayoutParams = (LinearLayout.LayoutParams)ibPanelVolumeDown.getLayoutParams();
        linearLayoutParams.width = heightImageButton; linearLayoutParams.height = heightImageButton;

        // One params object serves both volume buttons.
        ibPanelVolumeDown.setLayoutParams(linearLayoutParams); ibPanelVolumeUp.setLayoutParams(linearLayoutParams);

        float percentageSeekbarPanelVolumeWidth = 0.725F;
        linearLayoutParams = (LinearLayout.LayoutParams)seekbarPanelVolume.getLayoutParams();
        // At 1080 wide the bar is 783 px; with two 96 px buttons at 1920 high the row is 975 px.
        linearLayoutParams.width = (int)(Global.pixelWidth * percentageSeekbarPanelVolumeWidth); linearLayoutParams.height = heightImageButton;
        seekbarPanelVolume.setLayoutParams(linearLayoutParams);

        float percentageLayoutPanelPlayModeMarginTop = 0.03F;
        padding = (int)(Global.pixelHeight * percentageLayoutPanelPlayModeMarginTop);
        linearLayoutParams = (LinearLayout.LayoutParams)layoutPanelPlayMode.getLayoutParams(); linearLayoutParams.setMargins(0, padding, 0, 0);
        layoutPanelPlayMode.setLayoutParams(linearLayoutParams);

        float percentageCheckBoxHeight = 0.1F;
        // Check boxes and the spacer are squares of 10% of the height, 192 px at 1920.
        heightImageButton = (int)(Global.pixelHeight * percentageCheckBoxHeight);
        linearLayoutParams = (LinearLayout.LayoutParams)chkRepeat.getLayoutParams();
        linearLayoutParams.width = heightImageButton; linearLayoutParams.height = heightImageButton;

        // Repeat and random share one params object.
        chkRepeat.setLayoutParams(linearLayoutParams); chkRandom.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams)tvButtonSpace.getLayoutParams();
        linearLayoutParams.width = heightImageButton; linearLayoutParams.height = heightImageButton;
        // The spacer is sized like the check boxes, so it holds a check-box-sized gap in the row.
        tvButtonSpace.setLayoutParams(linearLayoutParams);
    }
    private void setViewsEventHandler() {
        // The back area is the only control given a handler here.
        layoutButtonMusicBack.setOnClickListener(layoutButtonMusicBackClick);
    }
    public View.OnClickListener layoutButtonMusicBackClick = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private void getMusicFileList() {
        try {
            // Runs when the receiver gets the list result; any failure is only logged.
            fillMusicList();
        } catch (Exception ex) {
            Log.d("MusicAvtivity", "getMusicFileList : " + ex.toString());
        }
    }
    /**
     * One list entry. fillMusicList always sets Active to false, and nothing here reads it.
     */
    private class Music {
        public Music(int musicIndex, String musicName, boolean active) {
            MusicIndex = musicIndex; MusicName = musicName; Active = active;
        }

        public int MusicIndex;
        public String MusicName;
        boolean Active;
    }
    private void fillMusicList() {
        try {
            // The first 8 bytes are skipped as a header, and the rest is decoded with the platform
            // default charset. A buffer shorter than 8 bytes throws here, before the clear, so the
            // old list stays shown.
            String dataReceivedPlain = new String(byteSocketServerReceived, 8, byteSocketServerReceived.length-8);
            // Names are split on '?'. split drops trailing empty pieces, so a final separator adds
            // no row.
            String[] musicFilesArray = dataReceivedPlain.split("\\?");
            List<Map<String, Music>> groups = new ArrayList<Map<String, Music>>();
            if (musicList != null) musicList.clear();
            // The loop starts at 1, so the piece before the first '?' is skipped. For
            // "x?a.mp3?b.mp3" the rows are a.mp3 numbered 1 and b.mp3 numbered 2.
            for (int i = 1; i < musicFilesArray.length; i++) {
                Map<String, Music> group = new HashMap<String, Music>();
                Music music = new Music(i, musicFilesArray[i], false);
                // Each group map holds one Music under the key "group", which getGroupView reads
                // back.
                group.put("group", music);

                groups.add(group);
                musicList.add(music);
            }
            // Each result gets a new adapter that replaces the shown list. childs is passed as
            // null, so no row has items beneath it.
            ExpandableMusicAdapter viewAdapter = new ExpandableMusicAdapter(thisActivity, groups, null);
            lstMusic.setAdapter(viewAdapter);
        } catch (Exception ex) {
            Log.d("MusicActivity", "fillMusicList : " + ex.toString());
        }
    }
    /**
     * Adapter over the group maps from fillMusicList. Row numbers are padded by musicList's size,
     * so both must come from the same fill.
     */
    public class ExpandableMusicAdapter extends BaseExpandableListAdapter {
        List<Map<String, Music>> groups;
        List<List<Map<String, Object>>> childs;
        private Context context;
        public ExpandableMusicAdapter(Context context, List<Map<String, Music>> groups, List<List<Map<String, Object>>> childs) {
            try {
                this.groups = groups;
                this.childs = childs;
                this.context = context;
            } catch (Exception ex) {
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Not reached for lists built here, because getChildrenCount reports none.
            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout linearLayout = null;
            try {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call, whatever convertView holds. Null is
                // returned if inflation fails.
                linearLayout = (LinearLayout)inflater.inflate(R.layout.list_group_profile_child, null);
            } catch (Exception ex) {  }
            return linearLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The list is built with groups only, so a row opens with no children.
            return childs == null ? 0 : childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the map that holds the Music, not the Music itself.
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position doubles as the id, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                String MusicName = groups.get(groupPosition).get("group").MusicName;
                int MusicIndex = groups.get(groupPosition).get("group").MusicIndex;
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout;
                // A recycled row still holds another entry's sizes and text, so everything below
                // is set again either way.
                if (convertView == null) linearLayout = (LinearLayout)inflater.inflate(R.layout.list_group_music, null);
                else linearLayout = (LinearLayout)convertView;
                // Sizes every part of the row and applies the cached font sizes, computing them on
                // the first call.
                updateUIListMusicGroup(linearLayout);
                TextView tvMusic = (TextView)linearLayout.findViewById(R.id.tvMusic);
                tvMusic.setText(MusicName);
                TextView tvSequence = (TextView)linearLayout.findViewById(R.id.tvSequence);
                // Row numbers are zero-padded to the digit count of the list size. With 12 entries
                // the format is %02d, so entry 5 shows 05.
                tvSequence.setText(String.format("%0" + String.valueOf(musicList.size()).length() + "d", MusicIndex));
                return linearLayout;
            } catch (Exception ex) {
                Log.d("TunerFragment", "profile : " + ex.toString());
            }
            // Null reaches the list view only when a step above throws.
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    private void updateUIListMusicGroup(LinearLayout linearLayout) {
        // Row height is this fraction of the screen height, 252 px at 1920.
        percentageLayoutMusicListHeight = 0.13164286F;
        int heightLayoutFront = (int)(Global.pixelHeight * percentageLayoutMusicListHeight), padding;
        FrameLayout frameLayout = (FrameLayout)linearLayout.findViewById(R.id.layoutFront);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        linearLayoutParams.height = heightLayoutFront; linearLayoutParams.width = heightLayoutFront;
        frameLayout.setLayoutParams(linearLayoutParams);

        // Start, stop and number views are squares of half the row height with a quarter-height
        // margin all round. At 252 px, 63 + 126 + 63 fills the front square.
        int width = (int)(heightLayoutFront * 0.5F); padding = (int)(heightLayoutFront * 0.25F);
        ImageButton ibStart = (ImageButton)linearLayout.findViewById(R.id.ibStart);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)ibStart.getLayoutParams();
        frameLayoutParams.height = width; frameLayoutParams.width = width;
        frameLayoutParams.setMargins(padding, padding, padding, padding); ibStart.setLayoutParams(frameLayoutParams);

        ImageButton ibStop = (ImageButton)linearLayout.findViewById(R.id.ibStop);
        frameLayoutParams = (FrameLayout.LayoutParams)ibStop.getLayoutParams();
        frameLayoutParams.height = width; frameLayoutParams.width = width;
        frameLayoutParams.setMargins(padding, padding, padding, padding); ibStop.setLayoutParams(frameLayoutParams);

        TextView tvSequence = (TextView)linearLayout.findViewById(R.id.tvSequence);
        frameLayoutParams = (FrameLayout.LayoutParams)tvSequence.getLayoutParams();
        frameLayoutParams.height = width; frameLayoutParams.width = width;
        frameLayoutParams.setMargins(padding, padding, padding, padding); tvSequence.setLayoutParams(frameLayoutParams);

        float percentageLayoutMiddleWidth = 0.65F;
        // The middle column takes 65% of the screen width and holds the spectrum strip and the
        // name.
        int widthLayoutMiddle = (int)(Global.pixelWidth * percentageLayoutMiddleWidth);
        LinearLayout linearLayoutMiddle = (LinearLayout)linearLayout.findViewById(R.id.layoutMiddle);
        linearLayoutParams = (LinearLayout.LayoutParams)linearLayoutMiddle.getLayoutParams();
        linearLayoutParams.height = heightLayoutFront; linearLayoutParams.width = widthLayoutMiddle;
        linearLayoutMiddle.setLayoutParams(linearLayoutParams);

        // The spectrum strip is 37.5% of the row less its two 3% margins, so 0.315 of it.
        // marginLeft is a quarter of the button side, 31 px at 126.
        float percentageMarginVertical = 0.03F, percentageMarginLeft = 0.25F, percentageLayoutSpectrumHeight = 0.375F - (2 * percentageMarginVertical);
        int marginVertical = (int)(heightLayoutFront * percentageMarginVertical), marginLeft = (int)(width * percentageMarginLeft);
        LinearLayout linearLayoutSpectrum = (LinearLayout)linearLayout.findViewById(R.id.layoutSpectrum);
        linearLayoutParams = (LinearLayout.LayoutParams)linearLayoutSpectrum.getLayoutParams();
        linearLayoutParams.height = (int)(heightLayoutFront * percentageLayoutSpectrumHeight); linearLayoutParams.width = widthLayoutMiddle;
        linearLayoutParams.setMargins(marginLeft, marginVertical, 0, marginVertical); linearLayoutSpectrum.setLayoutParams(linearLayoutParams);

        float percentageTextViewMusicHeight = 0.25F;
        // The name row is a quarter of the row height; it is the height the name font is fitted
        // to, not a height set on the view.
        int heightTextViewMusic = (int)(heightLayoutFront * percentageTextViewMusicHeight);
        TextView tvMusic = (TextView)linearLayout.findViewById(R.id.tvMusic);
        linearLayoutParams = (LinearLayout.LayoutParams)tvMusic.getLayoutParams();
        linearLayoutParams.setMargins(marginLeft, marginVertical, 0, marginVertical);
        tvMusic.setLayoutParams(linearLayoutParams);

        ImageView imageViewPlay = (ImageView)linearLayout.findViewById(R.id.ivPlay);
        float percentageImageViewDetailWidth = 0.075F;
        linearLayoutParams = (LinearLayout.LayoutParams)imageViewPlay.getLayoutParams();
        // The play marker spans the full row height and 7.5% of the screen width.
        linearLayoutParams.height = heightLayoutFront; linearLayoutParams.width = (int)(Global.pixelWidth * percentageImageViewDetailWidth);
        imageViewPlay.setLayoutParams(linearLayoutParams);

        // The number font is fitted to the list size written out, the widest row number, within
        // 80% of the number square.
        int maxMusicCount = musicList.size();
        if (textSizeMusicSequence <= 0) {
            textSizeMusicSequence = Global.setTextToFitTextView(tvSequence, String.valueOf(maxMusicCount),
                    (int)(width * 0.8), (int)(width * 0.8));
        }
        tvSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMusicSequence);

        // Computed only on the first row drawn; every later row reuses the cached value.
        if (textSizeMusicGroup <= 0) {
            getTextSizeMusicGroup(widthLayoutMiddle, heightTextViewMusic);
        }
        tvMusic.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMusicGroup);
    }
    private void getTextSizeMusicGroup(int parentWidth, int parentHeight) {
        // Every current name goes in with the middle column width and the name row height, so one
        // size serves all rows.
        String[] strMusicArray = new String[musicList.size()];
        for (int i = 0; i < musicList.size(); i++)   strMusicArray[i] = (musicList.get(i).MusicName);
        textSizeMusicGroup = Global.getSmallestTextSize(strMusicArray, thisActivity, parentWidth, parentHeight);
    }
    @Override
    public void onBackPressed() {
        // Back only finishes the screen; onPause then stops the reader and unregisters the
        // receiver.
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();

        Log.i("RemoteActivity", "onPause()............");
        // interrupt() only sets the thread's flag; closing the socket ends the thread's wait for
        // data. Clearing the field makes onResume start a fresh one, on a new socket.
        if (threadReceiveSocketServerData != null) {
            if (!threadReceiveSocketServerData.isInterrupted()) {
                threadReceiveSocketServerData.interrupt();
            }
            threadReceiveSocketServerData = null;
            try {
                socket.close();
            } catch (IOException ex) {
                Log.d("MusicActivity", ex.toString());
            }
        }
        // Must match the registration on the application context in onResume; one registration and
        // one removal happen per resume and pause.
        thisActivity.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("RemoteActivity", "onResume()............");
        // The receiver listens on the application context for the app's broadcast action.
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
        receiver = new MyReceiver();
        thisActivity.getApplicationContext().registerReceiver(receiver, intentFilter);
        // A socket closed in onPause is replaced, since a closed socket cannot be used again.
        if (socket == null || socket.isClosed()) socket = new Socket();
        // The reader runs on its own thread with the shared socket, this screen and the music
        // screen's code.
        threadReceiveSocketServerData = new Thread(new ReceiveSocketServerDataActivity(socket, thisActivity, Constants.ACTIVITY_REMOTE_CONTROL_MUSIC));
        threadReceiveSocketServerData.start();
        // The request is sent only after the reader thread has started on the same socket.
        getMusicFileListCommandSend();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                // A broadcast with no extras throws here and is only logged.
                int iMessageSource = bundle.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
                Log.d("BroadcastSource", String.valueOf(iMessageSource));
                int iMessageToDo = bundle.getInt(Constants.BROADCAST_MESSAGE_TODO);

                // Messages marked internal are ignored. Of the rest, only the file-list result
                // acts, and other codes fall through the switch.
                if (iMessageSource == Constants.MESSAGE_SOURCE_INTERNAL) return;
                else {
                    switch (iMessageToDo) {
                        case Constants.MSG_REMOTE_CONTROL_WMP_GET_FILE_LIST_RESULT:
                            getMusicFileList();
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.d("MusicActivity:", ex.toString());
            }
        }

        public MyReceiver() {
            // Logs only; registration happens in onResume.
            Log.d("MusicActivity", "MyReceiver");
        }
    }
}
