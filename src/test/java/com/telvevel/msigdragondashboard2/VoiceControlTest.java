/*
 * Drives the voice control page against a PcStandIn. It covers filling the page from the PC,
 * writing switch, game and volume changes, voice commands fed through Robolectric's shadow speech
 * recognizer, blind mode, a PC without VR, network loss, and a PC that stops answering.
 * openVoicePage first runs showVoicePage, which links, taps the voice tab and keeps the fragment's
 * root view in page. It then runs awaitPcAnswers, which waits for the first "6/1" request and one
 * more second. view looks ids up in page, so it needs showVoicePage to have run, and say simulates
 * a press and release of the voice button before delivering recognition results.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pcstandin.PcStandIn;

/** The voice control page (fifth tab) against the PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private static final String ADDRESS = "127.0.0.80";
    private PcStandIn pc;
    private MainActivity main;
    /**
     * The voice fragment's root view, set by showVoicePage and read by every view call.
     */
    private View page;

    @After
    public void stopPc() {
        if (pc != null) pc.close();
    }

    /** From the app's start: links to the stand-in and taps the voice tab. */
    private void openVoicePage() {
        openVoicePage(ADDRESS);
    }

    private void openVoicePage(String address) {
        showVoicePage(address);
        awaitPcAnswers();
    }

    private void awaitPcAnswers() {
        // Waits up to 30 s until exactly one "6/1" request has been counted. The always-false wait
        // that follows only lets another second pass, and its result is ignored.
        assertTrue(AppStart.waitFor(() -> requests("6/1") == 1, 30000));
        AppStart.waitFor(() -> false, 1000);
    }

    /** As openVoicePage, but returns before the page has asked the PC for anything. */
    private void showVoicePage(String address) {
        main = (MainActivity) AppStart.linkTo(address);
        tapTab(Constants.TAB_POSITION_VOICE_CONTROL);
        // The view is taken after the tab tap and its 100 ms idle.
        page = main.carouselFragment.adapter.voiceControlFragment.getView();
    }

    private void tapTab(int position) {
        main.carouselFragment.tabs.getChildAt(position).performClick();
        AppStart.idle(Duration.ofMillis(100));
    }

    private int requests(String request) {
        // Keys that were never requested count as 0, for example "6/0" on a PC without VR.
        return pc.requests.getOrDefault(request, 0);
    }

    private <T extends View> T view(int id) {
        return page.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ExpandableListView expandGames() {
        ExpandableListView games = view(R.id.lstSteamGame);
        // Clicks the group row at position 0 so the game list expands.
        games.performItemClick(games.getChildAt(0), 0, 0);
        AppStart.idle(Duration.ofMillis(100));
        return games;
    }

    @Test
    public void pageFilledFromPcVrSettingsAndGames() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS, "--games", "Alpha;Beta;Gamma");
        pc.steamOn = true;
        pc.volume = 30;
        pc.muted = true;
        pc.brightness = 0xFE;

        openVoicePage();

        // Opening the page sends exactly one "6/0" request.
        assertEquals(1, requests("6/0"));
        assertEquals(View.VISIBLE, view(R.id.layoutVoiceControl).getVisibility());
        assertTrue(((ToggleButton) view(R.id.toggleSteam)).isChecked());
        assertFalse(((ToggleButton) view(R.id.toggleSteamVR)).isChecked());
        assertEquals(30, ((SeekBar) view(R.id.seekbarSteamVolume)).getProgress());
        assertEquals(View.VISIBLE, view(R.id.layoutSteamVolume).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutSteamBrightness).getVisibility());
        ExpandableListView games = expandGames();
        assertEquals("No Steam game", text(games.getChildAt(0).findViewById(R.id.tvGroupSelected)));
        // Four rows means the group row followed by the three games passed through --games.
        assertEquals(4, games.getChildCount());
        assertEquals("Alpha", text(games.getChildAt(1).findViewById(R.id.tvChild)));
        assertEquals("Gamma", text(games.getChildAt(3).findViewById(R.id.tvChild)));
    }

    @Test
    public void switchGameAndVolumeWrittenToPcAndReadBack() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS, "--games", "Alpha;Beta;Gamma");
        openVoicePage();

        // Turning Steam VR on must reach the PC and also leave plain Steam off there.
        view(R.id.toggleSteamVR).performClick();
        assertTrue(AppStart.waitFor(() -> pc.steamVrOn, 10000));
        assertFalse(pc.steamOn);

        ExpandableListView games = expandGames();
        // The child row at view position 2 is Beta, which the PC numbers from 0 as game 1.
        games.performItemClick(games.getChildAt(2), 2, 1);
        assertTrue(AppStart.waitFor(() -> pc.gameIndex == 1, 10000));
        AppStart.idle(Duration.ofMillis(100));
        assertEquals("Beta", text(games.getChildAt(0).findViewById(R.id.tvGroupSelected)));

        SeekBar volume = view(R.id.seekbarSteamVolume);
        volume.setProgress(55);
        // setProgress alone does not call the release callback, so the test calls
        // onStopTrackingTouch itself, and the PC's volume is only expected to change after that.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(AppStart.waitFor(() -> pc.volume == 55, 10000));
        assertFalse(pc.muted);

        // Back on the page it reads the PC again: the written switch and a change made on the PC.
        pc.steamOn = true;
        // Leaving for the remote control tab and coming back makes the page read the PC again.
        tapTab(Constants.TAB_POSITION_REMOTE_CONTROL);
        tapTab(Constants.TAB_POSITION_VOICE_CONTROL);
        assertTrue(AppStart.waitFor(() -> ((ToggleButton) view(R.id.toggleSteam)).isChecked(), 30000));
        assertTrue(((ToggleButton) view(R.id.toggleSteamVR)).isChecked());
        assertEquals(55, volume.getProgress());
    }

    /** Presses and releases the voice button, then has the recogniser deliver the candidates. */
    private void say(String... candidates) {
        View voice = view(R.id.btnVoice);
        long now = SystemClock.uptimeMillis();
        // The press must show the circle, start the outer animation and make the device vibrate
        // for 100 ms.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, view(R.id.tvVoiceCircle).getVisibility());
        assertNotNull(view(R.id.viewOuterCircle).getAnimation());
        assertEquals(100, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
        // Releasing 500 ms later must hide the circle and clear the animation. Resetting the
        // vibrator lets the next say check a fresh vibration.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.INVISIBLE, view(R.id.tvVoiceCircle).getVisibility());
        assertNull(view(R.id.viewOuterCircle).getAnimation());
        ShadowVibrator.reset();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        // Results go to the latest recognizer created, as a RESULTS_RECOGNITION string list.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void recognisedCommandGoesToPcAndARefusedOneAsksAgain() throws Exception {
        // The audio permission is granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pc = PcStandIn.start("--address", ADDRESS);
        openVoicePage();

        // The first candidate names a command, so the PC's VR switch is expected to turn on.
        say("Turn on Steam VR", "turn on steam b");
        assertTrue(AppStart.waitFor(() -> pc.steamVrOn, 10000));
        AppStart.waitFor(() -> false, 1000);
        assertEquals(View.INVISIBLE, view(R.id.tvSteamCommandError).getVisibility());

        // No candidate names a command, so the error text must show and the PC must stay
        // unchanged.
        say("turn on stem", "tarn on steam");
        assertTrue(AppStart.waitFor(() -> view(R.id.tvSteamCommandError).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Please say again", text(view(R.id.tvSteamCommandError)));
        assertFalse(pc.steamOn);
        // A count of 2 for "7/0" shows that each utterance produced one such request, the refused
        // one included.
        assertEquals(2, requests("7/0"));
    }

    @Test
    public void blindModeEnteredAndLeftWithBackAndInformationShown() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        openVoicePage();
        View information = view(R.id.ibVoiceControlInformation);
        // The information button toggles the command list on and off.
        information.performClick();
        assertEquals(View.VISIBLE, view(R.id.layoutCommand).getVisibility());
        information.performClick();
        assertEquals(View.GONE, view(R.id.layoutCommand).getVisibility());

        View voice = view(R.id.btnVoice);
        // The button's width is read from its layout params before blind mode starts.
        int width = voice.getLayoutParams().width;
        view(R.id.btnBlind).performClick();
        AppStart.idle(Duration.ofMillis(100));
        // Blind mode widens the voice button, hides the Steam functions, shows the back button and
        // hides the tabs. Tapping another tab then does not change the page.
        assertTrue(voice.getLayoutParams().width > width);
        assertEquals(View.GONE, view(R.id.layoutSteamFunctions).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layoutButtonVoiceControlBack).getVisibility());
        assertEquals(View.INVISIBLE, main.carouselFragment.tabs.getVisibility());
        tapTab(Constants.TAB_POSITION_REMOTE_CONTROL);
        assertEquals(Constants.TAB_POSITION_VOICE_CONTROL, main.carouselFragment.pager.getCurrentItem());

        // Back leaves blind mode and restores the page, and no popup is shown, unlike back outside
        // blind mode.
        main.onBackPressed();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals(width, voice.getLayoutParams().width);
        assertEquals(View.VISIBLE, view(R.id.layoutSteamFunctions).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layoutButtonVoiceControlBack).getVisibility());
        assertEquals(View.VISIBLE, main.carouselFragment.tabs.getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        view(R.id.btnBlind).performClick();
        AppStart.idle(Duration.ofMillis(100));
        // The on-screen back button also leaves blind mode, and tab taps work again afterwards.
        view(R.id.layoutButtonVoiceControlBack).performClick();
        AppStart.idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, view(R.id.layoutSteamFunctions).getVisibility());
        tapTab(Constants.TAB_POSITION_REMOTE_CONTROL);
        assertEquals(Constants.TAB_POSITION_REMOTE_CONTROL, main.carouselFragment.pager.getCurrentItem());
    }

    @Test
    public void pcWithoutVrShowsFeatureNotSupported() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS, "--vr", "NOVR");
        // showVoicePage does not wait for replies, so the not-supported layout is checked before
        // any "6/0" request, and checked again once the PC has answered.
        showVoicePage(ADDRESS);
        assertEquals(View.VISIBLE, view(R.id.layoutNotSupportVRWizard).getVisibility());
        assertEquals(0, requests("6/0"));

        awaitPcAnswers();
        assertEquals(View.VISIBLE, view(R.id.layoutNotSupportVRWizard).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layoutVoiceControl).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibVoiceControlInformation).getVisibility());
    }

    private static ShadowConnectivityManager network() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
    }

    private static NetworkInfo networkInfo(int type, NetworkInfo.State state) {
        // CONNECTED maps to the CONNECTED detailed state and any other state to DISCONNECTED; the
        // info is created available, with subtype 0.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void wifiOnlyTabletGetsAPageThatWorks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // No mobile network info plus a connected Wi-Fi network describe a Wi-Fi-only device.
        network().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network().setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        pc = PcStandIn.start("--address", "127.0.1.1");
        openVoicePage("127.0.1.1");

        assertEquals(View.VISIBLE, view(R.id.btnBlind).getVisibility());
        view(R.id.toggleSteam).performClick();
        assertTrue(AppStart.waitFor(() -> pc.steamOn, 10000));
        say("turn on steam vr");
        assertTrue(AppStart.waitFor(() -> pc.steamVrOn, 10000));
    }

    @Test
    public void voiceButtonPressedOfflineWorksAgainOnceOnline() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pc = PcStandIn.start("--address", "127.0.1.2");
        openVoicePage("127.0.1.2");
        // Mobile data is marked disconnected only after the page has opened.
        network().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));

        View voice = view(R.id.btnVoice);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        AppStart.idle(Duration.ofMillis(100));
        // With no network, pressing the voice button shows the service-not-available text instead
        // of listening.
        assertEquals(View.VISIBLE, view(R.id.tvSteamCommandError).getVisibility());
        assertEquals(main.getString(R.string.voice_recognition_service_not_available), text(view(R.id.tvSteamCommandError)));

        // Reconnecting lets the next utterance reach the PC.
        network().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        say("turn on steam");
        assertTrue(AppStart.waitFor(() -> pc.steamOn, 10000));
    }

    @Test
    public void switchTurnedOnAPcThatStopsAnsweringLeavesTheScreenFree() throws Exception {
        pc = PcStandIn.start("--address", "127.0.1.3");
        openVoicePage("127.0.1.3");

        try (SilentPc silent = SilentPc.insteadOf(pc, main)) {
            // The Steam switch click must return in under 1500 ms while the PC is silent.
            assertTrue(SilentPc.millis(() -> view(R.id.toggleSteam).performClick()) < 1500);
        }
    }
}
