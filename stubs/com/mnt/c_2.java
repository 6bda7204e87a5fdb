// A stand-in for the BatMobi ad network SDK: the listener of one ad request (h).
package com.mnt;

public interface c_2 {

    /** result is the loaded native ads (k). */
    void onAdLoadFinish(Object result);

    void onAdError(b_2 error);

    void onAdShowed();

    void onAdClicked();
}
