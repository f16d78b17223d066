/*
 * Starts the Welcome screen with AppStart.launch, sometimes several times in one test. It checks
 * the licence panel, the help and policy links, and where the start button leads with and without
 * camera permission, together with the animation state. It also checks the phone information toast
 * shown on every tenth tap of the welcome text. Licence acceptance carries over across launches
 * within a test.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Welcome screen, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void licenceAcceptIsKeptCancelGoesHomeAndAsksAgain() {
        Activity welcome = AppStart.launch();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layoutEULA).getVisibility());

        // Cancel on the licence panel must send a main intent with the home category.
        welcome.findViewById(R.id.btnIPCancel).performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Relaunching after Cancel must show the licence again.
        welcome = AppStart.launch();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layoutEULA).getVisibility());
        welcome.findViewById(R.id.btnIPConnect).performClick();
        assertFalse(welcome.findViewById(R.id.layoutEULA).isShown());

        // After accepting, a new launch no longer shows the licence.
        welcome = AppStart.launch();
        assertFalse(welcome.findViewById(R.id.layoutEULA).isShown());
    }

    @Test
    public void helpAndPolicyLinksOpenTheirPages() {
        Activity welcome = AppStart.launch();

        // The help button starts a view intent for a fixed help page.
        welcome.findViewById(R.id.ibHelp).performClick();
        Intent help = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://app.vendor.example/dragon-dashboard/help/", help.getDataString());

        TextView policy = welcome.findViewById(R.id.tvPolicy);
        Spanned text = (Spanned) policy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The policy text carries exactly two clickable spans, and each one must cover its own
        // shown string and open its own link string.
        assertEquals(2, links.length);
        String[] shown = {welcome.getString(R.string.GDPR_MSG_2), welcome.getString(R.string.GDPR_MSG_4)};
        String[] pages = {welcome.getString(R.string.GDPR_MSG_2_link), welcome.getString(R.string.GDPR_MSG_4_link)};
        for (int i = 0; i < 2; i++) {
            ClickableSpan link = links[i];
            assertEquals(shown[i], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(policy);
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void startOpensIpEntryWithoutCameraElseQrAndStopsTheAnimationUntilBack() {
        Activity welcome = AppStart.launch();
        LottieAnimationView animation = welcome.findViewById(R.id.animationView);
        // All four function panels are visible on the screen.
        for (int id : new int[]{R.id.layoutFunctionPerformanceMonitor, R.id.layoutFunctionSystemTuner,
                R.id.layoutFunctionRemoteControl, R.id.layoutFunctionVRVoiceControl})
            assertTrue(welcome.findViewById(id).isShown());

        // Without camera permission, Start goes to IP entry.
        welcome.findViewById(R.id.btnStart).performClick();
        assertEquals(IPActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Coming back: Robolectric turns the endless loop into two rounds, so the test looks at once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(welcome);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(welcome);
        // After resuming, the animation must be running again.
        assertTrue(animation.isAnimating());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With camera permission, Start goes to the QR screen and the animation stops.
        welcome.findViewById(R.id.btnStart).performClick();
        assertEquals(QRActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(animation.isAnimating());
    }

    @Test
    public void everyTenthTapOnWelcomeTextShowsPhoneInformation() {
        Activity welcome = AppStart.launch();
        View text = welcome.findViewById(R.id.tvWelcome);

        for (int tap = 1; tap <= 20; tap++) {
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            // Integer division gives the expected toast count: taps 1 to 9 give 0, taps 10 to 19
            // give 1, and tap 20 gives 2.
            assertEquals("toasts after tap " + tap, tap / 10, ShadowToast.shownToastCount());
        }
        String info = ShadowToast.getTextOfLatestToast();
        // The toast must hold the device model line, the app version line and an IP label.
        assertTrue(info, info.contains("model : " + Build.MODEL + "\n"));
        assertTrue(info, info.contains("App version : " + Global.getAppVersion(welcome) + "\n"));
        assertTrue(info, info.contains("IP : "));
    }
}
