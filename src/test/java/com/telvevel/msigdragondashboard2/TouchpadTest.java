/*
 * Opens TouchpadActivity from the remote-control page and checks its two toggles. The rows button
 * hides and shows both key rows and swaps its background drawable. The keyboard button shows the
 * send-text row with its edit field and raises the soft keyboard, then hides both again. Back
 * finishes the activity.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

/** The touchpad screen's two toggles and its back button. */
public class TouchpadTest extends RemoteControlBase {
    @Test
    public void togglesKeyRowsAndSendTextRowWithKeyboardAndBackCloses() throws Exception {
        TouchpadActivity touchpad = open(remotePage(), R.id.layoutButtonTouchPad);
        View row1 = touchpad.findViewById(R.id.layoutTouchButtonKeyboardRow1);
        View row2 = touchpad.findViewById(R.id.layoutTouchButtonKeyboardRow2);
        View rowsButton = touchpad.findViewById(R.id.ibShowAndHideButtons);
        View keyboard = touchpad.findViewById(R.id.btnKeyboard);
        View sendText = touchpad.findViewById(R.id.layoutSendText);
        // The input method manager's Robolectric shadow reports whether the soft keyboard is
        // shown.
        InputMethodManager imm = (InputMethodManager) touchpad.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(row1.isShown() && row2.isShown());
        assertEquals(R.drawable.btn_touchpad_hide_buttons, backgroundRes(rowsButton));
        // The send-text row starts hidden while both key rows show.
        assertFalse(sendText.isShown());

        rowsButton.performClick();
        // One tap hides both rows together.
        assertFalse(row1.isShown() || row2.isShown());
        assertEquals(R.drawable.btn_touchpad_show_buttons, backgroundRes(rowsButton));
        rowsButton.performClick();
        assertTrue(row1.isShown() && row2.isShown());
        assertEquals(R.drawable.btn_touchpad_hide_buttons, backgroundRes(rowsButton));

        keyboard.performClick();
        assertTrue(sendText.isShown() && touchpad.findViewById(R.id.etSendText).isShown());
        // Opening the send-text row must also raise the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        keyboard.performClick();
        assertFalse(sendText.isShown());
        // A second tap hides the row and closes the soft keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());

        touchpad.findViewById(R.id.layoutButtonTouchpadBack).performClick();
        assertTrue(touchpad.isFinishing());
    }
}
