/*
 * Holds one native ad record and binds it to an app view. The record comes either from
 * setNativeAd, as NativeAdLoader does, or from load, which fetches through an AdFetcher on
 * TaskExecutor and keeps the first returned record. notifyResult then reports the load and posts
 * the outcome to the load listener. registerView makes every view in a tree clickable and starts
 * an ImpressionTracker. Impressions and clicks reach the interaction listener through
 * ResultRunnable, matched by the impressionWhat and clickWhat codes.
 */
package com.cmcm.orion.picks.ads;

import android.view.View;
import android.view.ViewGroup;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.click.ClickHandler;
import com.cmcm.orion.picks.impl.ImpressionTracker;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.AdFetcher;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.utils.TaskExecutor;
import com.cmcm.orion.utils.TaskRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NativeAd implements View.OnClickListener {

    public interface NativeAdLoadListener {

        void onAdLoaded(NativeAd nativeAd);

        void onFailed(int errorCode);
    }

    public interface NativeAdInteractionListener {

        void onAdImpression();

        void onAdClick();
    }

    private com.cmcm.ads.base.AdCallbacks.ImpressionListener loggingListener;
    NativeAdInteractionListener listener;
    private NativeAdLoadListener loadListener;
    /**
     * ResultRunnable compares against these codes to tell an impression notice (1) from a click
     * notice (2), so the two values must stay distinct.
     */
    int impressionWhat = 1;
    int clickWhat = 2;

    protected String posId;
    private AdFetcher adLoader;
    protected AdRecord nativeAd;
    private Object lock = new Object();

    private boolean loaded = false;

    private View adView;

    private ImpressionTracker impressionTracker;

    /**
     * Holds every view under the registered root, so unregisterViews can clear their click
     * listeners.
     */
    private Set<View> clickableViews = new HashSet<View>();
    /**
     * registerView(View, Map) merges pairs into this map, and it is passed to the view report and
     * to ClickHandler. This class only adds entries, so keys carry over across registrations.
     */
    HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * Set by LoggingImpressionListener so the view report goes out at most once for this ad, even
     * across re-registrations.
     */
    boolean impressionReported = false;

    private boolean paused = false;

    public NativeAd(String posId) {
        this.posId = posId;
    }
    
    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setLoadListener(NativeAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdCount(int count) {
        getAdLoader().setMaxCacheSize(count);
    }

    public void setNativeAd(AdRecord nativeAd) {
        // Marking the ad as loaded makes a later load() report at once with the current record
        // instead of fetching.
        this.loaded = true;
        this.nativeAd = nativeAd;
    }

    public void load() {
        // A repeat load, or a load after setNativeAd, fetches nothing and passes code 120, which
        // reaches the listener only when there is no record. loaded is set right away rather than
        // on success, so after a failed fetch every further load also just reports 120.
        if (loaded) {
            notifyResult(120);
        } else {
            TaskExecutor.execute(new LoadTask(this));
        }
        loaded = true;
    }

    protected AdFetcher getAdLoader() {
        if (adLoader == null) {
            adLoader = new AdFetcher(posId);
            adLoader.setListener(new PickLoader.DownloadListener() {

                @Override
                public void onSuccess(AdEventReporter adEvent) {
                    // Takes the first record out of the fetched list. An empty or null list leaves
                    // nativeAd null and reports code 114.
                    nativeAd = pollNativeAd(adEvent.getAds());
                    notifyResult(nativeAd == null ? 114 : 0);
                }

                @Override
                public void onFailed(AdEventReporter adEvent) {
                    notifyResult(adEvent.getErrorCode());
                }

            });
        }
        return adLoader;
    }

    /**
     * Runs on whichever thread delivered the result, and only the loadListener callback is posted
     * through TaskRunner. nativeAd is read when that runnable runs. Without loadListener, only the
     * load report is sent.
     */
    protected void notifyResult(int errorCode) {
        if (nativeAd != null) {
            AdEventReporter.reportLoad(posId, nativeAd, null);
        }
        if (loadListener != null) {
            TaskRunner.post(new Runnable() {

                @Override
                public void run() {
                    if (nativeAd != null) {
                        loadListener.onAdLoaded(NativeAd.this);
                    } else {
                        loadListener.onFailed(errorCode);
                    }
                }
            });
        }
    }

    public void registerView(View view) {
        // Drops any earlier registration first, so registering a new view leaves no stale click
        // listeners or tracker behind.
        unregisterViews();
        // Collects the root and all its descendants depth-first. Each one gets this object as its
        // click listener, so a tap anywhere in the tree counts as an ad click.
        collectViews(clickableViews, view);
        registerViewForInteraction(view, clickableViews);
        adView = view;

        // unregisterViews above always nulls this field, so a new listener is built on every
        // registration. The shared impressionReported flag still limits the view report to one.
        if (loggingListener == null) {
            loggingListener = new LoggingImpressionListener(this);
        }
        

        // Requires a record, so registerView must follow a successful load or setNativeAd. The
        // last argument is true only for ad type 56.
        impressionTracker = new ImpressionTracker(AdSdk.getContext(), view,
                loggingListener, nativeAd.getAdType() == 56);
        impressionTracker.onResumeTracking();
    }

    private void registerViewForInteraction(final View view, Set<View> views) {
        if (view == null) {
            throw new IllegalArgumentException("registerViewForInteraction: must provide a view");
        }

        if (views != null && views.size() > 0) {
            for (View v : views) {
                v.setOnClickListener(this);
            }
        }
    }

    private void collectViews(Set<View> views, View root) {
        views.add(root);

        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectViews(views, ((ViewGroup) root).getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View view) {
        reportClick();
    }

    public void reportClick() {
        // Only onClicked is overridden here. When ClickHandler calls it, a click ResultRunnable is
        // posted to the interaction listener.
        ClickHandler.handleClick(AdSdk.getContext(), posId, nativeAd, "",
                extras, new PickLoader.DownloadListener() {

                    @Override
                    public void onClicked() {
                        TaskRunner.post(new ResultRunnable(NativeAd.this, clickWhat));
                    }
                });
    }

    public void unregisterViews() {
        if (impressionTracker != null) {
            impressionTracker.stopTracking();
        }
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
        loggingListener = null;
    }

    protected AdRecord pollNativeAd(List<AdRecord> adRecords) {
        synchronized (lock) {
            return adRecords != null && adRecords.size() > 0 ? adRecords.remove(0) : null;
        }
    }

    public String getTitle() {
        // While no record is loaded, the getters fall back to an empty string, 0, false, or null
        // for the image list.
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    public String getDescription() {
        return nativeAd == null ? "" :nativeAd.getDescription();
    }

    public String getActionUrl() {
        return nativeAd == null ? "" : nativeAd.getActionUrl();
    }

    public String getIconUrl() {
        return nativeAd == null ? "" : nativeAd.getIconUrl();
    }

    public String getImageUrl() {
        return nativeAd == null ? "" : nativeAd.getImageUrl();
    }

    public List<String> getImageUrls() {
        return nativeAd == null ? null : nativeAd.getImageUrls();
    }

    public int getPriority() {
        return nativeAd == null ? 0 : nativeAd.getPriority();
    }

    public double getRating() {
        return nativeAd == null ? 0 : nativeAd.getRating();
    }

    public int getWidth() {
        return nativeAd == null ? 0 : nativeAd.getWidth();
    }

    public int getHeight() {
        return nativeAd == null ? 0 : nativeAd.getHeight();
    }

    public String getPackageName() {
        return nativeAd == null ? "" : nativeAd.getPackageName();
    }

    public boolean hasVideo() {
        return nativeAd == null ? false : nativeAd.hasVideo();
    }

    public void registerView(View convertView, Map<String, String> extras) {
        // The extras are merged before registering, so the first impression report already carries
        // them.
        if (extras != null && !extras.isEmpty()) {
            this.extras.putAll(extras);
        }
        registerView(convertView);
    }
}
