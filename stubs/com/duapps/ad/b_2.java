// A stand-in for the DU ad network SDK: the listener of one loaded ad, told of clicks on its view.
package com.duapps.ad;

public interface b_2 {

    void onAdError(a_2 error);

    void onAdLoaded(com.duapps.ad.entity.a.a_2 entities);

    void onAdClick();
}
