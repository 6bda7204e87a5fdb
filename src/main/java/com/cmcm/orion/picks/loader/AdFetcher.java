/*
 * Builds the ads request from the posid and ad count, sends it through Downloader, and posts the
 * outcome to the listener as an AdEventReporter. A 200 answer is read in full and parsed as JSON,
 * and its ads array is cut to maxCacheSize records. The answer's code field then picks onSuccess
 * (0) or onFailed. Any other status, a parse failure or a download error becomes code 112. adCount
 * is read when fetch builds the URL, maxCacheSize when the answer is parsed, and the listener when
 * the result is delivered.
 */
package com.cmcm.orion.picks.loader;

import android.net.Uri;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.impl.Utils;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.utils.Downloader;
import com.cmcm.orion.utils.TaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the ads of one posid from the ad server.
 */
public class AdFetcher {
    /** The server could not be reached or its answer could not be read. */
    public static final int ERROR_NETWORK = 112;

    private final String posId;
    private PickLoader.DownloadListener listener;
    private int adCount = 1;
    private int maxCacheSize = 10;

    public AdFetcher(String posId) {
        this.posId = posId;
    }

    public void setListener(PickLoader.DownloadListener listener) {
        this.listener = listener;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * Prepares the fetcher; the request itself is sent by fetch().
     */
    public void load() {
    }

    /**
     * Asks the server off the caller's thread; the listener hears, on the main thread, onSuccess
     * with at most maxCacheSize ads, or onFailed with the server's or the network's error code.
     */
    public void fetch() {
        // posid is URL-encoded. With posid "a b" and count 1, the URL ends in
        // ads?posid=a%20b&count=1.
        String url = AdConstants.baseUrl + "ads?posid=" + Uri.encode(posId) + "&count=" + adCount;
        Downloader.download(url, new PickLoader.DownloadListener() {
            @Override
            public void onResponse(int statusCode, InputStream is, String type, int len) {
                AdEventReporter result;
                try {
                    // A status other than 200, such as 404, skips parsing and gives code 112. An
                    // exception from reading or parsing is caught below and gives the same code.
                    result = statusCode == HttpURLConnection.HTTP_OK ? parse(is) : new AdEventReporter(null, ERROR_NETWORK);
                } catch (Exception e) {
                    result = new AdEventReporter(null, ERROR_NETWORK);
                }
                deliver(result);
            }

            @Override
            public void onError(int code, AdError error) {
                // Any download error becomes 112, and the code passed in by Downloader is dropped.
                deliver(new AdEventReporter(null, ERROR_NETWORK));
            }
        });
    }

    private AdEventReporter parse(InputStream is) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Utils.copy(is, body);
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        List<AdRecord> ads = new ArrayList<AdRecord>();
        // A missing ads array leaves the list empty.
        JSONArray array = json.optJSONArray("ads");
        // With 15 entries and maxCacheSize 10, only the first 10 become records.
        for (int i = 0; array != null && i < array.length() && ads.size() < maxCacheSize; i++) {
            ads.add(new AdRecord(posId, array.getJSONObject(i)));
        }
        // optInt gives 0 when code is absent, so such an answer counts as success even with no
        // ads.
        return new AdEventReporter(ads, json.optInt("code"));
    }

    private void deliver(final AdEventReporter result) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read only when the posted task runs, so one set after fetch
                // still hears the result. With none set, the result is dropped.
                if (listener == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailed(result);
                }
            }
        });
    }
}
