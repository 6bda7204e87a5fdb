// A stand-in for the DU ad network SDK: a native ad request for one placement. It answers
// "no fill" until the caller's own code or test gives the placement an ad with serve().
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    private static final Map<Integer, com.duapps.ad.entity.a.a_2> served = new HashMap<>();

    private final int placementId;
    private c_2 listener;
    private com.duapps.ad.entity.a.a_2 ad;

    /** loadSize is how many ads the network would fetch ahead; the stand-in has only those served. */
    public d_2(Context context, int placementId, int loadSize) {
        this.placementId = placementId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads; the listener hears the ad or the failure later on the main thread. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                com.duapps.ad.entity.a.a_2 given = served.remove(placementId);
                if (given != null) {
                    ad = given;
                    listener.onAdLoaded(d_2.this);
                } else {
                    listener.onError(d_2.this, new a_2(a_2.NO_FILL, "no fill"));
                }
            }
        });
    }

    /** True once an ad has loaded. */
    public boolean a() {
        return ad != null;
    }

    /** Releases the view the ad was registered on. */
    public void b() {
        if (ad != null) {
            ad.b();
        }
    }

    public String d() {
        return ad == null ? null : ad.title;
    }

    public String e() {
        return ad == null ? null : ad.body;
    }

    public String f() {
        return ad == null ? null : ad.iconUrl;
    }

    public String g() {
        return ad == null ? null : ad.imageUrl;
    }

    public double h() {
        return ad == null ? 0 : ad.rating;
    }

    public String i() {
        return ad == null ? null : ad.callToAction;
    }

    /** The loaded ad itself. */
    public com.duapps.ad.entity.a.a_2 j() {
        return ad;
    }

    /** For tests and examples: the next load of placementId gets ad. */
    public static void serve(int placementId, com.duapps.ad.entity.a.a_2 ad) {
        served.put(placementId, ad);
    }
}
