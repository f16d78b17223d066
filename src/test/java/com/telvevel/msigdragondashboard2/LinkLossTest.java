/*
 * Checks that the performance page's socket reader thread ends once the PC side of the link
 * closes.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PC's program ends while the performance page shows its figures. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest extends MainScreenCase {
    @Test
    public void thePageReceiverEndsWithTheLink() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.4.2");
        Thread receiver = main.carouselFragment.adapter.performanceFragment.threadReceiveSocketServerData;
        assertTrue(receiver.isAlive());

        // waitFor keeps the main looper running for up to five seconds while the reader notices
        // the closed connection.
        pc.close();
        assertTrue(AppStart.waitFor(() -> !receiver.isAlive(), 5000));
    }
}
