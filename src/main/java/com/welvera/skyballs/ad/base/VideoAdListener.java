package com.welvera.skyballs.ad.base;

/**
 * The game's side of a rewarded video.
 */
public interface VideoAdListener {
    void onVideoStart();

    /**
     * failed is false when the video played out and earns the reward, true when it could not be
     * shown.
     */
    void onVideoEnd(boolean failed);
}
