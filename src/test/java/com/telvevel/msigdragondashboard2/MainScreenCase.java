package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pcstandin.PcStandIn;

/**
 * What the main screen's tests share. Each test is a class of its own, so that each runs in a
 * fresh JVM, without the socket threads an earlier test's screens left running.
 */
abstract class MainScreenCase {
    PcStandIn pc;

    @After
    public void stopPc() {
        if (pc != null) pc.close();
    }

    /** Starts the stand-in with the given options, links to it and waits for the first figures. */
    MainActivity linkAndWaitForFigures(String address, String... options) throws Exception {
        String[] args = new String[options.length + 2];
        args[0] = "--address";
        args[1] = address;
        System.arraycopy(options, 0, args, 2, options.length);
        pc = PcStandIn.start(args);
        MainActivity main = (MainActivity) AppStart.linkTo(address);
        assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.rowsLayout).getVisibility() == View.VISIBLE, 15000));
        return main;
    }

    int performanceRequests() {
        return pc.requests.getOrDefault("1/0", 0);
    }

    /** Lets the given main looper time pass, then the stand-in read what was sent meanwhile. */
    static void pass(Duration looperTime) {
        AppStart.idle(looperTime);
        AppStart.waitFor(() -> false, 500);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts the texts shown, given as view id, text, view id, text... */
    static void assertTexts(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            assertEquals(idsAndTexts[i + 1], text(activity, (Integer) idsAndTexts[i]));
    }

    static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** The text of the latest dialog, the performance page's "synced" notice. */
    static String syncedNotice() {
        return ((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage().toString();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger drawn from right to left across the view. */
    static void swipeLeft(View view) {
        long start = SystemClock.uptimeMillis();
        float width = view.getWidth(), y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, width * (0.9f - 0.08f * i), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        AppStart.idle(Duration.ofSeconds(1));
    }
}
