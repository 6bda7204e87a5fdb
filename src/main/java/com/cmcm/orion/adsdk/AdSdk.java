package com.cmcm.orion.adsdk;

import android.content.Context;

/**
 * Entry point of the ad SDK: keeps the application context that its parts work with.
 */
public final class AdSdk {
    private static Context context;

    private AdSdk() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
