/*
 * Carries one deferred result from IncentiveVideoAd to the app. The what code picks the
 * IncentiveAdListener method, and arg carries the failure code. The owner's listener field is read
 * only when run executes, so a listener set after posting still receives the result, and a null
 * listener is skipped.
 */
package com.cmcm.orion.picks.ads;

final class CallbackRunnable implements Runnable {

    static final int CALLBACK_FAILED = 1;

    static final int CALLBACK_LOADED = 2;

    static final int CALLBACK_CLOSED = 11;

    private int what;

    private int arg;

    private IncentiveVideoAd owner;

    CallbackRunnable(IncentiveVideoAd owner, int what, int arg) {
        this.owner = owner;
        this.what = what;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (what) {
            case CALLBACK_FAILED:
                if (owner.listener != null) {
                    owner.listener.onFailed(arg);
                }
                break;
            case CALLBACK_LOADED:
                if (owner.listener != null) {
                    owner.listener.onAdLoaded();
                }
                break;
            case CALLBACK_CLOSED:
                break;
            default:
                // ignore
                break;
        }
    }

}
