/*
 * Checks the multi-line fitting helper in Global with empty text, which has nothing to measure.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text sizing that the screens' multi-line labels rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    @Test
    public void anEmptyTextFitsSeveralLinesWithoutFailing() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        // Only a positive result is required; an exception fails the test as well.
        assertTrue(Global.setTextToFitTextViewForMultiLines(view, "", 500, 200, 2) > 0);
    }
}
