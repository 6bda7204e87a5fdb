/*
 * Gives static helpers for this package: the usable space of a folder, a buffered stream copy, a
 * close that swallows IOException, and a check of whether this app's process is in the foreground.
 */
package com.cmcm.orion.picks.impl;

import android.app.ActivityManager;
import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stream, disk and process helpers.
 */
public final class Utils {

    private Utils() {
    }

    public static long getFreeSpace(File dir) {
        return dir.getUsableSpace();
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        // Copies up to 8192 bytes per read until read returns -1. Only the n bytes actually read
        // are written. os is flushed, but neither stream is closed.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
        os.flush();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package decides the result. When no process
            // matches, the app counts as background.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
