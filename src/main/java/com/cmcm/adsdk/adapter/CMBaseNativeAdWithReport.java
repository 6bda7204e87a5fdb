package com.cmcm.adsdk.adapter;

import android.view.View;

import com.cmcm.ad.base.Ad;
import com.cmcm.ads.base.AdCallbacks;

/**
 * A native ad from one network, with the fields its adapter fills for the ad views.
 */
public abstract class CMBaseNativeAdWithReport implements Ad {

    private String mTitle;
    private String mAdCoverImageUrl;
    private String mAdIconUrl;
    private String mAdCallToAction;
    private String mAdBody;
    private double mAdStarRate;
    // An ad whose adapter sets no cache time is kept one hour.
    private long mCacheTime = 60L * 60L * 1000L;

    protected long mCreateTime = System.currentTimeMillis();
    protected AdCallbacks.ImpressionListener mImpressionListener;

    @Override
    public abstract String getAdTypeName();

    @Override
    public abstract boolean registerViewForInteraction(View view);

    public abstract void unregisterView();

    /** The network's own ad object. */
    public abstract Object getAdObject();

    public void handleClick() {
    }

    public boolean isNativeAd() {
        return true;
    }

    @Override
    public boolean isDownLoadApp() {
        return false;
    }

    /** Forwards the impression to the listener the loading program set. */
    public void onLoggingImpression() {
        if (null != mImpressionListener) {
            mImpressionListener.onLoggingImpression();
        }
    }

    /** True once the ad is as old as its cache time. */
    public boolean hasExpired() {
        return System.currentTimeMillis() - mCreateTime >= mCacheTime;
    }

    public void setImpressionListener(AdCallbacks.ImpressionListener listener) {
        mImpressionListener = listener;
    }

    public void setCacheTime(long cacheTime) {
        mCacheTime = cacheTime;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAdCoverImageUrl(String url) {
        mAdCoverImageUrl = url;
    }

    @Override
    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    public void setAdIconUrl(String url) {
        mAdIconUrl = url;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    public void setAdCallToAction(String callToAction) {
        mAdCallToAction = callToAction;
    }

    public String getAdCallToAction() {
        return mAdCallToAction;
    }

    public void setAdBody(String body) {
        mAdBody = body;
    }

    public String getAdBody() {
        return mAdBody;
    }

    public void setAdStarRate(double starRate) {
        mAdStarRate = starRate;
    }

    public double getAdStarRate() {
        return mAdStarRate;
    }
}
