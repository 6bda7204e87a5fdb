package com.cmcm.sdk.monitor.util;

import android.util.Log;

/**
 * The monitor's debug log.
 */
public final class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
