/*
 * Checks the music screen against PC files in a temporary folder: the files are listed by name and
 * numbered from 1, pausing ends the reader thread, resuming loads a fresh list, a tap expands a
 * row and Back finishes the screen. A second test checks the screen still opens quickly when the
 * PC never answers.
 */
package com.telvevel.msigdragondashboard2;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The music screen's list of the PC's music files. */
public class MusicTest extends RemoteControlBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsThePcFolderFilesNumberedFromOneAndBackCloses() throws Exception {
        // The files are created in the order b, a, c, so the expected a, b, c order shows they
        // were sorted.
        for (String name : new String[] {"b-song.mp3", "a-tune.mp3", "c-track.wav"}) folder.newFile(name);
        MusicActivity music = open(remotePage("--music", folder.getRoot().getPath()), R.id.layoutButtonMusic);
        ExpandableListView list = music.findViewById(R.id.lstMusic);

        assertTrue(AppStart.waitFor(() -> list.getChildCount() == 3, 30000));
        String[] names = {"a-tune.mp3", "b-song.mp3", "c-track.wav"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.tvSequence)).getText().toString());
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvMusic)).getText().toString());
        }

        Thread reader = music.threadReceiveSocketServerData;
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        getInstrumentation().callActivityOnPause(music);
        assertTrue(AppStart.waitFor(() -> !reader.isAlive(), 3000));
        getInstrumentation().callActivityOnResume(music);
        // A different adapter object shows the list was rebuilt after resume, not kept from before
        // the pause.
        assertTrue(AppStart.waitFor(() -> list.getExpandableListAdapter() != shown && list.getChildCount() == 3, 30000));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(list.isGroupExpanded(1));

        music.findViewById(R.id.layoutButtonMusicBack).performClick();
        assertTrue(music.isFinishing());
    }

    @Test
    public void aPcThatStoppedAnsweringLeavesTheMusicScreenFree() throws Exception {
        View page = remotePage();
        // The first PC is closed and SilentPc takes its address, so the screen opens against a PC
        // that never answers.
        pc.close();
        try (SilentPc silent = new SilentPc(PC)) {
            assertTrue(SilentPc.millis(() -> open(page, R.id.layoutButtonMusic)) < 1500);
        }
    }
}
