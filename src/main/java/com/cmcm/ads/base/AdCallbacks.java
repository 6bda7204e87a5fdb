package com.cmcm.ads.base;

/**
 * Callbacks shared by the ad code.
 */
public class AdCallbacks {

    /** Told once when an ad's view has been seen long enough to count as an impression. */
    public interface ImpressionListener {
        void onLoggingImpression();
    }
}
