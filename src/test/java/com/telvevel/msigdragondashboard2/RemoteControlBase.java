package com.telvevel.msigdragondashboard2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pcstandin.PcStandIn;

/** Reaches the remote-control page from the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class RemoteControlBase {
    static final String PC = "127.0.0.70";
    PcStandIn pc;
    Activity main;

    @After
    public void stopPc() {
        if (pc != null) pc.close();
    }

    /** Starts the stand-in, links to it, taps the remote-control tab and returns the page's view. */
    View remotePage(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--address", PC));
        args.addAll(Arrays.asList(options));
        pc = PcStandIn.start(args.toArray(new String[0]));
        main = AppStart.linkTo(PC);
        CarouselFragment carousel = ((MainActivity) main).carouselFragment;
        carousel.tabs.getChildAt(Constants.TAB_POSITION_REMOTE_CONTROL).performClick();
        AppStart.idle(Duration.ofMillis(100));
        return carousel.adapter.getRegisteredFragment(Constants.TAB_POSITION_REMOTE_CONTROL).getView();
    }

    /** Taps the page's button and starts the screen it asks for. */
    <T extends Activity> T open(View page, int button) {
        page.findViewById(button).performClick();
        return AppStart.next(main);
    }

    static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
