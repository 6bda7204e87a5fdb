/*
 * Robolectric checks of UniversalAdUtils on fakes that report a chosen type name and download
 * flag. They pin which names count as fullscreen, AdMob, Facebook or Yahoo, and that a null ad or
 * name gives false instead of throwing.
 */
package com.cmcm.adsdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cmcm.ad.base.Ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UniversalAdUtilsTest {

    /**
     * Overrides only what the checks read; the cover image is null.
     */
    private static Ad ad(final String type, final boolean download) {
        return new Ad() {
            public String getAdTypeName() { return type; }
            public boolean isDownLoadApp() { return download; }
            public String getAdCoverImageUrl() { return null; }
            public boolean registerViewForInteraction(View view) { return true; }
        };
    }

    @Test
    public void typeChecks() {
        assertTrue(UniversalAdUtils.isFullscreenAd(ad("cmfull", false)));
        assertFalse(UniversalAdUtils.isFullscreenAd(ad(null, false)));
        assertTrue(UniversalAdUtils.isAdMobAd(ad("ab", false)));
        assertTrue(UniversalAdUtils.isAdMobAd("ab_xb"));
        assertFalse(UniversalAdUtils.isAdMobAd("fb_b"));
        assertTrue(UniversalAdUtils.isFacebookAd("fb_b"));
        assertFalse(UniversalAdUtils.isFacebookAd(null));
        assertTrue(UniversalAdUtils.isYahooAd("yh"));
        // A download flag of true makes a download ad; Google Play availability for such an ad is
        // expected true here.
        assertTrue(UniversalAdUtils.isDownLoadAd(ad("bd", true)));
        assertFalse(UniversalAdUtils.isDownLoadAd(null));
        assertTrue(UniversalAdUtils.isGooglePlayAvalibleWithAd(RuntimeEnvironment.getApplication(), ad("bd", true)));
    }
}
