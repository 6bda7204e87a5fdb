// A stand-in for the BatMobi ad network SDK: init and load. It answers "no fill" until the
// caller's own code or test gives a placement its ads with serve().
package com.mnt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j {

    private static final Map<String, List<Ad>> served = new HashMap<>();
    private static Boolean consent;

    /** Starts the SDK with the user's consent. */
    public static void a(Context context) {
        consent = true;
    }

    /** Starts the SDK without the user's consent. */
    public static void b(Context context) {
        consent = false;
    }

    /** Loads; the request's listener hears the ads (a k) or the failure later on the main thread. */
    public static void a(final h request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Ad> ads = served.remove(request.placementId);
                if (ads != null) {
                    ads = ads.subList(0, Math.min(request.count, ads.size()));
                    request.listener.onAdLoadFinish(new k(ads, request.listener));
                } else {
                    request.listener.onAdError(new b_2("no fill"));
                }
            }
        });
    }

    // For tests and examples.

    /** The next load of placementId gets these ads. */
    public static void serve(String placementId, Ad... ads) {
        served.put(placementId, Arrays.asList(ads));
    }

    /** null before the SDK is started, else whether it was started with consent. */
    public static Boolean consent() {
        return consent;
    }
}
