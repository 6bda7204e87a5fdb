package com.cmcm.adsdk.adapter;

import android.content.Context;

import java.util.Map;

/**
 * One ad network's native ads for the loading program: it hands in its listener, calls
 * loadNativeAd with the network's extras, and hears the loaded ad, the failure or a click.
 */
public abstract class NativeloaderAdapter {

    /**
     * What the loading program hears from an adapter.
     */
    public interface NativeAdapterListener {
        void onNativeAdLoaded(CMBaseNativeAdWithReport ad);

        void onNativeAdFailed(String errorInfo);

        void onNativeAdClick(CMBaseNativeAdWithReport ad);
    }

    private NativeAdapterListener mAdapterListener;

    public void setAdapterListener(NativeAdapterListener listener) {
        mAdapterListener = listener;
    }

    /**
     * Loads an ad; "placementid" names it, the other extras are the network's own.
     */
    public abstract void loadNativeAd(Context context, Map<String, Object> extras);

    /** The report resource id of the network. */
    public abstract int getReportRes(String adKeyType);

    /** The package name the network's reports go under. */
    public abstract String getReportPkgName(String adKeyType);

    /** The network's key, as the ads' getAdTypeName. */
    public abstract String getAdKeyType();

    /** How long a loaded ad may be kept, in milliseconds. */
    public abstract long getDefaultCacheTime();

    /**
     * Extras are usable when there are any and they name a placement.
     */
    protected boolean extrasAreValid(Map<String, Object> extras) {
        return extras != null && extras.containsKey("placementid");
    }

    protected void notifyNativeAdLoaded(CMBaseNativeAdWithReport ad) {
        if (mAdapterListener != null) {
            mAdapterListener.onNativeAdLoaded(ad);
        }
    }

    protected void notifyNativeAdFailed(String errorInfo) {
        if (mAdapterListener != null) {
            mAdapterListener.onNativeAdFailed(errorInfo);
        }
    }

    protected void notifyNativeAdClick(CMBaseNativeAdWithReport ad) {
        if (mAdapterListener != null) {
            mAdapterListener.onNativeAdClick(ad);
        }
    }
}
