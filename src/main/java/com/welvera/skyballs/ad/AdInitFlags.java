package com.welvera.skyballs.ad;

/**
 * Which ad SDKs this process has started already.
 */
public class AdInitFlags {

    /** Chartboost started (ChartboostNativeAds). */
    public static boolean initMob;

    /** AppLovin started (ApplovinInterstitial). */
    public static boolean appLovinInitialized;
}
