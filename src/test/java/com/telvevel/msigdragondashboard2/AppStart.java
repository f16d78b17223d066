package com.telvevel.msigdragondashboard2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric the way the phone does: the launcher starts the activity the
 * manifest marks MAIN/LAUNCHER, and each screen the app starts is then started in turn.
 */
public final class AppStart {
    private AppStart() {
    }

    /** Starts the launcher activity as the launcher does, lets the splash's delay pass and returns the screen it opens. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(context, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity splash = start(intent);
        idle(Duration.ofSeconds(1));
        return next(splash);
    }

    /**
     * From the app's start, links to the PC at the given address as a user does (see connect), and
     * awaits the connecting screen's answer. Returns the screen that the connecting screen opens,
     * or the connecting screen itself when it opens none.
     */
    public static Activity linkTo(String address) {
        Activity connecting = connect(address);
        waitFor(() -> shadowOf(connecting).peekNextStartedActivity() != null || connecting.isFinishing(), 20000);
        return shadowOf(connecting).peekNextStartedActivity() != null ? next(connecting) : connecting;
    }

    /**
     * From the app's start: Start on the Welcome screen (without the camera permission IP entry
     * opens), the address typed and Connect tapped. Returns the screen that Connect opens.
     */
    public static Activity connect(String address) {
        return next(enter(address));
    }

    /** As connect, but returns the IP entry screen, before the screen that Connect asks for starts. */
    public static Activity enter(String address) {
        Activity welcome = launch();
        welcome.findViewById(R.id.btnStart).performClick();
        Activity ip = next(welcome);
        ((EditText) ip.findViewById(R.id.etIP)).setText(address);
        ip.findViewById(R.id.btnIPConnect).performClick();
        return ip;
    }

    /**
     * Starts the activity that the given one asked for last; what was asked for before it (such
     * as a permission request) is dropped.
     */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        while (shadowOf(from).getNextStartedActivity() != null) {
            // dropped
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Runs the main looper's tasks due within the given time. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Lets the app's threads work and the main looper run, its clock kept with real time, until
     * the condition holds or the time is up; returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long start = System.currentTimeMillis();
        long ran = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > millis) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            idle(Duration.ofMillis(now - ran));
            ran = now;
        }
        return true;
    }
}
