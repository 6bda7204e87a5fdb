/*
 * Robolectric tests of BaiduNativeAdapter through a Heard listener. They check that a load returns
 * the fields passed to a_2, but only after the GDPR consent flag is stored, and that the loaded ad
 * reports clicks.
 */
package com.cmcm.adsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cmplay.policy.gdpr.GDPRController;
import com.duapps.ad.d_2;
import com.duapps.ad.entity.a.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduNativeAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    /**
     * Each call appends to the same heard.events list and returns that live list, so callers read
     * toString before the next load. load_size and cache_time are fixed; only the placement id
     * varies.
     */
    private List<String> load(String placementId) {
        BaiduNativeAdapter adapter = new BaiduNativeAdapter();
        adapter.setAdapterListener(heard);
        Map<String, Object> extras = new HashMap<>();
        extras.put("placementid", placementId);
        extras.put("load_size", 2);
        extras.put("cache_time", 60000L);
        adapter.loadNativeAd(context, extras);
        // Runs whatever the adapter posted to the main looper, so its callbacks have fired before
        // events are read.
        shadowOf(Looper.getMainLooper()).idle();
        return heard.events;
    }

    private void agree() {
        // commit writes the flag synchronously, before the load that reads it.
        context.getSharedPreferences(GDPRController.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(GDPRController.KEY_AGREED_AD_STAY_INFORMED, true).commit();
    }

    @Test
    public void loadsFillsAndClicks() {
        agree();
        d_2.serve(42, new a_2("Sky", "Fly high", "http://i/icon", "http://i/cover", "Play", 4.5));
        assertEquals("[loaded]", load("42").toString());
        // Order follows Heard.fields: title, body, icon, cover, call to action, star rate.
        assertEquals("Sky|Fly high|http://i/icon|http://i/cover|Play|4.5", heard.fields());
        View view = new View(context);
        heard.ad.registerViewForInteraction(view);
        view.performClick();
        assertEquals("[loaded, click]", heard.events.toString());
    }

    @Test
    public void noConsentLoadsNothingAndBadExtrasFail() {
        // With no consent stored, the adapter reports neither a load nor a failure.
        assertEquals("[]", load("42").toString());
        agree();
        // With consent, a placement id that is not a number fails with 10009; the empty first load
        // leaves only this event.
        assertEquals("[failed 10009]", load("not a number").toString());
    }
}
