/*
 * On each tracked impression, posts a ResultRunnable with the owner's impressionWhat code. The
 * "view" report is sent only the first time, as guarded by the owner's impressionReported flag,
 * and only when an ad record is present.
 */
package com.cmcm.orion.picks.ads;

import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.utils.TaskRunner;

final class LoggingImpressionListener implements com.cmcm.ads.base.AdCallbacks.ImpressionListener {

    private NativeAd owner;

    LoggingImpressionListener(NativeAd nativeAd) {
        this.owner = nativeAd;
    }
    
    @Override
    public void onLoggingImpression() {
        TaskRunner.post(new ResultRunnable(owner, owner.impressionWhat));
        if (owner.nativeAd != null && !owner.impressionReported) {
            owner.impressionReported = true;
            AdEventReporter.report("view", owner.nativeAd, owner.posId, "", owner.extras);
        }
    }

}
