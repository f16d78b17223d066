/*
 * Runs the app's system tuner page under Robolectric against a PcStandIn that each test starts
 * with its own arguments and field values. The tests check that the page shows the PC's settings
 * and profiles, writes choices, volume and profiles back, and keeps the UI thread free when the PC
 * stops answering. openTuner links MainActivity, taps the tuner tab and then calls settle, which
 * waits until the page stops sending "2/"-prefixed requests. Assertions read the tuner fragment's
 * lstTuner and lstProfile children directly, so they only see rows that are currently laid out.
 * The row, tap and texts helpers find and click those rows, and stopPc closes the PC after each
 * test.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pcstandin.PcStandIn;

/** The system tuner page against the PC stand-in, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TunerTest {
    private static final String ADDRESS = "127.0.0.60";
    /**
     * Each test sets this before calling openTuner, because openTuner, settle and reopen all read
     * pc.requests.
     */
    private PcStandIn pc;
    private MainActivity main;
    private TunerFragment tuner;

    @After
    public void stopPc() {
        // The null check covers a test that failed before PcStandIn.start returned.
        if (pc != null) pc.close();
    }

    @Test
    public void currentTabShowsThePcsSettingsAndTheirChoices() throws Exception {
        // The name given here is the one the sync dialog is expected to show further down.
        pc = PcStandIn.start("--address", ADDRESS, "--name", "Desk PC");
        pc.shiftType = 3; // sport to user, no turbo
        pc.shift = 2;
        pc.fan = 3;
        pc.led = 3;
        pc.nahimic = 2;
        pc.colourType = 2;
        pc.colour = 5;
        pc.volume = 70;
        openTuner();

        boolean synced = false;
        // ShadowDialog keeps every dialog shown during the test, not just the latest, so the loop
        // ORs over all of them and one matching ProgressDialog is enough.
        for (Dialog d : ShadowDialog.getShownDialogs())
            synced |= d instanceof ProgressDialog && "Synced with Desk PC".equals(shadowOf((ProgressDialog) d).getMessage().toString());
        assertTrue(synced);
        // The volume row has no tvGroup, so rows leaves it out. The PC's led value 3 shows as
        // "Scenario 4" and colour 5 shows as "Light", which is the sixth RGB choice listed further
        // down.
        assertEquals(Arrays.asList("Shift=Comfort", "Fan speed=Cooler Boost", "LED scenario=Scenario 4",
                "Nahimic=Gaming", "RGB=Light"), rows());
        int[] icons = {R.drawable.shift, R.drawable.fan_speed, R.drawable.led_editor, R.drawable.nahimic, R.drawable.true_color};
        // Icons are compared by the resource id each row's background drawable was built from, in
        // the same order as the rows above.
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], shadowOf(((ImageView) tuner.lstTuner.getChildAt(i).findViewById(R.id.ivGroup)).getBackground()).getCreatedFromResId());
        // The bar should carry the PC's volume of 70 straight after opening.
        assertEquals(70, ((SeekBar) tuner.lstTuner.findViewById(R.id.seekbarVolume)).getProgress());

        // Tapping a group row expands it, so texts then returns only the child labels now shown
        // under it.
        tap(tuner.lstTuner, row(tuner.lstTuner, "Shift"));
        assertEquals(Arrays.asList("Sport", "Comfort", "ECO"), texts(tuner.lstTuner, R.id.tvChild));
        tap(tuner.lstTuner, row(tuner.lstTuner, "RGB"));
        assertEquals(Arrays.asList("Standard", "Anti-Blue", "Gaming", "Movie", "Office", "Light"), texts(tuner.lstTuner, R.id.tvChild));
    }

    @Test
    public void choiceAndVolumeAreWrittenAndReadBack() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        openTuner();
        // This snapshot of the "2/1" count lets the later assertion prove that a fresh read
        // happened after the write.
        int reads = pc.requests.get("2/1");

        // The first tap expands the True Color group and the second tap picks its Movie child.
        tap(tuner.lstTuner, row(tuner.lstTuner, "True Color"));
        tap(tuner.lstTuner, row(tuner.lstTuner, "Movie"));

        // Picking a choice collapses the group, so no child label remains shown.
        assertTrue(texts(tuner.lstTuner, R.id.tvChild).isEmpty());
        settle();
        assertTrue(pc.requests.get("2/1") > reads); // read back after the PC's reply
        assertEquals(3, pc.colour); // the PC's number of Movie
        assertTrue(rows().contains("True Color=Movie"));

        SeekBar volume = (SeekBar) tuner.lstTuner.findViewById(R.id.seekbarVolume);
        // Drags from 20% to 80% of the bar's width. The wait below polls, for up to 3000 ms, until
        // the PC's volume equals the bar's progress, and the last check needs the value to have
        // ended above 40.
        drag(volume, 0.2f, 0.8f);
        assertTrue(AppStart.waitFor(() -> pc.volume == volume.getProgress(), 3000));
        assertTrue(volume.getProgress() > 40);
    }

    @Test
    public void checkingAProfileAppliesItOnThePc() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        openTuner();
        // Switches to the profile tab, and the 200 ms idle lets the list fill.
        tuner.layoutButtonProfile.performClick();
        AppStart.idle(Duration.ofMillis(200));

        assertEquals(Arrays.asList("Profile 1", "Profile 2", "Profile 3", "Profile 4", "Profile 5"), texts(tuner.lstProfile, R.id.tvGroup));
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) tuner.lstProfile.getChildAt(i).findViewById(R.id.ivProfileMode)).getDrawable());
            // None of the five profiles is checked before one is applied.
            assertFalse(checked(tuner.lstProfile.getChildAt(i)));
        }
        // Expanding Profile 3 shows its five settings as child rows, each with a name and a value.
        tap(tuner.lstProfile, row(tuner.lstProfile, "Profile 3"));
        assertEquals(Arrays.asList("Shift", "Fan speed", "LED scenario", "Nahimic", "True Color"), texts(tuner.lstProfile, R.id.tvSetting));
        assertEquals(Arrays.asList("Comfort", "Advanced", "Scenario 3", "Gaming", "Gamer"), texts(tuner.lstProfile, R.id.tvSettingIndex));

        View profile3 = row(tuner.lstProfile, "Profile 3");
        // The profile is applied by clicking the check image inside the row, not by an item click
        // on the row.
        profile3.findViewById(R.id.ivCheck).performClick();

        assertTrue(checked(profile3));
        assertEquals("Profile 3 has been applied.", ShadowToast.getTextOfLatestToast());
        // The PC numbers profiles from 0, so Profile 3 is index 2.
        assertTrue(AppStart.waitFor(() -> pc.activeProfile == 2, 3000));
        PcStandIn.Profile p = pc.profiles[2];
        // After applying, the PC's current shift, fan, led, colour and nahimic must equal the
        // values stored in that profile.
        assertEquals(Arrays.asList(p.shift, p.fan, p.led, p.colour, p.nahimic), Arrays.asList(pc.shift, pc.fan, pc.led, pc.colour, pc.nahimic));
    }

    @Test
    public void leavingTheActiveProfileWritesTheCurrentSettings() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        // Index 1 is Profile 2, so the page opens on the profile tab with that row checked.
        pc.activeProfile = 1;
        openTuner();
        assertEquals(View.VISIBLE, tuner.layoutProfile.getVisibility());
        assertTrue(checked(row(tuner.lstProfile, "Profile 2")));

        // Leaving an active profile raises a popup, and the No answer must close it while leaving
        // the profile tab in place.
        tuner.layoutButtonTuner.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Do you want to leave Profile 2?", ((TextView) popup.getContentView().findViewById(R.id.tvLeaveProfile)).getText().toString());
        popup.getContentView().findViewById(R.id.btnPopupNo).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, tuner.layoutProfile.getVisibility());

        // The second attempt is answered Yes, which must switch to the tuner tab and hide the
        // profile tab.
        tuner.layoutButtonTuner.performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnPopupYes).performClick();

        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, tuner.layoutTuner.getVisibility());
        assertEquals(View.GONE, tuner.layoutProfile.getVisibility());
        assertTrue(AppStart.waitFor(() -> pc.activeProfile == PcStandIn.NONE, 3000));
        // Exactly one "2/2" request is counted, so the earlier No answer sent none.
        assertEquals(1, (int) pc.requests.get("2/2"));
        tuner.layoutButtonProfile.performClick();
        AppStart.idle(Duration.ofMillis(200));
        // Back on the profile tab after the 200 ms idle, Profile 2 is no longer checked.
        assertFalse(checked(row(tuner.lstProfile, "Profile 2")));
    }

    @Test
    public void applyWritesTheActiveProfileBackToThePc() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        // Index 4 is Profile 5.
        pc.activeProfile = 4;
        openTuner();
        assertTrue(checked(row(tuner.lstProfile, "Profile 5")));
        PcStandIn.Profile p = pc.profiles[4];
        pc.fan = p.fan + 1; // changed on the PC's side
        pc.led = p.led - 1;

        // Apply must overwrite the changes made on the PC's side with the stored values of Profile
        // 5 and keep that profile active.
        tuner.btnProfileApply.performClick();

        assertTrue(AppStart.waitFor(() -> pc.fan == p.fan && pc.led == p.led, 3000));
        assertEquals(4, pc.activeProfile);
    }

    @Test
    public void statusRepliesAreParsedAsThePcMeansThem() throws Exception {
        pc = PcStandIn.start("--address", ADDRESS);
        pc.colourType = 0; // no colour row
        openTuner();
        assertEquals(View.VISIBLE, tuner.layoutTuner.getVisibility());
        // With colourType 0 only four rows are shown, each carrying the first choice of its
        // setting.
        assertEquals(Arrays.asList("Shift=Sport", "Fan speed=Auto", "LED scenario=Scenario 1", "Nahimic=Music"), rows());

        pc.colourType = 1;
        pc.colour = 0; // True Color's first in the PC's order, third in the page's
        // reopen forces a fresh read, so the changed colourType and colour reach the page.
        reopen();
        assertTrue(rows().contains("True Color=sRGB"));
    }

    @Test
    public void aWriteToAPcThatStopsAnsweringLeavesTheScreenFree() throws Exception {
        // This test uses its own address rather than ADDRESS.
        pc = PcStandIn.start("--address", "127.0.2.1");
        openTuner("127.0.2.1");
        // try-with-resources closes silent even when the timing assertion fails.
        try (SilentPc silent = SilentPc.insteadOf(pc, main)) {
            tap(tuner.lstTuner, row(tuner.lstTuner, "True Color"));

            View movie = row(tuner.lstTuner, "Movie");
            int position = tuner.lstTuner.getPositionForView(movie);
            // Calls performItemClick directly instead of tap, so only the click itself is timed
            // and not tap's 200 ms idle. The click must return in under 1500 ms while the PC is
            // silent.
            assertTrue(SilentPc.millis(() -> tuner.lstTuner.performItemClick(movie, position, tuner.lstTuner.getItemIdAtPosition(position))) < 1500);
        }
    }

    // ---- helpers ----

    private void openTuner() {
        openTuner(ADDRESS);
    }

    /** From the app's start: links to the stand-in at the address, taps the tuner tab and waits until every profile's icon has come. */
    private void openTuner(String address) {
        main = (MainActivity) AppStart.linkTo(address);
        // The fragment is taken from the carousel adapter so the tests can read its list and
        // layout fields directly.
        tuner = main.carouselFragment.adapter.tunerFragment;
        tab(Constants.TAB_POSITION_TUNER);
        // Waits up to 20 s for at least five "2/4" requests and for the fifth profile's icon to be
        // set, then lets the page settle.
        assertTrue(AppStart.waitFor(() -> pc.requests.getOrDefault("2/4", 0) >= 5 && lastIconShown(), 20000));
        settle();
    }

    /** Leaves the tuner page and comes back, which makes it read the PC again. */
    private void reopen() {
        // The "2/1" count is taken before leaving, so the final assertion proves that coming back
        // caused a new read.
        int reads = pc.requests.get("2/1");
        tab(Constants.TAB_POSITION_PERFORMANCE);
        tab(Constants.TAB_POSITION_TUNER);
        settle();
        assertTrue(pc.requests.get("2/1") > reads);
    }

    /** Lets the page and the PC talk until the page has asked nothing more for a while. */
    private void settle() {
        // seen[0] holds the last request total, and starts at -1 so the first poll always records.
        // seen[1] and seen[2] hold the uptime and wall-clock times at which that total last
        // changed.
        long[] seen = {-1, 0, 0};
        assertTrue(AppStart.waitFor(() -> {
            // Sums the counts of every request key that starts with "2/".
            long asked = pc.requests.entrySet().stream().filter(e -> e.getKey().startsWith("2/")).mapToInt(e -> e.getValue()).sum();
            if (asked != seen[0]) {
                seen[0] = asked;
                seen[1] = SystemClock.uptimeMillis();
                seen[2] = System.currentTimeMillis();
            }
            // Both clocks must have moved past the last change. For example, a total unchanged for
            // 1600 ms of uptime but only 400 ms of wall-clock time keeps the wait going, so
            // neither clock alone can end it.
            return SystemClock.uptimeMillis() - seen[1] > 1500 && System.currentTimeMillis() - seen[2] > 1000;
        }, 30000));
    }

    private void tab(int position) {
        ((ViewGroup) main.carouselFragment.tabs).getChildAt(position).performClick();
        // The 100 ms idle lets the tab switch and its page start run.
        AppStart.idle(Duration.ofMillis(100));
    }

    private boolean lastIconShown() {
        // Asks the adapter to build the fifth group's view instead of reading the list's children,
        // so the check does not depend on which rows are laid out. It gives false while there is
        // no adapter or fewer than five groups.
        View row = tuner.lstProfile.getExpandableListAdapter() == null || tuner.lstProfile.getExpandableListAdapter().getGroupCount() < 5 ? null
                : tuner.lstProfile.getExpandableListAdapter().getGroupView(4, false, null, tuner.lstProfile);
        return row != null && ((ImageView) row.findViewById(R.id.ivProfileMode)).getDrawable() != null;
    }

    /** "name=current choice" for each shown row of the current tab but volume. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tuner.lstTuner.getChildCount(); i++) {
            TextView name = tuner.lstTuner.getChildAt(i).findViewById(R.id.tvGroup);
            // Rows without a tvGroup, such as child rows and the volume row, are skipped.
            if (name != null)
                rows.add(name.getText() + "=" + ((TextView) tuner.lstTuner.getChildAt(i).findViewById(R.id.tvGroupSelected)).getText());
        }
        return rows;
    }

    private static View row(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Checks both group and child labels, so either kind of row can be found; the first
            // row whose text matches exactly wins, and a missing row fails the test.
            for (int id : new int[] {R.id.tvGroup, R.id.tvChild}) {
                TextView tv = row.findViewById(id);
                if (tv != null && tv.getText().toString().equals(text)) return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the given view in the list's shown rows. */
    private static List<String> texts(ExpandableListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            // isShown skips labels that exist in the row but are hidden.
            if (tv != null && tv.isShown()) texts.add(tv.getText().toString());
        }
        return texts;
    }

    /** A tap on a row of the list, as the list hands it on. */
    private static void tap(ExpandableListView list, View row) {
        int position = list.getPositionForView(row);
        // Position and id come from the list itself, so the click goes through the list's own
        // handling, which expands or collapses a group or selects a child.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppStart.idle(Duration.ofMillis(200));
    }

    private static boolean checked(View profileRow) {
        // A profile counts as checked when its check image's background was created from
        // performance_checked.
        return shadowOf(((ImageView) profileRow.findViewById(R.id.ivCheck)).getBackground()).getCreatedFromResId() == R.drawable.performance_checked;
    }

    /** Drags the bar's thumb from one share of its width to another and lets go. */
    private static void drag(SeekBar bar, float from, float to) {
        // All four events share the down time t and are 50 ms apart; with a width of 1000, going
        // from 0.2 to 0.8 gives x values 200, 500, 800 and 800, all at half the bar's height.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }
}
