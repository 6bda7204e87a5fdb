// A stand-in for the DU ad network SDK: the listener of a native ad request (d_2).
package com.duapps.ad;

public interface c_2 {

    void onError(d_2 ad, a_2 error);

    void onAdLoaded(d_2 ad);

    void onClick(d_2 ad);
}
