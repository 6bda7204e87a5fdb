/*
 * Tests the video player view shown by an AdSession: refusing skip until the end, muting in step
 * with the system volume, reporting each quartile once, and releasing the surface texture. setUp
 * starts an 8 s video ad, captures the MediaPlayer shadow when the player is created, and sets the
 * music stream to 1. It leaves the ad loaded, on screen and 10 ms into playback.
 */
package com.cmcm.orion.picks.impl;

import static com.cmcm.orion.picks.impl.VideoAds.await;
import static com.cmcm.orion.picks.impl.VideoAds.play;
import static com.cmcm.orion.picks.impl.VideoAds.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;

import com.cmcm.orion.picks.ads.AdSession;
import com.cmcm.orion.picks.impl.player.Mp4Viewer;
import com.googe.firebase.boat.R;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPlayerViewTest {
    private AdServer server;
    private Activity activity;
    private AdSession session;
    private final VideoAds.Heard heard = new VideoAds.Heard();
    private ShadowMediaPlayer player;
    private AudioManager am;

    /** An 8 s video ad, loaded, on screen and playing. */
    @Before
    public void setUp() throws Exception {
        server = VideoAds.start("p", 8000);
        // Robolectric calls this for each MediaPlayer it creates, so player holds the shadow of
        // the most recent one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        activity = Robolectric.setupActivity(Activity.class);
        am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        // Music volume 1 is the level the mute test later expects the player to follow.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        session = new AdSession(activity, "p", null);
        session.setListener(heard);
        session.load();
        await(session::isLoaded);
        activity.setContentView(session.getView());
        session.resume();
        session.play();
        play(10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void skipIsRefusedUntilTheVideoHasPlayedOut() throws Exception {
        // At 3 s of 8 the skip click is refused and nothing new is heard. After about 9 s in total
        // the video has ended, so the same click completes, skips and closes.
        play(3000);
        activity.findViewById(R.id.notification_template_media_custom).performClick();
        assertEquals(Arrays.asList("loaded", "opened"), heard);
        play(6000);
        activity.findViewById(R.id.notification_template_media_custom).performClick();
        assertEquals(Arrays.asList("loaded", "opened", "completed", "skipped", "closed"), heard);
        await(() -> reports(server, "skip") == 1);
    }

    @Test
    public void muteFollowsTheSystemVolume() {
        // The expected player volume is the system music level divided by the stream's maximum.
        float level = 1f / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Resumed unmuted at the system volume; the button mutes.
        assertEquals(level, player.getLeftVolume(), 0.001f);
        activity.findViewById(2131296313).performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        // At system volume 0 the button cannot unmute; a volume change back up unmutes, down mutes.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.findViewById(2131296313).performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        volumeChanged();
        assertEquals(level, player.getLeftVolume(), 0.001f);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        volumeChanged();
        assertEquals(0f, player.getLeftVolume(), 0f);
    }

    /** The system's broadcast, handed to the receiver's listeners as the system would. */
    private void volumeChanged() {
        new VastReceiver().onReceive(activity, new Intent("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Test
    public void eachQuartileIsReportedOnceAndNoResumeWithoutPause() throws Exception {
        // Progress comes every 250 ms, so each quartile's band gets several updates.
        play(9000);
        await(() -> reports(server, "complete") == 1 && reports(server, "thirdquartile") > 0);
        // A brief pause so any duplicate quartile reports arrive before the exact counts are
        // checked.
        Thread.sleep(100);
        for (String event : new String[] {"create_view", "start", "firstquartile", "midpoint", "thirdquartile"}) {
            assertEquals(event, 1, reports(server, event));
        }
        // No resume report is expected, because the video was never paused.
        assertEquals(0, reports(server, "resume"));
    }

    @Test
    public void aDestroyedSurfaceTextureIsLetGo() {
        Mp4Viewer video = activity.findViewById(2131296319);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Hands the view a new texture, as the system would when the surface appears.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
        // True lets the view release the texture; the player's surface is released with it.
        assertTrue(video.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));
    }
}
