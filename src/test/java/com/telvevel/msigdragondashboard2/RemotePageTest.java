/*
 * Opens the remote-control page through RemoteControlBase and taps its three buttons in turn,
 * reading each started intent from Robolectric's shadow of the main activity. It then checks that
 * the intents target the touchpad, music and slides activities, and that the music and slides
 * intents carry the PC's address as "ServerIP".
 */
package com.telvevel.msigdragondashboard2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** The remote-control page's three buttons. */
public class RemotePageTest extends RemoteControlBase {
    @Test
    public void buttonsOpenTouchpadMusicAndSlidesWithPcAddress() throws Exception {
        View page = remotePage();

        page.findViewById(R.id.layoutButtonTouchPad).performClick();
        // getNextStartedActivity takes started intents off in order, so each one is read right
        // after its tap.
        Intent touchpad = shadowOf(main).getNextStartedActivity();
        page.findViewById(R.id.layoutButtonMusic).performClick();
        Intent music = shadowOf(main).getNextStartedActivity();
        page.findViewById(R.id.layoutButtonPPT).performClick();
        Intent slides = shadowOf(main).getNextStartedActivity();

        assertEquals(TouchpadActivity.class.getName(), touchpad.getComponent().getClassName());
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        // Only the music and slides intents are checked for the address; the touchpad intent is
        // checked for its class alone.
        assertEquals(PC, music.getStringExtra("ServerIP"));
        assertEquals(PPTActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(PC, slides.getStringExtra("ServerIP"));
    }
}
