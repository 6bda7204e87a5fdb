/*
 * Tests PicksInterstitialActivity end to end on a 360x640 dp xhdpi screen. A NativeAd built from a
 * record is handed to show, and the started intent builds the activity. The test checks the size
 * of the image area, then checks that a click reaches both the listener and the server and that
 * the close control finishes the activity.
 */
package com.cmcm.orion.picks.impl;

import static com.cmcm.orion.picks.impl.VideoAds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.LinearLayout;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.ads.NativeAd;
import com.cmcm.orion.picks.loader.model.AdRecord;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicksInterstitialActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showsTheHandedAdReportsItsClickAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.init(app);
        AdServer server = AdServer.start("{}");
        final List<String> events = new ArrayList<String>();
        NativeAd ad = new NativeAd("p1");
        ad.setNativeAd(new AdRecord("p1", new JSONObject("{ad_id:'a1',type:256,landing_url:'http://land/1'}")));
        ad.setInteractionListener(new NativeAd.NativeAdInteractionListener() {
            public void onAdImpression() {
            }

            public void onAdClick() {
                events.add("click");
            }
        });
        PicksInterstitialActivity.show(app, ad);
        PicksInterstitialActivity a = Robolectric.buildActivity(PicksInterstitialActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // 720 px less 16 dp (32 px), at 1.9:1, 10 dp (20 px) below the icon row
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) a.findViewById(2131296340).getLayoutParams();
        // Width is 720 - 32 = 688. Height is 688 / 1.9 = 362.1, which truncates to 362.
        assertEquals(688, lp.width);
        assertEquals(362, lp.height);
        assertEquals(20, lp.topMargin);
        assertFalse(a.isFinishing());

        // The click must produce both the listener callback and one click report on the server.
        a.findViewById(2131296342).performClick();
        await(() -> events.size() == 1 && VideoAds.reports(server, "click") == 1);
        a.findViewById(2131296344).performClick();
        assertTrue(a.isFinishing());
        server.stop();
    }
}
