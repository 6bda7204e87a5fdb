package com.cmcm.orion.utils;

import android.content.Context;

/**
 * Screen size and unit conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Converts dp to pixels, rounded to the nearest pixel. */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
