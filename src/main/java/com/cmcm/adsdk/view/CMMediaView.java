package com.cmcm.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.ad.base.Ad;

/**
 * Shows an ad's cover image; a tap on it counts as a tap on the ad's click view.
 */
public class CMMediaView extends ImageView {

    public CMMediaView(Context context) {
        super(context);
    }

    public CMMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(Ad ad, final View clickView) {
        AdViewUtils.loadImage(this, ad.getAdCoverImageUrl());
        if (clickView == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickView.performClick();
                }
            });
        }
    }
}
