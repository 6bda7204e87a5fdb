// A stand-in for Google's mediation interfaces: the mediation program's listener, handed to a
// custom event with each request.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();
}
