/*
 * Links to a PcStandIn server started with a name and checks the figures against this machine. The
 * GPU, fan and GPU temperature fields read "None", the disk load is within one point of the
 * current folder's store, the CPU and memory gauges match their texts, and the temperature and
 * network texts carry units. The clock rows are hidden and the synced notice names the PC. It then
 * counts the once-a-second requests and finally puts a SilentPc in place of the server to time the
 * resume and one polling second on the main thread.
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The performance page shows the PC stand-in's live figures. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceFiguresTest extends MainScreenCase {
    @Test
    public void liveFiguresFromThePcWithUnitsAndNone() throws Exception {
        MainActivity main = linkAndWaitForFigures("127.0.0.50", "--name", "Desk PC");
        FileStore disk = Files.getFileStore(Paths.get("."));

        // The stand-in reports no GPU, no fans and no clocks, and the disk of its current folder.
        for (int id : new int[] {R.id.tvGPUValue, R.id.tvFanSpeedValue, R.id.tvFanSpeed2Value, R.id.tvGPUDegreeValue})
            assertEquals("None", text(main, id));
        // Used percent is 100 minus the truncated free share: 30 GB usable of 120 GB gives 100 -
        // 25 = 75; the tolerance of one covers truncation and space changing between readings.
        int used = 100 - (int) (100 * disk.getUsableSpace() / disk.getTotalSpace());
        assertTrue(Math.abs(used - Integer.parseInt(text(main, R.id.tvDiskLoadingValue))) <= 1);
        for (int[] gauge : new int[][] {{R.id.tvCPUValue, R.id.pbCPU}, {R.id.tvMemoryValue, R.id.pbMemory}}) {
            int value = Integer.parseInt(text(main, gauge[0]));
            assertTrue(value >= 0 && value <= 100);
            // Each progress bar must show the same number as its text.
            assertEquals(value, ((ProgressBar) main.findViewById(gauge[1])).getProgress());
        }
        assertTrue(text(main, R.id.tvCPUDegreeValue).matches("\\d+ °C"));
        // A network rate is a decimal number followed by one of three unit texts.
        assertTrue(text(main, R.id.tvLanValue).matches("[0-9.]+ (Bytes/s|KB/s|MB/s)"));
        assertTrue(text(main, R.id.tvWifiValue).matches("[0-9.]+ (Bytes/s|KB/s|MB/s)"));
        assertEquals(View.GONE, main.findViewById(R.id.rowMemoryClock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rowCoreClock).getVisibility());
        assertEquals("Synced with Desk PC", syncedNotice());

        // and they are asked for once a second
        int asked = performanceRequests();
        AppStart.idle(Duration.ofMillis(2100));
        // After 2.1 s of idling, at least two new requests mean one request about every second.
        assertTrue(AppStart.waitFor(() -> performanceRequests() >= asked + 2, 5000));

        // A PC that stops answering holds the page neither on return nor each second.
        PerformanceFragment page = main.carouselFragment.adapter.performanceFragment;
        // The page is paused before the server is closed, so the later onResume connects to the
        // silent PC.
        page.onPause();
        pc.close();
        try (SilentPc silent = new SilentPc("127.0.0.50")) {
            // Resuming against a PC that never accepts must give the main thread back within 1.5
            // s.
            assertTrue(SilentPc.millis(page::onResume) < 1500);
            // One polling second must also return within 1.5 s while the PC stays silent.
            assertTrue(SilentPc.millis(() -> AppStart.idle(Duration.ofMillis(1100))) < 1500);
        }
    }
}
