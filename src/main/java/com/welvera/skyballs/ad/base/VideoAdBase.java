package com.welvera.skyballs.ad.base;

import android.app.Activity;

/**
 * A video ad as the game drives it: created with the game's activity, then asked whether it can
 * show and told to show.
 */
public abstract class VideoAdBase {

    public abstract void setListener(VideoAdListener listener);

    public abstract boolean canShow(int key);

    public abstract boolean show(int key);

    /**
     * The game's activity is created; subclasses start loading here.
     */
    public void onCreate(Activity activity) {
    }
}
