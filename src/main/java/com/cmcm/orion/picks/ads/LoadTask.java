/*
 * Runnable that starts a fetch on the given NativeAd's lazily built AdFetcher.
 */
package com.cmcm.orion.picks.ads;

final class LoadTask implements Runnable {

    private NativeAd owner;

    LoadTask(NativeAd nativeAd) {
        this.owner = nativeAd;
    }
    
    @Override
    public void run() {
        owner.getAdLoader().fetch();
    }

}
