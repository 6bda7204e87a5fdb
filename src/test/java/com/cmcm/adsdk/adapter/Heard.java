package com.cmcm.adsdk.adapter;

import java.util.ArrayList;
import java.util.List;

/** The loading program's listener: records what an adapter tells it. */
public class Heard implements NativeloaderAdapter.NativeAdapterListener {
    public final List<String> events = new ArrayList<>();
    public CMBaseNativeAdWithReport ad;

    public void onNativeAdLoaded(CMBaseNativeAdWithReport ad) {
        this.ad = ad;
        events.add("loaded");
    }

    public void onNativeAdFailed(String errorInfo) {
        events.add("failed " + errorInfo);
    }

    public void onNativeAdClick(CMBaseNativeAdWithReport ad) {
        events.add(ad == this.ad ? "click" : "click on another ad");
    }

    /** Makes the ad older; the wall clock (System.currentTimeMillis) cannot be moved in tests. */
    public void age(long millis) {
        ad.mCreateTime -= millis;
    }

    public String fields() {
        return ad.getTitle() + "|" + ad.getAdBody() + "|" + ad.getAdIconUrl() + "|" + ad.getAdCoverImageUrl()
                + "|" + ad.getAdCallToAction() + "|" + ad.getAdStarRate();
    }
}
