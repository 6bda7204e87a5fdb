/*
 * Shows a centred progress spinner in an activity of its own, put up by show and taken down by
 * close. current points weakly at the running screen so close can finish it, and loaded tells
 * other code a screen is up.
 */
package com.cmcm.orion.picks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * The loading screen shown while a click is resolved to its Google Play page.
 */
public class PicksLoadingActivity extends Activity {
    /** True while a loading screen is up. */
    public static boolean loaded = false;

    /**
     * Weak, so this static field does not keep a finished screen in memory.
     */
    private static WeakReference<PicksLoadingActivity> current;
    // close() can come before the started activity is created; it then finishes at once.
    private static boolean closeRequested = false;

    public static void show(Context context) {
        // Drops a close left over from an earlier showing, which would otherwise finish this one
        // at once.
        closeRequested = false;
        context.startActivity(new Intent(context, PicksLoadingActivity.class));
    }

    public static void close(Context context) {
        PicksLoadingActivity activity = current == null ? null : current.get();
        if (activity != null) {
            activity.finish();
        } else {
            closeRequested = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (closeRequested) {
            closeRequested = false;
            finish();
            return;
        }
        current = new WeakReference<PicksLoadingActivity>(this);
        loaded = true;
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the screen that current names clears the state, so an older screen destroyed late
        // leaves a newer one marked loaded.
        if (current != null && current.get() == this) {
            current = null;
            loaded = false;
        }
    }
}
