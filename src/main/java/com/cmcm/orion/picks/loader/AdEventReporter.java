package com.cmcm.orion.picks.loader;

import android.net.Uri;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.utils.Downloader;

import java.util.List;
import java.util.Map;

/**
 * The result of one ad fetch, and the reports of ad events to the ad server.
 */
public class AdEventReporter {
    private final List<AdRecord> ads;
    private final int errorCode;

    public AdEventReporter(List<AdRecord> ads, int errorCode) {
        this.ads = ads;
        this.errorCode = errorCode;
    }

    public List<AdRecord> getAds() {
        return ads;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static void reportLoad(String posId, AdRecord ad, Map<String, String> extras) {
        report("load", ad, posId, "", extras);
    }

    /**
     * Sends event for the ad to the ad server's report path, off the caller's thread; the answer
     * and a failed send are dropped.
     */
    public static void report(String event, AdRecord ad, String posId, String from, Map<String, String> extras) {
        Uri.Builder builder = Uri.parse(AdConstants.baseUrl + "report").buildUpon()
                .appendQueryParameter("ac", event)
                .appendQueryParameter("posid", posId)
                .appendQueryParameter("ad_id", ad == null ? "" : ad.getAdId())
                .appendQueryParameter("from", from);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Downloader.download(builder.build().toString(), new PickLoader.DownloadListener() {
        });
    }
}
