/*
 * Runs the shared OrionVideoAd against a local ad server: a full show through player and detail
 * page that ends without failure and loads the next ad, and a player opened with no loaded
 * session, which ends as failed. Each activity is built by the test from the intent the code asked
 * to start.
 */
package com.welvera.skyballs.ad.orion;

import static com.cmcm.orion.picks.impl.VideoAds.await;
import static com.cmcm.orion.picks.impl.VideoAds.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;
import com.cmcm.orion.picks.impl.VideoAds;
import com.googe.firebase.boat.R;
import com.welvera.skyballs.ad.base.VideoAdListener;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrionVideoAdTest {
    private static final String POSID = "ORION_POSID_PLACEHOLDER";
    /**
     * Each test must set it, since tearDown stops it.
     */
    private AdServer server;
    private final List<String> heard = new ArrayList<String>();
    private Activity game;
    /**
     * Shared through getInstance, so setUp sets a fresh listener for each test.
     */
    private final OrionVideoAd ad = OrionVideoAd.getInstance();

    @Before
    public void setUp() {
        ad.setListener(new VideoAdListener() {
            public void onVideoStart() {
                heard.add("start");
            }

            public void onVideoEnd(boolean failed) {
                heard.add("end " + failed);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        // Robolectric only records startActivity, so this intent is what the test builds the next
        // activity from.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int adRequests() {
        int n = 0;
        for (String request : server.requests()) {
            n += request.startsWith("/ads?") ? 1 : 0;
        }
        return n;
    }

    private static void assertSize(int width, int height, View view) {
        // The view must be an ImageView holding a BitmapDrawable; the sizes compare as "WxH", e.g.
        // "2x2" for the icon.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void videoLoadsPlaysRewardsAndReloads() throws Exception {
        server = VideoAds.start(POSID, 3000);
        game = Robolectric.setupActivity(Activity.class);
        ad.onCreate(game);
        await(() -> ad.canShow(0));
        assertTrue(ad.show(0));
        Activity player = Robolectric.buildActivity(IncentiveVideoPlayActivity.class, nextStarted()).setup().get();
        // 4000 ms outruns the 3000 ms video, yet only start is heard: the end comes once the
        // detail page is closed.
        play(4000);
        assertEquals(Collections.singletonList("start"), heard);
        // Clicking this view finishes the player and starts the detail activity read next.
        player.findViewById(R.id.notification_template_media_custom).performClick();
        assertTrue(player.isFinishing());

        Activity detail = Robolectric.buildActivity(VideoAdDetailActivity.class, nextStarted()).setup().get();
        // Title and rating are those of the ad data in VideoAds.start.
        assertEquals("Title", ((TextView) detail.findViewById(2131296339)).getText().toString());
        assertEquals(4.5f, ((RatingBar) detail.findViewById(2131296353)).getRating(), 0.01f);
        // The icon and the cover each show their own image, cached with the video.
        assertSize(2, 2, detail.findViewById(2131296338));
        assertSize(4, 3, detail.findViewById(2131296347));
        detail.findViewById(2131296344).performClick();
        play(10);
        assertEquals(Arrays.asList("start", "end false"), heard);
        assertTrue(detail.isFinishing());
        // A second ad request follows, after which the ad can be shown again.
        await(() -> adRequests() == 2 && ad.canShow(0));
    }

    @Test
    public void showWithoutSessionEndsAsFailed() throws Exception {
        // Empty data, so the posid gets code 113 and no session is loaded.
        server = AdServer.start("{}");
        game = Robolectric.setupActivity(Activity.class);
        ad.onCreate(game);
        // Built with no intent and no show, the player ends the video as failed at once and
        // finishes.
        Activity player = Robolectric.buildActivity(IncentiveVideoPlayActivity.class).setup().get();
        assertEquals(Collections.singletonList("end true"), heard);
        assertTrue(player.isFinishing());
        assertFalse(ad.canShow(0));
    }
}
