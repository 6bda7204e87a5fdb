/*
 * Caches fetched ad records for one placement and hands them out one at a time as NativeAd
 * objects. load serves from the cache while a ready record remains, and otherwise fetches. After
 * an empty result or error code 113, it answers 119 instead of fetching until an hour has passed
 * since the failure time stored in ImpressionConfig. The fetch listener refills the cache, updates
 * hasAds and clears loading, and every outcome reaches the app's listener through TaskRunner.
 */
package com.cmcm.orion.picks.ads;

import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.AdFetcher;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.loader.model.ImpressionConfig;
import com.cmcm.orion.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NativeAdLoader {

    public interface NativeAdLoaderListener {
        void onAdLoaded();

        void onFailed(int errorCode);
    }

    private String posId;
    private List<AdRecord> ads;
    private AdFetcher adLoader;
    boolean hasAds = false;//表示是否有广告
    private Object lock = new Object();
    private int maxCacheSize = 10;//表示最大缓存数量
    private boolean loading;
    private NativeAdLoaderListener listener;

    private boolean requested = false;

    private int adCount = 2;

    private boolean destroyed = false;

    public NativeAdLoader(String posId) {
        this.posId = posId;
    }

    public void setListener(NativeAdLoaderListener l) {
        listener = l;
    }

    public void load() {
        if (loading) {
            return;
        }

        //之前请求过

        if (requested) {
            // Cached ready records are served without a fetch. Otherwise a fetch runs if the last
            // result had ads or was an error other than 113, or if more than an hour has passed
            // since the recorded failure.
            if (hasCachedAds()) {
                notifyAdLoaded();
            } else if (hasAds || isRequestTimeout()) {
                getAdLoader().fetch();
                loading = true;
            } else {
                notifyFailed(119);
            }
        } else {
            // On the first call, only the stored failure time for this placement decides.
            if (isRequestTimeout()) {
                getAdLoader().fetch();
                loading = true;
            } else {
                notifyFailed(119);
            }
        }

        requested = true;
    }
    
    private AdFetcher getAdLoader() {
        if (adLoader == null) {
            adLoader = new AdFetcher(posId);
            adLoader.setAdCount(adCount);
            adLoader.setMaxCacheSize(maxCacheSize);
            adLoader.load();
            adLoader.setListener(new PickLoader.DownloadListener() {
                @Override
                public void onSuccess(AdEventReporter adEvent) {
                    // Copies the returned list, so polling from the cache never changes the
                    // event's list.
                    ads = new ArrayList<AdRecord>(adEvent.getAds());
                    hasAds = ads.size() > 0;
                    
                    if (!hasAds) {
                        //没有广告时记录失败时间
                        ImpressionConfig.putLong("last_failed_time_" + posId, System.currentTimeMillis());
                    }
                    
                    // hasCachedAds also drops video ads whose video is not cached yet, so a
                    // non-empty result can still end with code 114.
                    if (hasCachedAds()) {
                        notifyAdLoaded();
                    } else {
                        notifyFailed(114);
                    }
                    loading = false;
                }

                @Override
                public void onFailed(AdEventReporter adEvent) {
                    // Only code 113 counts as "no ads" and starts the one-hour wait. Any other
                    // error sets hasAds, so the next load may fetch again.
                    if (adEvent.getErrorCode() == 113) {
                        hasAds = false;
                        ImpressionConfig.putLong("last_failed_time_" + posId, System.currentTimeMillis());
                    } else {
                        hasAds = true;
                    }
                    loading = false;
                    notifyFailed(adEvent.getErrorCode());
                }
            });
        }

        return adLoader;
    }

    private void notifyAdLoaded() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    private void notifyFailed(final int errorCode) {
        TaskRunner.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Prunes records that are not ready, then removes and returns the first remaining one, or null
     * if none remain.
     */
    private AdRecord pollAd() {
        synchronized (lock) {
            removeExpiredAds();
            return ads != null && ads.size() > 0 ? ads.remove(0) : null;
        }
    }

    private boolean hasCachedAds() {
        if (ads != null && ads.size() > 0) {
            removeExpiredAds();
            return !ads.isEmpty();
        }
        return false;
    }

    private void removeExpiredAds() {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        Iterator<AdRecord> it = ads.iterator();
        while (it.hasNext()) {
            AdRecord ad = it.next();
            // Ready ads stay: no video, or the video already cached.
            if (!ad.hasVideo() || ad.isVideoCached()) {
                continue;
            }
            it.remove();
        }
    }

    private boolean isRequestTimeout() {
        // True once more than 3,600,000 ms (one hour) have passed since the failure time stored
        // for this placement.
        return (System.currentTimeMillis() - ImpressionConfig.getLong("last_failed_time_" + posId)) > 3600000;
    }

    public NativeAd getAd() {
        AdRecord ad = pollAd();
        NativeAd nativeAd = null;
        if (ad != null) {
            nativeAd = new NativeAd(posId);
            nativeAd.setNativeAd(ad);
        }

        // An empty cache starts a load, so the caller gets null now and should wait for onAdLoaded
        // before asking again.
        if (nativeAd == null) {
            load();
        }
        return nativeAd;
    }
}
