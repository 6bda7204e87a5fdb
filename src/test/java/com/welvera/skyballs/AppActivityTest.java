/*
 * Builds the game's activity against a local ad server and waits for its ad request.
 */
package com.welvera.skyballs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startAsksTheAdServerForTheRewardedVideo() throws Exception {
        // Started before the activity, since start points AdConstants.baseUrl at this server.
        AdServer server = AdServer.start("{\"ads\":{}}");
        try {
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            assertSame(activity, AppActivity.getActivityRef());
            String request = "/ads?posid=ORION_POSID_PLACEHOLDER&count=1";
            // The request arrives on another thread, so the main looper is run and the test
            // sleeps, for about 5 s at most.
            for (int i = 0; i < 250 && !server.requests().contains(request); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(server.requests().toString(), server.requests().contains(request));
        } finally {
            // Stopped in finally so a failed wait still closes the server.
            server.stop();
        }
    }
}
