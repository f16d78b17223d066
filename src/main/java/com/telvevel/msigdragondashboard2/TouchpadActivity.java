/*
 * Sizes a touchpad screen's title bar, key buttons, mouse buttons and text entry row in pixels, as
 * fractions of the screen size held in Global, then attaches click handlers. onCreate runs
 * initializeViews first, because updateUI and setViewsEventHandler both read the view fields it
 * fills. The screen size is loaded before that if it is not yet known, since every size here is a
 * product of it. Any exception during setup is logged and dropped, which leaves the screen partly
 * laid out. The handlers only change visibility, toggle the soft keyboard or close the activity.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TouchpadActivity extends BaseActivity {
    //UI
    LinearLayout layoutTouchpadActivity;
    LinearLayout layoutTouchpadTitleBar;
    LinearLayout layoutTouchButtonKeyboard;
    LinearLayout layoutTouchpadArea;
    LinearLayout layoutButtonTouchpadBack;
    ImageView ivTouchpadBack;
    TextView tvTouchpadBack;
    TextView tvTouchpadTitleBar;
    ImageButton ibShowAndHideButtons;
    LinearLayout layoutTouchButtonKeyboardRow1;
    LinearLayout layoutTouchButtonKeyboardRow2;
    Button btnESC;
    Button btnDelete;
    Button btnArrowUp;
    Button btnWindow;
    Button btnKeyboard;
    Button btnArrowLeft;
    Button btnArrowDown;
    Button btnArrowRight;
    LinearLayout layoutTouchButtonMouse;
    LinearLayout layoutSendText;
    Button btnMouseLeft;
    Button btnMouseRight;
    EditText etSendText;
    Button btnSendText;

    /**
     * Fraction of screen height used for each keyboard button, and also for the height of the
     * send-text row and its square send button; on a 1920 px tall screen this is 0.075 * 1920 =
     * 144 px.
     */
    float percentageKeyboardButtonHeight = 0.075f;
    /**
     * Fraction of screen height for each mouse button; 0.1 * 1920 = 192 px.
     */
    float percentageMouseButtonHeight = 0.100F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchpad);
        // Replaces the process-wide default handler, so an uncaught exception on any thread
        // without its own handler goes to ExceptionHandler. This sits outside the try, so it is in
        // place even if setup below fails.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        try {
            thisActivity = this;

            // The size is fetched only when a dimension is not positive. If it stayed zero, every
            // size computed below would be zero and the views would collapse.
            if (Global.pixelHeight <= 0 || Global.pixelWidth <= 0) {
                Global.getGlobalVariables(this);
            }

            // Must come first: updateUI and setViewsEventHandler dereference the fields assigned
            // here.
            initializeViews();

            updateUI();

            setViewsEventHandler();

        } catch(Exception ex) {
            // The failure is only logged at debug level. The activity stays open with whatever
            // sizes and listeners were applied before the exception.
            Log.d("TouchpadActivity", "onCreate " + ex.toString());
        }

    }

    /**
     * Each cast must match the view type in activity_touchpad. A mismatch throws
     * ClassCastException, which the catch in onCreate absorbs.
     */
    private void initializeViews() {
        layoutTouchpadActivity = (LinearLayout)findViewById(R.id.activity_touchpad);
        layoutTouchpadTitleBar = (LinearLayout)findViewById(R.id.layoutTouchpadTitleBar);
        layoutTouchButtonKeyboard = (LinearLayout)findViewById(R.id.layoutTouchButtonKeyboard);
        layoutTouchpadArea = (LinearLayout)findViewById(R.id.layoutTouchpadArea);
        layoutButtonTouchpadBack = (LinearLayout)findViewById(R.id.layoutButtonTouchpadBack);
        ivTouchpadBack = (ImageView)findViewById(R.id.ivTouchpadBack);
        tvTouchpadBack = (TextView) findViewById(R.id.tvTouchpadBack);
        tvTouchpadTitleBar = (TextView) findViewById(R.id.tvTouchpadTitleBar);
        ibShowAndHideButtons = (ImageButton)findViewById(R.id.ibShowAndHideButtons);
        layoutTouchButtonKeyboardRow1 = (LinearLayout) findViewById(R.id.layoutTouchButtonKeyboardRow1);
        layoutTouchButtonKeyboardRow2 = (LinearLayout) findViewById(R.id.layoutTouchButtonKeyboardRow2);
        btnESC = (Button) findViewById(R.id.btnESC);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnArrowUp = (Button) findViewById(R.id.btnArrowUp);
        btnWindow = (Button) findViewById(R.id.btnWindow);
        btnKeyboard = (Button) findViewById(R.id.btnKeyboard);
        btnArrowLeft = (Button) findViewById(R.id.btnArrowLeft);
        btnArrowDown = (Button) findViewById(R.id.btnArrowDown);
        btnArrowRight = (Button) findViewById(R.id.btnArrowRight);
        layoutTouchButtonMouse = (LinearLayout) findViewById(R.id.layoutTouchButtonMouse);
        layoutSendText = (LinearLayout) findViewById(R.id.layoutSendText);
        btnMouseLeft = (Button) findViewById(R.id.btnMouseLeft);
        btnMouseRight = (Button) findViewById(R.id.btnMouseRight);
        etSendText = (EditText) findViewById(R.id.etSendText);
        btnSendText = (Button) findViewById(R.id.btnSendText);
    }

    /**
     * Each step casts a view's existing params to LinearLayout.LayoutParams and overwrites sizes
     * in pixels, so every sized view must sit directly inside a LinearLayout.
     */
    private void updateUI() {
        updateUILayoutTouchpadTitleBar();
        updateUILayoutTouchButtonKeyboard();
        updateUILayoutTouchpadArea();
    }

    private void updateUILayoutTouchpadTitleBar() {
        final float percentageImageViewBackHeight = 0.8f;
        final float percentageImageViewBackWidth = 0.08f;
        final float percentageTextViewBackWidth = 0.12f;
        // Reserves the back slot's width, 0.08 + 0.12 = 0.2, on each side, which leaves 1 - 0.4 =
        // 0.6 of the screen width for the title.
        final float percentageTextViewTitleBarWidth = 1 - (percentageImageViewBackWidth + percentageTextViewBackWidth) * 2;
        final float percentageImageButtonShowAndHideHeight = 0.8f;
        final float percentageLayoutTouchpadTitleBarHeight = Constants.percentageTitleBarHeight;

        int textSize;

        int iLayoutTouchpadTitleBar_Height = 0;
        int iImageViewBack_Height = 0;
        int iImageViewBack_Width = 0;
        int iTextViewBack_Width = 0;
        int iTextViewTitleBar_Width = 0;
        int iImageButtonShowAndHide_Height = 0;
        int iImageButtonShowAndHide_Width = 0;

        //Set layoutTouchpadTitleBar height
        iLayoutTouchpadTitleBar_Height = (int) (Global.pixelHeight * percentageLayoutTouchpadTitleBarHeight);
        // The bar height comes from Constants.percentageTitleBarHeight times the screen height.
        // Every height in this method is derived from it.
        LinearLayout.LayoutParams layoutParamsLayoutTouchpadTitleBar = (LinearLayout.LayoutParams) layoutTouchpadTitleBar.getLayoutParams();
        layoutParamsLayoutTouchpadTitleBar.height = iLayoutTouchpadTitleBar_Height;
        layoutTouchpadTitleBar.setLayoutParams(layoutParamsLayoutTouchpadTitleBar);

        //Set ImageViewBack height and width
        iImageViewBack_Height = (int) (percentageImageViewBackHeight * iLayoutTouchpadTitleBar_Height);
        // The icon is 80% of the bar height and 8% of the screen width, for example 0.08 * 1080 =
        // 86 px wide.
        iImageViewBack_Width = (int) (percentageImageViewBackWidth * Global.pixelWidth);
        LinearLayout.LayoutParams layoutParamsImageViewBack = (LinearLayout.LayoutParams) ivTouchpadBack.getLayoutParams();
        layoutParamsImageViewBack.height = iImageViewBack_Height;
        layoutParamsImageViewBack.width = iImageViewBack_Width;
        ivTouchpadBack.setLayoutParams(layoutParamsImageViewBack);

        //Set TextViewBack layout params
        iTextViewBack_Width = (int) (percentageTextViewBackWidth * Global.pixelWidth);
        LinearLayout.LayoutParams layoutParamsTvBackWords = (LinearLayout.LayoutParams) tvTouchpadBack.getLayoutParams();
        // The params are written back unchanged. The 12% width is used only as the bound for text
        // fitting below, not as the view's width.
        tvTouchpadBack.setLayoutParams(layoutParamsTvBackWords);
        // Global.setTextToFitTextView fits the back label into 12% of the width by the bar height
        // and returns a size. That size is reused for the title, so both texts match.
        textSize = Global.setTextToFitTextView(tvTouchpadBack, getString(R.string.back), iTextViewBack_Width, iLayoutTouchpadTitleBar_Height);

        //Set TextViewTitleBar width
        iTextViewTitleBar_Width = (int) (percentageTextViewTitleBarWidth * Global.pixelWidth);
        LinearLayout.LayoutParams layoutParamsTextViewTitleBar = (LinearLayout.LayoutParams) tvTouchpadTitleBar.getLayoutParams();
        layoutParamsTextViewTitleBar.width = iTextViewTitleBar_Width;
        tvTouchpadTitleBar.setLayoutParams(layoutParamsTextViewTitleBar);

        // COMPLEX_UNIT_PX makes the value count as raw pixels rather than scaled sp.
        tvTouchpadTitleBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //Set ImageButtonShowAndHide height and width
        LinearLayout.LayoutParams layoutParamsImageButtonShowAndHide = (LinearLayout.LayoutParams) ibShowAndHideButtons.getLayoutParams();

        // The margin plus the square button's width equals 0.2 of the screen width, the same as
        // the back slot. With a 1080 px width and a 120 px bar, the button is 96 px and the margin
        // is 0.2 * 1080 - 96 = 120 px. The division is done in float because a float is involved.
        float percentageImageButtonShowAndHideMarginStart = (percentageImageViewBackWidth+ percentageTextViewBackWidth)
                - (iLayoutTouchpadTitleBar_Height * percentageImageButtonShowAndHideHeight) / Global.pixelWidth;

        iImageButtonShowAndHide_Height = (int) (iLayoutTouchpadTitleBar_Height * percentageImageButtonShowAndHideHeight);
        // The button is square, so its width is its height.
        iImageButtonShowAndHide_Width = iImageButtonShowAndHide_Height;
        layoutParamsImageButtonShowAndHide.height = iImageButtonShowAndHide_Height;
        layoutParamsImageButtonShowAndHide.width = iImageButtonShowAndHide_Width;
        layoutParamsImageButtonShowAndHide.setMarginStart((int) (Global.pixelWidth * percentageImageButtonShowAndHideMarginStart));
        ibShowAndHideButtons.setLayoutParams(layoutParamsImageButtonShowAndHide);

    }

    /**
     * The widths are screen-width fractions. ESC, Delete and ArrowUp add to 0.25 + 0.25 + 0.5 =
     * 1.0. Window, Keyboard and the three arrows add to 0.25 + 0.25 + 3 * 0.167 = 1.001. Each
     * arrow truncates to 180 px at 1080 px, so the arrows total 540 px.
     */
    private void updateUILayoutTouchButtonKeyboard() {
        final float percentageESC = 0.25F;
        final float percentageDelete = 0.25F;
        final float percentageArrowUp = 0.5F;
        final float percentageWindow = 0.25F;
        final float percentageKeyboard = 0.25F;
        final float percentageArrow = 0.167F;

        int button_Height = 0;

        //Keyboard button layout update
        button_Height = (int) (Global.pixelHeight * percentageKeyboardButtonHeight);
        // The heights are all the same; only the width fraction differs per button.
        LinearLayout.LayoutParams layoutParamsButton = (LinearLayout.LayoutParams) btnESC.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageESC);
        btnESC.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageDelete);
        btnDelete.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnArrowUp.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageArrowUp);
        btnArrowUp.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnWindow.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageWindow);
        btnWindow.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnKeyboard.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageKeyboard);
        btnKeyboard.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnArrowLeft.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageArrow);
        btnArrowLeft.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnArrowDown.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageArrow);
        btnArrowDown.setLayoutParams(layoutParamsButton);

        layoutParamsButton = (LinearLayout.LayoutParams) btnArrowRight.getLayoutParams();
        layoutParamsButton.height = button_Height;
        layoutParamsButton.width = (int) (Global.pixelWidth * percentageArrow);
        btnArrowRight.setLayoutParams(layoutParamsButton);
    }

    /**
     * The touchpad area is sized through its two child rows, the mouse buttons and the send-text
     * row.
     */
    private void updateUILayoutTouchpadArea() {
        updateUILayoutTouchButtonMouse();
        updateUILayoutSendText();
    }

    private void updateUILayoutTouchButtonMouse() {
        final float percentageMouseButton = 0.5f;
        int iMouseButtonHeight = 0;
        int iMouseButtonWidth = 0;

        // Each mouse button is half the screen width, so the two together span it; at 1080 x 1920
        // each is 540 x 192 px.
        iMouseButtonHeight = (int) (Global.pixelHeight * percentageMouseButtonHeight);
        iMouseButtonWidth = (int) (Global.pixelWidth * percentageMouseButton);

        LinearLayout.LayoutParams layoutParamsMouseButton = (LinearLayout.LayoutParams) btnMouseLeft.getLayoutParams();
        layoutParamsMouseButton.height = iMouseButtonHeight;
        layoutParamsMouseButton.width = iMouseButtonWidth;
        btnMouseLeft.setLayoutParams(layoutParamsMouseButton);

        layoutParamsMouseButton = (LinearLayout.LayoutParams) btnMouseRight.getLayoutParams();
        layoutParamsMouseButton.height = iMouseButtonHeight;
        layoutParamsMouseButton.width = iMouseButtonWidth;
        btnMouseRight.setLayoutParams(layoutParamsMouseButton);

    }

    /**
     * The send button is a square as tall as a keyboard button. The edit field takes the rest of
     * the width, shrunk by its margins. At 1080 x 1920: the button is 144 x 144, the field slot is
     * 936 x 144, the vertical margin is 14 and the left margin is 37 (936 * 0.04). The field
     * becomes 899 x 116, and with its margins it fills the 936 x 144 slot exactly.
     */
    private void updateUILayoutSendText() {
        int iSendTextButtonHeight = 0;
        int iSendTextButtonWidth = 0;
        int iEditTextHeight = 0;
        int iEditTextWidth = 0;
        int iEditTextMarginVertiacl = 0;
        int iEditTextHorizetalLeft = 0;
        int iEditTextHorizetalRight = 0;

        iSendTextButtonHeight = (int) (Global.pixelHeight * percentageKeyboardButtonHeight);
        iSendTextButtonWidth = iSendTextButtonHeight;
        iEditTextWidth = Global.pixelWidth - iSendTextButtonWidth;
        iEditTextHeight = iSendTextButtonHeight;
        iEditTextMarginVertiacl = (int) (iEditTextHeight * 0.1);
        iEditTextHorizetalLeft = (int) (iEditTextWidth * 0.04);
        // A factor of 0.00 makes the right inset always 0.
        iEditTextHorizetalRight = (int) (iEditTextWidth * 0.00);






        LinearLayout.LayoutParams layoutParamsSendText = (LinearLayout.LayoutParams) etSendText.getLayoutParams();
        // Margins are taken off the size so that size plus margins equals the slot computed above.
        layoutParamsSendText.height = iEditTextHeight - iEditTextMarginVertiacl * 2;
        layoutParamsSendText.width = iEditTextWidth - iEditTextHorizetalLeft - iEditTextHorizetalRight;
        layoutParamsSendText.setMargins(iEditTextHorizetalLeft, iEditTextMarginVertiacl, iEditTextHorizetalRight, iEditTextMarginVertiacl);




        etSendText.setLayoutParams(layoutParamsSendText);
        // The left padding is twice the left margin, so the text starts well inside the field. The
        // vertical padding equals the vertical margin.
        etSendText.setPadding(iEditTextHorizetalLeft * 2, iEditTextMarginVertiacl, iEditTextHorizetalRight, iEditTextMarginVertiacl);

        layoutParamsSendText = (LinearLayout.LayoutParams) btnSendText.getLayoutParams();
        layoutParamsSendText.height = iSendTextButtonHeight;
        layoutParamsSendText.width = iSendTextButtonWidth;

        btnSendText.setLayoutParams(layoutParamsSendText);

    }

    /**
     * Only these three views get listeners in this class.
     */
    private void setViewsEventHandler() {
        layoutButtonTouchpadBack.setOnClickListener(layoutButtonTouchpadBackClick);
        ibShowAndHideButtons.setOnClickListener(ibShowAndHideButtonsClick);
        btnKeyboard.setOnClickListener(btnKeyboardClick);
    }

    public View.OnClickListener layoutButtonTouchpadBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routed through onBackPressed, so tapping the back row and pressing the system back
            // key close the screen the same way.
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Closes the activity directly with finish instead of going through the superclass's back
        // handling.
        finish();
    }

    public View.OnClickListener ibShowAndHideButtonsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row 1's visibility alone decides the branch, and row 2 is set to match it. The
            // background switches to the drawable for the opposite action.
            if (layoutTouchButtonKeyboardRow1.getVisibility() == View.VISIBLE) {
                layoutTouchButtonKeyboardRow1.setVisibility(View.GONE);
                layoutTouchButtonKeyboardRow2.setVisibility(View.GONE);
                ibShowAndHideButtons.setBackgroundResource(R.drawable.btn_touchpad_show_buttons);
            } else {
                layoutTouchButtonKeyboardRow1.setVisibility(View.VISIBLE);
                layoutTouchButtonKeyboardRow2.setVisibility(View.VISIBLE);
                ibShowAndHideButtons.setBackgroundResource(R.drawable.btn_touchpad_hide_buttons);
            }
        }
    };

    public View.OnClickListener btnKeyboardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layoutSendText.getVisibility() == View.VISIBLE) {
                layoutSendText.setVisibility(View.GONE);
            } else {
                layoutSendText.setVisibility(View.VISIBLE);
            }
            // toggleSoftInput shows the soft keyboard if it is hidden and hides it if it is shown.
            // This happens separately from the row's visibility change above.
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        }
    };

    public ViewTreeObserver.OnGlobalLayoutListener layoutTouchpadActivityGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };


}
