/*
 * Wraps an AdSession to load and show one rewarded video for a placement. load builds a fresh
 * session and sets the loading flag. The session listener clears that flag, keeps the returned
 * view, and posts a CallbackRunnable through TaskRunner to reach the app's listener. show works
 * only after loading has finished and isReady holds, and then hands the session to
 * IncentiveVideoPlayActivity. setListener also gives the same listener to that activity, so call
 * it before show to receive open, reward and close callbacks.
 */
package com.cmcm.orion.picks.ads;

import android.content.Context;
import android.view.View;

import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.utils.TaskRunner;

public final class IncentiveVideoAd {

    private Context context;

    private String posId;

    private AdSession loader;

    private boolean loading;

    private AdSession.Listener loaderListener = new AdSession.Listener() {

        @Override
        public void onFailed(int errorCode) {
            loading = false;
            TaskRunner.post(new CallbackRunnable(IncentiveVideoAd.this,
                    CallbackRunnable.CALLBACK_FAILED, errorCode));
        }

        @Override
        public void onLoaded(View view) {
            loading = false;
            rewardView = view;
            TaskRunner.post(new CallbackRunnable(IncentiveVideoAd.this,
                    CallbackRunnable.CALLBACK_LOADED, 0));
        }

    };

    private View rewardView;

    IncentiveAdListener listener;

    public interface IncentiveAdListener {

        void onAdClosed();

        void onFailed(int errorCode);

        void onAdOpened();

        void onAdRewarded();

        void onAdLoaded();
    }

    public IncentiveVideoAd(Context context, String placementId) {
        if (context == null) {
            throw new RuntimeException("context or posId can not be null.");
        }
        this.context = context;
        this.posId = placementId;
    }

    public void setListener(IncentiveAdListener listener) {
        this.listener = listener;
        IncentiveVideoPlayActivity.setCallback(listener);
    }

    public void load() {
        // A load call made while another is in flight is dropped. The flag is cleared only by the
        // session's onFailed or onLoaded.
        if (loading) {
            return;
        }
        
        loading = true;
        loader = new AdSession(context, posId, null);
        loader.setTimeout(3000);
        loader.setSkippable(false);
        loader.setMuted(false);
        loader.setAutoPlay(false);
        loader.setFullScreen(false);
        loader.setListener(loaderListener);
        loader.load();
    }

    public boolean isReady() {
        // rewardView is set only in onLoaded, so the ad is not ready until that callback has run,
        // even if the session reports itself loaded.
        return context != null && loader != null && loader.isLoaded() && rewardView != null;
    }

    public boolean show() {
        if (loading || !isReady() || loader == null) {
            return false;
        }
        return IncentiveVideoPlayActivity.launch(context, loader);
    }
}
