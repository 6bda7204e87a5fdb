// A stand-in for the BatMobi ad network SDK: the native ads of one load.
package com.mnt;

import android.view.View;

import java.util.List;

public class k {

    private final List<Ad> ads;
    private final c_2 listener;

    k(List<Ad> ads, c_2 listener) {
        this.ads = ads;
        this.listener = listener;
    }

    public List<Ad> a() {
        return ads;
    }

    /** A click on view is a click on ad; the request's listener hears it. */
    public void a(View view, Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
    }
}
