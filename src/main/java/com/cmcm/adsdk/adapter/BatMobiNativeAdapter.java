/*
 * Requests one native ad from the SDK imported from com.mnt. It first calls j.a or j.b depending
 * on the GDPR check. loadNativeAd stores the context, extras and placement id in fields, and the
 * inner BatMobiAd reads them in loadData, so loadNativeAd must run first. The result fills the ad
 * fields from the first returned ad and its first 320x200 creative, and load, error and click
 * events are forwarded to the loader.
 */
package com.cmcm.adsdk.adapter;

import android.content.Context;
import android.view.View;

import com.cmplay.policy.gdpr.GDPRController;
import com.mnt.Ad;
import com.mnt.c_2;
import com.mnt.f;
import com.mnt.h;
import com.mnt.j;
import com.mnt.k;

import java.util.List;
import java.util.Map;

public class BatMobiNativeAdapter extends NativeloaderAdapter {

    private Context mContext;
    private Map<String, Object> mExtras;
    String mPlacementId;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> serviceExtras) {

        mContext = context;
        mExtras = serviceExtras;
        // This runs before the extras are checked, so it happens even when the load then fails.
        if(GDPRController.checkIfGDPRAgreedAdStayInformed(context)) {
            j.a(context);
        } else {
            j.b(context);
        }
        if (!extrasAreValid(serviceExtras)) {
            notifyNativeAdFailed("10009");
            return;
        } else {
            mPlacementId = (String) mExtras.get("placementid");
        }

        // If "load_size" is absent the size is 1. If it is present but not an Integer, or maps to
        // null, it stays -1. Zero or below fails with "batmobi load error". The value only decides
        // whether to load and is not passed to the request.
        int loadSize = 1;
        if (mExtras.containsKey("load_size")) {
            loadSize = -1;
            try {
                loadSize = (Integer) mExtras.get("load_size");
            } catch (Exception e) {

            }
        }

        if (loadSize > 0) {
            new BatMobiAd().loadData();
        } else {
            notifyNativeAdFailed("batmobi load error");
            return;
        }

    }

    @Override
    public int getReportRes(String adKeyType) {
        // Returns 0 for every key type.
        return 0;
    }

    @Override
    public String getReportPkgName(String adKeyType) {
        return "com.batmobi.ad";
    }

    @Override
    public String getAdKeyType() {
        return "bm";
    }

    /**
     * The class is non-static, so loadData can use the outer mContext and mPlacementId.
     */
    class BatMobiAd extends CMBaseNativeAdWithReport {
        private k mntNative;

        public BatMobiAd() {

        }

        private void updateData() {

            // A fixed one hour, the same as getDefaultCacheTime.
            setCacheTime(3600000L);

            // Only the first ad is used; an empty list throws here.
            List<Ad> adsList = mntNative.a();
            Ad ad = adsList.get(0);
            setTitle(ad.getName());
            // Uses the first 320x200 creative, the only size requested in loadData.
            setAdCoverImageUrl(ad.getCreatives().get(Ad.AD_CREATIVE_SIZE_320X200).get(0));
            setAdIconUrl(ad.getIcon());
            setAdBody(ad.getDescription());
            setAdStarRate(ad.getStoreRating());
            setAdCallToAction(ad.getAdCallToAction());
        }

        @Override
        public String getAdTypeName() {
            return "bm";
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            if (view != null) {
                // Needs a finished load, because mntNative is assigned only in onAdLoadFinish.
                mntNative.a(view, mntNative.a().get(0));
                return true;
            }

            return false;
        }

        @Override
        public void unregisterView() {

        }

        @Override
        public Object getAdObject() {
            return mntNative;
        }

        private void loadData() {
            j.a(new h.a_2(mContext, mPlacementId, f.NATIVE.a(), new c_2() {

                @Override
                public void onAdLoadFinish(Object object) {
                    // A null result reports nothing. A non-null result that is not a k is reported
                    // as a failure.
                    if (object != null) {
                        if (object instanceof k) {
                            mntNative = (k) object;
                            updateData();
                            notifyNativeAdLoaded(BatMobiAd.this);
                        } else {

                            notifyNativeAdFailed("UNKNOWN EXCEPTION!");
                        }
                    }
                }

                public void onAdClosed() {

                }

                @Override
                public void onAdError(com.mnt.b_2 error) {

                    // The failure reason is the text returned by error.a().
                    notifyNativeAdFailed(error.a());
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClicked() {
                    notifyNativeAdClick(BatMobiAd.this);
                }

            }).a(1).a(new String[]{
                    Ad.AD_CREATIVE_SIZE_320X200
            }).a());
        }
    }

    @Override
    public long getDefaultCacheTime() {
        // 1000 × 60 × 60 = 3,600,000 ms, which is one hour.
        return 1000L * 60L * 60L;
    }

}
