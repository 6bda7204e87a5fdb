/*
 * Tests ClickHandler.openAd, which handles an ad click according to the ad's type. Depending on
 * the type it follows HTTP redirects to a Google Play page, launches an installed app, opens the
 * landing URL, or opens the in-app browser. The local AdServer serves a redirect chain and a plain
 * page. What was opened is read from the shadow application's started-activity stack, and what was
 * reported is read from the server's report lines.
 */
package com.cmcm.orion.picks.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.PicksLoadingActivity;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.webview.PicksBrowser;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {
    private static final String DETAILS = "https://play.google.com/store/apps/details?id=";
    private AdServer server;
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdSdk.init(app);
        // Redirect map: /r/1 leads via /r/2 to com.x's details page, /r/3 ends on a plain page,
        // and /r/4 ends on another app's market URL.
        server = AdServer.start("{redirects:{'/r/1':'{base}r/2','/r/2':'" + DETAILS + "com.x',"
                + "'/r/3':'{base}page','/r/4':'market://details?id=com.other'},files:{'/page':'hi'}}");
        base = AdConstants.baseUrl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AdRecord ad(int type, String landingUrl) throws Exception {
        return new AdRecord("p1", new JSONObject().put("ad_id", "a1").put("pkg", "com.x").put("type", type)
                .put("landing_url", landingUrl).put("launch_data", "x://open").put("click_url", "http://click"));
    }

    /** Waits for the n-th report of event and returns it. */
    private String report(String event, int n) throws InterruptedException {
        // Collects the matching reports again on each round, for up to about 5 s. If fewer than n
        // arrive, get(n - 1) throws and the test fails.
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < 500 && found.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (String report : server.reports()) {
                if (report.startsWith("ac=" + event + "&")) {
                    found.add(report);
                }
            }
        }
        return found.get(n - 1);
    }

    /**
     * Pops the most recently started intent, so each call returns the next older one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Counts requests to redirect paths. This tells a click that was resolved over the network
     * apart from one answered from the cache.
     */
    private int redirectRequests() {
        int n = 0;
        for (String request : server.requests()) {
            n += request.startsWith("/r/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void resolvesTheLandingUrlThroughRedirectsThenFromTheCache() throws Exception {
        AdRecord ad = ad(8, base + "r/1");
        ClickHandler.openAd(app, "p1", ad);
        // Type 8 first shows the loading screen while the redirects are followed. Then the Play
        // page opens, and a url_redirected report carries an rt= field.
        assertEquals(PicksLoadingActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(report("url_redirected", 1).contains("rt="));
        assertEquals(DETAILS + "com.x", started().getDataString());

        // The second click is answered from ClickHandler.redirectCache. Redirect requests stay at
        // 2 (/r/1 and /r/2 once each), although a second url_redirected report is still sent.
        ClickHandler.openAd(app, "p1", ad);
        assertEquals(DETAILS + "com.x", started().getDataString());
        report("url_redirected", 2);
        assertEquals(2, redirectRequests());
    }

    @Test
    public void opensEachClickTypeItsWay() throws Exception {
        // Type 256 opens the landing URL as given.
        ClickHandler.openAd(app, "p1", ad(256, "http://land/1"));
        assertEquals("http://land/1", started().getDataString());

        // 512 without the app installed resolves; a landing URL on the ad's own page opens at once.
        ClickHandler.openAd(app, "p1", ad(512, DETAILS + "com.x"));
        assertEquals(DETAILS + "com.x", started().getDataString());
        report("url_redirected", 1);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.x";
        shadowOf(app.getPackageManager()).installPackage(info);
        // With com.x installed, type 512 launches the app with its launch data instead of the
        // details page.
        ClickHandler.openAd(app, "p1", ad(512, DETAILS + "com.x"));
        Intent opened = started();
        assertEquals("x://open", opened.getDataString());
        assertEquals("com.x", opened.getPackage());

        // 8 on another app's Google Play page: code 10, and the ad's market page opens.
        ClickHandler.openAd(app, "p1", ad(8, DETAILS + "com.other"));
        assertTrue(report("click_failed", 1).contains("re=10"));
        assertEquals(DETAILS + "com.x", started().getDataString());

        // Any other type opens the in-app browser, with the click URL for the empty browser URL.
        ClickHandler.openAd(app, "p1", ad(0, "http://land/1"));
        opened = started();
        assertEquals(PicksBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://land/1", opened.getStringExtra("landing_url"));
        assertEquals("http://click", opened.getStringExtra("browser_url"));
    }

    @Test
    public void reportsResolvesThatEndOffTheAdsGooglePlayPage() throws Exception {
        ClickHandler.openAd(app, "p1", ad(8, base + "r/3"));
        String failed = report("click_failed", 1);
        // The expected ru= value is the final page URL, Base64-encoded without line wrapping and
        // then URL-encoded.
        String ru = URLEncoder.encode(Base64.encodeToString((base + "page").getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        // A resolve that ends away from the ad's Play page is reported with code 11 and that URL,
        // and the ad's own market page opens instead.
        assertTrue(failed, failed.contains("re=11") && failed.contains("ru=" + ru));
        // The last started comes first: the market page, then the loading screen.
        assertEquals(DETAILS + "com.x", started().getDataString());
        started();

        ClickHandler.openAd(app, "p1", ad(8, base + "r/4"));
        assertTrue(report("click_failed", 2).contains("re=10"));
        assertEquals(DETAILS + "com.x", started().getDataString());
        // A resolve that ends on another app's page is not stored in the redirect cache.
        assertEquals(null, ClickHandler.redirectCache.get(base + "r/4"));
    }
}
