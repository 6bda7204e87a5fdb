/*
 * Delivers one impression or click notice to a NativeAd's interaction listener, chosen by matching
 * what against the owner's codes. Other codes and a null listener are ignored.
 */
package com.cmcm.orion.picks.ads;

final class ResultRunnable implements Runnable {

    private int what;
    private NativeAd owner;

    ResultRunnable(NativeAd nativeAd, int what) {
        this.owner = nativeAd;
        this.what = what;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            if (what == owner.impressionWhat) {
                owner.listener.onAdImpression();
            } else if (what == owner.clickWhat){
                owner.listener.onAdClick();
            }
        }

    }

}
