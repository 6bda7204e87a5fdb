// A stand-in for the AppLovin ad network SDK: the interstitial on screen. It shows nothing; it
// records what it shows, where, and lets a test or example hide it.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private static AppLovinInterstitialAdDialog showing;

    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** Shows ad; the display listener hears it later on the main thread. */
    public void showAndRender(final AppLovinAd ad) {
        this.ad = ad;
        showing = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        });
    }

    // For tests and examples.

    /** The dialog on screen, or null. */
    public static AppLovinInterstitialAdDialog showing() {
        return showing;
    }

    public Context getContext() {
        return context;
    }

    public AppLovinAd getAd() {
        return ad;
    }

    /** The user closes it. */
    public void hide() {
        showing = null;
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
