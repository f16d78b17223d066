/*
 * Builds and sizes a menu screen that sits inside the main activity's paged carousel. Every view
 * is sized in code from fractions of Global.pixelWidth and Global.pixelHeight, and one label text
 * size is shared across the menu buttons. The screen has a title bar, three large buttons and a
 * panel with a rating bar, a suggestion box and a submit button. onCreateView finds the views,
 * sizes them, then wires the click listeners. The back button and the fragment's onBackPressed
 * both go through menuBackClick, which shows the buttons again, hides the panel and re-enables
 * carousel paging through pagingEnable.
 */
package com.telvevel.msigdragondashboard2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

public class MenuFragment extends RootFragment {
    /**
     * Fractions of the screen height and width shared by the rate and forum buttons; the unlink
     * button uses its own 0.09 and 0.8 instead.
     */
    float percentageLayoutButtonHeight = 0.17f;
    float percentageLayoutButtonWidth = 0.9f;
    /**
     * Pixel text size for the button labels, set once by getTextSizeLayoutButton and read by all
     * three button sizing methods; it is 0 until that call runs.
     */
    int textSizeLayoutButton;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * menuBackClick posts enablePaging through it.
     */
    private Handler handler = new Handler();
    LinearLayout fragmentMenu;
    LinearLayout layoutMenuTitleBar, layoutMenu, layoutMenuButtons, layoutRateAPP, layoutButtonMenuBack;
    ImageView ivMenuBack;
    TextView tvMenuBack, tvMenuTitleBar;
    ImageButton ibMenu;
    View lineTitleBar;
    LinearLayout layoutButtonRateAPP, layoutButtonForum, layoutButtonUnlink;
    TextView tvRateAPP, tvForum, tvUnlink, tvServerName;
    ImageView ivLaunch, ivLink;
    TextView tvEnjoyDragonDashboard, tvVersion, tvTellUs;
    RatingBar ratingBar;
    EditText etSuggestion;
    Button btnSubmit;
    /**
     * Non-null only while a thanks popup exists, so a new popup can dismiss the old one first and
     * the OK button can clear it.
     */
    private PopupWindow popupWindowThanks;

    /**
     * Starts with all six received-data fields inherited from RootFragment set to null.
     */
    public MenuFragment() {
        byteSocketServerReceived = null;
        intSocketServerReceived = null;
        byteSocketServerReceivedExtra = null;
        intSocketServerReceivedExtra = null;
        byteSocketServerReceivedExtra2 = null;
        intSocketServerReceivedExtra2 = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_menu,
                container,
                false);
        try {
            thisActivity = (MainActivity) this.getActivity();
            // Screen sizes live in static Global fields; they are loaded here only when either is
            // still zero or negative, since every size below is a fraction of them.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) {
                Global.getGlobalVariables(thisActivity);
            }
            // Order matters: the views must be found before updateUI edits their layout params,
            // and the listeners need the found views.
            initializeViews(rootView);
            updateUI();
            setViewsEventHandler();
        } catch (Exception ex) {
            // Any failure is only logged, and the inflated view is still returned, possibly only
            // partly sized or without listeners.
            Log.d("MenuFragment", "onCreateView " + ex.toString());
        }

        return rootView;
    }

    private void initializeViews(View rootView) {
        fragmentMenu = (LinearLayout) rootView.findViewById(R.id.fragmentMenu);
        layoutMenuTitleBar = (LinearLayout) rootView.findViewById(R.id.layoutMenuTitleBar);
        layoutMenu = (LinearLayout) rootView.findViewById(R.id.layoutMenu);
        layoutMenuButtons = (LinearLayout) rootView.findViewById(R.id.layoutMenuButtons);
        layoutRateAPP = (LinearLayout) rootView.findViewById(R.id.layoutRateAPP);
        layoutButtonMenuBack = (LinearLayout) rootView.findViewById(R.id.layoutButtonMenuBack);
        ivMenuBack = (ImageView) rootView.findViewById(R.id.ivMenuBack);
        tvMenuBack = (TextView) rootView.findViewById(R.id.tvMenuBack);
        tvMenuTitleBar = (TextView) rootView.findViewById(R.id.tvMenuTitleBar);
        ibMenu = (ImageButton) rootView.findViewById(R.id.ibMenu);
        lineTitleBar = rootView.findViewById(R.id.lineTitleBar);
        layoutButtonRateAPP = (LinearLayout) rootView.findViewById(R.id.layoutButtonRateAPP);
        tvRateAPP = (TextView) rootView.findViewById(R.id.tvRateAPP);
        layoutButtonForum = (LinearLayout) rootView.findViewById(R.id.layoutButtonForum);
        tvForum = (TextView) rootView.findViewById(R.id.tvForum);
        layoutButtonUnlink = (LinearLayout) rootView.findViewById(R.id.layoutButtonUnlink);
        tvUnlink = (TextView) rootView.findViewById(R.id.tvUnlink);
        ivLink = (ImageView) rootView.findViewById(R.id.ivLink);
        tvServerName = (TextView) rootView.findViewById(R.id.tvServerName);
        ivLaunch = (ImageView) rootView.findViewById(R.id.ivLaunch);
        tvEnjoyDragonDashboard = (TextView) rootView.findViewById(R.id.tvEnjoyDragonDashboard);
        tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);
        tvTellUs = (TextView) rootView.findViewById(R.id.tvTellUs);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        etSuggestion = (EditText) rootView.findViewById(R.id.etSuggestion);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
    }

    private void updateUI() {
        updateUILayoutMenuTitleBar();
        updateUILayoutMenuButtons();
        updateUILayoutRateAPP();
    }

    private void updateUILayoutMenuTitleBar() {
        // Title bar height is a fraction of screen height; its children are sized against that
        // height and the screen width.
        float percentageLayoutMenuTitleBarHeight = Constants.percentageTitleBarHeight;
        float percentageImageViewMenuBackHeight = 0.8f;
        float percentageImageViewMenuBackWidth = 0.08f;
        float percentageTextViewMenuBackWidth = 0.12f;
        // Back image and back text take 0.08 + 0.12 = 0.2 of the width, and the same 0.2 is kept
        // for the right side, so the title gets 1 − 0.2 × 2 = 0.6.
        float percentageTextViewMenuTitleBarWidth = 1f - (percentageImageViewMenuBackWidth + percentageTextViewMenuBackWidth) * 2f;
        float percentageImageButtonMenuHeight = 0.8f;

        // For example, with a title bar fraction of 0.07 and a 1920-pixel screen, the bar is (int)
        // 134.4 = 134 pixels high.
        int height = (int) (Global.pixelHeight * percentageLayoutMenuTitleBarHeight);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutMenuTitleBar.getLayoutParams();
        lllp.height = height;
        layoutMenuTitleBar.setLayoutParams(lllp);

        LinearLayout.LayoutParams lllpIV = (LinearLayout.LayoutParams) ivMenuBack.getLayoutParams();
        lllpIV.height = (int) (height * percentageImageViewMenuBackHeight);
        lllpIV.width = (int) (Global.pixelWidth * percentageImageViewMenuBackWidth);
        ivMenuBack.setLayoutParams(lllpIV);
        LinearLayout.LayoutParams lllpTV = (LinearLayout.LayoutParams) tvMenuBack.getLayoutParams();
        tvMenuBack.setLayoutParams(lllpTV);
        // The back label's text is sized to fit a box 0.12 of the screen wide and the full bar
        // height.
        Global.setTextToFitTextView(tvMenuBack, getString(R.string.back), (int) (Global.pixelWidth * percentageTextViewMenuBackWidth), height);
        LinearLayout.LayoutParams lllptbtv = (LinearLayout.LayoutParams) tvMenuTitleBar.getLayoutParams();
        lllptbtv.width = (int) (Global.pixelWidth * percentageTextViewMenuTitleBarWidth);
        // The title shows the app name with its major version; menuBackClick writes the same
        // string back after the panel was shown.
        String title = Global.getAppNameWithMajorVersion(thisActivity.getApplicationContext());
        tvMenuTitleBar.setText(title);
        tvMenuTitleBar.setLayoutParams(lllptbtv);
        tvMenuTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.fragmentTitleTextSize);

        // The margin is chosen so that margin plus button width equals the 0.2 of width used on
        // the left. For example, with a 100-pixel bar and 1080-pixel width, the button is 80
        // pixels and the fraction is 0.2 − 80/1080 ≈ 0.126, which gives 136 pixels.
        float percentageImageButtonMenuMarginStart = (percentageImageViewMenuBackWidth + percentageTextViewMenuBackWidth) - height * percentageImageButtonMenuHeight / Global.pixelWidth;
        LinearLayout.LayoutParams lllpibmenu = (LinearLayout.LayoutParams) ibMenu.getLayoutParams();
        lllpibmenu.height = (int) (height * percentageImageButtonMenuHeight);
        // The menu button is square, with both sides set to 0.8 of the bar height.
        lllpibmenu.width = lllpibmenu.height;
        lllpibmenu.setMarginStart((int) (Global.pixelWidth * percentageImageButtonMenuMarginStart));
        ibMenu.setLayoutParams(lllpibmenu);
    }

    private void updateUILayoutMenuButtons() {
        // The rate button must be sized first, because only it computes textSizeLayoutButton,
        // which the forum and unlink labels then read.
        updateUILayoutButtonRateAPP();
        updateUILayoutButtonForum();
        updateUILayoutButtonUnlink();
    }

    private void updateUILayoutButtonRateAPP() {
        float percentageMarginTop = 0.13f;
        // On a 1080 × 1920 screen the button is (int) 326.4 = 326 pixels high, 972 pixels wide and
        // has a 249-pixel top margin.
        int heightLimit = (int) (Global.pixelHeight * percentageLayoutButtonHeight);
        int widthLimit = (int) (Global.pixelWidth * percentageLayoutButtonWidth);
        int marginTop = (int) (Global.pixelHeight * percentageMarginTop);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutButtonRateAPP.getLayoutParams();
        lllp.height = heightLimit;
        lllp.width = widthLimit;
        lllp.setMargins(0, marginTop, 0, 0);
        layoutButtonRateAPP.setLayoutParams(lllp);

        // Compound division on an int converts to float and truncates back to int: 326 / 6f =
        // 54.33 becomes 54, the height limit used for the label text.
        heightLimit /= 6f;
        // The label text must fit 0.4 of the button width (972 × 0.4 → 388 pixels) by 54 pixels;
        // the size found is shared by all four labels.
        getTextSizeLayoutButton(
                (int) (widthLimit * 0.4f),
                heightLimit
        );
        LinearLayout.LayoutParams lllpTv = (LinearLayout.LayoutParams) tvRateAPP.getLayoutParams();
        // Label starts at 0.52 of the button width (505 of 972 pixels), leaving the left half of
        // the box free.
        lllpTv.setMargins((int) (widthLimit * 0.52f), 0, 0, 0);
        tvRateAPP.setLayoutParams(lllpTv);
        tvRateAPP.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
    }

    private void updateUILayoutButtonForum() {
        float percentageMarginTop = 0.035f;
        // Same fractions as the rate button, so both boxes are the same size; only the top margin
        // is smaller.
        int heightLimit = (int) (Global.pixelHeight * percentageLayoutButtonHeight);
        int widthLimit = (int) (Global.pixelWidth * percentageLayoutButtonWidth);
        int marginTop = (int) (Global.pixelHeight * percentageMarginTop);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutButtonForum.getLayoutParams();
        lllp.height = heightLimit;
        lllp.width = widthLimit;
        lllp.setMargins(0, marginTop, 0, 0);
        layoutButtonForum.setLayoutParams(lllp);

        LinearLayout.LayoutParams lllpTv = (LinearLayout.LayoutParams) tvForum.getLayoutParams();
        lllpTv.setMargins((int) (widthLimit * 0.52f), 0, 0, 0);
        tvForum.setLayoutParams(lllpTv);
        // Reuses the size computed during the rate button's layout, so it depends on
        // updateUILayoutButtonRateAPP having run.
        tvForum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
    }

    private void updateUILayoutButtonUnlink() {
        float percentageMarginTop = 0.1f;
        // The unlink row is narrower and shorter than the other two buttons: 0.09 of the height by
        // 0.8 of the width.
        int heightLimit = (int) (Global.pixelHeight * 0.09f);
        int widthLimit = (int) (Global.pixelWidth * 0.8f);
        int marginTop = (int) (Global.pixelHeight * percentageMarginTop);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutButtonUnlink.getLayoutParams();
        lllp.height = heightLimit;
        lllp.width = widthLimit;
        lllp.setMargins(0, marginTop, 0, 0);
        layoutButtonUnlink.setLayoutParams(lllp);

        LinearLayout.LayoutParams lllpU = (LinearLayout.LayoutParams) tvUnlink.getLayoutParams();
        // The three children split the row 0.4 / 0.2 / 0.4; on a 1080-pixel screen the 864-pixel
        // row gives 345, 172 and 345 pixels after truncation.
        lllpU.width = (int) (widthLimit * 0.4f);
        tvUnlink.setLayoutParams(lllpU);
        tvUnlink.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);

        LinearLayout.LayoutParams lllpI = (LinearLayout.LayoutParams) ivLink.getLayoutParams();
        lllpI.width = (int) (widthLimit * 0.2f);
        ivLink.setLayoutParams(lllpI);

        LinearLayout.LayoutParams lllpTV = (LinearLayout.LayoutParams) tvServerName.getLayoutParams();
        lllpTV.width = (int) (widthLimit * 0.4f);
        tvServerName.setLayoutParams(lllpTV);
        tvServerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLayoutButton);
        // When no server name is set, the server's IP address is shown instead.
        if (thisActivity.serverName.equals(""))
            tvServerName.setText(thisActivity.serverIP);
        else
            tvServerName.setText(thisActivity.serverName);
    }

    /**
     * Collects every label that uses the shared size and asks Global for a single size that suits
     * all of them within the given box, then stores it in textSizeLayoutButton.
     */
    private void getTextSizeLayoutButton(int widthLimit, int heightLimit) {
        String[] strings = new String[4];
        strings[0] = getString(R.string.rate_app);
        strings[1] = getString(R.string.msi_forum);
        strings[2] = getString(R.string.unlink);
        // Uses the same name-or-IP choice as the server label, so the text measured here is the
        // text actually shown.
        if (thisActivity.serverName.equals(""))
            strings[3] = thisActivity.serverIP;
        else
            strings[3] = thisActivity.serverName;

        textSizeLayoutButton = Global.getSmallestTextSize(
                strings,
                thisActivity,
                widthLimit,
                heightLimit);
    }

    /**
     * Sizes the rating panel from top to bottom. The three percentage variables are reassigned
     * before each view, and each value is a fraction of the screen.
     */
    private void updateUILayoutRateAPP() {
        float percentageMarginTop = 0.035f;
        float percentageWidth = 0.29f;
        float percentageHeight = 0.2f;
        // The launch image box is 0.29 of the width by 0.2 of the height, with a small top margin.
        LinearLayout.LayoutParams lllpI = (LinearLayout.LayoutParams) ivLaunch.getLayoutParams();
        lllpI.width = (int) (Global.pixelWidth * percentageWidth);
        lllpI.height = (int) (Global.pixelHeight * percentageHeight);
        lllpI.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        ivLaunch.setLayoutParams(lllpI);

        percentageMarginTop = 0.035f;
        percentageWidth = 0.8f;
        percentageHeight = 0.03f;
        LinearLayout.LayoutParams lllpETDD = (LinearLayout.LayoutParams) tvEnjoyDragonDashboard.getLayoutParams();
        lllpETDD.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        tvEnjoyDragonDashboard.setLayoutParams(lllpETDD);
        // Text is sized to fit a box of 0.8 width by 0.03 height, which is 864 × 57 pixels on a
        // 1080 × 1920 screen.
        Global.setTextToFitTextView(
                tvEnjoyDragonDashboard,
                getString(R.string.enjoy_dragon_dashboard),
                (int) (Global.pixelWidth * percentageWidth),
                (int) (Global.pixelHeight * percentageHeight)
        );

        percentageMarginTop = 0.01f;
        percentageWidth = 0.4f;
        percentageHeight = 0.012f;
        LinearLayout.LayoutParams lllpV = (LinearLayout.LayoutParams) tvVersion.getLayoutParams();
        lllpV.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        tvVersion.setLayoutParams(lllpV);
        // The label text is joined with the app version from Global and then fitted into a 0.4 ×
        // 0.012 box (432 × 23 pixels at 1080 × 1920).
        String version = getString(R.string.version) + " " + Global.getAppVersion(thisActivity);
        tvVersion.setText(version);
        Global.setTextToFitTextView(
                tvVersion,
                version,
                (int) (Global.pixelWidth * percentageWidth),
                (int) (Global.pixelHeight * percentageHeight)
        );

        percentageMarginTop = 0.01f;
        percentageWidth = 0.6f;
        percentageHeight = 0.022f;
        LinearLayout.LayoutParams lllpT = (LinearLayout.LayoutParams) tvTellUs.getLayoutParams();
        lllpT.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        tvTellUs.setLayoutParams(lllpT);
        Global.setTextToFitTextView(
                tvTellUs,
                getString(R.string.tell_us),
                (int) (Global.pixelWidth * percentageWidth),
                (int) (Global.pixelHeight * percentageHeight)
        );

        percentageMarginTop = 0.03f;
        percentageHeight = 0.07f;
        // Only the rating bar's height and top margin are set; its width is left as the layout
        // file gives it.
        LinearLayout.LayoutParams lllpRB = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        lllpRB.height = (int) (Global.pixelHeight * percentageHeight);
        lllpRB.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        ratingBar.setLayoutParams(lllpRB);

        percentageMarginTop = 0.032f;
        percentageWidth = 0.88f;
        percentageHeight = 0.2f;
        // The suggestion box gets 0.88 of the width and 0.2 of the height.
        LinearLayout.LayoutParams lllpET = (LinearLayout.LayoutParams) etSuggestion.getLayoutParams();
        lllpET.width = (int) (Global.pixelWidth * percentageWidth);
        lllpET.height = (int) (Global.pixelHeight * percentageHeight);
        lllpET.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        etSuggestion.setLayoutParams(lllpET);

        percentageMarginTop = 0.032f;
        percentageWidth = 0.45f;
        percentageHeight = 0.074f;
        LinearLayout.LayoutParams lllpSB = (LinearLayout.LayoutParams) btnSubmit.getLayoutParams();
        lllpSB.width = (int) (Global.pixelWidth * percentageWidth);
        lllpSB.height = (int) (Global.pixelHeight * percentageHeight);
        lllpSB.topMargin = (int) (Global.pixelHeight * percentageMarginTop);
        btnSubmit.setLayoutParams(lllpSB);
    }

    /**
     * Listeners are attached only after initializeViews has filled the view fields.
     */
    private void setViewsEventHandler() {
        layoutButtonRateAPP.setOnClickListener(layoutButtonRateAPPClick);
        layoutButtonForum.setOnClickListener(layoutButtonForumClick);
        layoutButtonUnlink.setOnClickListener(layoutButtonUnlinkClick);
        layoutButtonMenuBack.setOnClickListener(layoutButtonMenuBackClick);
        btnSubmit.setOnClickListener(btnSubmitClick);
    }

    /**
     * Hands the click to the activity's own back-press handling rather than acting in this
     * fragment.
     */
    public View.OnClickListener layoutButtonUnlinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            thisActivity.onBackPressed();
        }
    };

    public View.OnClickListener layoutButtonRateAPPClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tries the store app first with the market: scheme. If no activity can handle it,
            // ActivityNotFoundException is thrown and the store's web page for the same package is
            // opened instead.
            final String appPackageName = getContext().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    public View.OnClickListener layoutButtonForumClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Same fallback pattern, but it opens a developer listing page instead of this
                // app's page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example Vendor Ltd.")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Vendor Ltd.")));
            }
        }
    };

    public View.OnClickListener layoutButtonMenuBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuBackClick();
        }
    };

    /**
     * Returns the screen from the rating panel to the button list. It is used by the back button
     * and by onBackPressed.
     */
    private void menuBackClick() {
        // enablePaging runs on a later pass of the handler's looper, after these visibility
        // changes, to restore the carousel tabs and swiping.
        handler.post(enablePaging);
        layoutMenuButtons.setVisibility(View.VISIBLE);
        layoutRateAPP.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the back button's space in the title bar, so the title
        // does not shift.
        layoutButtonMenuBack.setVisibility(View.INVISIBLE);
        String title = Global.getAppNameWithMajorVersion(thisActivity.getApplicationContext());
        tvMenuTitleBar.setText(title);
    }

    public View.OnClickListener btnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the app's store page with the same market-then-web fallback as the rate
            // button, then shows the thanks popup.
            final String appPackageName = getContext().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            showPopupWindowThanks();
        }
    };

    /**
     * Any earlier popup is dismissed and cleared first, so at most one thanks popup is open; any
     * exception while building it is only logged.
     */
    private void showPopupWindowThanks() {

        try {
            if (popupWindowThanks != null) {
                popupWindowThanks.dismiss();
                popupWindowThanks = null;
            }
            initPopupWindowThanks();
        } catch (Exception e) {
            Log.d("PerformanceFragment:", e.toString());
        }
    }

    /**
     * Builds the popup from its own layout. Its size is 0.8 of the screen width by 0.28 of the
     * height, split into a title (0.25), a message (0.41) and an OK button (0.33).
     */
    private void initPopupWindowThanks() {
        LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
        View popupWindowView = layoutInflater.inflate(R.layout.popup_menu_thanks, null);

        Button btnPopupOK = (Button) popupWindowView.findViewById(R.id.btnPopupOK);
        TextView tvThanks = (TextView) popupWindowView.findViewById(R.id.tvThanks);
        TextView tvMessage = (TextView) popupWindowView.findViewById(R.id.tvMessage);

        float percentagePopupHeight = 0.28f;
        float percentagePopupWidth = 0.8f;
        // On a 1080 × 1920 screen the popup is 864 × 537 pixels. The margin is (int) 5.37 = 5, so
        // each child is 854 pixels wide and the title is 134 pixels high.
        int popupHeight = (int) (Global.pixelHeight * percentagePopupHeight);
        int popupWidth = (int) (Global.pixelWidth * percentagePopupWidth);

        float percentageTextViewTitleHeight = 0.25f;
        float percentageTextViewMessageHeight = 0.41f;
        float percentageButtonOKHeight = 0.33f;
        float percentageMargin = 0.01f;
        int margin = (int) (popupHeight * percentageMargin);

        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tvThanks.getLayoutParams();
        lllp.height = (int) (popupHeight * percentageTextViewTitleHeight);
        lllp.width = popupWidth - margin * 2;
        lllp.setMargins(margin, margin, margin, 0);
        tvThanks.setLayoutParams(lllp);
        // The title gets 15% side padding (128 pixels on 854), and its text is fitted to 0.8 of
        // the width by 0.45 of the height, 683 × 60 pixels in the example.
        int padding = (int) (lllp.width * 0.15);
        tvThanks.setPadding(padding, 0, padding, 0);
        String text = getString(R.string.thanks_for_your_time);
        tvThanks.setText(text);
        Global.setTextToFitTextView(
                tvThanks,
                text,
                (int) (lllp.width * 0.8),
                (int) (lllp.height * 0.45)
        );

        // The same params variable is reused for each child, so it now holds the message's params.
        lllp = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
        lllp.height = (int) (popupHeight * percentageTextViewMessageHeight);
        lllp.width = popupWidth - margin * 2;
        lllp.setMargins(margin, 0, margin, 0);
        tvMessage.setLayoutParams(lllp);
        padding = (int) (lllp.width * 0.05);
        tvMessage.setPadding(padding, 0, padding, 0);
        text = getString(R.string.thanks_message);
        tvMessage.setText(text);

        lllp = (LinearLayout.LayoutParams) btnPopupOK.getLayoutParams();
        lllp.height = (int) (popupHeight * percentageButtonOKHeight);
        lllp.width = popupWidth - margin * 2;
        lllp.setMargins(margin, 0, margin, margin);
        btnPopupOK.setLayoutParams(lllp);
        // Both text sizes come from the OK button's height, because lllp holds the button params
        // at this point. The message therefore uses the same text size as the button.
        btnPopupOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (lllp.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (lllp.height / Constants.HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON));

        // Dismisses and clears the field, so a later showPopupWindowThanks finds nothing to
        // dismiss.
        btnPopupOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindowThanks != null) {
                    popupWindowThanks.dismiss();
                    popupWindowThanks = null;
                }
            }
        });

        // The final true makes the popup focusable, so it takes input while it is shown.
        popupWindowThanks = new PopupWindow(
                popupWindowView,
                popupWidth,
                popupHeight,
                true);

        // Centered over the activity's main layout with no offset.
        popupWindowThanks.showAtLocation(thisActivity.mainLayout, Gravity.CENTER, 0, 0);
        popupWindowThanks.setFocusable(true);
    }

    /**
     * Returns true after handling back itself when the rating panel is visible. Otherwise it
     * returns false, leaving the back press to be handled elsewhere.
     */
    @Override
    public boolean onBackPressed() {
        boolean isConsumed = false;
        if (layoutRateAPP.getVisibility() == View.VISIBLE) {
            menuBackClick();
            isConsumed = true;
        }
        return isConsumed;
    }

    /**
     * Wrapped in a Runnable so it can be posted to the handler instead of running inside the
     * click.
     */
    private Runnable enablePaging = new Runnable() {
        @Override
        public void run() {
            pagingEnable(true);
        }
    };

    private Runnable disablePaging = new Runnable() {
        @Override
        public void run() {
            pagingEnable(false);
        }
    };

    /**
     * Toggles the carousel in one step: tab visibility (GONE when disabled), tab scrolling, pager
     * swiping and the main layout's pagingEnabled flag.
     */
    private void pagingEnable(boolean enable) {
        if (enable)
            thisActivity.carouselFragment.tabs.setVisibility(View.VISIBLE);
        else
            thisActivity.carouselFragment.tabs.setVisibility(View.GONE);
        thisActivity.carouselFragment.tabs.setScrollingEnabled(enable);
        thisActivity.carouselFragment.pager.setPagingEnabled(enable);
        thisActivity.mainLayout.pagingEnabled = enable;
        // requestLayout and invalidate make the main layout measure and draw again, so the tab
        // visibility change takes effect.
        thisActivity.mainLayout.requestLayout();
        thisActivity.mainLayout.invalidate();
    }

    private Runnable refreshLayoutRateAPP = new Runnable() {
        @Override
        public void run() {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) layoutMenu.getLayoutParams();
            lllp.height = Global.pixelHeight;
            lllp.height -=
                    ((LinearLayout.LayoutParams) layoutMenuTitleBar.getLayoutParams()).height;
            lllp.height -=
                    ((LinearLayout.LayoutParams) lineTitleBar.getLayoutParams()).height;
            layoutMenu.setLayoutParams(lllp);
        }
    };
}
