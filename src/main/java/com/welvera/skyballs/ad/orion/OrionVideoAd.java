/*
 * Wraps a rewarded video ad as a lazily created singleton. onCreate keeps the activity weakly and
 * starts a load; canShow and show play the ad only once it reports ready; its callbacks forward
 * start and end events to the single registered listener. After a reward or a close, a new ad
 * object replaces the old one and loads, so playback needs onCreate first. Load start, success and
 * failure are each reported through Reporter.
 */
package com.welvera.skyballs.ad.orion;

import android.app.Activity;

import com.cmcm.orion.picks.ads.IncentiveVideoAd;
import com.cmplay.base.util.LogUtil;
import com.cmplay.report.Reporter;
import com.welvera.skyballs.ad.base.VideoAdBase;
import com.welvera.skyballs.ad.base.VideoAdListener;

import java.lang.ref.WeakReference;

/**
 * @description 激励视频广告
 */
public class OrionVideoAd extends VideoAdBase implements IncentiveVideoAd.IncentiveAdListener {
    private static OrionVideoAd instance;
    /**
     * Held weakly so the singleton does not keep the activity alive; loadAd passes null if it was
     * collected or never set.
     */
    private static WeakReference<Activity> activityRef;

    private VideoAdListener listener;
    /**
     * Null until the first loadAd, then replaced on every reload.
     */
    private IncentiveVideoAd orionAd = null;

    private OrionVideoAd() {}

    public static OrionVideoAd getInstance() {
        if (instance == null) {
            synchronized (OrionVideoAd.class) {
                if (instance == null) {
                    instance = new OrionVideoAd();
                }
            }
        }

        return instance;
    }

    @Override
    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean canShow(int key) {
        boolean ret = false;
        // The null check makes canShow false when called before onCreate.
        if (orionAd != null && orionAd.isReady()) {
            g_log("canshow true");
            ret = true;
        } else {
            g_log("canshow false");
        }

        return ret;
    }

    private static void g_log(String msg) {
        LogUtil.log("OrionVideoAds", msg);
    }

    @Override
    public boolean show(int key) {
        boolean ret = false;
        if (canShow(key)) {
            orionAd.show();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onCreate(Activity activity) {
        LogUtil.log("OrionVideoAds", "onCreate");
        super.onCreate(activity);

        // Must be assigned before loadAd, which reads it.
        activityRef = new WeakReference<>(activity);

        loadAd();

        new Reporter().report(2, 1, 0, 7, 99);

    }

    private void loadAd() {
        orionAd = new IncentiveVideoAd(activityRef == null ? null : activityRef.get(), "ORION_POSID_PLACEHOLDER");
        orionAd.setListener(this);
        orionAd.load();
    }

    // 广告可见，打开全屏广告
    @Override
    public final void onAdOpened() {

        LogUtil.log("OrionVideoAds", "on ad start");
        if ( listener != null) {
            listener.onVideoStart();
        }

    }

    // 播放完成
    @Override
    public final void onAdRewarded() {
        LogUtil.log("OrionVideoAds", "on ad onFinished");
        if ( listener != null) {
            // Passes false after a reward, while onAdClosed passes true.
            listener.onVideoEnd( false);
        }

        // Reloads so the next canShow checks a fresh ad rather than the one just played.
        loadAd();
    }

    // 展示失败
    @Override
    public final void onAdClosed() {
        LogUtil.log("OrionVideoAds", "on ad onViewShowFail");
        if (listener != null) {
            listener.onVideoEnd( true);
        }

        loadAd();
    }

    // 广告请求失败
    @Override
    public final void onFailed(int adError) {
        LogUtil.log("OrionVideoAds", "onAdLoadFailed:" + adError);

        // Nothing reloads here, so canShow stays false until something calls loadAd again.
        new Reporter().report(2, 3, 0, 7, 99);

    }

    // 广告加载成功
    @Override
    public final void onAdLoaded() {
        LogUtil.log("OrionVideoAds", "on ad load success");

        new Reporter().report(2, 2, 0, 7, 99);

    }
}
