package com.telvevel.msigdragondashboard2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TunerFragment extends RootFragment {
	// control all views
	LinearLayout fragmentTuner, layoutTunerTitleBar, layoutTunerTab,
			layoutButtonTuner, layoutButtonProfile, layoutTuner, layoutProfile,
			layoutProfileList;
	View lineTitleBar, lineMode;
	TextView tvTunerTitleBar, tvTuner, tvProfile;
	ExpandableListView lstTuner;
	/**
	 * Shared by every SendCommandToSocketServer and by the receive thread; a request that finds it
	 * closed replaces it with a new Socket, and onPause closes it.
	 */
	Socket socket;
	/**
	 * Started in onResume and interrupted and dropped in onPause, so each resume gets a new
	 * receive thread.
	 */
	Thread threadReceiveSocketServerData;

	// control lstProfile
	int lstProfileTextViewHeight, lstProfileTextViewWidth,
			profileChildTextViewHeight, profileChildTextViewWidth;
	ExpandableListView lstProfile;
	Button btnProfileApply;
	FrameLayout frameLayout;

	// control tuner current and profile mode
	int mode = MODE_TUNER;
	/**
	 * Values of mode: MODE_TUNER shows layoutTuner and MODE_PROFILE shows layoutProfile;
	 * changeLayoutButtonStyles applies whichever one is current.
	 */
	final static int MODE_TUNER = 0, MODE_PROFILE = 1;

	/**
	 * Profile to apply: -1 means none, otherwise a profile index. It is set from the status
	 * packet's profile byte only when that byte is 0 to 4, set by a tap on a profile's check
	 * image, and reset to -1 by every write of plain tuner settings.
	 */
	int writeBackProfileSelectedIndex = -1;

	// ////////////// const variable for ui update //////////////////////
	final float percentageTunerTabHeight = 0.08f;
	/**
	 * The fractions here are multiplied by Global.pixelHeight or Global.pixelWidth; on a 1920
	 * pixel tall screen this one gives tuner group rows a base height of (int)(1920 × 0.12) = 230
	 * pixels.
	 */
	final float percentageTunerGroupImageHeight = 0.12f;
	/**
	 * Widths of the group title and of the selected-child label as fractions of screen width;
	 * updateUIListTunerGroup subtracts both, and the icon box, from 1 to get the arrow width.
	 */
	final float percentageTunerTextViewGroupWidth = 0.25f;
	final float percentageTunerTextViewGroupSelectedWidth = 0.38f;
	/**
	 * Cached pixel text sizes, where 0 means not computed yet; each size is computed the first
	 * time a row needs it and reused by every later row.
	 */
	private int textSizeTunerGroup = 0;
	private int textSizeTunerGroupChild = 0;
	/**
	 * Set by updateUIListTunerGroup from the measured icon box; the indicator fraction then sets
	 * the width of child row text, so a group row must be laid out before its child rows.
	 */
	float percentageTunerGroupImageWidth;
	float percentageTunerImageGroupIndicatorWidth;
	final float percentageTunerImageGroupChildHeight = 0.09f;
	/**
	 * The profile list box takes 62% of screen height and profile rows default to 14% each; with
	 * more than PROFILE_DEFAULT_GROUP_COUNT rows, updateUIListProfileGroup shrinks them to share
	 * that 62%.
	 */
	final float percentageLayoutProfileListHeight = 0.62f;
	final float constPercentageProfileGroupImageHeight = 0.14f;
	final int PROFILE_DEFAULT_GROUP_COUNT = 5;
	/**
	 * The row height fraction actually in use, recomputed for every profile group view from the
	 * current group count.
	 */
	float percentageProfileGroupImageHeight;
	final float percentageProfileGroupChildImageHeight = 0.06f;
	private int textSizeProfileGroup = 0;
	private int textSizeProfileGroupChild = 0;

	// ///////////// variables and array list for our tuner list data
	// /////////////
	// for data source
	public final static int SETTING_SHIFT = 0, SETTING_FAN_SPEED = 1,
			SETTING_LED_THEME = 2, SETTING_NAHIMIC = 3,
			SETTING_COLOR_THEME = 4;

	// color theme types
	public final static int colorThemeTrueColor = 1, colorThemeRGB = 2;

	/**
	 * Which tuner groups exist. getSystemTunerData sets them from the status packet, and
	 * fillTunerList, writeSystemTunerData, setProfileListChildSetting and the text size methods
	 * read them; fan speed is the only one forced on.
	 */
	Boolean showColorTheme = false;
	Boolean showLEDTheme = false;
	Boolean showShiftMode = false;
	Boolean showFanSpeed = true;
	Boolean showNahimic = false;
	/**
	 * Values stored in GroupChild.Selected.
	 */
	final static boolean UNCHECKED = false, CHECKED = true;

	/**
	 * True until the first sync message has raised the progress dialog.
	 */
	private boolean firstTimeInitializeUI = true; // use to notify fill tuner list and sync completed message
	
	// different shift mode to judge then translate different array value
	int shiftModeType = 0;
	/**
	 * Shift variants as the status packet reports them; shiftModeType holds one of these, with 0
	 * meaning no shift mode. OldThree has three entries, and the others share a four-entry list
	 * from which DC hides the first two rows and NotOC the first one.
	 */
	public final static int shiftModeOldThree = 1, shiftModeDC = 2, shiftModeNotOC = 3,
			shiftModeOC = 4, shiftModeOCForOldDCVersion = 5;

	// different color theme to judge then translate different array value
	int colorThemeType = 0;

	/**
	 * Index of the active Nahimic mode from the status packet. fillNahimicList also checks an
	 * entry by it, so when the mode names arrive before any status packet the first mode, index 0,
	 * is checked until the status packet marks the real one.
	 */
	int nahimicModeIndex = 0;
	/**
	 * Volume byte from the status packet, shown on the volume row's seek bar.
	 */
	private byte serverVolume = 0;
	/**
	 * These match the order fillTunerList adds groups in when every group is shown: shift, fan
	 * speed, LED, Nahimic, color theme, then volume last.
	 */
	public final static int positionShift = 0;
	public final static int positionFanSpeed = 1;
	public final static int positionLEDTheme = 2;
	public final static int positionNahimic = 3;
	public final static int positionColorTheme = 4;
	public final static int positionVolume = 5;

	/**
	 * One selectable entry of a tuner group. Handlers rewrite every entry's flag so only the
	 * matching one stays checked, and the adapter compares ChildName with the row text before
	 * highlighting an entry.
	 */
	private class GroupChild {
		public String ChildName;
		public Boolean Selected;

		public GroupChild(String sChildName, Boolean bSelected) {
			ChildName = sChildName;
			Selected = bSelected;
		}
	}

	/**
	 * One stored setting of a profile: IconID is the drawable for the row, SettingID one of the
	 * SETTING_ constants, Status the variant or on flag from the server (color type, shift type, 0
	 * for off, always 1 for fan speed), and Index the chosen entry in the server's numbering.
	 */
	private class ProfileSettings {
		public int IconID;
		public int SettingID;
		public int Status;
		public int Index;

		public ProfileSettings(int iconID, int settingID, int status, int index) {
			IconID = iconID;
			SettingID = settingID;
			Status = status;
			Index = index;
		}
	}

	/**
	 * One saved profile: ProfileIndex is its position in the server's name list, Selected marks
	 * the active one, and Icon holds the icon reply bytes after its 9-byte header, null until that
	 * reply is applied.
	 */
	private class Profile {
		public int ProfileIndex;
		public String ProfileName;
		public ArrayList<ProfileSettings> profileSettings = new ArrayList<ProfileSettings>();
		boolean Selected;
		byte[] Icon;

		public Profile(int profileIndex, String profileName, boolean selected) {
			ProfileIndex = profileIndex;
			ProfileName = profileName;
			Selected = selected;
			Icon = null;
		}
	}

	/**
	 * Entry lists shared by the click handler, the tuner adapter and writeSystemTunerData; list
	 * position is used as child position, so their order must match the child order fillTunerList
	 * builds.
	 */
	private ArrayList<GroupChild> colorThemeList = new ArrayList<GroupChild>();
	private ArrayList<GroupChild> ledEditorList = new ArrayList<GroupChild>();
	private ArrayList<GroupChild> shiftList = new ArrayList<GroupChild>();
	private ArrayList<GroupChild> fanSpeedList = new ArrayList<GroupChild>();
	private ArrayList<GroupChild> nahimicList = new ArrayList<GroupChild>();
	/**
	 * Profiles parsed from the status packet; while this list is empty, getSystemTunerData and the
	 * settings reply start loading profiles.
	 */
	private ArrayList<Profile> profileList = new ArrayList<Profile>();
	/**
	 * Views of the most recently built volume row; writeSystemTunerData reads seekbarVolume, so a
	 * write needs that row to have been built at least once.
	 */
	private ImageView imageVolumeEnd;
	private ImageView imageVolumeMute;
	private SeekBar seekbarVolume;
	/**
	 * Registered in onResume and unregistered in onPause, so tuner broadcasts are only handled
	 * while the fragment is resumed.
	 */
	private MyReceiver receiver;

	/**
	 * Sync dialog opened on MSG_TUNER_PROCESS_DIALOG_SHOW and dismissed by the hide message or by
	 * a timer one second later.
	 */
	ProgressDialog processDialog = null;
	/**
	 * Created with the fragment, so it posts updateTimer to the looper of the thread that creates
	 * the fragment.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the tuner layout and sizes its fixed parts. Global's screen metrics are loaded
	 * first when not yet known, because every size multiplies them; any failure is only logged,
	 * and the inflated view is still returned, possibly unsized.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tuner, container,
				false);

		try {
			thisActivity = (MainActivity) getActivity();
			// Clears the profile-settings reply buffer so a reply received before this view
			// existed is not parsed again.
			byteSocketServerReceivedExtra2 = null;

			if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0)
				Global.getGlobalVariables(thisActivity);

			initializeViews(rootView);
			updateUI();
			setViewsEventHandler();
		} catch (Exception ex) {
			Log.d("TunerFragment", "onCreateView " + ex.toString());
		}

		return rootView;
	}

	/**
	 * Looks up every view once; the fields stay valid until the next onCreateView replaces them.
	 */
	private void initializeViews(View rootView) {
		fragmentTuner = (LinearLayout) rootView
				.findViewById(R.id.fragmentTuner);
		layoutTunerTitleBar = (LinearLayout) rootView
				.findViewById(R.id.layoutTunerTitleBar);
		lineTitleBar = (View) rootView.findViewById(R.id.lineTitleBar);
		lineMode = (View) rootView.findViewById(R.id.lineMode);
		layoutTunerTab = (LinearLayout) rootView
				.findViewById(R.id.layoutTunerTab);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
		layoutTuner = (LinearLayout) rootView.findViewById(R.id.layoutTuner);
		layoutProfile = (LinearLayout) rootView.findViewById(R.id.layoutProfile);

		tvTunerTitleBar = (TextView) rootView
				.findViewById(R.id.tvTunerTitleBar);

		layoutButtonTuner = (LinearLayout) rootView
				.findViewById(R.id.layoutButtonTuner);
		tvTuner = (TextView) rootView.findViewById(R.id.tvTuner);
		layoutButtonProfile = (LinearLayout) rootView
				.findViewById(R.id.layoutButtonProfile);
		tvProfile = (TextView) rootView.findViewById(R.id.tvProfile);

		lstTuner = (ExpandableListView) rootView.findViewById(R.id.lstTuner);
		lstProfile = (ExpandableListView) rootView.findViewById(R.id.lstProfile);
		// Profile setting rows are separated by a divider taken from a color resource.
		lstProfile.setChildDivider(Global.getDrawable(R.color.profileChildDivider, thisActivity));
		layoutProfileList = (LinearLayout) rootView.findViewById(R.id.layoutProfileList);
		btnProfileApply = (Button) rootView.findViewById(R.id.btnProfileApply);
	}

	/**
	 * Sizes only the title bar and the tab strip; list rows are sized later, each time an adapter
	 * builds one.
	 */
	private void updateUI() {
		updateUILayoutTunerTitleBar();
		updateUILayoutTunerTab();
	}

	/**
	 * The title bar height is a fixed fraction of screen height, and the separator line below it
	 * gets Global's one-line thickness.
	 */
	private void updateUILayoutTunerTitleBar() {
		int heightLimit = (int) (Global.pixelHeight * Constants.percentageTitleBarHeight);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTunerTitleBar
				.getLayoutParams();
		layoutParams.height = heightLimit;
		layoutTunerTitleBar.setLayoutParams(layoutParams);

		tvTunerTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Global.fragmentTitleTextSize);

		layoutParams = (LinearLayout.LayoutParams) lineTitleBar
				.getLayoutParams();
		layoutParams.height = Global.pixelSeperatorLine;
		lineTitleBar.setLayoutParams(layoutParams);
	}

	/**
	 * Sizes the tab strip to 8% of screen height, for example (int)(1920 × 0.08) = 153 pixels, and
	 * computes the tab text size before sizing each tab button, because those methods read
	 * textSizeLayoutButton.
	 */
	private void updateUILayoutTunerTab() {
		int heightLimit = (int) (Global.pixelHeight * percentageTunerTabHeight);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTunerTab
				.getLayoutParams();
		layoutParams.height = heightLimit;
		layoutTunerTab.setLayoutParams(layoutParams);

		// text size shared by both tab buttons
		int widthLimit = (int) (Global.pixelWidth * 0.5f);
		// The text height limit is the tab height divided by the button ratio constant; the inner
		// cast truncates the tab height before the division.
		heightLimit = (int) ((int) (Global.pixelHeight
				* percentageTunerTabHeight) / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON);
		
		getTextSizeLayoutButton(widthLimit, heightLimit);

		layoutParams = (LinearLayout.LayoutParams) lineMode.getLayoutParams();
		layoutParams.height = Global.pixelSeperatorLine;
		lineMode.setLayoutParams(layoutParams);

		updateUILayoutButtonTuner();
		updateUILayoutButtonProfile();
	}

	/**
	 * Sizes the profile panel: the list box is 62% of screen height and the Apply button 7% high
	 * and 46% wide, for example 134 by 496 pixels on a 1920 by 1080 screen, with the button text
	 * size derived from that height.
	 */
	private void updateUILayoutProfile() {
		// adjust layoutProfileList's height
		int height = (int) (Global.pixelHeight * percentageLayoutProfileListHeight);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutProfileList
				.getLayoutParams();
		layoutParams.height = height;
		layoutProfileList.setLayoutParams(layoutParams);

		// adjust btnProfileApply's height, width and textSize
		final float percentageButtonHeight = 0.07f;
		final float percentageButtonWidth = 0.46f;
		layoutParams = (LinearLayout.LayoutParams) btnProfileApply
				.getLayoutParams();
		layoutParams.height = (int) (Global.pixelHeight * percentageButtonHeight);
		layoutParams.width = (int) (Global.pixelWidth * percentageButtonWidth);
		btnProfileApply.setLayoutParams(layoutParams);

		// set btnProfileApply's text size
		int textSize = (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON);

		btnProfileApply.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Makes the Tuner tab half the screen wide and applies the shared size from
	 * getTextSizeLayoutButton, so both tabs get the same text size.
	 */
	private void updateUILayoutButtonTuner() {
		int widthLimit = (int) (Global.pixelWidth * 0.5f);
		int heightLimit = (int) (Global.pixelHeight * percentageTunerTabHeight);
		int textSize = (int) (heightLimit / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutButtonTuner
				.getLayoutParams();
		layoutParams.width = widthLimit;
		layoutButtonTuner.setLayoutParams(layoutParams);

		tvTuner.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
	}

	/**
	 * Same as updateUILayoutButtonTuner for the Profile tab, so both tabs share width and text
	 * size.
	 */
	private void updateUILayoutButtonProfile() {
		int widthLimit = (int) (Global.pixelWidth * 0.5f);
		int heightLimit = (int) (Global.pixelHeight * percentageTunerTabHeight);
		int textSize = (int) (heightLimit / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutButtonProfile
				.getLayoutParams();
		layoutParams.width = widthLimit;
		layoutButtonProfile.setLayoutParams(layoutParams);

		tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
	}

	/**
	 * Sizes one tuner group row. The icon box is 12% of screen height; 65% of it is the icon and
	 * fractions of it give the margins. A normal row splits the width into icon box, title,
	 * selected label and arrow, while the volume row spreads a seek bar between two icons. Text
	 * sizes are computed once and the child size is capped at the group size.
	 */
	private void updateUIListTunerGroup(LinearLayout linearLayout) {
		ImageView imageView = null;
		LinearLayout.LayoutParams layoutParams = null;
		TextView textView = null;

		// Calculations for layoutGroup
		int heightImageGroup = (int) (Global.pixelHeight * percentageTunerGroupImageHeight);
		// Margins are taken from the full box before it is shrunk; with a 230 pixel box they are
		// 40 top and bottom, 34 left and 52 right.
		int marginImageGroupVertical = (int) (heightImageGroup * 0.175f);
		int marginImageGroupLeft = (int) (heightImageGroup * 0.15f);
		int marginImageGroupRight = (int) (heightImageGroup * 0.23f);

		// The icon itself is 65% of the box, (int)(230 × 0.65) = 149 pixels.
		heightImageGroup = (int) (heightImageGroup * 0.65f);

		// calculate total width of iamgeviewGroup
		percentageTunerGroupImageWidth = (float) (marginImageGroupLeft
				+ heightImageGroup + marginImageGroupRight)
				/ Global.pixelWidth;

		imageView = (ImageView) linearLayout.findViewById(R.id.ivGroup);
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = heightImageGroup;
		layoutParams.width = heightImageGroup;
		layoutParams.setMargins(marginImageGroupLeft, marginImageGroupVertical,
				marginImageGroupRight, marginImageGroupVertical);
		imageView.setLayoutParams(layoutParams);

		// volume mode
		if (linearLayout.getId() == R.id.layoutVolume) {
			// The volume row has a second icon at the right, so the first icon drops its right
			// margin and the seek bar takes the width left after both icons and the outer margins,
			// for example 1080 − (2 × 149 + 34 + 52) = 696 pixels.
			layoutParams.setMargins(marginImageGroupLeft,
					marginImageGroupVertical, 0, marginImageGroupVertical);
			imageView.setLayoutParams(layoutParams);

			// adjust volume mode seekbar
			SeekBar seekbarVolume = (SeekBar) linearLayout
					.findViewById(R.id.seekbarVolume);
			layoutParams = (LinearLayout.LayoutParams) seekbarVolume
					.getLayoutParams();
			layoutParams.width = (Global.pixelWidth - (heightImageGroup * 2
					+ marginImageGroupLeft + marginImageGroupRight));
			seekbarVolume.setLayoutParams(layoutParams);

			// adjust volume mode imageViewGroupEnd
			imageView = (ImageView) linearLayout.findViewById(R.id.ivGroupEnd);
			layoutParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParams.height = heightImageGroup;
			layoutParams.width = heightImageGroup;
			layoutParams.setMargins(0, marginImageGroupVertical,
					marginImageGroupRight, marginImageGroupVertical);
			imageView.setLayoutParams(layoutParams);
		} else {
			// The title and selected label use literal fractions equal to
			// percentageTunerTextViewGroupWidth and percentageTunerTextViewGroupSelectedWidth,
			// which the arrow calculation below subtracts.
			textView = (TextView) linearLayout.findViewById(R.id.tvGroup);
			layoutParams = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			layoutParams.width = (int) (Global.pixelWidth * 0.25f);
			textView.setLayoutParams(layoutParams);

			textView = (TextView) linearLayout
					.findViewById(R.id.tvGroupSelected);
			layoutParams = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			layoutParams.width = (int) (Global.pixelWidth * 0.38f);
			textView.setLayoutParams(layoutParams);

			// The arrow gets the width left over: with an icon box of (34 + 149 + 52) / 1080 ≈
			// 0.218, it is 1 − 0.218 − 0.25 − 0.38 ≈ 0.152, about 164 pixels. Child rows also read
			// this field.
			percentageTunerImageGroupIndicatorWidth = 1.0f
					- percentageTunerGroupImageWidth
					- percentageTunerTextViewGroupWidth
					- percentageTunerTextViewGroupSelectedWidth;
			final float percentageImageGroupIndicatorHeight = 0.5f;
			// The arrow is half the icon height, 74 pixels in the example.
			heightImageGroup = (int) (heightImageGroup * percentageImageGroupIndicatorHeight);

			// adjust imageview group indicator
			imageView = (ImageView) linearLayout
					.findViewById(R.id.ivGroupIndicator);
			layoutParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParams.height = heightImageGroup;
			layoutParams.width = (int) (Global.pixelWidth * percentageTunerImageGroupIndicatorWidth);
			imageView.setLayoutParams(layoutParams);

			// text size
			int heightTextLimit = (int) ((int) (Global.pixelHeight * percentageTunerGroupImageHeight) * 0.3f);
			// Text may use 30% of the full box height, (int)(230 × 0.3) = 69 pixels; sizes are
			// computed only while their cache is 0, so later rows reuse them.
			if (textSizeTunerGroup <= 0) {
				int widthTextLimit = (int) (Global.pixelWidth * percentageTunerTextViewGroupWidth);
				getTextSizeTunerGroup(widthTextLimit, heightTextLimit);
			}

			if (textSizeTunerGroupChild <= 0) {
				int widthTextLimit = (int) (Global.pixelWidth * percentageTunerTextViewGroupSelectedWidth);
				getTextSizeTunerGroupChild(widthTextLimit, heightTextLimit);
			}
			
			// The selected label is never given larger text than the group title.
			if (textSizeTunerGroupChild > textSizeTunerGroup)
				textSizeTunerGroupChild = textSizeTunerGroup;

			TextView tvGroup = (TextView) linearLayout
					.findViewById(R.id.tvGroup);
			tvGroup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTunerGroup);

			TextView tvGroupSelected = (TextView) linearLayout
					.findViewById(R.id.tvGroupSelected);
			tvGroupSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTunerGroupChild);
		}
	}

	/**
	 * Sizes one tuner child row to 9% of screen height, 172 pixels on a 1920 tall screen, with
	 * text spanning all but the arrow width. It reads percentageTunerImageGroupIndicatorWidth,
	 * which a group row sets, and caps the child text size at the group size.
	 */
	private void updateUIListTunerGroupChild(LinearLayout linearLayout) {
		LinearLayout.LayoutParams layoutParams = null;
		TextView textView = null;

		// layoutGroupChild
		int heightLayoutGroupChild = (int) (Global.pixelHeight * percentageTunerImageGroupChildHeight);
		LinearLayout layoutTunerBackground = (LinearLayout) linearLayout
				.findViewById(R.id.layoutBackground);
		layoutParams = (LinearLayout.LayoutParams) layoutTunerBackground
				.getLayoutParams();
		layoutParams.height = heightLayoutGroupChild;
		layoutTunerBackground.setLayoutParams(layoutParams);

		textView = (TextView) linearLayout.findViewById(R.id.tvChild);
		layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// While no group row has been sized the fraction is 0, so the text gets the full screen
		// width.
		layoutParams.width = (int) (Global.pixelWidth * (1.0f - percentageTunerImageGroupIndicatorWidth));
		textView.setLayoutParams(layoutParams);

		int heightLimit = (int) (Global.pixelHeight * percentageTunerGroupImageHeight * 0.3f);
		if (textSizeTunerGroupChild <= 0) {
			int widthLimit = (int) (Global.pixelWidth * percentageTunerTextViewGroupSelectedWidth);
			getTextSizeTunerGroupChild(widthLimit, heightLimit);
		}
		
		if (textSizeTunerGroupChild > textSizeTunerGroup)
			textSizeTunerGroupChild = textSizeTunerGroup;

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTunerGroupChild);
	}

	/**
	 * Sizes one profile group row and its text. The row height depends on the group count; the
	 * profile icon, check icon and arrow each take a square plus margins, and the name gets the
	 * width that is left. Text sizes for group and child labels are computed once.
	 */
	private void updateUIListProfileGroup(LinearLayout linearLayout) {
		// Calculations for layoutGroup
		int groupCount = lstProfile.getExpandableListAdapter().getGroupCount();

		// actual profile item need be expanded
		if (groupCount > PROFILE_DEFAULT_GROUP_COUNT) {
			// calculate current item height with item count
			float currentItemHeight = groupCount
					* constPercentageProfileGroupImageHeight;

			// items would overflow the list height, so shrink each item
			if (currentItemHeight > percentageLayoutProfileListHeight)
				percentageProfileGroupImageHeight = percentageLayoutProfileListHeight / groupCount;
			// items fit with the default height
			else
				percentageProfileGroupImageHeight = constPercentageProfileGroupImageHeight;
		}
		// actual profile item not need be expanded
		else
			percentageProfileGroupImageHeight = constPercentageProfileGroupImageHeight;

		// ///////

		int heightImageViewProfileMode = (int) (Global.pixelHeight * percentageProfileGroupImageHeight);
		// Worked example for a 1920 by 1080 screen with five profiles: the row is (int)(1920 ×
		// 0.14) = 268 pixels and the profile icon 120 with 53 above and below and 40 at each side,
		// 200 wide in all. With six profiles 6 × 0.14 = 0.84 exceeds 0.62, so rows shrink to 0.62
		// / 6 ≈ 0.103 of the height.
		int marginTopLeftBottom = (int) (heightImageViewProfileMode * 0.2f);
		int marginRight = (int) (heightImageViewProfileMode * 0.15f);
		int marginLeft = (int) (heightImageViewProfileMode * 0.15f);
		int heightRealImageViewProfileMode = (int) (heightImageViewProfileMode * 0.45f);

		ImageView imageView = (ImageView) linearLayout
				.findViewById(R.id.ivProfileMode);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		layoutParams.height = heightRealImageViewProfileMode;
		layoutParams.width = heightRealImageViewProfileMode;
		layoutParams.setMargins(marginLeft, marginTopLeftBottom, marginRight,
				marginTopLeftBottom);
		imageView.setLayoutParams(layoutParams);

		int widthImageViewProfileMode = heightRealImageViewProfileMode
				+ marginLeft + marginRight;

		// ///////
		heightImageViewProfileMode = (int) (Global.pixelHeight * percentageProfileGroupImageHeight);
		// The check icon is 99 pixels square with 67 left and 53 right in the example, 219 wide in
		// all, and has no vertical margins.
		int marginTopBottom = (int) (heightImageViewProfileMode * 0.25f);
		marginLeft = (int) (heightImageViewProfileMode * 0.25f);
		marginRight = (int) (heightImageViewProfileMode * 0.2f);
		heightRealImageViewProfileMode = (int) (heightImageViewProfileMode * 0.37f);

		imageView = (ImageView) linearLayout.findViewById(R.id.ivCheck);
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = heightRealImageViewProfileMode;
		layoutParams.width = heightRealImageViewProfileMode;
		layoutParams.setMargins(marginLeft, 0, marginRight, 0);
		imageView.setLayoutParams(layoutParams);

		int widthImageViewCheck = heightRealImageViewProfileMode + marginLeft
				+ marginRight;

		// ///////

		heightImageViewProfileMode = (int) (Global.pixelHeight * percentageProfileGroupImageHeight);
		// The arrow is 80 pixels square with 26 left and 67 right, 173 wide in all.
		marginTopLeftBottom = (int) (heightImageViewProfileMode * 0.1);
		marginRight = (int) (heightImageViewProfileMode * 0.25f);
		heightRealImageViewProfileMode = (int) (heightImageViewProfileMode * 0.3f);

		imageView = (ImageView) linearLayout.findViewById(R.id.ivGroupIndicator);
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = heightRealImageViewProfileMode;
		layoutParams.width = heightRealImageViewProfileMode;
		layoutParams.setMargins(marginTopLeftBottom, 0, marginRight, 0);
		imageView.setLayoutParams(layoutParams);

		int widthImageViewGroupIndicator = heightRealImageViewProfileMode
				+ marginTopLeftBottom + marginRight;

		// ///////
		heightImageViewProfileMode = (int) (Global.pixelHeight * percentageProfileGroupImageHeight);
		// The name gets the rest: 1080 − 200 − 219 − 173 = 488 pixels wide, and half the row, 134
		// pixels, high.
		lstProfileTextViewWidth = Global.pixelWidth - widthImageViewProfileMode
				- widthImageViewCheck - widthImageViewGroupIndicator;
		lstProfileTextViewHeight = (int) (heightImageViewProfileMode * 0.5);

		TextView textView = (TextView) linearLayout.findViewById(R.id.tvGroup);
		layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		layoutParams.height = lstProfileTextViewHeight;
		layoutParams.width = lstProfileTextViewWidth;
		textView.setLayoutParams(layoutParams);

		// set textview tvGroup size
		if (textSizeProfileGroup <= 0) {
			// Computed on the first group row only, then capped so profile names are not larger
			// than tuner group titles.
			getTextSizeProfileGroup(lstProfileTextViewWidth, lstProfileTextViewHeight);
			if (textSizeProfileGroup > textSizeTunerGroup)
				textSizeProfileGroup = textSizeTunerGroup;
		}

		// set textview tvGroupChild size
		if (textSizeProfileGroupChild <= 0) {
			// The child text size is computed from the label box size last stored by
			// updateUIListProfileGroupChild.
			getTextSizeProfileGroupChild(profileChildTextViewWidth, profileChildTextViewHeight);
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProfileGroup);
	}

	/**
	 * Sizes one profile setting row: the icon is 6% of screen height and indented 18% of the
	 * width, and the rest is split evenly between the setting name and its value. Both labels
	 * share one text size, capped at the group text size.
	 */
	private void updateUIListProfileGroupChild(LinearLayout linearLayout) {
		// layoutListChildItem
		int heightProfileModeSettingGroupChild = (int) (Global.pixelHeight * percentageProfileGroupChildImageHeight);
		int marginImageGroupLeft = (int) (Global.pixelWidth * 0.18f);
		int marginImageGroupRight = (int) (heightProfileModeSettingGroupChild * 0.25f);

		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.ivGroup);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = heightProfileModeSettingGroupChild;
		layoutParams.width = heightProfileModeSettingGroupChild;
		layoutParams.setMargins(marginImageGroupLeft, 0, marginImageGroupRight, 0);
		imageView.setLayoutParams(layoutParams);

		// //////////////
		profileChildTextViewHeight = (int) (heightProfileModeSettingGroupChild * 0.5f);
		// Example on 1920 by 1080: icon 115, left margin 194 and right margin 28, so each label
		// gets (1080 − 115 − 194 − 28) / 2 = 371 pixels and text may be 57 pixels high.
		profileChildTextViewWidth = (int) ((Global.pixelWidth - heightProfileModeSettingGroupChild - marginImageGroupLeft - marginImageGroupRight) / 2.0f);

		TextView textView = (TextView) linearLayout.findViewById(R.id.tvSetting);
		layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		layoutParams.width = profileChildTextViewWidth;
		textView.setLayoutParams(layoutParams);

		TextView textViewSettingIndex = (TextView) linearLayout.findViewById(R.id.tvSettingIndex);
		layoutParams = (LinearLayout.LayoutParams) textViewSettingIndex.getLayoutParams();
		layoutParams.width = profileChildTextViewWidth;
		textViewSettingIndex.setLayoutParams(layoutParams);

		// adjust fontsize and receive textSize was inited in
		// updateUIListProfileGroup func
		if (textSizeProfileGroupChild <= 0) {
			getTextSizeProfileGroupChild(profileChildTextViewWidth, profileChildTextViewHeight);
		}

		if (textSizeProfileGroupChild > textSizeProfileGroup)
			textSizeProfileGroupChild = textSizeProfileGroup;

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProfileGroupChild);
		textViewSettingIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProfileGroupChild);
	}
	
	/**
	 * Shared text size of both tab labels, set by getTextSizeLayoutButton.
	 */
	int textSizeLayoutButton;
	/**
	 * Passes both tab captions to Global.getSmallestTextSize with the given limits and stores the
	 * one size returned for both tabs.
	 */
	private void getTextSizeLayoutButton(int widthLimit, int heightLimit) {
		String[] strings = new String[2];
		strings[0] = getString(R.string.current);
		strings[1] = getString(R.string.profile);
		textSizeLayoutButton = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);
	}

	/**
	 * Computes one text size for the five tuner group titles within the title box. Japanese,
	 * Korean, Portuguese and Spanish get 5% less width first, and Dutch has the result reduced
	 * afterwards.
	 */
	private void getTextSizeTunerGroup(int widthLimit, int heightLimit) {
		String[] strings = new String[5];
		strings[0] = getString(R.string.shift);
		strings[1] = getString(R.string.fan_speed_tuner);
		strings[2] = getString(R.string.led_editor);
		strings[3] = getString(R.string.nahimic);
		strings[4] = getString(R.string.color_theme_true_color);

		// Narrows the width for these languages. int *= double truncates; example: 270 becomes
		// 256.
		switch (Global.language) {
		// languages that need a narrower width
		case Constants.LANGUAGE_JAPANESE:
		case Constants.LANGUAGE_KOREA:
		case Constants.LANGUAGE_PORTUGUESE:
		case Constants.LANGUAGE_SPANISH:
			widthLimit *= 0.95;
			break;

		default:
			break;
		}

		// Example of the Dutch step that follows: a size of 40 becomes (int)(40 × 0.925) = 37.
		textSizeTunerGroup = Global.getSmallestTextSize(strings, thisActivity,
				widthLimit, heightLimit);
		
		// Shrinks the result by 7.5% for Dutch.
		if (Global.language == Constants.LANGUAGE_DUTCH)
			textSizeTunerGroup *= 0.925;
	}

	/**
	 * Computes the selected-label text size from every entry that can appear: 20 fixed slots for
	 * shift, fan speed, LED and color theme, then one slot per Nahimic mode. Hidden groups put
	 * empty strings in their slots instead of labels.
	 */
	private void getTextSizeTunerGroupChild(int widthLimit, int heightLimit) {
		int countNahimic = nahimicList.size();
		// 5 shift + 4 fan speed + 5 led editor + 6 color theme, then nahimic modes
		String[] strings = new String[countNahimic + 20];

		// shift mode
		if (showShiftMode) {
			// Slots 0 to 4 follow the server's shift numbering, turbo, sport, comfort, eco, user,
			// with slots a variant lacks left empty; the old three-mode variant uses slots 0 to 2
			// for sport, comfort and green.
			switch (shiftModeType) {
			case shiftModeOldThree:
				strings[0] = getResources().getString(
						R.string.shift_mode_sport);
				strings[1] = getResources().getString(
						R.string.shift_mode_comfort);
				strings[2] = getResources().getString(
						R.string.shift_mode_green);
				strings[3] = "";
				strings[4] = "";
				break;
			case shiftModeDC:
				strings[0] = "";
				strings[1] = "";
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			case shiftModeNotOC:
				strings[0] = "";
				strings[1] = getResources().getString(
						R.string.shift_mode_new_sport);
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			case shiftModeOC:
			case shiftModeOCForOldDCVersion:
				strings[0] = getResources().getString(
						R.string.shift_mode_new_turbo);
				strings[1] = getResources().getString(
						R.string.shift_mode_new_sport);
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			default:
				break;
			}
		} else {
			strings[0] = "";
			strings[1] = "";
			strings[2] = "";
			strings[3] = "";
			strings[4] = "";
		}

		// fan speed
		if (showFanSpeed) {
			strings[5] = getResources().getString(
					R.string.fan_speed_mode_auto);
			strings[6] = getResources().getString(
					R.string.fan_speed_mode_basic);
			strings[7] = getResources().getString(
					R.string.fan_speed_mode_advanced);
			strings[8] = getResources().getString(
					R.string.fan_speed_mode_colorboost);
		} else {
			strings[5] = "";
			strings[6] = "";
			strings[7] = "";
			strings[8] = "";
		}

		// led editor
		if (showLEDTheme) {
			strings[9] = getResources().getString(R.string.scenario)
					+ " 1";
			strings[10] = getResources().getString(R.string.scenario)
					+ " 2";
			strings[11] = getResources().getString(R.string.scenario)
					+ " 3";
			strings[12] = getResources().getString(R.string.scenario)
					+ " 4";
			strings[13] = getResources().getString(R.string.scenario)
					+ " 5";
		} else {
			strings[9] = "";
			strings[10] = "";
			strings[11] = "";
			strings[12] = "";
			strings[13] = "";
		}

		// colorTheme
		if (showColorTheme) {
			switch (colorThemeType) {
			case colorThemeTrueColor:
				strings[14] = getResources().getString(
						R.string.color_theme_srgb);
				strings[15] = getResources().getString(
						R.string.color_theme_designer);
				strings[16] = getResources().getString(
						R.string.color_theme_gamer);
				strings[17] = getResources().getString(
						R.string.color_theme_movie);
				strings[18] = getResources().getString(
						R.string.color_theme_antiblue);
				strings[19] = getResources().getString(
						R.string.color_theme_office);
				break;
			case colorThemeRGB:
				strings[14] = getResources().getString(
						R.string.color_theme_new_standard);
				strings[15] = getResources().getString(
						R.string.color_theme_new_antiblue);
				strings[16] = getResources().getString(
						R.string.color_theme_new_gaming);
				strings[17] = getResources().getString(
						R.string.color_theme_new_movie);
				strings[18] = getResources().getString(
						R.string.color_theme_office);
				strings[19] = getResources().getString(
						R.string.color_theme_new_light);
				break;
			default:
				break;
			}
		} else {
			strings[14] = "";
			strings[15] = "";
			strings[16] = "";
			strings[17] = "";
			strings[18] = "";
			strings[19] = "";
		}

		// nahimic
		if (showNahimic) {
			// Mode names fill slots from 20 up; with three modes the array has 23 slots and the
			// names sit at 20, 21 and 22.
			for (int i = 0; i < countNahimic; i++) {
				strings[i + 20] = nahimicList.get(i).ChildName;
			}
		} else {
			for (int i = 0; i < countNahimic; i++) {
				strings[i + 20] = "";
			}
		}

		textSizeTunerGroupChild = Global.getSmallestTextSize(strings,
				thisActivity, widthLimit, heightLimit);
	}

	/**
	 * One text size for all profile names; with no profiles the array passed is empty.
	 */
	private void getTextSizeProfileGroup(int widthLimit, int heightLimit) {
		int groupCount = profileList.size();
		String[] strings = new String[groupCount];
		for (int i = 0; i < groupCount; i++) {
			strings[i] = profileList.get(i).ProfileName;
		}

		textSizeProfileGroup = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);
	}

	/**
	 * Like getTextSizeTunerGroupChild, but each group also adds its title after its entries, so
	 * the fixed part has 24 slots and Nahimic takes one slot per mode plus one for its title.
	 */
	private void getTextSizeProfileGroupChild(int widthLimit, int heightLimit) {
		int countNahimic = nahimicList.size() + 1;
		// 6 shift + 5 fan speed + 6 led editor + 7 color theme, then nahimic modes and name
		String[] strings = new String[countNahimic + 24];

		// shift mode
		if (showShiftMode) {
			switch (shiftModeType) {
			case shiftModeOldThree:
				strings[0] = getResources().getString(
						R.string.shift_mode_sport);
				strings[1] = getResources().getString(
						R.string.shift_mode_comfort);
				strings[2] = getResources().getString(
						R.string.shift_mode_green);
				strings[3] = "";
				strings[4] = "";
				break;
			case shiftModeDC:
				strings[0] = "";
				strings[1] = "";
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			case shiftModeNotOC:
				strings[0] = "";
				strings[1] = getResources().getString(
						R.string.shift_mode_new_sport);
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			case shiftModeOC:
			case shiftModeOCForOldDCVersion:
				strings[0] = getResources().getString(
						R.string.shift_mode_new_turbo);
				strings[1] = getResources().getString(
						R.string.shift_mode_new_sport);
				strings[2] = getResources().getString(
						R.string.shift_mode_new_comfort);
				strings[3] = getResources().getString(
						R.string.shift_mode_new_eco);
				strings[4] = getResources().getString(
						R.string.shift_mode_new_user);
				break;
			default:
				break;
			}
			strings[5] = getString(R.string.shift);
		} else {
			strings[0] = "";
			strings[1] = "";
			strings[2] = "";
			strings[3] = "";
			strings[4] = "";
			strings[5] = "";
		}

		// fan speed
		if (showFanSpeed) {
			strings[6] = getResources().getString(
					R.string.fan_speed_mode_auto);
			strings[7] = getResources().getString(
					R.string.fan_speed_mode_basic);
			strings[8] = getResources().getString(
					R.string.fan_speed_mode_advanced);
			strings[9] = getResources().getString(
					R.string.fan_speed_mode_colorboost);
			strings[10] = getString(R.string.fan_speed_tuner);
		} else {
			strings[6] = "";
			strings[7] = "";
			strings[8] = "";
			strings[9] = "";
			strings[10] = "";
		}

		// led editor
		if (showLEDTheme) {
			strings[11] = getResources().getString(R.string.scenario)
					+ " 1";
			strings[12] = getResources().getString(R.string.scenario)
					+ " 2";
			strings[13] = getResources().getString(R.string.scenario)
					+ " 3";
			strings[14] = getResources().getString(R.string.scenario)
					+ " 4";
			strings[15] = getResources().getString(R.string.scenario)
					+ " 5";
			strings[16] = getString(R.string.led_editor);
		} else {
			strings[11] = "";
			strings[12] = "";
			strings[13] = "";
			strings[14] = "";
			strings[15] = "";
			strings[16] = "";
		}

		// colorTheme
		if (showColorTheme) {
			switch (colorThemeType) {
			case colorThemeTrueColor:
				strings[17] = getResources().getString(
						R.string.color_theme_srgb);
				strings[18] = getResources().getString(
						R.string.color_theme_designer);
				strings[19] = getResources().getString(
						R.string.color_theme_gamer);
				strings[20] = getResources().getString(
						R.string.color_theme_movie);
				strings[21] = getResources().getString(
						R.string.color_theme_antiblue);
				strings[22] = getResources().getString(
						R.string.color_theme_office);
				strings[23] = getString(R.string.color_theme_true_color);
				break;
			case colorThemeRGB:
				strings[17] = getResources().getString(
						R.string.color_theme_new_standard);
				strings[18] = getResources().getString(
						R.string.color_theme_new_antiblue);
				strings[19] = getResources().getString(
						R.string.color_theme_new_gaming);
				strings[20] = getResources().getString(
						R.string.color_theme_movie);
				strings[21] = getResources().getString(
						R.string.color_theme_new_office);
				strings[22] = getResources().getString(
						R.string.color_theme_new_light);
				strings[23] = getString(R.string.color_theme_rgb);
				break;
			default:
				break;
			}
		} else {
			strings[17] = "";
			strings[18] = "";
			strings[19] = "";
			strings[20] = "";
			strings[21] = "";
			strings[22] = "";
			strings[23] = "";
		}

		// nahimic
		int i;
		// With three modes countNahimic is 4 and the array 28 long: names go to 24, 25 and 26, the
		// loop ends with i = 3, and the Nahimic title lands in slot 27, the last one.
		if (showNahimic) {
			for (i = 0; i < countNahimic - 1; i++) {
				strings[i + 24] = nahimicList.get(i).ChildName;
			}
			strings[i + 24] = getString(R.string.nahimic);
		} else {
			for (i = 0; i < countNahimic - 1; i++) {
				strings[i + 24] = "";
			}
			strings[i + 24] = "";
		}

		textSizeProfileGroupChild = Global.getSmallestTextSize(strings, thisActivity, widthLimit, heightLimit);
	}

	/**
	 * Wires the two tabs, the Apply button and tuner child taps; profile rows get their
	 * check-image listener from the profile adapter instead.
	 */
	private void setViewsEventHandler() {
		layoutButtonTuner.setOnClickListener(layoutButtonTunerClick);
		layoutButtonProfile.setOnClickListener(layoutButtonProfileClick);
		btnProfileApply.setOnClickListener(btnProfileApplyClick);

		// set lstTuner onChildClickListener
		lstTuner.setOnChildClickListener(onChildClickListener);
	}

	/**
	 * Leaving profile mode: when a profile is marked active a popup asks to confirm, since
	 * confirming writes plain tuner settings and drops the profile; with no active profile the
	 * view simply switches.
	 */
	public View.OnClickListener layoutButtonTunerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The condition reduces to mode == MODE_PROFILE, so taps while already in tuner mode
			// do nothing.
			if (mode != MODE_TUNER && mode == MODE_PROFILE) {
				// double check current profile when switch back tuner mode
				boolean hasSelectedProfile = false;
				for (int i = 0; i < profileList.size(); i++) {
					Profile profile = profileList.get(i);
					if (profile.Selected) {
						hasSelectedProfile = true;
						break;
					}
				}

				if (hasSelectedProfile)
					showPopupWindow();
				else {
					mode = MODE_TUNER;
					changeLayoutButtonStyles();
				}
			}
		}
	};

	/**
	 * Switching to profile mode only changes the view; nothing is sent to the server.
	 */
	public View.OnClickListener layoutButtonProfileClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mode != MODE_PROFILE) {
				mode = MODE_PROFILE;
				changeLayoutButtonStyles();
			}
		}
	};

	/**
	 * Sends the chosen profile to the server and shows a toast just below the profile list; while
	 * no profile is chosen (-1) the tap does nothing.
	 */
	public View.OnClickListener btnProfileApplyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mode == MODE_PROFILE) {
				if (writeBackProfileSelectedIndex > -1) {
					writeSystemTunerData(writeBackProfileSelectedIndex);

					String appliedMessage = getString(R.string.has_been_applied);
					// The has_been_applied text holds the placeholder XXXX, which is replaced by
					// the profile's name.
					appliedMessage = appliedMessage.replace(
							"XXXX",
							profileList.get(writeBackProfileSelectedIndex).ProfileName);
					Toast toast = Toast.makeText(thisActivity, appliedMessage, Toast.LENGTH_LONG);
					// The y offset is the profile list height plus the title bar height, both
					// measured at tap time.
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							layoutProfileList.getHeight() + layoutTunerTitleBar.getHeight());
					toast.show();
				}
			}
		}
	};

	// select the clicked child in its group, then write the tuner settings
	public ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		// The group is identified by its title text, so the checks compare against the same
		// localized strings fillTunerList used. After collapsing, all current tuner choices are
		// sent with -1, which also clears any active profile. Returning true marks the tap as
		// handled; an exception is logged and returns false.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			try {
				// The group map is fetched through the list's adapter at groupPosition and its
				// "group" value read.
				String sGroupName = (String) ((HashMap<?, ?>) parent.getAdapter()
						.getItem(groupPosition)).get("group");

				// The volume group has no entries to select, so its title is excluded first.
				if (!sGroupName.equals(getResources().getString(R.string.volume))) {
					// Either color theme title matches, since the group shows whichever variant
					// the status packet reports.
					if (sGroupName.equals(getResources().getString(R.string.color_theme_true_color))
							|| sGroupName.equals(getResources().getString(R.string.color_theme_rgb))) {
						for (int i = 0; i < colorThemeList.size(); i++) {
							GroupChild obj = colorThemeList.get(i);
							if (i == childPosition)
								obj.Selected = CHECKED;
							else
								obj.Selected = UNCHECKED;
							colorThemeList.set(i, obj);
						}
					}

					if (sGroupName.equals(getResources().getString(R.string.led_editor))) {
						for (int i = 0; i < ledEditorList.size(); i++) {
							GroupChild obj = ledEditorList.get(i);
							if (i == childPosition)
								obj.Selected = CHECKED;
							else
								obj.Selected = UNCHECKED;
							ledEditorList.set(i, obj);
						}
					}

					if (sGroupName.equals(getResources().getString(R.string.shift))) {
						for (int i = 0; i < shiftList.size(); i++) {
							GroupChild obj = shiftList.get(i);
							if (i == childPosition)
								obj.Selected = CHECKED;
							else
								obj.Selected = UNCHECKED;
							shiftList.set(i, obj);
						}
					}

					if (sGroupName.equals(getResources().getString(R.string.fan_speed_tuner))) {
						for (int i = 0; i < fanSpeedList.size(); i++) {
							GroupChild obj = fanSpeedList.get(i);
							if (i == childPosition)
								obj.Selected = CHECKED;
							else
								obj.Selected = UNCHECKED;
							fanSpeedList.set(i, obj);
						}
					}

					if (sGroupName.equals(getResources().getString(R.string.nahimic))) {
						for (int i = 0; i < nahimicList.size(); i++) {
							GroupChild obj = nahimicList.get(i);
							if (i == childPosition)
								obj.Selected = CHECKED;
							else
								obj.Selected = UNCHECKED;
							nahimicList.set(i, obj);
						}
					}

					// The write also raises the sync dialog through a broadcast.
					parent.collapseGroup(groupPosition);
					writeSystemTunerData(-1);
				}

				return true;
			} catch (Exception ex) {
				Log.d("TunerFragment", "tunerupdate " + ex.toString());
				return false;
			}
		}
	};

	/**
	 * Consumes taps on profile setting rows without acting on them.
	 */
	public ExpandableListView.OnChildClickListener onProfileChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			return true;
		}
	};

	/**
	 * Applies the look of the current mode: the active tab gets white text and the tuner_tab
	 * drawable, the other dark red text and no background, and only the matching panel is visible.
	 * The tab strip, frame and mode line are then made visible in both modes.
	 */
	private void changeLayoutButtonStyles() {
		Drawable layoutButtonBackground = Global.getDrawable(
				R.drawable.tuner_tab, thisActivity);

		switch (mode) {
		case MODE_TUNER:
			tvTuner.setTextColor(Color.WHITE);
			tvProfile.setTextColor(Color.parseColor("#990000"));
			layoutButtonTuner.setBackground(layoutButtonBackground);
			layoutButtonProfile.setBackground(null);
			layoutTuner.setVisibility(View.VISIBLE);
			layoutProfile.setVisibility(View.GONE);
			break;
		case MODE_PROFILE:
			tvTuner.setTextColor(Color.parseColor("#990000"));
			tvProfile.setTextColor(Color.WHITE);
			layoutButtonTuner.setBackground(null);
			layoutButtonProfile.setBackground(layoutButtonBackground);
			layoutTuner.setVisibility(View.GONE);
			layoutProfile.setVisibility(View.VISIBLE);
			break;
		}

		layoutTunerTab.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.VISIBLE);
		lineMode.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses the status packet. Byte 9 is the active profile; from there 10 holds the color theme
	 * type, 11 the color choice, 12 the LED on flag, 13 the LED choice, 14 the shift type, 15 the
	 * shift choice, 16 the fan choice, 17 volume, 18 the Nahimic on flag and 19 the Nahimic
	 * choice. Each list is rebuilt with fixed labels and re-marked from its byte, the tuner list
	 * is refilled, and profiles are loaded once. Any exception, such as a short packet, is only
	 * logged and leaves the lists as far as they got.
	 */
	private void getSystemTunerData() {
		try {
			int systemTunerDataStartIndex = 9;
			int currentIndex = systemTunerDataStartIndex;
			
			// The type is read before clearing so that colorThemeList can be rebuilt with the
			// variant's labels; a type other than 1 or 2 leaves the list empty.
			colorThemeType = byteSocketServerReceived[systemTunerDataStartIndex + 1];
			// emptyAll old data
			if (colorThemeList.size() > 0)
				colorThemeList.clear();
			
			// colorThemeList
			switch (colorThemeType) {
			case colorThemeTrueColor:
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_gamer), CHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_antiblue), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_srgb), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_designer), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_office), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_movie), UNCHECKED));
				break;
			case colorThemeRGB:
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_standard), CHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_antiblue), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_gaming), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_movie), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_office), UNCHECKED));
				colorThemeList.add(new GroupChild(getResources().getString(
						R.string.color_theme_new_light), UNCHECKED));
				break;
			}
			// mark color theme selected item
			currentIndex = systemTunerDataStartIndex + 2;
			// True color lists entries as gamer, antiblue, sRGB, designer, office, movie, but the
			// server numbers them sRGB 0, designer 1, gamer 2, movie 3, antiblue 4, office 5, so
			// each server value checks a list position: for example 4 checks position 1, antiblue.
			// writeSystemTunerData applies the reverse mapping.
			int currentColorProfile = byteSocketServerReceived[currentIndex];
			switch (colorThemeType) {
			case colorThemeTrueColor:
				for (int i = 0; i < colorThemeList.size(); i++) {
					GroupChild obj = colorThemeList.get(i);
					switch (currentColorProfile) {
					case 0:
						if (i == 2)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					case 1:
						if (i == 3)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					case 2:
						if (i == 0)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					case 3:
						if (i == 5)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					case 4:
						if (i == 1)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					case 5:
						if (i == 4)
							obj.Selected = CHECKED;
						else
							obj.Selected = UNCHECKED;
						break;
					}
					colorThemeList.set(i, obj);
				}
				break;
			case colorThemeRGB:
				// The RGB variant uses the server value directly as the list position; a value out
				// of range leaves every entry unchecked.
				for (int i = 0; i < colorThemeList.size(); i++) {
					GroupChild obj = colorThemeList.get(i);
					if (i == currentColorProfile)
						obj.Selected = CHECKED;
					else
						obj.Selected = UNCHECKED;
					colorThemeList.set(i, obj);
				}
				break;
			}
			// /////////////////////
			// ledEditorList
			if (ledEditorList.size() > 0)
				ledEditorList.clear();
			// There are always five LED scenarios, labeled with the scenario string plus 1 to 5;
			// byte 13 checks position 0 to 4.
			ledEditorList.add(new GroupChild(getResources().getString(
					R.string.scenario)
					+ " 1", CHECKED));
			ledEditorList.add(new GroupChild(getResources().getString(
					R.string.scenario)
					+ " 2", UNCHECKED));
			ledEditorList.add(new GroupChild(getResources().getString(
					R.string.scenario)
					+ " 3", UNCHECKED));
			ledEditorList.add(new GroupChild(getResources().getString(
					R.string.scenario)
					+ " 4", UNCHECKED));
			ledEditorList.add(new GroupChild(getResources().getString(
					R.string.scenario)
					+ " 5", UNCHECKED));
			// mark led editor selected item
			currentIndex = systemTunerDataStartIndex + 4;
			int currentLEDProfile = byteSocketServerReceived[currentIndex];
			for (int i = 0; i < ledEditorList.size(); i++) {
				GroupChild obj = ledEditorList.get(i);
				if (i == currentLEDProfile)
					obj.Selected = CHECKED;
				else
					obj.Selected = UNCHECKED;
				ledEditorList.set(i, obj);
			}

			// ///////////////////

			// shiftList
			currentIndex = systemTunerDataStartIndex + 5;
			// The shift list depends on the variant in byte 14: type 1 lists sport, comfort,
			// green, types 2 to 5 list turbo, sport, comfort, eco, and any other value leaves it
			// empty. Byte 15 then checks its position directly.
			int currentMode = byteSocketServerReceived[currentIndex];
			if (shiftList.size() > 0)
				shiftList.clear();
			// shift mode type starts from 1
			switch (currentMode) {
			case shiftModeOldThree:
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_sport), CHECKED));
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_comfort), UNCHECKED));
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_green), UNCHECKED));

				break;
			case shiftModeDC:
			case shiftModeNotOC:
			case shiftModeOC:
			case shiftModeOCForOldDCVersion:
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_new_turbo), UNCHECKED));
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_new_sport), UNCHECKED));
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_new_comfort), UNCHECKED));
				shiftList.add(new GroupChild(getResources().getString(
						R.string.shift_mode_new_eco), CHECKED));
				break;
			}

			// mark shift selected item
			currentIndex = systemTunerDataStartIndex + 6;
			int currentShiftMode = byteSocketServerReceived[currentIndex];
			for (int i = 0; i < shiftList.size(); i++) {
				GroupChild obj = shiftList.get(i);
				if (i == currentShiftMode)
					obj.Selected = CHECKED;
				else
					obj.Selected = UNCHECKED;
				shiftList.set(i, obj);
			}

			// //////////////////

			// fanSpeedList
			if (fanSpeedList.size() > 0)
				fanSpeedList.clear();
			// Fan speed always lists auto, basic, advanced and colorboost, with byte 16 checking
			// position 0 to 3.
			fanSpeedList
					.add(new GroupChild(getResources().getString(
							R.string.fan_speed_mode_auto), CHECKED));
			fanSpeedList.add(new GroupChild(getResources().getString(
					R.string.fan_speed_mode_basic), UNCHECKED));
			fanSpeedList.add(new GroupChild(getResources().getString(
					R.string.fan_speed_mode_advanced), UNCHECKED));
			fanSpeedList.add(new GroupChild(getResources().getString(
					R.string.fan_speed_mode_colorboost), UNCHECKED));

			// mark fan speed selected item
			currentIndex = systemTunerDataStartIndex + 7;
			int currentFanProfile = byteSocketServerReceived[currentIndex];

			for (int i = 0; i < fanSpeedList.size(); i++) {
				GroupChild obj = fanSpeedList.get(i);
				if (i == currentFanProfile)
					obj.Selected = CHECKED;
				else
					obj.Selected = UNCHECKED;
				fanSpeedList.set(i, obj);
			}

			// //////////

			// get current profile index
			writeBackProfileSelectedIndex = -1;
			// Only profile values 0 to 4 count as an active profile; anything else means none.
			if (intSocketServerReceived[9] >= 0
					&& intSocketServerReceived[9] <= 4)
				writeBackProfileSelectedIndex = intSocketServerReceived[9];

			// show and hide settings
			colorThemeType = intSocketServerReceived[systemTunerDataStartIndex + 1];
			// Zero means the feature is absent, so its group, its profile settings and its byte in
			// writes are all left out.
			showColorTheme = (colorThemeType != 0);
			showLEDTheme = (intSocketServerReceived[systemTunerDataStartIndex + 3] != 0);
			shiftModeType = intSocketServerReceived[systemTunerDataStartIndex + 5];
			showShiftMode = (shiftModeType != 0);
			// Fan speed has no flag in the packet and is always shown.
			showFanSpeed = true;
			showNahimic = (intSocketServerReceived[systemTunerDataStartIndex + 9] != 0);

			// A negative byte keeps the previous marks. If the mode names have not arrived yet the
			// list is empty and nothing is marked here; fillNahimicList marks by the same index
			// when they arrive.
			nahimicModeIndex = byteSocketServerReceived[systemTunerDataStartIndex + 10];
			if (nahimicModeIndex >= 0) {
				for (int i = 0; i < nahimicList.size(); i++) {
					GroupChild obj = nahimicList.get(i);
					if (i == nahimicModeIndex)
						obj.Selected = CHECKED;
					else
						obj.Selected = UNCHECKED;
					
					nahimicList.set(i, obj);
				}
			}

			// volume
			serverVolume = byteSocketServerReceived[systemTunerDataStartIndex + 8];

			// Passes the flags just set; fillTunerList rereads the variant bytes itself.
			fillTunerList(showColorTheme, showLEDTheme, showShiftMode,
					showFanSpeed, showNahimic);
			
			// Profiles are requested only while none are known, so later status packets do not
			// restart the profile chain.
			if (profileList.size() <= 0)
				getProfileData();
		} catch (Exception ex) {
			Log.d("TunerFragment", "getSystemTunerData : " + ex.toString());
		}
	}

	private void getSystemTunerCommandSend() {
		try {
			// Requests the status packet; the reply arrives as MSG_TUNER_GET_SYSTEM_TUNER_DATA_RESULT.
			byte[] byteCommand = { Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA,
					Constants.CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_REQUEST };

			// get current selected server ip
			String sServerIP = "127.0.0.1";
			try 
			{ 
				// Reading the activity field throws if thisActivity is null; the default address
				// then stays.
				sServerIP = thisActivity.serverIP;
			} 
			catch (Exception Ex) {}

			// A closed Java socket cannot be connected again, so a fresh unconnected one replaces
			// it.
			if (socket.isClosed())
				socket = new Socket();
			
			if (!sServerIP.equals("127.0.0.1")) 
			{
				Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
				fst.start();
			}
			
		} 
		catch (Exception ex) 
		{
			Log.d("TunerFragment", ex.toString());
		} 		
	}
	
	/**
	 * Parses the Nahimic names reply; fillNahimicList then asks for the status packet, the next
	 * step of the chain.
	 */
	private void getNahimicData() {
		try {
			fillNahimicList();
		} catch (Exception ex) {
			Log.d("TunerFragment", "getNahimicData : " + ex.toString());
		}
	}

	/**
	 * Requests the Nahimic mode names. It is sent by updateTimer after a resume or after the
	 * fragment becomes current, and again on MSG_REGETDATA_TUNER.
	 */
	private void getNahimicDataCommandSend() {
		try {
			// Requests the Nahimic mode names; the reply arrives as
			// MSG_TUNER_GET_NAHIMIC_DATA_RESULT.
			byte[] byteCommand = { Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA,
					Constants.CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_REQUEST };

			// get current selected server ip
			String sServerIP = "127.0.0.1";
			try 
			{ 
				sServerIP = thisActivity.serverIP;
			} 
			catch (Exception Ex) {}

			if (socket.isClosed())
				socket = new Socket();
			
			if (!sServerIP.equals("127.0.0.1")) 
			{
				Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
				fst.start();
			}
		} catch (Exception ex) 
		{
			Log.d("TunerFragment", ex.toString());
		} 
	}

	/**
	 * Builds profileList from the status packet, or requests that packet when none has been
	 * received. Byte 8 is the offset of the profile text counted from byte 8, and byte 9 the
	 * active profile. The text is split at ;; and its first part at ; into names, so "A;B;;x"
	 * gives profiles A and B. After rebuilding, the settings chain starts at profile 0.
	 */
	private void getProfileData()
	{
		final int dataStartIndex = 8;
		if (byteSocketServerReceived == null)
			getSystemTunerCommandSend();
		else {
			// For example a value of 12 starts the text at byte 20 and runs to the end of the
			// packet; the String constructor decodes it with the platform's default charset.
			int stringStartIndex = byteSocketServerReceived[dataStartIndex];
			String profileShortcut = "";
			try 
			{
				profileShortcut = new String(byteSocketServerReceived, dataStartIndex + stringStartIndex,
						byteSocketServerReceived.length - (dataStartIndex + stringStartIndex));
			} 
			catch (Exception ex){ return; }
			
			try 
			{
				String[] tempDataArray = profileShortcut.split(";;");

				String[] profileDataArray = tempDataArray[0].split(";");
				// Text without ;; has no second part, so this throws, only the raw text is logged,
				// and profileList stays unchanged.
				String[] profileDataArrayChecked = tempDataArray[1].split(";");

				// get current selected profile index
				int profileSelectedIndex = byteSocketServerReceived[dataStartIndex + 1];
				// initial summary all groups and child need photo
				if (profileList != null)
					profileList.clear();

				for (int i = 0; i < profileDataArray.length; i++) 
				{
					// The profile whose position equals byte 9 is marked active; when byte 9 is
					// out of range none is.
					if (i == profileSelectedIndex)
						profileList.add(new Profile(i, profileDataArray[i], true));
					else
						profileList.add(new Profile(i, profileDataArray[i], false));
				}
				// ///////////////

				// receive profile childs setting data
				if (profileList.size() > 0) 
				{
					int currentProfileIndex = 0;
					// Starts the settings chain at profile 0. The settings replies in MyReceiver then
					// request the next profile that still has no settings.
					getProfileListChildSettingSendCommand(currentProfileIndex);
				}

			} catch (Exception exception) {
				Log.d("profileShortcut string", profileShortcut);
			}
		}
	}
	
	/**
	 * Requests the icon of one profile, with the same address and socket handling as the other
	 * requests.
	 */
	private void getProfileListGroupIconSendCommand(int profileIndex) {
		try {
			// Requests the icon of profile i; only the low 8 bits of the index are sent, which is
			// enough for 0 to 4.
			byte[] byteCommand = { Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA,
					Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_ICON_REQUEST, (byte) profileIndex };

			// get current selected server ip
			String sServerIP = "127.0.0.1";
			try 
			{ 
				sServerIP = thisActivity.serverIP;
			} 
			catch (Exception Ex) {}

			// get profile group icon
			if (socket.isClosed())
				socket = new Socket();
			
			if (!sServerIP.equals("127.0.0.1")) 
			{
				Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
				fst.start();
			}
			
		} 
		catch (Exception ex) { Log.d("TunuerFragment", "getProfileListChildSettingSendCommand :" + ex.toString());
		}
	}
	
	/**
	 * Requests one profile's settings; MyReceiver calls it again for each next profile whose
	 * settings list is still empty.
	 */
	private void getProfileListChildSettingSendCommand(int profileIndex) 
	{
		try 
		{
			// Requests the settings of profile i; the reply arrives as
			// MSG_TUNER_GET_PROFILE_SETTING_DATA_RESULT or MSG_TUNER_SET_PROFILE_GROUP_SETTINGS.
			byte[] byteCommand = { Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA,
					Constants.CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_REQUEST, (byte) profileIndex };

			// get current selected server ip
			String sServerIP = "127.0.0.1";
			try 
			{ 
				sServerIP = thisActivity.serverIP;
			} 
			catch (Exception Ex) {}

			// get profile settings
			if (socket.isClosed())
				socket = new Socket();
			
			if (!sServerIP.equals("127.0.0.1")) 
			{
				Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
				fst.start();
			}
			
		} 
		catch (Exception ex) 
		{
			Log.d("TunuerFragment", "getProfileListChildSettingSendCommand :" + ex.toString());
		} 
	}
	
	/**
	 * Reads a 32-bit big-endian length from bytes 2 to 5 of a reply. Each byte is masked after
	 * shifting because Java bytes are signed: without the mask (byte) 0x80 would widen to
	 * 0xFFFFFF80 and set the higher bytes. Example: 00 00 01 2C gives 300.
	 */
	private int getIconLength(byte[] inputArray) {
		return	inputArray[2] << 24	& 0xFF000000 | 
				inputArray[3] << 16 & 0x00FF0000 | 
				inputArray[4] << 8 & 0x0000FF00 | 
				inputArray[5] << 0 & 0x000000FF;
	}
	
	/**
	 * Stores one profile's icon bytes, taken from its reply buffer after the first 9 bytes, then
	 * requests the first icon whose buffer is still empty, so icons arrive one at a time. An index
	 * other than 0 to 4 stores null. Any failure broadcasts MSG_UPDATEUI_TUNER as if it came from
	 * the server, which refreshes the mode view and hides the sync dialog.
	 */
	private void setProfileListGroupIcon(int profileIndex) {
		try {
			Profile profile = profileList.get(profileIndex);
			byte[] byteDest = null;
			
			switch (profileIndex) {
			case 0:
				// With a buffer shorter than 9 bytes the length is negative and the allocation
				// throws, ending in the catch below.
				byteDest = new byte[byteSocketServerReceivedIcon0.length - 9];
				System.arraycopy(byteSocketServerReceivedIcon0, 9, byteDest, 0, byteDest.length);
				break;
			case 1:
				byteDest = new byte[byteSocketServerReceivedIcon1.length - 9];
				System.arraycopy(byteSocketServerReceivedIcon1, 9, byteDest, 0, byteDest.length);
				break;
			case 2:
				byteDest = new byte[byteSocketServerReceivedIcon2.length - 9];
				System.arraycopy(byteSocketServerReceivedIcon2, 9, byteDest, 0, byteDest.length);
				break;
			case 3:
				byteDest = new byte[byteSocketServerReceivedIcon3.length - 9];
				System.arraycopy(byteSocketServerReceivedIcon3, 9, byteDest, 0, byteDest.length);
				break;
			case 4:
				byteDest = new byte[byteSocketServerReceivedIcon4.length - 9];
				System.arraycopy(byteSocketServerReceivedIcon4, 9, byteDest, 0, byteDest.length);
				break;
			}
			
			profile.Icon = byteDest;
			profileList.set(profileIndex, profile);
			
			// judge all received icon data is ok
			for(int i = 0; i < 5; i++) {
				// Checks buffers in order 0 to 4 and sends at most one request; once all five
				// buffers are filled nothing more is requested.
				if(i == 0 && byteSocketServerReceivedIcon0 == null) {
					getProfileListGroupIconSendCommand(0);
					return;
				} else if(i == 1 && byteSocketServerReceivedIcon1 == null) {
					getProfileListGroupIconSendCommand(1);
					return;
				} else if(i == 2 && byteSocketServerReceivedIcon2 == null) {
					getProfileListGroupIconSendCommand(2);
					return;
				} else if(i == 3 && byteSocketServerReceivedIcon3 == null) {
					getProfileListGroupIconSendCommand(3);
					return;
				} else if(i == 4 && byteSocketServerReceivedIcon4 == null) {
					getProfileListGroupIconSendCommand(4);
					return;
				}
			}
		} catch (Exception ex) {
			Intent iErrorOnServer = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
			iErrorOnServer.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
			iErrorOnServer.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_TUNER);
			thisActivity.sendBroadcast(iErrorOnServer);
		}
	}

	/**
	 * Parses one profile-settings reply. From byte 8 come ten bytes: profile index, shift type,
	 * shift choice, fan choice, LED flag, LED choice, color type, color choice, Nahimic flag and
	 * Nahimic choice. Each setting is added to that profile only when the tuner also shows the
	 * feature. A missing buffer or a profile index outside profileList broadcasts
	 * MSG_UPDATEUI_TUNER instead.
	 */
	private void setProfileListChildSetting() {
		try {
			int dataStartIndex = 8;

			// get current index for extra data2
			int currentIndex = dataStartIndex;
			int profileIndex = byteSocketServerReceivedExtra2[currentIndex];

			// shift mode
			currentIndex = dataStartIndex + 1;
			int shiftMode = byteSocketServerReceivedExtra2[currentIndex];
			++currentIndex;
			int shiftModeIndex = byteSocketServerReceivedExtra2[currentIndex];

			// fan speed
			++currentIndex;
			int fanModeIndex = byteSocketServerReceivedExtra2[currentIndex];

			// led editor
			++currentIndex;
			int ledTheme = byteSocketServerReceivedExtra2[currentIndex];
			++currentIndex;
			int ledThemeIndex = byteSocketServerReceivedExtra2[currentIndex];

			// color theme
			++currentIndex;
			int colorTheme = byteSocketServerReceivedExtra2[currentIndex];
			++currentIndex;
			int colorThemeIndex = byteSocketServerReceivedExtra2[currentIndex];

			// nahimic
			++currentIndex;
			int nahimic = byteSocketServerReceivedExtra2[currentIndex];
			++currentIndex;
			int nahimicIndex = byteSocketServerReceivedExtra2[currentIndex];

			// ////////////////////////////////////////

			Profile profile = profileList.get(profileIndex);

			// only apply valid, current enabled settings
			ProfileSettings settingShift = new ProfileSettings(R.drawable.shift, SETTING_SHIFT, shiftMode, shiftModeIndex);
			if(showShiftMode)
				addSettingToProfile(profile, settingShift);
			
			// Fan speed is always added with status 1, so every profile that passes through here
			// ends up with at least one setting; MyReceiver treats an empty settings list as a
			// profile still waiting for its reply.
			ProfileSettings settingFanSpeed = new ProfileSettings(R.drawable.fan_speed, SETTING_FAN_SPEED, 1, fanModeIndex);
			addSettingToProfile(profile, settingFanSpeed);

			ProfileSettings settingLEDTheme = new ProfileSettings(R.drawable.led_editor, SETTING_LED_THEME, ledTheme, ledThemeIndex);
			if(showLEDTheme)
				addSettingToProfile(profile, settingLEDTheme);

			ProfileSettings settingNahimicMode = new ProfileSettings(R.drawable.nahimic, SETTING_NAHIMIC, nahimic, nahimicIndex);
			if(showNahimic)
				addSettingToProfile(profile, settingNahimicMode);

			ProfileSettings settingColorTheme = new ProfileSettings(R.drawable.true_color, SETTING_COLOR_THEME, colorTheme, colorThemeIndex);
			if(showColorTheme)
				addSettingToProfile(profile, settingColorTheme);

			// Cleared last, so the same reply is not parsed twice, while a failure before this
			// point leaves the buffer in place.
			byteSocketServerReceivedExtra2 = null;

		} catch (Exception ex) {
			Intent iErrorOnServer = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
			iErrorOnServer.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_EXTERNAL);
			iErrorOnServer.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_TUNER);
			thisActivity.sendBroadcast(iErrorOnServer);
		}
	}

	/**
	 * Adds a setting unless the profile already holds one with the same SettingID or the setting
	 * is off. Shift, LED, Nahimic and color count as on when Status is nonzero, and fan speed
	 * always counts as on. The first stored value wins, so a repeated reply does not change an
	 * existing entry.
	 */
	private void addSettingToProfile(Profile profile, ProfileSettings inputSetting) {
		int settingsCount = profile.profileSettings.size();

		boolean existed = false;
		ProfileSettings existedSetting = null;
		boolean settingOn = false;
		switch (inputSetting.SettingID) {
		case SETTING_SHIFT:
		case SETTING_LED_THEME:
		case SETTING_NAHIMIC:
		case SETTING_COLOR_THEME:
			settingOn = (inputSetting.Status != 0);
			break;
		case SETTING_FAN_SPEED:
			settingOn = true;
			break;
		}

		// 1.judge setting exists
		for (int i = 0; i < settingsCount; i++) {
			existedSetting = profile.profileSettings.get(i);
			if (existedSetting.SettingID == inputSetting.SettingID) {
				existed = true;
				break;
			}
		}

		// 2.no added and current is on(for offline one not add)
		if (!existed && settingOn) {
			profile.profileSettings.add(inputSetting);
		}
	}

	/**
	 * Runs on the UI thread. It asks for the profile view when a valid profile is active,
	 * otherwise the tuner view. The hide-dialog message is sent outside the try, so it goes out
	 * even if the first broadcast fails.
	 */
	private void updateUIData() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent iSelectCurrentProfile = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
					iSelectCurrentProfile.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);

					if (intSocketServerReceived[9] >= 0	&& intSocketServerReceived[9] <= 4) 
					{
						// show the profile list
						iSelectCurrentProfile.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_PROFILE_VISIBLE);
					}
					else 
					{
						// show the tuner list
						iSelectCurrentProfile.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_UPDATEUI_TUNER_LIST_VISIBLE);
					}
					// The broadcast is internal, so MyReceiver handles it in its second branch and
					// switches the mode.
					thisActivity.sendBroadcast(iSelectCurrentProfile);
					
				} catch (Exception ex) {
					Log.d("TunerFragment", "updateUIData :  " + ex.toString());
				}
				
				// hide the process dialog
				Intent iTunerSyncComplete = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
				iTunerSyncComplete.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
				iTunerSyncComplete.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_PROCESS_DIALOG_HIDE);
				thisActivity.sendBroadcast(iTunerSyncComplete);
			}
		});
	}

	/**
	 * Rebuilds nahimicList from the names reply: the text after byte 8 is split at ; into one
	 * entry per name, and the entry at nahimicModeIndex is checked. It computes the child text
	 * size if not yet known, then requests the status packet, which continues the loading chain;
	 * with no reply buffer the list stays empty and nothing is requested.
	 */
	private void fillNahimicList() {
		// empty old data
		if (nahimicList.size() > 0)
			nahimicList.clear();

		if (byteSocketServerReceivedExtra != null) {
			int dataStartIndex = 8;
			// Example: "Music;Movie;Gaming" gives three entries; a trailing ; adds no empty entry,
			// because String.split drops trailing empty strings.
			String nahimicModes = new String(byteSocketServerReceivedExtra, dataStartIndex,
					byteSocketServerReceivedExtra.length - dataStartIndex);

			try {
				String[] tempDataArray = nahimicModes.split(";");
				for (int i = 0; i < tempDataArray.length; i++) {
					if (i == nahimicModeIndex)
						nahimicList.add(new GroupChild(tempDataArray[i], CHECKED));
					else
						nahimicList.add(new GroupChild(tempDataArray[i], UNCHECKED));
				}

				if (textSizeTunerGroupChild <= 0) {
					int heightLimit = (int) (Global.pixelHeight * percentageTunerGroupImageHeight * 0.3f);
					int widthLimit = (int) (Global.pixelWidth * percentageTunerTextViewGroupSelectedWidth);
					getTextSizeTunerGroupChild(widthLimit, heightLimit);
				}
			} catch (Exception e) {
				Log.d("TunerFragment", "nahimic modes  string " + nahimicModes);
			}

			getSystemTunerCommandSend();
		}
	}

	/**
	 * Builds the tuner adapter from the show flags, whose parameters hide the fields of the same
	 * names. Groups and child lists are added under the same conditions in the same order, shift,
	 * fan speed, LED, Nahimic, color theme, with volume always last, because the adapter pairs
	 * them by position and treats the last group as volume. Child labels are listed in the same
	 * order as the GroupChild lists so positions match. Any exception is swallowed and the
	 * previous adapter stays.
	 */
	private void fillTunerList(Boolean showColorTheme, Boolean showLEDTheme, Boolean showShiftMode,
			Boolean showFanSpeed, Boolean showNahimic) {
		try {
			List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
			// first level, control what items to be showed
			Map<String, String> groupColorTheme = new HashMap<String, String>();
			// Type 0 or 1 uses the true color title and labels, anything above 1 the RGB ones.
			groupColorTheme.put("group", getResources().getString(
					colorThemeType <= 1 ? R.string.color_theme_true_color
							: R.string.color_theme_rgb));

			Map<String, String> groupLEDTheme = new HashMap<String, String>();
			groupLEDTheme.put("group", getResources().getString(
					R.string.led_editor));

			Map<String, String> groupShift = new HashMap<String, String>();
			groupShift.put("group", getResources()
					.getString(R.string.shift));

			Map<String, String> groupFanSpeed = new HashMap<String, String>();
			groupFanSpeed.put("group", getResources().getString(
					R.string.fan_speed_tuner));

			Map<String, String> groupVolume = new HashMap<String, String>();
			groupVolume.put("group", getResources().getString(
					R.string.volume));
			
			Map<String, String> groupNahimic = new HashMap<String, String>();
			groupNahimic.put("group", getResources().getString(
					R.string.nahimic));

			// fill groups with all current show settings
			if (showShiftMode) {
				groups.add(groupShift);
			}

			if (showFanSpeed) {
				groups.add(groupFanSpeed);
			}

			if (showLEDTheme)
				groups.add(groupLEDTheme);

			if (showNahimic)
				groups.add(groupNahimic);

			if (showColorTheme)
				groups.add(groupColorTheme);

			groups.add(groupVolume);
			// add all color theme childs
			colorThemeType = intSocketServerReceived[9 + 1];
			List<Map<String, String>> childColorTheme = new ArrayList<Map<String, String>>();
			// This order, gamer, antiblue, sRGB, designer, office, movie, matches colorThemeList
			// as getSystemTunerData builds it.
			if (colorThemeType <= 1) {
				Map<String, String> childColorThemeData1 = new HashMap<String, String>();
				childColorThemeData1.put(
						"child",
						getResources().getString(
								R.string.color_theme_gamer));
				Map<String, String> childColorThemeData2 = new HashMap<String, String>();
				childColorThemeData2.put(
						"child",
						getResources().getString(
								R.string.color_theme_antiblue));
				Map<String, String> childColorThemeData3 = new HashMap<String, String>();
				childColorThemeData3.put(
						"child",
						getResources().getString(
								R.string.color_theme_srgb));
				Map<String, String> childColorThemeData4 = new HashMap<String, String>();
				childColorThemeData4.put(
						"child",
						getResources().getString(
								R.string.color_theme_designer));
				Map<String, String> childColorThemeData5 = new HashMap<String, String>();
				childColorThemeData5.put(
						"child",
						getResources().getString(
								R.string.color_theme_office));
				Map<String, String> childColorThemeData6 = new HashMap<String, String>();
				childColorThemeData6.put(
						"child",
						getResources().getString(
								R.string.color_theme_movie));

				childColorTheme.add(childColorThemeData1);
				childColorTheme.add(childColorThemeData2);
				childColorTheme.add(childColorThemeData3);
				childColorTheme.add(childColorThemeData4);
				childColorTheme.add(childColorThemeData5);
				childColorTheme.add(childColorThemeData6);
			} else {
				Map<String, String> childColorThemeData1 = new HashMap<String, String>();
				childColorThemeData1
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_standard));
				Map<String, String> childColorThemeData2 = new HashMap<String, String>();
				childColorThemeData2
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_antiblue));
				Map<String, String> childColorThemeData3 = new HashMap<String, String>();
				childColorThemeData3
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_gaming));
				Map<String, String> childColorThemeData4 = new HashMap<String, String>();
				childColorThemeData4
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_movie));
				Map<String, String> childColorThemeData5 = new HashMap<String, String>();
				childColorThemeData5
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_office));
				Map<String, String> childColorThemeData6 = new HashMap<String, String>();
				childColorThemeData6
						.put("child",
								getResources()
										.getString(
												R.string.color_theme_new_light));

				childColorTheme.add(childColorThemeData1);
				childColorTheme.add(childColorThemeData2);
				childColorTheme.add(childColorThemeData3);
				childColorTheme.add(childColorThemeData4);
				childColorTheme.add(childColorThemeData5);
				childColorTheme.add(childColorThemeData6);
			}

			// add all led editor childs
			List<Map<String, String>> childLEDTheme = new ArrayList<Map<String, String>>();
			Map<String, String> childLEDThemeData1 = new HashMap<String, String>();
			childLEDThemeData1.put(
					"child",
					getResources().getString(R.string.scenario)
							+ " 1");
			Map<String, String> childLEDThemeData2 = new HashMap<String, String>();
			childLEDThemeData2.put(
					"child",
					getResources().getString(R.string.scenario)
							+ " 2");
			Map<String, String> childLEDThemeData3 = new HashMap<String, String>();
			childLEDThemeData3.put(
					"child",
					getResources().getString(R.string.scenario)
							+ " 3");
			Map<String, String> childLEDThemeData4 = new HashMap<String, String>();
			childLEDThemeData4.put(
					"child",
					getResources().getString(R.string.scenario)
							+ " 4");
			Map<String, String> childLEDThemeData5 = new HashMap<String, String>();
			childLEDThemeData5.put(
					"child",
					getResources().getString(R.string.scenario)
							+ " 5");

			childLEDTheme.add(childLEDThemeData1);
			childLEDTheme.add(childLEDThemeData2);
			childLEDTheme.add(childLEDThemeData3);
			childLEDTheme.add(childLEDThemeData4);
			childLEDTheme.add(childLEDThemeData5);

			// add all shift mode childs
			List<Map<String, String>> childShift = new ArrayList<Map<String, String>>();
			shiftModeType = intSocketServerReceived[9 + 5];
			// Only type 1 uses the three old labels; any other type, including 0, gets the four
			// new ones.
			if (shiftModeType == 1) {
				Map<String, String> childShiftData1 = new HashMap<String, String>();
				childShiftData1.put(
						"child",
						getResources().getString(
								R.string.shift_mode_sport));
				childShift.add(childShiftData1);
				Map<String, String> childShiftData2 = new HashMap<String, String>();
				childShiftData2.put(
						"child",
						getResources().getString(
								R.string.shift_mode_comfort));
				childShift.add(childShiftData2);
				Map<String, String> childShiftData3 = new HashMap<String, String>();
				childShiftData3.put(
						"child",
						getResources().getString(
								R.string.shift_mode_green));
				childShift.add(childShiftData3);
			} else {
				Map<String, String> childShiftData3 = new HashMap<String, String>();
				childShiftData3.put(
						"child",
						getResources()
								.getString(R.string.shift_mode_new_turbo));
				childShift.add(childShiftData3);
				Map<String, String> childShiftData1 = new HashMap<String, String>();
				childShiftData1.put(
						"child",
						getResources()
								.getString(R.string.shift_mode_new_sport));
				childShift.add(childShiftData1);
				Map<String, String> childShiftData2 = new HashMap<String, String>();
				childShiftData2.put(
						"child",
						getResources().getString(
								R.string.shift_mode_new_comfort));
				childShift.add(childShiftData2);
				Map<String, String> childShiftData4 = new HashMap<String, String>();
				childShiftData4.put(
						"child",
						getResources().getString(
								R.string.shift_mode_new_eco));
				childShift.add(childShiftData4);
			}

			// add all Fan Speed childs
			List<Map<String, String>> childFanSpeed = new ArrayList<Map<String, String>>();
			Map<String, String> childFanSpeedData1 = new HashMap<String, String>();
			childFanSpeedData1.put(
					"child",
					getResources().getString(
							R.string.fan_speed_mode_auto));
			childFanSpeed.add(childFanSpeedData1);
			Map<String, String> childFanSpeedData2 = new HashMap<String, String>();
			childFanSpeedData2.put(
					"child",
					getResources().getString(
							R.string.fan_speed_mode_basic));
			childFanSpeed.add(childFanSpeedData2);
			Map<String, String> childFanSpeedData3 = new HashMap<String, String>();
			childFanSpeedData3.put(
					"child",
					getResources().getString(
							R.string.fan_speed_mode_advanced));
			childFanSpeed.add(childFanSpeedData3);
			Map<String, String> childFanSpeedData4 = new HashMap<String, String>();
			childFanSpeedData4.put(
					"child",
					getResources().getString(
							R.string.fan_speed_mode_colorboost));
			childFanSpeed.add(childFanSpeedData4);

			// add nahimic list
			List<Map<String, String>> childNahimic = new ArrayList<Map<String, String>>();
			// Nahimic labels are parsed from the same reply buffer as nahimicList, so positions
			// match while that buffer is unchanged.
			if (byteSocketServerReceivedExtra != null) {
				int dataStartIndex = 8;
				String nahimicModes = new String(byteSocketServerReceivedExtra, dataStartIndex,
						byteSocketServerReceivedExtra.length - dataStartIndex);

				String[] tempDataArray = nahimicModes.split(";");
				for (int i = 0; i < tempDataArray.length; i++) {
					Map<String, String> childNahimicData = new HashMap<String, String>();
					childNahimicData.put("child", tempDataArray[i]);
					childNahimic.add(childNahimicData);
				}
			}

			// set volume mode childs with blank
			List<Map<String, String>> childVolume = new ArrayList<Map<String, String>>();

			// second level, add all items into childs array
			List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
			if (showShiftMode)
				childs.add(childShift);
			if (showFanSpeed)
				childs.add(childFanSpeed);
			if (showLEDTheme)
				childs.add(childLEDTheme);
			if (showNahimic)
				childs.add(childNahimic);
			if (showColorTheme)
				childs.add(childColorTheme);

			// The volume group gets an empty list; the adapter reports no children for it anyway.
			childs.add(childVolume);

			ExpandableTunerAdapter viewAdapter = new ExpandableTunerAdapter(getActivity(),	groups, childs);

			// bind all data to lstTuner
			lstTuner.setAdapter(viewAdapter);

		} catch (Exception ex) {

		}
	}

	/**
	 * Builds the profile adapter: one group per profile name, or one group with an empty name when
	 * there are none, and one child per stored ProfileSettings in stored order. Exceptions are
	 * swallowed and the previous adapter stays.
	 */
	private void fillProfileList() {
		try {
			if (profileList != null) {
				List<Map<String, String>> groups = new ArrayList<Map<String, String>>();

				for (int i = 0; i < profileList.size(); i++) {
					Map<String, String> groupItem = new HashMap<String, String>();
					groupItem.put("group", profileList.get(i).ProfileName);

					groups.add(groupItem);
				}

				if (groups.size() <= 0) {
					Map<String, String> groupEmpty = new HashMap<String, String>();
					groupEmpty.put("group", "");

					groups.add(groupEmpty);
				}

				// add profile child data, childs need special data structure
				List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();

				for (int i = 0; i < profileList.size(); i++) {
					int profileSettingsCount = profileList.get(i).profileSettings.size();
					List<Map<String, Object>> childProfile = new ArrayList<Map<String, Object>>();

					for (int j = 0; j < profileSettingsCount; j++) {
						Map<String, Object> dataChild = new HashMap<String, Object>();
						dataChild.put("child", profileList.get(i).profileSettings.get(j));

						childProfile.add(dataChild);
					}

					childs.add(childProfile);
				}

				ExpandableProfileAdapter viewAdapter = new ExpandableProfileAdapter(getActivity(), groups, childs);

				lstProfile.setAdapter(viewAdapter);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Adapter for the profile list: groups are name maps and children wrap ProfileSettings objects
	 * under the key "child". Rows read icons from profileList by position and selection by name,
	 * so groups must be built from profileList in its own order.
	 */
	public class ExpandableProfileAdapter extends BaseExpandableListAdapter {

		List<Map<String, String>> groups;
		List<List<Map<String, Object>>> childs;
		private Context context;

		public ExpandableProfileAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, Object>>> childs) {
			try {
				this.groups = groups;
				this.childs = childs;
				this.context = context;

			} catch (Exception ex) {

			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Builds a setting row each time without reusing convertView; the row shows the setting's
		 * icon, its name and the label of the chosen value. Any failure returns null.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			LinearLayout layout = null;

			try {
				// The child map holds a ProfileSettings under "child", as fillProfileList stored
				// it.
				ProfileSettings setting = (ProfileSettings) ((Map<String, Object>) getChild(groupPosition, childPosition)).get("child");

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				layout = (LinearLayout) inflater.inflate(R.layout.list_group_profile_child, null);

				// Sizing also stores the label box size that profile group text sizing reads.
				updateUIListProfileGroupChild(layout);

				ImageView ivGroup = (ImageView) layout.findViewById(R.id.ivGroup);
				ivGroup.setBackgroundResource(setting.IconID);

				TextView tvSetting = (TextView) layout.findViewById(R.id.tvSetting);
				tvSetting.setText(getSettingName(setting.SettingID, setting.Status));

				TextView tvSettingIndex = (TextView) layout.findViewById(R.id.tvSettingIndex);
				tvSettingIndex.setText(getSettingIndexMappingString(
						setting.SettingID, setting.Status, setting.Index));
			} catch (Exception ex) {
				layout = null;
			}

			return layout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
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

		/**
		 * Reuses convertView when given, sizes it, sets the name, decodes the profile's icon when
		 * present, and marks the active profile with the checked image and a dark background. A
		 * failure returns null.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			LinearLayout linearLayout = null;
			try {
				String sGroupName = groups.get(groupPosition).get("group");

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {
					linearLayout = (LinearLayout) inflater.inflate(R.layout.list_group_profile, null);
				} else {
					linearLayout = (LinearLayout) convertView;
				}

				updateUIListProfileGroup(linearLayout);

				// get TextView
				TextView textView = (TextView) linearLayout.findViewById(R.id.tvGroup);
				textView.setText(sGroupName);

				// get Icon
				ImageView ivProfileMode = (ImageView) linearLayout.findViewById(R.id.ivProfileMode);

				byte[] icon = profileList.get(groupPosition).Icon;
				if (icon != null) {
					Bitmap image = getBitmap(icon);
					ivProfileMode.setImageBitmap(image);
				}

				// get up & down arrow image
				ImageView imageIndicator = (ImageView) linearLayout
						.findViewById(R.id.ivGroupIndicator);
				if (isExpanded)
					imageIndicator.setImageResource(R.drawable.arrow_up);
				else
					imageIndicator.setImageResource(R.drawable.arrow_down);

				// get checked status
				ImageView ivCheck = (ImageView) linearLayout
						.findViewById(R.id.ivCheck);
				// Finds the profile whose name is the row text.
				Profile profile = null;
				// If two profiles share a name, the first one decides the check state.
				for (int i = 0; i < profileList.size(); i++) {
					profile = profileList.get(i);
					if (profile.ProfileName.equals(sGroupName)) {
						break;
					}
					profile = null;
				}

				if (profile != null) {
					if (profile.Selected) {
						ivCheck.setBackgroundResource(R.drawable.performance_checked);
						linearLayout.setBackgroundColor(Color.parseColor("#474343"));
					} else {
						ivCheck.setBackgroundResource(R.drawable.performance_uncheck);
						linearLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}

				// bind imageview check's click event handler
				ivCheck.setOnClickListener(lstProfileImageViewCheckClick);
			} catch (Exception ex) {
				Log.d("TunerFragment", "profile : " + ex.toString());
				linearLayout = null;
			}

			return linearLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Keeps at most one profile open: expanding one collapses every other.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			int iLen = getGroupCount();

			for (int i = 0; i < iLen; i++) {
				if (i != groupPosition) {
					lstProfile.collapseGroup(i);
				}
			}
		}

		// decode the first valid bitmap found at any offset in the icon data
		private Bitmap getBitmap(byte[] input) {
			// Each failed offset costs a full decode attempt, up to one per byte; null comes back
			// when no offset decodes.
			Bitmap bitmapReturn = null;

			for (int i = 0; i < input.length; i++) {
				try {
					bitmapReturn = BitmapFactory.decodeByteArray(input, i,
							input.length - i);
					if (bitmapReturn != null) {
						break;
					}
				} catch (Exception ex) {

				}
			}

			return bitmapReturn;
		}

		// click on a profile's check image applies that profile
		public View.OnClickListener lstProfileImageViewCheckClick = new View.OnClickListener() {
			// Marks the tapped profile as the only active one, both in profileList and on the
			// visible rows, then applies it like the Apply button. getChildAt only returns rows
			// currently on screen, so off-screen rows take their state from profileList when
			// redrawn. The profile is found by the name shown in the row.
			@Override
			public void onClick(View v) {
				try {
					// make all other selected profile to unselected
					for (int i = 0; i < profileList.size(); i++) {
						profileList.get(i).Selected = false;
					}

					// refresh all layout to unchecked
					int countAllGroupAndChild = lstProfile.getCount();
					for (int i = 0; i < countAllGroupAndChild; i++) {
						LinearLayout layoutGroup = (LinearLayout) lstProfile.getChildAt(i);
						if (layoutGroup != null) {
							ImageView ivCheck = (ImageView) layoutGroup.findViewById(R.id.ivCheck);
							if (ivCheck != null) {
								ivCheck.setBackgroundResource(R.drawable.performance_uncheck);
								layoutGroup.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}

					v.setBackgroundResource(R.drawable.performance_checked);

					// change the layout's background color
					LinearLayout parentView = (LinearLayout) v.getParent();
					// The check image sits directly in the group row, so its parent is the row
					// whose background and name are used.
					parentView.setBackgroundColor(Color.parseColor("#474343"));

					TextView tv = (TextView) parentView.findViewById(R.id.tvGroup);
					String profileCurrentName = tv.getText().toString();

					Profile profile = null;
					for (int i = 0; i < profileList.size(); i++) {
						profile = profileList.get(i);
						if (profile.ProfileName.equals(profileCurrentName)) {
							profile.Selected = true;
							break;
						} else
							profile = null;
					}

					// write back current selected profile
					int profileSelectedIndex = -1;
					if (profile != null)
						profileSelectedIndex = profile.ProfileIndex;

					writeBackProfileSelectedIndex = profileSelectedIndex;

					writeSystemTunerData(writeBackProfileSelectedIndex);

					String appliedMessage = getString(R.string.has_been_applied);
					appliedMessage = appliedMessage.replace("XXXX",	profileList.get(writeBackProfileSelectedIndex).ProfileName);
					
					Toast toast = Toast.makeText(thisActivity, appliedMessage, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							layoutProfileList.getHeight() + layoutTunerTitleBar.getHeight());
					toast.show();
				} catch (Exception ex) {
					Log.d("TunerFragment", "lstProfileImageViewCheckClick : " + ex.toString());
				}
			}
		};
	}
	
	/**
	 * Returns the title for a setting row; color theme uses Status to pick true color or RGB,
	 * treating any Status other than 1 as RGB. An unknown setting id gives an empty string.
	 */
	private String getSettingName(int settingID, int settingStatus) {
		String sReturn = null;

		try {
			sReturn = "";
			switch (settingID) {
			case SETTING_SHIFT:
				sReturn = getString(R.string.shift);
				break;
			case SETTING_FAN_SPEED:
				sReturn = getString(R.string.fan_speed_tuner);
				break;
			case SETTING_LED_THEME:
				sReturn = getString(R.string.led_editor);
				break;
			case SETTING_NAHIMIC:
				sReturn = getString(R.string.nahimic);
				break;
			case SETTING_COLOR_THEME:
				sReturn = settingStatus == colorThemeTrueColor ? getString(R.string.color_theme_true_color) : getString(R.string.color_theme_rgb);
				break;
			}
		} catch (Exception ex) {

		}

		return sReturn;
	}

	/**
	 * Maps a stored choice to its label in the server's numbering, which differs from tuner list
	 * positions for shift and true color; for example true color index 4 is antiblue, which the
	 * tuner list shows at position 1. Out-of-range indexes give an empty string, and a Nahimic
	 * index beyond the mode list throws inside the try and also gives an empty string.
	 */
	private String getSettingIndexMappingString(int settingID, int settingStatus, int settingIndex) {
		String sReturn = null;

		try {
			sReturn = "";
			switch (settingID) {
			case SETTING_SHIFT:
				switch (settingStatus) {
				case shiftModeOldThree:
					sReturn = settingIndex == 0 ? getString(R.string.shift_mode_sport)
							: (settingIndex == 1 ? getString(R.string.shift_mode_comfort)
									: (settingIndex == 2 ? getString(R.string.shift_mode_green)
											: ""));
					break;
				// The DC variant has no turbo or sport entries, so only 2 to 4 map to labels.
				case shiftModeDC:
					sReturn = settingIndex == 2 ? getString(R.string.shift_mode_new_comfort)
							: (settingIndex == 3 ? getString(R.string.shift_mode_new_eco)
									: (settingIndex == 4 ? getString(R.string.shift_mode_new_user)
											: ""));
					break;
				// NotOC lacks only turbo, so 1 to 4 map to labels.
				case shiftModeNotOC:
					sReturn = settingIndex == 1 ? getString(R.string.shift_mode_new_sport)
							: (settingIndex == 2 ? getString(R.string.shift_mode_new_comfort)
									: (settingIndex == 3 ? getString(R.string.shift_mode_new_eco)
											: (settingIndex == 4 ? getString(R.string.shift_mode_new_user)
													: "")));
					break;
				case shiftModeOC:
				case shiftModeOCForOldDCVersion:
					sReturn = settingIndex == 0 ? getString(R.string.shift_mode_new_turbo)
							: (settingIndex == 1 ? getString(R.string.shift_mode_new_sport)
									: (settingIndex == 2 ? getString(R.string.shift_mode_new_comfort)
											: (settingIndex == 3 ? getString(R.string.shift_mode_new_eco)
													: (settingIndex == 4 ? getString(R.string.shift_mode_new_user)
															: ""))));
					break;
				}
				break;

			case SETTING_FAN_SPEED:
				sReturn = settingIndex == 0 ? getString(R.string.fan_speed_mode_auto)
						: (settingIndex == 1 ? getString(R.string.fan_speed_mode_basic)
								: (settingIndex == 2 ? getString(R.string.fan_speed_mode_advanced)
										: (settingIndex == 3 ? getString(R.string.fan_speed_mode_colorboost)
												: "")));
				break;
			case SETTING_LED_THEME:
				sReturn = settingIndex == 0 ? getString(R.string.scenario) + " 1"
						: (settingIndex == 1 ? getString(R.string.scenario) + " 2"
								: (settingIndex == 2 ? getString(R.string.scenario) + " 3"
										: (settingIndex == 3 ? getString(R.string.scenario) + " 4"
												: (settingIndex == 4 ? getString(R.string.scenario) + " 5"
														: ""))));
				break;
			case SETTING_NAHIMIC:
				sReturn = nahimicList.get(settingIndex).ChildName;
				break;
			case SETTING_COLOR_THEME:
				switch (settingStatus) {
				case colorThemeTrueColor:
					sReturn = settingIndex == 0 ? getString(R.string.color_theme_srgb)
							: (settingIndex == 1 ? getString(R.string.color_theme_designer)
									: (settingIndex == 2 ? getString(R.string.color_theme_gamer)
											: (settingIndex == 3 ? getString(R.string.color_theme_movie)
													: (settingIndex == 4 ? getString(R.string.color_theme_antiblue)
															: (settingIndex == 5 ? getString(R.string.color_theme_office)
																	: "")))));
					break;
				case colorThemeRGB:
					sReturn = settingIndex == 0 ? getString(R.string.color_theme_new_standard)
							: (settingIndex == 1 ? getString(R.string.color_theme_new_antiblue)
									: (settingIndex == 2 ? getString(R.string.color_theme_new_gaming)
											: (settingIndex == 3 ? getString(R.string.color_theme_new_movie)
													: (settingIndex == 4 ? getString(R.string.color_theme_new_office)
															: (settingIndex == 5 ? getString(R.string.color_theme_new_light)
																	: "")))));
					break;
				}

				break;
			}
		} catch (Exception ex) {

		}

		return sReturn;
	}

	/**
	 * Adapter for the tuner list. The last group is always volume and has no children; every other
	 * group row shows its title, the checked entry of the matching GroupChild list and an arrow.
	 * Groups are identified by title text, and child rows are built fresh on every call.
	 */
	public class ExpandableTunerAdapter extends BaseExpandableListAdapter {
		List<Map<String, String>> groups;
		List<List<Map<String, String>>> childs;
		private Context context;

		public ExpandableTunerAdapter(Context context,
				List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Recomputed on each call from the list's adapter, which is this adapter once set, so
			// the volume position follows the current group count.
			int positionGroupVolume = lstTuner.getExpandableListAdapter().getGroupCount() - 1;
			return groupPosition == positionGroupVolume ? null : childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			int positionGroupVolume = lstTuner.getExpandableListAdapter().getGroupCount() - 1;
			return groupPosition == positionGroupVolume ? 0 : childPosition;
		}

		/**
		 * Builds a child row: unselected entries get a grey background and lighter text while the
		 * checked one keeps the layout's look. An entry counts as checked only if its stored name
		 * equals the row text and its flag is set. Shift rows the current variant lacks are
		 * hidden. Failures are logged and return null.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout linearLayout = null;
			try {
				int positionGroupVolume = lstTuner.getExpandableListAdapter().
						getGroupCount() - 1;
				
				// volume will not need to inflate
				if(groupPosition == positionGroupVolume)
					return linearLayout;
				
				String sGroupName = groups.get(groupPosition).get("group");
				String text = childs.get(groupPosition).get(childPosition).get("child");

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				linearLayout = (LinearLayout) inflater.inflate(
						R.layout.list_group_tuner_child, null);
				
				updateUIListTunerGroupChild(linearLayout);
				
				TextView tv = (TextView) linearLayout
						.findViewById(R.id.tvChild);
				tv.setText(text);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTunerGroupChild);

				// make selected child different background
				LinearLayout layoutBackground = (LinearLayout) linearLayout
						.findViewById(R.id.layoutBackground);
				TextView tvChild = (TextView) linearLayout
						.findViewById(R.id.tvChild);
				int currentsdk = android.os.Build.VERSION.SDK_INT;

				// ////
				if (sGroupName.equals(getResources().getString(
						colorThemeType <= 1 ? R.string.color_theme_true_color
								: R.string.color_theme_rgb))) {
					// Rows are matched to GroupChild entries by position, which is why
					// fillTunerList and getSystemTunerData list entries in the same order.
					GroupChild obj = colorThemeList.get(childPosition);
					if (!text.equals(obj.ChildName) || !obj.Selected) {
						layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
						tvChild.setTextColor(Color.parseColor("#B4B4B5"));
					}
				}

				// ////
				if (sGroupName.equals(getResources().getString(
						R.string.led_editor))) {
					GroupChild obj = ledEditorList.get(childPosition);
					if (!text.equals(obj.ChildName) || !obj.Selected) {
						layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
						tvChild.setTextColor(Color.parseColor("#B4B4B5"));
					}
				}

				// //////
				if (sGroupName.equals(getResources().getString(
						R.string.shift))) {
					GroupChild obj = shiftList.get(childPosition);
					if (!text.equals(obj.ChildName) || !obj.Selected) {
						layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
						tvChild.setTextColor(Color.parseColor("#B4B4B5"));
					}
				}

				// ///////
				if (sGroupName.equals(getResources().getString(
						R.string.fan_speed_tuner))) {
					GroupChild obj = fanSpeedList.get(childPosition);
					if (!text.equals(obj.ChildName) || !obj.Selected) {
						layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
						tvChild.setTextColor(Color.parseColor("#B4B4B5"));
					}
				}

				// ///////
				if (sGroupName.equals(getResources().getString(  R.string.shift))) {
				
					// hide the entries the current shift mode type does not support
					switch (shiftModeType) {
					// DC hides turbo and sport at positions 0 and 1, NotOC hides turbo at 0, and
					// the old and OC variants show every row.
					case shiftModeOldThree:
						layoutBackground.setVisibility(View.VISIBLE);
						break;
					case shiftModeDC:
						if (childPosition == 0 || childPosition == 1)
							layoutBackground.setVisibility(View.GONE);
						else
							layoutBackground.setVisibility(View.VISIBLE);
						break;
					case shiftModeNotOC:
						if (childPosition == 0)
							layoutBackground.setVisibility(View.GONE);
						else
							layoutBackground.setVisibility(View.VISIBLE);
						break;
					case shiftModeOC:
					case shiftModeOCForOldDCVersion:
						layoutBackground.setVisibility(View.VISIBLE);
						break;
					}
				}

				// ///////
				if (sGroupName.equals(getResources().getString(R.string.nahimic))) {
						GroupChild obj = nahimicList.get(childPosition);
						if (!text.equals(obj.ChildName) || !obj.Selected) {
							layoutBackground.setBackgroundColor(Color.parseColor("#514D4C"));
							tvChild.setTextColor(Color.parseColor("#B4B4B5"));
						}
				}
			} catch (Exception ex) {
				linearLayout = null;
				Log.d("TunerFragment", "getChildView " + ex.toString());
			}

			return linearLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int positionGroupVolume = lstTuner.getExpandableListAdapter().getGroupCount() - 1;
			return groupPosition == positionGroupVolume ? 0 : childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			int positionGroupVolume = lstTuner.getExpandableListAdapter().getGroupCount() - 1;
			return groupPosition == positionGroupVolume ? null : groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Inflates a volume row or a tuner group row depending on the title. The volume row stores
		 * its seek bar and icons in the fragment fields and sets progress from serverVolume; other
		 * rows get an icon, the title and the label of the checked entry. Any failure is logged
		 * and returns null.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LinearLayout linearLayout = null;
			try {
				String sGroupName = groups.get(groupPosition).get("group");

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (sGroupName.equals(getResources().getString(
						R.string.volume))) {
					linearLayout = (LinearLayout) inflater.inflate(
							R.layout.list_group_volume, null);
					
					seekbarVolume = (SeekBar) linearLayout
							.findViewById(R.id.seekbarVolume);
					// Each rebuild of the volume row attaches a fresh listener, so releasing the
					// bar sends the current settings.
					seekbarVolume.setOnSeekBarChangeListener(new seekbarChangeListener());

					try {
						// Masking keeps 7 bits, so a negative byte still gives a progress from 0
						// to 127; for example -1 gives 127.
						seekbarVolume.setProgress(serverVolume & 0x7F);
					} catch (Exception ex) {
					}

					imageVolumeMute = (ImageView) linearLayout.findViewById(R.id.ivGroup);
					imageVolumeMute.setImageResource(R.drawable.mute);

					imageVolumeEnd = (ImageView) linearLayout.findViewById(R.id.ivGroupEnd);
					imageVolumeEnd.setImageResource(R.drawable.volume);
				} else {
					linearLayout = (LinearLayout) inflater.inflate(R.layout.list_group_tuner, null);
				}
				
				// Volume rows are sized by the volume branch of updateUIListTunerGroup, which
				// recognizes them by layout id.
				updateUIListTunerGroup(linearLayout);

				ImageView ivGroup = (ImageView) linearLayout
						.findViewById(R.id.ivGroup);

				// set group left side icons
				if (sGroupName.equals(getResources().getString(
						R.string.color_theme_true_color)))
					ivGroup.setBackgroundResource(R.drawable.true_color);
				if (sGroupName.equals(getResources().getString(
						R.string.color_theme_rgb)))
					ivGroup.setBackgroundResource(R.drawable.true_color);

				if (sGroupName.equals(getResources().getString(
						R.string.led_editor)))
					ivGroup.setBackgroundResource(R.drawable.led_editor);
				if (sGroupName.equals(getResources().getString(
						R.string.shift)))
					ivGroup.setBackgroundResource(R.drawable.shift);
				if (sGroupName.equals(getResources().getString(
						R.string.fan_speed_tuner)))
					ivGroup.setBackgroundResource(R.drawable.fan_speed);
				if (sGroupName.equals(getResources().getString(
						R.string.nahimic)))
					ivGroup.setBackgroundResource(R.drawable.nahimic);

				if (!sGroupName.equals(getResources().getString(
						R.string.volume))) {
					TextView tv = (TextView) linearLayout
							.findViewById(R.id.tvGroup);
					tv.setText(sGroupName);

					TextView tvSelected = (TextView) linearLayout
							.findViewById(R.id.tvGroupSelected);

					if (sGroupName.equals(getResources().getString(
							R.string.color_theme_true_color))
							|| sGroupName.equals(getResources().getString(
									R.string.color_theme_rgb))) {
						// Without a break the last checked entry wins; with none checked the label
						// keeps its layout text.
						for (int i = 0; i < colorThemeList.size(); i++) {
							GroupChild obj = colorThemeList.get(i);
							if (obj.Selected)
								tvSelected.setText(obj.ChildName);
						}
					}

					if (sGroupName.equals(getResources().getString(  R.string.led_editor))) {
						for (int i = 0; i < ledEditorList.size(); i++) {
							GroupChild obj = ledEditorList.get(i);
							if (obj.Selected)
								tvSelected.setText(obj.ChildName);
						}
					}

					if (sGroupName.equals(getResources().getString(   R.string.shift))) {
						for (int i = 0; i < shiftList.size(); i++) {
							GroupChild obj = shiftList.get(i);
							if (obj.Selected)
								tvSelected.setText(obj.ChildName);
						}
					}

					if (sGroupName.equals(getResources().getString(R.string.fan_speed_tuner))) {
						for (int i = 0; i < fanSpeedList.size(); i++) {
							GroupChild obj = fanSpeedList.get(i);
							if (obj.Selected)
								tvSelected.setText(obj.ChildName);
						}
					}

					if (sGroupName.equals(getResources().getString(  R.string.nahimic))) {
						for (int i = 0; i < nahimicList.size(); i++) {
							GroupChild obj = nahimicList.get(i);
							if (obj.Selected)
								tvSelected.setText(obj.ChildName);
						}
					}

					// group expanded and closed arrow image
					ImageView ivGroupIndicator = (ImageView) linearLayout
							.findViewById(R.id.ivGroupIndicator);
					if (isExpanded)
						ivGroupIndicator.setImageResource(R.drawable.arrow_up);
					else
						ivGroupIndicator
								.setImageResource(R.drawable.arrow_down);
				}
			} catch (Exception ex) {
				Log.d("TunerFragment", ex.toString());
				linearLayout = null;
			}

			return linearLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Expanding one group collapses all others, so at most one is open.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			int iLen = getGroupCount();

			for (int i = 0; i < iLen; i++) {
				if (i != groupPosition) {
					lstTuner.collapseGroup(i);
				}
			}
		}
	}
	
	/**
	 * Sends the current tuner settings when the user releases the volume bar rather than on each
	 * step, so one drag produces one write.
	 */
	class seekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Last progress seen; writeSystemTunerData reads the bar itself, not this value.
		 */
		private int progressValue = 0;

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean handErr) {
			progressValue = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			writeSystemTunerData(-1);
		}
	}
	
	/**
	 * Builds and sends the 9-byte set-settings command: group, code, profile, colorTheme, led,
	 * shift, fan, volume, nahimic. With a profile index of 0 or more, only the profile byte is
	 * sent and the six setting bytes are zero. With -1 the current tuner choices are sent and
	 * every local profile is unmarked.
	 */
	private void writeSystemTunerData(int profileSelectedIndex) {
		bWriteDataSuccessed = false;

		byte[] byteCommand;
		try {
			// A plain tuner write means no profile is active any more, so every local mark is
			// dropped.
			if (profileSelectedIndex <= -1) {
				writeBackProfileSelectedIndex = -1;

				for (int i = 0; i < profileList.size(); i++) {
					Profile obj = profileList.get(i);
					obj.Selected = false;
					profileList.set(i, obj);
				}
			}

			// (byte) 255 is 0xFF on the wire and -1 in Java; it is sent for the profile and for
			// every setting whose group is hidden or has nothing checked.
			byte currentProfile = (byte) 255;
			if (profileSelectedIndex > -1)
				currentProfile = (byte) profileSelectedIndex;

			byte colorTheme = (byte) 255;
			if (showColorTheme) {
				switch (colorThemeType) {
				case colorThemeTrueColor:
					for (int j = 0; j < colorThemeList.size(); j++) {
						GroupChild childTrueColor = colorThemeList.get(j);
						if (childTrueColor.Selected) {
							// Reverse of the mapping in getSystemTunerData, from list position to
							// the server's number: position 1, antiblue, sends 4, and position 0,
							// gamer, sends 2.
							switch (j) {
							case 0:
								colorTheme = 2;
								break;
							case 1:
								colorTheme = 4;
								break;
							case 2:
								colorTheme = 0;
								break;
							case 3:
								colorTheme = 1;
								break;
							case 4:
								colorTheme = 5;
								break;
							case 5:
								colorTheme = 3;
								break;
							}
							break;
						}
					}

					break;
				case colorThemeRGB:
					for (int i = 0; i < colorThemeList.size(); i++) {
						GroupChild child = colorThemeList.get(i);
						if (child.Selected) {
							colorTheme = (byte) i;
							break;
						}
					}
					break;
				}
			}

			byte ledEditor = (byte) 255;
			// The remaining settings send the checked position as is; for example with Scenario 3
			// checked the LED byte is 2.
			if (showLEDTheme) {
				for (int i = 0; i < ledEditorList.size(); i++) {
					GroupChild child = ledEditorList.get(i);
					if (child.Selected) {
						ledEditor = (byte) i;
						break;
					}
				}
			}

			byte shiftMode = (byte) 255;
			if (showShiftMode) {
				for (int i = 0; i < shiftList.size(); i++) {
					GroupChild child = shiftList.get(i);
					if (child.Selected) {
						shiftMode = (byte) i;
						break;
					}
				}
			}

			byte fanMode = (byte) 255;
			if (showFanSpeed) {
				for (int i = 0; i < fanSpeedList.size(); i++) {
					GroupChild child = fanSpeedList.get(i);
					if (child.Selected) {
						fanMode = (byte) i;
						break;
					}
				}
			}

			// volume is sent in the range 0-127
			int volumeTemp = seekbarVolume.getProgress() & 0x7F;
			// For example progress 100 stays 100 while 200 would become 72. seekbarVolume must
			// already exist, otherwise the catch below ends the write without sending.
			byte volume = (byte) volumeTemp;

			byte nahimicMode = (byte) 255;
			if (showNahimic) {
				for (int i = 0; i < nahimicList.size(); i++) {
					GroupChild child = nahimicList.get(i);
					if (child.Selected) {
						nahimicMode = (byte) i;
						break;
					}
				}
			}

			// tuner setting command
			if (profileSelectedIndex >= 0) 
			{

				byteCommand = new byte[] { 
					Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA, 
					Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_REQUEST,
					currentProfile, 
					0, 
					0, 
					0, 
					0, 
					0, 
					0 };
			} 
			else
			{
				byteCommand = new byte[] { 
					Constants.CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA, 
					Constants.CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_REQUEST,
					currentProfile, 
					colorTheme, 
					ledEditor, 
					shiftMode, 
					fanMode,
					volume, 
					nahimicMode };
			}
		} catch (Exception ex) {
			Log.d("tuner", "error");
			return;
		}

		try {
			// get current selected server ip
			String sServerIP = "127.0.0.1";
			try { 
				sServerIP = thisActivity.serverIP;
			} catch (Exception Ex) {}
			
			// Sockets may not be used on Android's main thread, so the send runs on its own
			// thread; the caller does not wait for it. Unlike the request helpers, this sends
			// even when the address is the loopback default.
			Thread fst = new Thread(new SendCommandToSocketServer(sServerIP, byteCommand, socket));
			fst.start();
			
			// show process dialog to notify users
			Intent iShowProcessDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
			iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
			iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_PROCESS_DIALOG_SHOW);
			// Raises the sync dialog through MyReceiver; the dialog closes itself after one second
			// or when updateUIData sends the hide message.
			thisActivity.sendBroadcast(iShowProcessDialog);
			
		} catch (Exception ex) {
			Log.d("tuner", "error");
		}
	}
	
	/**
	 * Builds and shows the leave-profile confirmation: a message naming the active profile plus
	 * Yes and No buttons, sized from the screen. Yes drops the profile by writing plain tuner
	 * settings and switches to tuner mode, while No only closes. The popup is created at full
	 * screen size and focusable, centered on the activity's main layout.
	 */
	private void initPopupWindow() {

		LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
		// inflate global layout
		View popupWindowView = layoutInflater.inflate(
				R.layout.popup_tuner_profile, null);

		// get Button in the layout
		Button btnPopupYes = (Button) popupWindowView.findViewById(R.id.btnPopupYes);
		Button btnPopupNo = (Button) popupWindowView.findViewById(R.id.btnPopupNo);
		View lineSeperator = (View) popupWindowView.findViewById(R.id.lineSeperator);
		TextView tvMessage = (TextView) popupWindowView.findViewById(R.id.tvLeaveProfile);

		final float percentagePopupHeight = 0.28f, percentagePopupWidth = 0.8f;

		int popupHeight = (int) (Global.pixelHeight * percentagePopupHeight);
		int popupWidth = (int) (Global.pixelWidth * percentagePopupWidth);

		final float percentageTextViewMessageHeight = 0.7f;
		final float percentageButtonOKHeight = 0.29f, percentageMargin = 0.01f;

		// Example on 1920 by 1080: popup 537 by 864, margin (int)(537 × 0.01) = 5, message 375
		// high and 854 wide with 128 pixel side padding, each button 155 high and (864 − 15) / 2 =
		// 424 wide.
		int margin = (int) (popupHeight * percentageMargin);
		
		// message
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMessage
				.getLayoutParams();
		layoutParams.height = (int) (popupHeight * percentageTextViewMessageHeight);
		layoutParams.width = popupWidth - margin * 2;
		layoutParams.setMargins(margin, margin, margin, 0);
		tvMessage.setLayoutParams(layoutParams);
		
		// padding left and right
		int padding = (int) (layoutParams.width * 0.15);
		tvMessage.setPadding(padding, 0, padding, 0);
		
		String modeName = "";
		// Without a break the last active profile's name is used; with none active the name is
		// empty.
		for (int i = 0; i < profileList.size(); i++) 
		{
			if (profileList.get(i).Selected )
				modeName = profileList.get(i).ProfileName;
		}
		
		// set message language translation
		String message = getString(R.string.do_you_want_to_leave).replace( "XXXX", modeName);
		tvMessage.setText(message);
		
		// adjust button to equal distribute
		layoutParams = (LinearLayout.LayoutParams) btnPopupYes.getLayoutParams();
		layoutParams.height = (int) (popupHeight * percentageButtonOKHeight);
		layoutParams.width = (int) ((popupWidth - margin * 3) / 2.0f);
		layoutParams.setMargins(margin, 0, 0, margin);
		 btnPopupYes.setLayoutParams(layoutParams);
		
		// set text size
		btnPopupYes.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
		// The message text reuses the Yes button's text size.
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
		
		// line seperator
		layoutParams = (LinearLayout.LayoutParams) lineSeperator.getLayoutParams();
		layoutParams.height = (int)(popupHeight * percentageButtonOKHeight);
		layoutParams.width = margin;
		lineSeperator.setLayoutParams(layoutParams);
		
		layoutParams = (LinearLayout.LayoutParams) btnPopupNo.getLayoutParams();
		layoutParams.height = (int)(popupHeight * percentageButtonOKHeight);
		layoutParams.width = (int) ((popupWidth - margin * 3) / 2.0f);
		layoutParams.setMargins(0, 0, margin, margin);
		btnPopupNo.setLayoutParams(layoutParams);
		
		// set text size
		btnPopupNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (layoutParams.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE));
		
		btnPopupYes.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The write drops the active profile before restyling, and fillProfileList then
				// redraws the rows without a check.
				if (popupWindow != null) {
					// dismiss the popup window
					popupWindow.dismiss();
					popupWindow = null;
					
					mode = MODE_TUNER;
					writeSystemTunerData(-1);
					changeLayoutButtonStyles();		
					fillProfileList();
				}
			}
		});

		btnPopupNo.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					// dismiss the popup window
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// create PopupWindow
		popupWindow = new PopupWindow(popupWindowView, Global.pixelWidth,
				Global.pixelHeight, true);

		popupWindow.showAtLocation(thisActivity.mainLayout, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, 0, 0);

		popupWindow.setFocusable(true);
	}

	/**
	 * The open confirmation popup, or null; Yes and No set it back to null after dismissing it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Dismisses any popup already open before building a new one, so at most one exists; errors
	 * are only logged.
	 */
	private void showPopupWindow() {
		try {
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			initPopupWindow();
			
		} catch (Exception ex) {
			Log.d("PerformanceFragment:", ex.toString());
		}
	}
	
	/**
	 * Dispatches tuner broadcasts. Server codes drive the loading chain: each result is parsed
	 * into the fields and then triggers the next request, and the profile chain ends by requesting
	 * icons and filling the profile list. Internal codes switch views, manage updateTimer and show
	 * or hide the sync dialog. Any exception is logged and skips the rest of that message.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				// A missing extra reads as 0 from Bundle.getInt.
				int iMessageSource = bundle.getInt(Constants.BROADCAST_MESSAGE_SOURCE);
				Log.d("BroadcastSource", String.valueOf(iMessageSource));
				int iMessageToDo = bundle.getInt(Constants.BROADCAST_MESSAGE_TODO);

				// A source other than internal means the message came from the socket receiver; an
				// internal source means it came from this app's activity or fragments.
				if(iMessageSource != Constants.MESSAGE_SOURCE_INTERNAL) {
					// message come from server to do
					switch (iMessageToDo) {
					case Constants.MSG_UPDATEUI_TUNER:
						// The sync dialog is raised only once per fragment instance; later
						// refreshes only update the view.
						if(firstTimeInitializeUI) 
						{
							// set process dialog to notify  user wait for sync data
							Intent iShowProcessDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
							iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
							iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_PROCESS_DIALOG_SHOW);
							thisActivity.sendBroadcast(iShowProcessDialog);
							firstTimeInitializeUI = false;
						}

						updateUIData();
						Log.d("TunerFragment", "MSG_UPDATEUI_TUNER");
						break;
	
					case Constants.MSG_REGETDATA_TUNER:
						// update all data manually reget
						getNahimicDataCommandSend();
						// Both requests go out together, so their replies may arrive in either
						// order, and the Nahimic reply requests the status packet once more.
						getSystemTunerCommandSend();
						Log.d("TunerFragment", "MSG_REGETDATA_TUNER");
						break;
	
					case Constants.MSG_TUNER_GET_SYSTEM_TUNER_DATA_RESULT:
						getSystemTunerData();
						break;
	
					case Constants.MSG_TUNER_GET_NAHIMIC_DATA_RESULT:
						getNahimicData();
						break;
	
					case Constants.MSG_TUNER_GET_PROFILE_SETTING_DATA_RESULT:
						// Stores this profile's settings before scanning, so the profile just
						// answered no longer looks empty.
						setProfileListChildSetting();
						
						// start from get profile list group data
						if (profileList.size() <= 0) 
						{
							getProfileData();
						}
	
						// when profile list setting all have received, got icon for groups
						for (int i = 0; i < profileList.size(); i++) {
							Profile profile = profileList.get(i);
							// The first profile still without settings is requested and handling
							// stops; only when none is left do the icon request, list fill and
							// view refresh run.
							if (profile.profileSettings.size() <= 0) 
							{
								// 1.current profile settings not got, continue
								// get profile settings
								getProfileListChildSettingSendCommand(i);
								return;
							}
						}
						
						// 2.receive profile group icons
						int currentProfileIndex = 0;
						// Icons start at profile 0, and setProfileListGroupIcon requests the rest
						// one at a time.
						getProfileListGroupIconSendCommand(currentProfileIndex);
						
						// 3.fill profile data to ListView lstProfile
						fillProfileList();
						updateUIData();
						break;
						
					case Constants.MSG_TUNER_SET_PROFILE_GROUP_SETTINGS:
						// Same as the settings result but only continues the chain; the profile
						// list is not refilled here.
						setProfileListChildSetting();

						// request the settings of the next profile that has none yet
						for (int i = 0; i < profileList.size(); i++) {
							Profile profile = profileList.get(i);
							if (profile.profileSettings.size() <= 0) 
							{
								getProfileListChildSettingSendCommand(i);
								break;
							}
						}
						break;
						
					case Constants.MSG_TUNER_GET_PROFILE_ICON_RESULT:
						// set the first received icon that is not applied yet
						if(byteSocketServerReceivedIcon0 != null && profileList.get(0).Icon == null)
							setProfileListGroupIcon(0);
						else if(byteSocketServerReceivedIcon1 != null && profileList.get(1).Icon == null)
							setProfileListGroupIcon(1);
						else if(byteSocketServerReceivedIcon2 != null && profileList.get(2).Icon == null)
							setProfileListGroupIcon(2);
						else if(byteSocketServerReceivedIcon3 != null && profileList.get(3).Icon == null)
							setProfileListGroupIcon(3);
						else if(byteSocketServerReceivedIcon4 != null && profileList.get(4).Icon == null)
							setProfileListGroupIcon(4);
						
						// Each icon reply refills the profile list so the new icon shows, and
						// refreshes the view, which also hides the sync dialog.
						fillProfileList();
						updateUIData();
						break;

					default:
						break;
					}
				// message come from MainActivity to do
				} else {
					switch (iMessageToDo) {
					// Internal codes come from updateUIData and from other parts of the app; these
					// two select which panel is shown.
					case Constants.MSG_UPDATEUI_TUNER_LIST_VISIBLE:
						mode = MODE_TUNER;
						changeLayoutButtonStyles();
						Log.d("TunerFragment", "MSG_UPDATEUI_TUNER_LIST_VISIBLE");
						break;
						
					case Constants.MSG_UPDATEUI_PROFILE_VISIBLE:
						mode = MODE_PROFILE;
						changeLayoutButtonStyles();
						Log.d("TunerFragment", "MSG_UPDATEUI_PROFILE_VISIBLE");
						break;
					// Becoming the current page asks for Nahimic names again after 500 ms, which
					// leads to a fresh status packet; the dialog is raised only the first time.
					case Constants.MSG_TUNER_BE_THE_CURRENT_FRAGMENT:
						// ask for nahimic data again after a short delay
						handler.postDelayed(updateTimer, 500);
						
						if(firstTimeInitializeUI) 
						{
							// set process dialog to notify  user wait for sync data
							Intent iShowProcessDialog = new Intent(Constants.BROADCAST_MESSAGE_FILTER);
							iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_SOURCE, Constants.MESSAGE_SOURCE_INTERNAL);
							iShowProcessDialog.putExtra(Constants.BROADCAST_MESSAGE_TODO, Constants.MSG_TUNER_PROCESS_DIALOG_SHOW);
							thisActivity.sendBroadcast(iShowProcessDialog);
							firstTimeInitializeUI = false;
						}
							
						Log.d("TunerFragment", "MSG_TUNER_BE_THE_CURRENT_FRAGMENT");
						break;
						
					// Leaving the page cancels a pending updateTimer so no request goes out.
					case Constants.MSG_TUNER_NOT_THE_CURRENT_FRAGMENT:
						// remove all call back in the handler
						handler.removeCallbacks(updateTimer);
						Log.d("TunerFragment", "MSG_TUNER_NOT_THE_CURRENT_FRAGMENT");
						break;
					// A dialog already open is closed first so only one shows, and serverName
					// fills the XXXX placeholder of the synced text. The dismiss runnable reads
					// the field when it runs, so it closes whichever dialog is current by then.
					case Constants.MSG_TUNER_PROCESS_DIALOG_SHOW:
						// set process dialog to notify  user wait for sync data
						if(processDialog != null )
							processDialog.dismiss();
						
						String sync_complete = getResources().getString(R.string.synced).replace("XXXX", thisActivity.serverName);
						processDialog = ProgressDialog.show(thisActivity, "", sync_complete, true);
						// dismiss the process dialog after one second
						new Handler().postDelayed(new Runnable() {
						
							@Override
							public void run() {
			                    if (processDialog != null) {
			                    	processDialog.dismiss();
			                    }
							}
						}, 1000);
													
						Log.d("TunerFragment", "MSG_TUNER_PROCESS_DIALOG_SHOW");
						break;
						
					case Constants.MSG_TUNER_PROCESS_DIALOG_HIDE:
						if(processDialog != null )
							processDialog.dismiss();
						
						Log.d("TunerFragment", "MSG_TUNER_PROCESS_DIALOG_HIDE");
						break;
					}
				}
			} catch (Exception ex) {
				Log.d("MR_Tuner:", ex.toString());
			}
		}
		public MyReceiver() {
			Log.d("TunerFragment", "MyReceiver");
		}
	}
	
	/**
	 * Stops receiving: interrupts the receive thread, closes the socket and unregisters the
	 * receiver. Exceptions are swallowed, for example when no receiver was registered.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.i("TunerFragment", "onPause()............");
		try {
			if (threadReceiveSocketServerData != null) {
				if (!threadReceiveSocketServerData.isInterrupted())
					threadReceiveSocketServerData.interrupt();

				threadReceiveSocketServerData = null;
				// Closing the socket makes the next request or onResume create a new Socket, since
				// both check isClosed.
				socket.close();
			}

			// Unregisters through the application context, the same context onResume registers
			// with.
			getActivity().getApplicationContext().unregisterReceiver(receiver);
		} catch (Exception ex) {

		}
	}

	/**
	 * Starts receiving: registers MyReceiver for the tuner broadcast filter, makes sure an open
	 * socket exists, starts the receive thread, and schedules the Nahimic request that begins the
	 * loading chain one second later.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// From Android 13 the registration takes an export flag, and RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent by this app.
		IntentFilter iFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_FILTER);
		// Instantiating MyReceiver
		receiver = new MyReceiver();
		// Registering MyReceiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().getApplicationContext().registerReceiver(receiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().getApplicationContext().registerReceiver(receiver, iFilter);

		if (socket == null || socket.isClosed())
			socket = new Socket();

		// The receive thread gets the shared socket, the fragment held by the activity's carousel
		// adapter, the activity and the tuner fragment id.
		threadReceiveSocketServerData = new Thread(new ReceiveSocketServerData(socket, thisActivity.carouselFragment.adapter.tunerFragment, thisActivity, Constants.FRAGMENT_TUNER));
		threadReceiveSocketServerData.start();		
		
		// ask for nahimic data after one second
		handler.postDelayed(updateTimer, 1000);
		
	}

	// request nahimic data from the server
	private Runnable updateTimer = new Runnable() {
		// Runs on the handler's thread and only starts the request; the send itself happens on its
		// own thread.
		public void run() {
			getNahimicDataCommandSend();
		}
	};

}
