/*
 * Tests IABInterstitialActivity, which shows an ad view handed over through show() with a close
 * control, an optional countdown, optional muting and optional closing on pause. handOn builds the
 * ad from a view and its flags, calls show and takes the intent it started. start then builds and
 * sets up the activity from that intent. Only the first activity started from an intent gets the
 * ad; any later one finishes at once.
 */
package com.cmcm.orion.picks.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.a_2;
import com.google.firebase.firebase_common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IABInterstitialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Held here because the activity keeps only a weak reference until it starts.
    private a_2 ad;

    /**
     * Keeps the ad in a field so it stays reachable until the activity takes it. show must return
     * true for the intent to exist.
     */
    private Intent handOn(View view, boolean mute, boolean closeOnPause, int seconds) {
        ad = new a_2(view, null, mute, closeOnPause);
        assertTrue(IABInterstitialActivity.show(app, ad, seconds));
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<IABInterstitialActivity> start(Intent intent) {
        return Robolectric.buildActivity(IABInterstitialActivity.class, intent).setup();
    }

    @Test
    public void showsTheHandedOnAdAndTapOnCloseCloses() {
        View adView = new View(app);
        ActivityController<IABInterstitialActivity> c = start(handOn(adView, false, false, 0));
        IABInterstitialActivity a = c.get();
        // The ad view is placed in the activity's container. Clicking the close control then
        // finishes the activity.
        assertSame(a.findViewById(R.id.notification_template_big_media_custom), adView.getParent());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.notification_template_big_media_narrow).performClick();
        assertTrue(a.isFinishing());
        // Destroying the activity releases the ad.
        c.destroy();
        assertTrue(ad.isReleased());
    }

    @Test
    public void countdownShowsSecondsAndClosesAtZero() throws Exception {
        IABInterstitialActivity a = start(handOn(new View(app), false, false, 1)).get();
        TextView countdown = a.findViewById(R.id.notification_template_custom_big);
        // With 1 second, the countdown shows "1s" first, then "0s", and then the activity
        // finishes.
        assertEquals("1s", countdown.getText().toString());
        // The countdown runs on a java.util.Timer: its first tick comes after a real second.
        long end = System.currentTimeMillis() + 3000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0s", countdown.getText().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void mutesWhileShownClosesOnPauseAndUnmutes() {
        ActivityController<IABInterstitialActivity> c = start(handOn(new View(app), true, true, 0));
        AudioManager audio = (AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE);
        // With mute set, the music stream is muted while the activity is shown. With closeOnPause
        // set, pausing finishes the activity, and the stream is unmuted again.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        c.pause();
        assertTrue(c.get().isFinishing());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void keyWithNoAdOrAdWithNoViewFinishesAtOnce() {
        Intent intent = handOn(new View(app), false, false, 0);
        assertFalse(start(intent).get().isFinishing());
        // the ad was taken by the first start
        assertTrue(start(intent).get().isFinishing());
        // An ad built with a null view also makes the activity finish at once.
        assertTrue(start(handOn(null, false, false, 0)).get().isFinishing());
    }
}
