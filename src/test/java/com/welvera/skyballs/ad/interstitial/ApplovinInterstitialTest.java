/*
 * Runs ApplovinInterstitial through a request and a show, checking both the listener's callbacks
 * and the events it logs under Reporter.TAG. The served ad is shown on the game's activity even
 * though the request was made from a separate plain activity.
 */
package com.welvera.skyballs.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdService;
import com.cmplay.report.Reporter;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.welvera.skyballs.AppActivity;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplovinInterstitialTest {
    private final List<String> heard = new ArrayList<>();

    private ApplovinInterstitial request() {
        ApplovinInterstitial event = new ApplovinInterstitial();
        event.requestInterstitialAd(new CustomEventInterstitialListener() {
            public void onReceivedAd() { heard.add("received"); }
            public void onFailedToReceiveAd() { heard.add("failed"); }
            public void onPresentScreen() { heard.add("present"); }
            public void onDismissScreen() { heard.add("dismiss"); }
        }, Robolectric.buildActivity(Activity.class).setup().get(), "", "", null, null);
        // Runs the main looper so the load result reaches the listener before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return event;
    }

    private static String reports() {
        StringBuilder reports = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Reporter.TAG)) {
            // Only reports ending in network=107 scene=99 count; each loses that suffix and gains
            // "; ", so two reports read "adKind=1 action=1 errorCode=0; adKind=1 action=2
            // errorCode=0; ".
            if (item.msg.endsWith(" network=107 scene=99")) {
                reports.append(item.msg.replace(" network=107 scene=99", "; "));
            }
        }
        return reports.toString();
    }

    @Test
    public void loadsAndShowsOnTheGameActivity() throws Exception {
        // The game's start also asks the ad server for its rewarded video.
        AdServer server = AdServer.start("{\"ads\":{}}");
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppLovinAd ad = new AppLovinAd();
        // Makes this ad the one the service hands out; without it, as in noFillFails, the request
        // fails.
        AppLovinAdService.serve(ad);
        ApplovinInterstitial event = request();
        event.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAdDialog.showing();
        // The dialog opens on the game activity, not on the plain activity passed to the request.
        assertSame(game, dialog.getContext());
        assertSame(ad, dialog.getAd());
        // Hiding the dialog yields the dismiss callback and the action=4 report.
        dialog.hide();
        assertEquals("[received, present, dismiss]", heard.toString());
        assertEquals("adKind=1 action=1 errorCode=0; adKind=1 action=2 errorCode=0; "
                + "adKind=1 action=4 errorCode=0; ", reports());
        server.stop();
    }

    @Test
    public void noFillFails() {
        request().showInterstitial();
        // Action 1 is logged in both tests; with no fill it is followed by action 3 with error
        // code 204.
        assertEquals("[failed]", heard.toString());
        assertEquals("adKind=1 action=1 errorCode=0; adKind=1 action=3 errorCode=204; ", reports());
    }
}
