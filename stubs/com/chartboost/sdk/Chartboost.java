// A stand-in for the Chartboost ad network SDK: it answers "no fill" until the caller's own code
// or test gives it an interstitial with serveInterstitial, and shows it only as a record.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Chartboost {

    private static String sAppId;
    private static String sAppSignature;
    private static ChartboostDelegate sDelegate;
    // Locations with an ad the network has (served) and with an ad cached on the device.
    private static final Set<String> sServed = new HashSet<>();
    private static final Set<String> sCached = new HashSet<>();
    private static final List<String> sShown = new ArrayList<>();
    private static String sShowing;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        sAppSignature = appSignature;
    }

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static ChartboostDelegate getDelegate() {
        return sDelegate;
    }

    /** Caches the interstitial for location; the delegate hears the outcome later on the main thread. */
    public static void cacheInterstitial(final String location) {
        if (sDelegate == null || !sDelegate.shouldRequestInterstitial(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The delegate set last hears every callback.
                ChartboostDelegate delegate = sDelegate;
                if (sServed.remove(location)) {
                    sCached.add(location);
                    delegate.didCacheInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    /** Shows the interstitial cached for location; without one, the delegate hears a failure. */
    public static void showInterstitial(final String location) {
        if (sDelegate == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate delegate = sDelegate;
                if (!sCached.contains(location)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate.shouldDisplayInterstitial(location)) {
                    sCached.remove(location);
                    delegate.willDisplayInterstitial(location);
                    sShown.add(location);
                    sShowing = location;
                    delegate.didDisplayInterstitial(location);
                }
            }
        });
    }

    // For tests and examples.

    /** Gives the network one interstitial for location, taken by the next cacheInterstitial. */
    public static void serveInterstitial(String location) {
        sServed.add(location);
    }

    /** The user closes the interstitial on screen. */
    public static void dismissInterstitial() {
        String location = sShowing;
        sShowing = null;
        if (location != null && sDelegate != null) {
            sDelegate.didCloseInterstitial(location);
            sDelegate.didDismissInterstitial(location);
        }
    }

    /** Locations of the interstitials shown so far. */
    public static List<String> shownInterstitials() {
        return sShown;
    }

    public static String appId() {
        return sAppId;
    }

    public static String appSignature() {
        return sAppSignature;
    }
}
