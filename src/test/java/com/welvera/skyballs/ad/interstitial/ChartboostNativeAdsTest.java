/*
 * Loads ChartboostNativeAds with a placement id and an InterstitialAdCallBack, and records in one
 * list both the adapter listener's events and the callback's "cb" events, so their order can be
 * checked.
 */
package com.welvera.skyballs.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.cmcm.adsdk.adapter.Heard;
import com.cmcm.adsdk.interstitial.InterstitialAdCallBack;
import com.welvera.skyballs.ad.AdInitFlags;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostNativeAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Heard heard = new Heard();

    private void load(String placementId) {
        ChartboostNativeAds adapter = new ChartboostNativeAds();
        adapter.setAdapterListener(heard);
        Map<String, Object> extras = new HashMap<>();
        // Leaving the key out when placementId is null gives the 10009 failure in the second test.
        if (placementId != null) {
            extras.put("placementid", placementId);
        }
        extras.put("extra_object", new InterstitialAdCallBack() {
            public void onAdLoaded() { heard.events.add("cb loaded"); }
            public void onAdLoadFailed(int code) { heard.events.add("cb failed " + code); }
            public void onAdDisplayed() { heard.events.add("cb displayed"); }
            public void onAdDismissed() { heard.events.add("cb dismissed"); }
        });
        adapter.loadNativeAd(activity, extras);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsShowsDismissesAndExpires() {
        Chartboost.serveInterstitial("Default");
        load("app;sig");
        assertEquals("cb", heard.ad.getAdTypeName());
        // Registering the view shows the interstitial once the looper runs.
        heard.ad.registerViewForInteraction(null);
        shadowOf(Looper.getMainLooper()).idle();
        Chartboost.dismissInterstitial();
        assertEquals("[cb loaded, loaded, cb displayed, cb dismissed]", heard.events.toString());
        assertFalse(heard.ad.hasExpired());
        // 60 * 60 * 1000 = 3,600,000 ms; after that much age the ad counts as expired.
        heard.age(60 * 60 * 1000);
        assertTrue(heard.ad.hasExpired());
    }

    @Test
    public void splitsCredentialsOnceAndFailsWith10009() {
        // Reset so that the first load in this test is the one that sets the credentials.
        AdInitFlags.initMob = false;
        load("id1;sig1;more");
        load("id2;sig2");
        // Only the first placement's first two parts are kept: "id1;sig1;more" gives id1 and sig1,
        // and the later "id2;sig2" changes nothing.
        assertEquals("id1;sig1", Chartboost.appId() + ";" + Chartboost.appSignature());
        // No fill reaches only the callback.
        assertEquals("[cb failed 1001, cb failed 1001]", heard.events.toString());
        heard.events.clear();
        load(null);
        // Without a placement id the adapter listener reports 10009 and the callback hears
        // nothing.
        assertEquals("[failed 10009]", heard.events.toString());
    }
}
