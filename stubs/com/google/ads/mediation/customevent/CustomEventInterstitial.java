// A stand-in for Google's mediation interfaces: an interstitial custom event, which the mediation
// program loads, asks for an ad, shows and destroys.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {

    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String serverParameter,
                               String serverLabel, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void showInterstitial();

    void destroy();
}
