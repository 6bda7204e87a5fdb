package com.cmcm.orion.picks.loader.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.orion.adsdk.AdSdk;

/**
 * Impression settings, and values such as the last load failure of a posid kept across runs.
 */
public final class ImpressionConfig {
    /** How often a registered view is checked, in milliseconds. */
    private static final int CHECK_INTERVAL_MS = 1000;
    /** The share of a view, in percent, that must be on screen to count as seen. */
    private static final int VISIBILITY_THRESHOLD = 50;

    private ImpressionConfig() {
    }

    private static SharedPreferences preferences() {
        return AdSdk.getContext().getSharedPreferences("orion_ad_config", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return preferences().getLong(key, 0L);
    }

    public static int getCheckInterval() {
        return CHECK_INTERVAL_MS;
    }

    public static int getVisibilityThreshold() {
        return VISIBILITY_THRESHOLD;
    }
}
