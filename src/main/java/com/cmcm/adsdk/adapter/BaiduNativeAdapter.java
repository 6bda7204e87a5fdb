/*
 * Loads a native ad through the SDK imported from com.duapps.ad, but only when the GDPR check
 * passes. loadNativeAd validates the extras and builds a BaiduNativeAd. That object reads the
 * placement id, load size and cache time from the extras, registers itself as listener and starts
 * the request. Its callbacks then copy title, images, body, rating and call-to-action into the
 * base ad and report load, failure or click to the loader.
 */
package com.cmcm.adsdk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cmplay.policy.gdpr.GDPRController;
import com.duapps.ad.c_2;
import com.duapps.ad.d_2;

import java.util.Map;

public class BaiduNativeAdapter extends NativeloaderAdapter {

    private static final String LOG_TAG = "BaiduNativeAdapter";

    // Logging is disabled in this build.
    private void log(String text) {
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> serviceExtras) {

        // When the consent check returns false the method returns without reporting success or
        // failure.
        if(GDPRController.checkIfGDPRAgreedAdStayInformed(context)) {

            if (!extrasAreValid(serviceExtras)) {
                notifyNativeAdFailed("10009");
                return;
            }

            // Any exception from reading or casting the extras, or from parsing the placement id,
            // is caught here and reported with the same code "10009" as invalid extras.
            try {
                new BaiduNativeAd(context, serviceExtras).loadAd();
            } catch (Exception e) {
                log("load ad error : internal error");
                notifyNativeAdFailed("10009");
            }
        }
    }

    @Override
    public int getReportRes(String adKeyType) {
        // The same value is returned for every key type.
        return 3008;
    }

    @Override
    public String getReportPkgName(String adKeyType) {
        // For example "bd" gives "com.baidu.ad", while any other key type such as "x1" is
        // appended, giving "com.baidu.ad.x1".
        return adKeyType.equals("bd")?"com.baidu.ad":String.format("%s.%s", "com.baidu.ad",adKeyType);
    }

    @Override
    public String getAdKeyType() {
        return "bd";
    }

    /**
     * The class is non-static, so its callbacks can call the outer adapter's notify methods for
     * this ad instance.
     */
    class BaiduNativeAd extends CMBaseNativeAdWithReport implements c_2 {

        private Map<String, Object> mExtras;

        private Context mContext;
        private d_2 mNativeAd;

        public BaiduNativeAd(Context context, Map<String, Object> serviceExtras) {
            mContext = context;
            mExtras = serviceExtras;
        }

        public void loadAd() {
            for (Map.Entry<String, Object> entry : mExtras.entrySet()) {
                Log.e("szxaxaxax", "key,:" + entry.getKey()+",value:"+entry.getValue());
            }
            // These casts require "placementid" to be a String, "load_size" an Integer and
            // "cache_time" a Long; a missing key or another type throws, and loadNativeAd catches
            // it.
            String placementId = (String) mExtras.get("placementid");
            int loadsize = (int) mExtras.get("load_size");
            long cachetime = (long) mExtras.get("cache_time");
            // A zero or negative cache time keeps the base class value.
            if(cachetime > 0){
                setCacheTime(cachetime);
            }
            Log.e("szxaxaxax", "loadsIZE:" + loadsize);
            // The placement id must parse as a decimal int, or NumberFormatException is thrown.
            mNativeAd = new d_2(mContext,Integer.parseInt(placementId),loadsize);
            // The listener is set before c() is called, so callbacks reach onError, onAdLoaded and
            // onClick on this object.
            mNativeAd.a(this);
            mNativeAd.c();
        }

        @Override
        public String getAdTypeName() {
            return "bd";
        }

        @Override
        public boolean registerViewForInteraction(View view) {

            // Returns true even when nothing was registered because the ad, j() or the view was
            // null.
            if (mNativeAd != null && mNativeAd.j() != null &&view != null) {
                mNativeAd.j().a(view);
                // This listener ignores error and load events and forwards only clicks.
                mNativeAd.j().a(new com.duapps.ad.b_2() {

                    @Override
                    public void onAdError(com.duapps.ad.a_2 error) {

                    }

                    @Override
                    public void onAdLoaded(com.duapps.ad.entity.a.a_2 entities) {

                    }

                    @Override
                    public void onAdClick() {
                        log("click ad in sdk");
                        notifyNativeAdClick(BaiduNativeAd.this);
                    }
                });

            }
            log("registerView ad in sdk");
            return true;
        }

        @Override
        public void unregisterView() {
            if (mNativeAd != null) {
                mNativeAd.b();
            }
            log("unregisterView ad in sdk");
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public void handleClick() {

        }

        private void setUpData(d_2 rssAd) {
            setTitle(rssAd.d());
            setAdCoverImageUrl(rssAd.g());
            setAdIconUrl(rssAd.f());
            setAdCallToAction(rssAd.i());
            setAdBody(rssAd.e());
            setAdStarRate(rssAd.h());
        }

        @Override
        public void onError(d_2 ad, com.duapps.ad.a_2 error) {
            log("load ad failed in sdk : " + error.b());
            Log.e("szxaxaxax", "onAdError:"+ error.b());
            // The numeric error.a() is turned into a string because the failure reason is a
            // String.
            notifyNativeAdFailed("" + error.a());
        }

        @Override
        public void onAdLoaded(d_2 ad) {

            log("load ad success in sdk "+ad.d());

            // The data is used only if the callback is for this object's own ad and a() returns
            // true; otherwise the load is reported as failed.
            if (mNativeAd.equals(ad) && mNativeAd.a()) {
                setUpData(ad);
                notifyNativeAdLoaded(BaiduNativeAd.this);
            } else {
                notifyNativeAdFailed("response is null");
            }
        }

        @Override
        public void onClick(d_2 ad) {

            notifyNativeAdClick(BaiduNativeAd.this);
        }

    }

    @Override
    public long getDefaultCacheTime() {
        // 60 × 30 × 1000 = 1,800,000 ms, which is 30 minutes.
        return 60L * 30L * 1000L;
    }

}
