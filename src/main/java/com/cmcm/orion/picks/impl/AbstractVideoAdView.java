/*
 * Base layout for a video ad view: subclasses supply the aspect ratio, tracker and volume restore,
 * while the pause and end-card hooks default to doing nothing.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AbstractVideoAdView extends RelativeLayout {
    public AbstractVideoAdView(Context context) {
        super(context);
    }
    public abstract void setAspectRatio(float aspectRatio);

    public abstract AdTracker getTracker();

    public abstract void restoreVolume();

    public void onPlaybackPaused() {
    }

    public void showEndCardIfNeeded() {
    }
}
