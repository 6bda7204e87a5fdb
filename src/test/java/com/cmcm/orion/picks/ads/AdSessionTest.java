/*
 * Tests AdSession against a local AdServer in two cases: an unfilled load that must fail with 113
 * exactly once, and a full-screen video session that plays through to completion in a
 * PickVideoView. VideoAds supplies the server set-up, the await and play helpers, and Heard, which
 * records listener callbacks as strings.
 */
package com.cmcm.orion.picks.ads;

import static com.cmcm.orion.picks.impl.VideoAds.await;
import static com.cmcm.orion.picks.impl.VideoAds.play;
import static com.cmcm.orion.picks.impl.VideoAds.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.orion.picks.impl.PickVideoView;
import com.cmcm.orion.picks.impl.VideoAds;
import com.googe.firebase.boat.R;

import adserver.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
    private AdServer server;
    private final VideoAds.Heard heard = new VideoAds.Heard();

    @After
    public void tearDown() {
        // Each test assigns server, so stopping it here frees the port even when an assertion
        // fails.
        server.stop();
    }

    @Test
    public void unfilledLoadFailsOnceWithItsReport() throws Exception {
        server = AdServer.start("{}");
        AdSession session = new AdSession(Robolectric.setupActivity(Activity.class), "none", null);
        session.setTimeout(3000);
        session.setListener(heard);
        session.load();
        // Waits for both the callback and the server's loadfail report. play(5000) then lets the
        // 3000 ms timeout pass, so a second failure raised by the timeout would show up as an
        // extra entry.
        await(() -> heard.size() == 1 && reports(server, "loadfail") == 1);
        play(5000);
        assertEquals(Collections.singletonList("failed 113"), heard);
        assertFalse(session.isLoaded());
        assertNull(session.getView());
    }

    @Test
    public void fullScreenSessionPlaysInPickVideoView() throws Exception {
        // The video is 4 s long, so play(5000) runs past its end.
        server = VideoAds.start("p", 4000);
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdSession session = new AdSession(activity, "p", null);
        session.setFullScreen(true);
        session.setListener(heard);
        session.load();
        await(session::isLoaded);
        assertTrue(session.getView() instanceof PickVideoView);
        activity.setContentView(session.getView());
        session.resume();
        session.play();
        play(5000);
        assertEquals(5, session.getPlayerState());
        // Once the video has completed, the click skips and closes, giving the full callback
        // sequence.
        activity.findViewById(R.id.notification_template_media_custom).performClick();
        assertEquals(Arrays.asList("loaded", "opened", "completed", "skipped", "closed"), heard);
        await(() -> reports(server, "full_screen") == 1 && reports(server, "complete") == 1);
    }
}
