package com.cmcm.adsdk.interstitial;

/**
 * What the game hears about an interstitial ad: loaded or failed, then shown and closed.
 */
public interface InterstitialAdCallBack {

    void onAdLoaded();

    void onAdLoadFailed(int errorCode);

    void onAdDisplayed();

    void onAdDismissed();
}
