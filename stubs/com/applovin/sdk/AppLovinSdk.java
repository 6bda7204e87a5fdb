// A stand-in for the AppLovin ad network SDK: the SDK entry, one per process.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static final AppLovinSdk instance = new AppLovinSdk();
    private static boolean initialized;

    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** For tests and examples: whether initializeSdk has run. */
    public static boolean isInitialized() {
        return initialized;
    }
}
