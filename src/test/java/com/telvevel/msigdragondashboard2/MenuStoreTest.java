/*
 * Checks the menu page's rate and forum buttons with activity checking on, so a view intent that
 * no installed activity resolves throws instead of being recorded. viewerOf installs an app for
 * one URI scheme. With only an https viewer, rate must open the store's web page; once a market
 * viewer exists, rate and forum must use market URIs.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The menu page's store buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuStoreTest extends MainScreenCase {
    @Test
    public void rateOpensTheAppsStorePageOrItsWebPageAndTheSecondButtonTheMakersPage() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.57");
        // Tapping the menu tab moves the pager; the short idle lets the menu page's views exist
        // before they are found.
        main.carouselFragment.tabs.getChildAt(Constants.TAB_POSITION_MENU).performClick();
        AppStart.idle(Duration.ofMillis(100));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String id = main.getPackageName();

        viewerOf(main, "https"); // no store app: the web page
        main.findViewById(R.id.layoutButtonRateAPP).performClick();
        Uri web = opened(main);
        assertEquals("https", web.getScheme());
        assertEquals("/store/apps/details", web.getPath());
        assertEquals(id, web.getQueryParameter("id"));

        viewerOf(main, "market");
        main.findViewById(R.id.layoutButtonRateAPP).performClick();
        // The https viewer is still installed, so both could resolve; rate must prefer market.
        assertEquals(Uri.parse("market://details?id=" + id), opened(main));
        main.findViewById(R.id.layoutButtonForum).performClick();
        Uri maker = opened(main);
        assertEquals("market", maker.getScheme());
        assertEquals("developer", maker.getHost());
    }

    private static Uri opened(MainActivity main) {
        // getNextStartedActivity also removes the intent, so each call reads the one the latest
        // tap started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /** Installs an app that views the given scheme. */
    private static void viewerOf(MainActivity main, String scheme) throws Exception {
        ComponentName viewer = new ComponentName("org.example." + scheme, "org.example." + scheme + ".View");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
