// A stand-in for the AppLovin ad network SDK: the ad loads. It answers "no fill" until the
// caller's own code or test gives it an ad with serve().
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

public class AppLovinAdService {

    public static final int NO_FILL = 204;

    private static final Deque<AppLovinAd> served = new ArrayDeque<>();

    /** Loads the next ad; the listener hears it or the failure later on the main thread. */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinAd ad = served.poll();
                if (ad != null) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }

    /** For tests and examples: the next load gets ad. */
    public static void serve(AppLovinAd ad) {
        served.add(ad);
    }
}
