package com.welvera.skyballs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.b.monitor.ConfigStore;
import com.cmcm.b.monitor.ContextUtils;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmplay.base.util.LogUtil;
import com.welvera.skyballs.ad.base.VideoAdListener;
import com.welvera.skyballs.ad.orion.OrionVideoAd;

import java.lang.ref.WeakReference;

/**
 * The game's activity. The game engine is not part of this tree, so this starts what the engine's
 * start hands the ad code: the ad SDK, the monitor and the rewarded video.
 */
public class AppActivity extends Activity {
    private static WeakReference<Activity> activityRef;

    /**
     * The game's side of the rewarded video: it logs the start and the end of a video.
     */
    private final VideoAdListener videoListener = new VideoAdListener() {
        @Override
        public void onVideoStart() {
            LogUtil.log("AppActivity", "video start");
        }

        @Override
        public void onVideoEnd(boolean failed) {
            LogUtil.log("AppActivity", "video end, failed: " + failed);
        }
    };

    public static Activity getActivityRef() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<Activity>(this);
        Context context = getApplicationContext();
        AdSdk.init(context);
        // The monitor is started once for the application, however often this activity is created.
        if (ContextUtils.getContext() != context) {
            ContextUtils.init(context, new Handler(Looper.getMainLooper()), getCacheDir(), new ConfigStore(context));
            ContextUtils.start();
        }
        OrionVideoAd.getInstance().setListener(videoListener);
        OrionVideoAd.getInstance().onCreate(this);
    }
}
