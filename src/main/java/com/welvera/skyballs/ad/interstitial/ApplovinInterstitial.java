/*
 * Adapts AppLovin interstitial ads to the Google mediation custom-event interface.
 * requestInterstitialAd initializes the AppLovin SDK once, guarded by a static flag shared with
 * other adapters, then loads the next interstitial and passes success or failure to the mediation
 * listener. showInterstitial later renders the stored ad in a dialog and forwards display and hide
 * events to that same listener. The ad and listener fields are shared between these calls, so
 * showing does anything only after a successful load, and destroy clears them unless a load is
 * still pending.
 */
package com.welvera.skyballs.ad.interstitial;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.cmplay.report.Reporter;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.welvera.skyballs.AppActivity;
import com.welvera.skyballs.ad.AdInitFlags;

public class ApplovinInterstitial implements CustomEventInterstitial {

    /**
     * Set only by a successful load; while it is null, showInterstitial does nothing.
     */
    private AppLovinAd mApplovinAd;
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * True from the start of a load until either load callback runs; destroy reads it to decide
     * whether the fields may be cleared.
     */
    private boolean mLoadingApplovinAd = false;


    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener interstitialListener,
                                      Activity activity, String serverParameter, String serverLabel, MediationAdRequest mediationAdRequest,
                                      Object customEvent) {
        if (!AdInitFlags.appLovinInitialized) {
            AppLovinSdk.initializeSdk(activity);
            AdInitFlags.appLovinInitialized = true;
        }
        mInterstitialListener = interstitialListener;
        mLoadingApplovinAd = true;
        AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                mApplovinAd = ad;
                mInterstitialListener.onReceivedAd();
                mLoadingApplovinAd = false;
                new Reporter().report(1, 2, 0, 107, 99);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                mInterstitialListener.onFailedToReceiveAd();
                mLoadingApplovinAd = false;
                new Reporter().report(1, 3, errorCode, 107, 99);
            }
        });
        // loadNextAd returns without waiting, so this report is sent when the request is made,
        // before either callback above runs.
        new Reporter().report(1, 1, 0, 107, 99);
    }

    @Override
    public void showInterstitial() {
        if (mApplovinAd != null && mInterstitialListener != null) {
            // Uses the activity from AppActivity.getActivityRef, not the activity that was passed
            // to requestInterstitialAd.
            AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AppActivity.getActivityRef()), AppActivity.getActivityRef());
            interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adHidden(AppLovinAd ad) {
                    mInterstitialListener.onDismissScreen();
                }

                @Override
                public void adDisplayed(AppLovinAd ad) {
                    mInterstitialListener.onPresentScreen();
                }
            });
            interstitialAdDialog.showAndRender(mApplovinAd);
            // Sent as soon as showAndRender is called, not when adDisplayed fires.
            new Reporter().report(1, 4, 0, 107, 99);
        }
    }

    @Override
    public void destroy() {
        // While a load is pending, both fields are kept so the callback can still reach the
        // listener; clearing it here would make the callback throw a NullPointerException.
        if (!mLoadingApplovinAd) {
            mApplovinAd = null;
            mInterstitialListener = null;
        }

    }
}
