/*
 * Loads Chartboost interstitials through the mediation loader framework and wraps a cached one as
 * an ad object. loadNativeAd reads the app id and signature from the "placementid" extra, starts
 * the Chartboost SDK once per process through the shared AdInitFlags.initMob flag, installs the
 * delegate and caches the "Default" location. The delegate turns Chartboost callbacks into calls
 * on an optional InterstitialAdCallBack. On a successful cache it builds a
 * ChartboostInterstatialAd and hands it to notifyNativeAdLoaded, and the ad is shown later when
 * registerViewForInteraction is called on that wrapper. The id and signature are static, so values
 * parsed by one load carry over to later loads.
 */
package com.welvera.skyballs.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.cmcm.adsdk.adapter.CMBaseNativeAdWithReport;
import com.cmcm.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.adsdk.interstitial.InterstitialAdCallBack;
import com.cmplay.base.util.GLog;
import com.welvera.skyballs.ad.AdInitFlags;

import java.util.Map;

/*********************************************************************************************************************
 * 【类名 】提供对外展示CB广告信息的类
 *********************************************************************************************************************/
public class ChartboostNativeAds extends NativeloaderAdapter {
    private final static String TAG = "cb_orion_ad";
    private Context mContext;
    private Map<String, Object> mExtras;
    private String mPlacementId;
    private InterstitialAdCallBack mInterstitialAdCallBack;
    /**
     * Replaced by a new wrapper on each didCacheInterstitial.
     */
    private ChartboostInterstatialAd chartboostInterstatialAd;

    /**
     * Static together with the signature below; a later load whose placement id does not parse
     * keeps the earlier values.
     */
    private static String CB_APP_ID;
    private static String CB_APP_SIGNNTURE;

    private static int CB_RES_ID = 109;
    private static String CB_PACKAGE_NAME = "com.chartboost.ad";
    /**
     * Returned both as the adapter's key type and as the wrapper's ad type name.
     */
    public static String CB_ADTYPE = "cb";

    /**
     * 包装展示CB的信息
     */
    class ChartboostInterstatialAd extends CMBaseNativeAdWithReport implements com.cmcm.ads.base.AdCallbacks.ImpressionListener {
        /**
         * One hour, 60 * 60 * 1000 = 3,600,000 ms, the same as getDefaultCacheTime.
         */
        private int CBAD_EXPIRETIME = 60 * 60 * 1000;

        @Override
        public String getAdTypeName() {
            return CB_ADTYPE;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The view is ignored: Chartboost shows the cached "Default" interstitial full screen,
            // and the method returns true whether or not an ad is cached.
            GLog.log(TAG, "registerViewForInteraction ------");
            Chartboost.showInterstitial("Default");
            return true;
        }

        @Override
        public void unregisterView() {
        }

        @Override
        public Object getAdObject() {
            // Returns the delegate currently set on the SDK, not an ad object of its own.
            return Chartboost.getDelegate();
        }

        @Override
        public void handleClick() {
        }

        @Override
        public boolean isNativeAd() {
            // Marked non-native because the ad appears as a full-screen interstitial rather than
            // inside the registered view.
            return false;
        }

        @Override
        public void onLoggingImpression() {
            //记录 impression
            if (null != mImpressionListener) {
                mImpressionListener.onLoggingImpression();
            }
        }

        @Override
        public boolean hasExpired() {
            // mCreateTime is inherited. An ad created at time t counts as expired from exactly t +
            // 3,600,000 ms, since the test is >=.
            if (System.currentTimeMillis() - mCreateTime >= CBAD_EXPIRETIME) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> goodAdObjectMap) {
        GLog.log(TAG, "loadNativeAd ------isInitMob:" + AdInitFlags.initMob);
        // At first initialization this context is cast to Activity, so passing a non-Activity
        // context there throws a ClassCastException.
        mContext = context;
        mExtras = goodAdObjectMap;

        //传入的信息为空的时，直接走广告失败的逻辑
        if (!extrasAreValid(mExtras)) {
            // Invalid extras fail at once, before any SDK call.
            notifyNativeAdFailed("10009");
        } else {
            //从extra map中获取 Chartboost 的 app id 和 signature（以 ; 分隔）
            mPlacementId = (String) mExtras.get("placementid");

            GLog.log(TAG, "mPlacementId");
            if (!TextUtils.isEmpty(mPlacementId)) {
                // "abc;def" gives id "abc" and signature "def". "abc;" splits to just ["abc"]
                // because Java drops trailing empty strings, so the static values stay unchanged,
                // as they do when there is no ";".
                if (mPlacementId.contains(";")) {
                    String[] ids = mPlacementId.split(";");
                    if (ids.length >= 2) {
                        CB_APP_ID = ids[0];
                        CB_APP_SIGNNTURE = ids[1];
                    }
                }
            }

            // The signature is masked in the log; only whether it is empty is shown.
            GLog.log(TAG, "CB_APP_ID:" + CB_APP_ID + "---CB_APP_SIGNNTURE:" + (TextUtils.isEmpty(CB_APP_SIGNNTURE) ? "empty" : "***"));

            //获取展示广告的监听
            if (goodAdObjectMap.containsKey("extra_object")) {
                Object obj = goodAdObjectMap.get("extra_object");
                // The callback is optional; if it is missing or of another type, the field keeps
                // its earlier value.
                if (obj instanceof InterstitialAdCallBack) {
                    mInterstitialAdCallBack = (InterstitialAdCallBack) obj;
                }
            }

            if (!TextUtils.isEmpty(CB_APP_ID) && !TextUtils.isEmpty(CB_APP_SIGNNTURE)) {
                //判断是否是第一次请求广告
                if (!AdInitFlags.initMob) {
                    GLog.log(TAG, "loadNativeAd ------1");
                    Chartboost.startWithAppId((Activity) mContext, CB_APP_ID, CB_APP_SIGNNTURE);
                    Chartboost.setActivityCallbacks(false);
                    Chartboost.setAutoCacheAds(true);
                    Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                    Chartboost.onCreate((Activity) mContext);
                    Chartboost.onStart((Activity) mContext);
                    Chartboost.onResume((Activity) mContext);
                    AdInitFlags.initMob = true;
                }

                // Set on every load, so the adapter instance that loaded last receives all
                // Chartboost callbacks.
                Chartboost.setDelegate(delegate);
                // The result arrives later through didCacheInterstitial or
                // didFailToLoadInterstitial.
                Chartboost.cacheInterstitial("Default");

            } else {
                notifyNativeAdFailed("10009");
            }
        }
    }

    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestInterstitial(String location) {

            GLog.log(TAG, "shouldRequestInterstitial ------");
            return super.shouldRequestInterstitial(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            GLog.log(TAG, "shouldDisplayInterstitial ------");
            return super.shouldDisplayInterstitial(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            GLog.log(TAG, "didCacheInterstitial ------");
            if (mInterstitialAdCallBack != null) {
                // The optional callback hears of the load before the loader receives the wrapper.
                mInterstitialAdCallBack.onAdLoaded();
            }
            //构造包装广告信息的类
            chartboostInterstatialAd = new ChartboostInterstatialAd();
            notifyNativeAdLoaded(chartboostInterstatialAd);

            super.didCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            // The Chartboost error is only logged; the optional callback gets a fixed code in its
            // place.
            GLog.log(TAG, "didFailToLoadInterstitial:" + error.toString() + "------");

            if (mInterstitialAdCallBack != null) {
                mInterstitialAdCallBack.onAdLoadFailed(1001);
            }
            super.didFailToLoadInterstitial(location, error);
        }


        @Override
        public void willDisplayInterstitial(String location) {

            GLog.log(TAG, "willDisplayInterstitial ------");
            super.willDisplayInterstitial(location);
        }

        @Override
        public void didDismissInterstitial(String location) {
            GLog.log(TAG, "didDismissInterstitial ------");

            // Dismissal is forwarded to the callback, while didCloseInterstitial below is only
            // logged.
            if (mInterstitialAdCallBack != null) {
                mInterstitialAdCallBack.onAdDismissed();
            }
            super.didDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            GLog.log(TAG, "didCloseInterstitial ------");
            super.didCloseInterstitial(location);
        }

        @Override
        public void didClickInterstitial(String location) {
            GLog.log(TAG, "didClickInterstitial ------");
            super.didClickInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {

            GLog.log(TAG, "didDisplayInterstitial ------");

            if (mInterstitialAdCallBack != null) {
                mInterstitialAdCallBack.onAdDisplayed();
            }

            super.didDisplayInterstitial(location);
        }


        @Override
        public void didInitialize() {
            GLog.log(TAG, "didInitialize ------");
            super.didInitialize();
        }
    };


    @Override
    public int getReportRes(String adFrom) {
        // The same resource id is returned whatever adFrom is.
        return CB_RES_ID;
    }

    @Override
    public String getReportPkgName(String adType) {
        return CB_PACKAGE_NAME;
    }

    @Override
    public String getAdKeyType() {
        return CB_ADTYPE;
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour, matching the wrapper's expiry time.
        return 60 * 60 * 1000;
    }
}
