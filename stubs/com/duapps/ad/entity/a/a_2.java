// A stand-in for the DU ad network SDK: one ad's data; a(View) makes a view its click area.
package com.duapps.ad.entity.a;

import android.view.View;

import com.duapps.ad.b_2;

public class a_2 {

    public final String title;
    public final String body;
    public final String iconUrl;
    public final String imageUrl;
    public final String callToAction;
    public final double rating;

    private b_2 listener;
    private View view;

    public a_2(String title, String body, String iconUrl, String imageUrl, String callToAction, double rating) {
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.callToAction = callToAction;
        this.rating = rating;
    }

    /** A click on view is a click on the ad; the listener hears it. */
    public void a(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** The registered view stops being the ad's click area. */
    public void b() {
        if (view != null) {
            view.setOnClickListener(null);
            view = null;
        }
    }
}
