package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * Checks on views and files before an ad uses them.
 */
public final class PickChecks {

    private PickChecks() {
    }

    /**
     * True when view is shown and at least percent of its area lies on screen.
     */
    public static boolean isViewVisible(Context context, View view, int percent) {
        if (context == null || view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long visibleArea = (long) rect.width() * rect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return visibleArea * 100 >= percent * totalArea;
    }

    /**
     * True when path names a non-empty local file.
     */
    public static boolean isValidVideoFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).length() > 0;
    }
}
