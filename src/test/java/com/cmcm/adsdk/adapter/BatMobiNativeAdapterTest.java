/*
 * Robolectric tests of BatMobiNativeAdapter on placement bm1. With consent, the adapter loads the
 * first of the ads passed to j.serve and forwards clicks. The type and value of the load_size
 * extra decide between a load error and a no-fill answer. The tests also expect j.consent() to
 * match the stored GDPR flag.
 */
package com.cmcm.adsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cmplay.policy.gdpr.GDPRController;
import com.mnt.Ad;
import com.mnt.j;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatMobiNativeAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    /**
     * load_size is optional and untyped, so tests can omit it or pass a String or an Integer.
     * Events are cleared after each call, so each result holds only that load's callbacks.
     */
    private String load(Object... loadSize) {
        BatMobiNativeAdapter adapter = new BatMobiNativeAdapter();
        adapter.setAdapterListener(heard);
        Map<String, Object> extras = new HashMap<>();
        extras.put("placementid", "bm1");
        if (loadSize.length > 0) {
            extras.put("load_size", loadSize[0]);
        }
        adapter.loadNativeAd(context, extras);
        shadowOf(Looper.getMainLooper()).idle();
        String events = heard.events.toString();
        heard.events.clear();
        return events;
    }

    /**
     * Each fake carries one 320x200 creative, whose URL is expected back as the cover image.
     */
    private static Ad ad(String name) {
        return new Ad(name, "About " + name, "http://i/" + name, 4.0, "Get",
                Collections.singletonMap(Ad.AD_CREATIVE_SIZE_320X200, Arrays.asList("http://i/" + name + "-320")));
    }

    @Test
    public void loadsTheFirstAdAndClicks() {
        context.getSharedPreferences(GDPRController.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(GDPRController.KEY_AGREED_AD_STAY_INFORMED, true).commit();
        j.serve("bm1", ad("One"), ad("Two"));
        assertEquals("[loaded]", load());
        assertEquals(Boolean.TRUE, j.consent());
        // Two ads are served, but the fields are those of One, the first.
        assertEquals("One|About One|http://i/One|http://i/One-320|Get|4.0", heard.fields());
        View view = new View(context);
        heard.ad.registerViewForInteraction(view);
        view.performClick();
        // Only click: load already cleared the loaded event.
        assertEquals("[click]", heard.events.toString());
    }

    @Test
    public void loadSizeRules() {
        // This test stores no consent; a String "2" fails with the load error, and j.consent()
        // reads FALSE afterwards.
        assertEquals("[failed batmobi load error]", load("2"));
        assertEquals(Boolean.FALSE, j.consent());
        // An Integer 0 also fails with the load error, while 3 gets through to a no-fill answer.
        assertEquals("[failed batmobi load error]", load(0));
        assertEquals("[failed no fill]", load(3));
    }
}
