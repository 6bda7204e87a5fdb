package com.cmcm.orion.picks.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.impl.AbstractVideoAdView;
import com.cmcm.orion.picks.impl.AdDetailProvider;
import com.cmcm.orion.picks.impl.AdLayoutConfig;
import com.cmcm.orion.picks.impl.AdTracker;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.impl.PickVideoView;
import com.cmcm.orion.picks.impl.Report;
import com.cmcm.orion.picks.impl.VideoAdPlayerView;
import com.cmcm.orion.picks.impl.cache.PageLoader;
import com.cmcm.orion.picks.impl.player.Mp4Viewer;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.AdFetcher;
import com.cmcm.orion.picks.loader.model.AdRecord;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One video ad of a posid: fetches the ad, downloads its video, cover and icon into the disk cache
 * and builds the view that plays it (a PickVideoView when full screen, else a VideoAdPlayerView).
 * The listener hears onLoaded with the view, or onFailed with a code once, then the view's events.
 */
public class AdSession {
    /** None of the posid's ads has a video. */
    public static final int ERROR_NO_VIDEO_AD = 114;
    /** The view could not take the downloaded video. */
    public static final int ERROR_BIND = 116;
    /** The load did not end within the timeout. */
    public static final int ERROR_TIMEOUT = 117;

    /** Every callback of a session; each listener overrides the ones it takes. */
    public interface Listener {
        /** The load failed with code. */
        default void onFailed(int code) {
        }

        /** The ad is ready in view. */
        default void onLoaded(View view) {
        }

        /** The ad was first shown. */
        default void onOpened() {
        }

        /** Playback failed. */
        default void onFailed(String message) {
        }

        default void onClicked() {
        }

        default void onSkipped() {
        }

        /** The video was closed. */
        default void onClosed() {
        }

        /** The video played to its end. */
        default void onCompleted() {
        }

        default void onShown() {
        }

        /** The call to action was clicked, with the ad's landing URL. */
        default void onClicked(String url) {
        }

        default void onReplay() {
        }
    }

    private final Context context;
    private final String posId;
    private final AdLayoutConfig layoutConfig;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout;
    private boolean skippable;
    private boolean muted;
    private boolean autoPlay;
    private boolean fullScreen;
    private Listener listener;
    private boolean finished;
    private boolean loaded;
    private AdRecord record;
    private AdDetailProvider detailProvider;
    private AbstractVideoAdView view;
    private AdTracker tracker;
    private Mp4Viewer player;
    /** The video, cover and icon downloads still running. */
    private int pendingFiles;
    private String videoPath;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_TIMEOUT);
        }
    };

    /** Hears the view and hands its events on to the session's current listener. */
    private final Listener viewListener = new Listener() {
        @Override
        public void onShown() {
            // The view tells only its first showing, which opens the ad.
            if (listener != null) {
                listener.onShown();
                listener.onOpened();
            }
        }

        @Override
        public void onSkipped() {
            // A skip closes the video.
            if (listener != null) {
                listener.onSkipped();
                listener.onClosed();
            }
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                listener.onCompleted();
            }
        }

        @Override
        public void onClicked(String url) {
            if (listener != null) {
                listener.onClicked(url);
                listener.onClicked();
            }
        }

        @Override
        public void onReplay() {
            if (listener != null) {
                listener.onReplay();
            }
        }
    };

    public AdSession(Context context, String posId, AdLayoutConfig layoutConfig) {
        this.context = context;
        this.posId = posId;
        this.layoutConfig = layoutConfig;
    }

    /** Milliseconds the load may take; 0 waits without limit. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** True lets the video be skipped at once, else only after its length has played. */
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /** False plays at the system volume from each resume on; true keeps the video muted. */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** True starts playback as soon as the view is ready. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts the load: the ad from the ad server, then its video, then the view. */
    public void load() {
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
        AdFetcher fetcher = new AdFetcher(posId);
        fetcher.setListener(new PickLoader.DownloadListener() {
            @Override
            public void onSuccess(AdEventReporter result) {
                onAds(result.getAds());
            }

            @Override
            public void onFailed(AdEventReporter result) {
                fail(result.getErrorCode());
            }
        });
        fetcher.load();
        fetcher.fetch();
    }

    private void onAds(List<AdRecord> ads) {
        if (finished) {
            return;
        }
        for (AdRecord ad : ads) {
            if (ad.hasVideo()) {
                record = ad;
                break;
            }
        }
        if (record == null) {
            fail(ERROR_NO_VIDEO_AD);
            return;
        }
        // The detail page takes the ad's cover and icon from the disk cache: they are cached with the
        // video, and the view is built once all three are done. A failed image does not fail the ad.
        pendingFiles = 3;
        PageLoader.load(context, record.getVideoUrl(), false, new PickLoader.DownloadListener() {
            @Override
            public void onComplete(String url, String path, boolean isCacheFile) {
                videoPath = path;
                onFileDone();
            }

            @Override
            public void onError(String url, AdError error) {
                fail(error.getCode());
            }
        });
        for (String image : new String[] {record.getImageUrl(), record.getIconUrl()}) {
            PageLoader.load(context, image, false, new PickLoader.DownloadListener() {
                @Override
                public void onComplete(String url, String path, boolean isCacheFile) {
                    onFileDone();
                }

                @Override
                public void onError(String url, AdError error) {
                    onFileDone();
                }
            });
        }
    }

    private void onFileDone() {
        if (--pendingFiles == 0) {
            onVideo(videoPath);
        }
    }

    private void onVideo(String path) {
        if (finished) {
            return;
        }
        AdDetailProvider provider = new AdDetailProvider(record);
        HashMap<String, String> files = new HashMap<String, String>();
        files.put(record.getVideoKey(), path);
        String pageId = UUID.randomUUID().toString();
        AbstractVideoAdView adView;
        boolean bound;
        if (fullScreen) {
            PickVideoView pickVideoView = new PickVideoView(context, layoutConfig);
            pickVideoView.setListener(viewListener);
            bound = pickVideoView.bindAd(this, posId, record, files, provider, pageId);
            adView = pickVideoView;
        } else {
            VideoAdPlayerView playerView = new VideoAdPlayerView(context, layoutConfig);
            playerView.setListener(viewListener);
            bound = playerView.bind(this, posId, record, files, provider, pageId);
            adView = playerView;
        }
        if (!bound) {
            fail(ERROR_BIND);
            return;
        }
        finished = true;
        handler.removeCallbacks(timeoutTask);
        detailProvider = provider;
        view = adView;
        tracker = adView.getTracker();
        tracker.setView(adView);
        player = findPlayer(adView);
        loaded = true;
        if (autoPlay) {
            play();
        }
        if (listener != null) {
            listener.onLoaded(adView);
        }
    }

    /** Ends the load with code, once, and reports the failure. */
    private void fail(int code) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeoutTask);
        Report.report(AdConstants.AdEvent.LOADFAIL, record, posId, code, 0, null);
        if (listener != null) {
            listener.onFailed(code);
        }
    }

    private static Mp4Viewer findPlayer(View view) {
        if (view instanceof Mp4Viewer) {
            return (Mp4Viewer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Mp4Viewer found = findPlayer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public View getView() {
        return view;
    }

    public AdDetailProvider getDetailProvider() {
        return detailProvider;
    }

    public AdTracker getTracker() {
        return tracker;
    }

    public void setAspectRatio(float aspectRatio) {
        if (view != null) {
            view.setAspectRatio(aspectRatio);
        }
    }

    /** Back in front: the volume follows the system again unless the session is muted. */
    public void resume() {
        if (view != null && !muted) {
            view.restoreVolume();
        }
    }

    /** Plays on, or shows the end controls when the video has played out. */
    public void play() {
        if (view != null) {
            view.showEndCardIfNeeded();
        }
    }

    public void pause() {
        if (view != null) {
            view.onPlaybackPaused();
        }
    }

    /** Stops the video and frees its player; the session is no longer loaded. */
    public void destroy() {
        handler.removeCallbacks(timeoutTask);
        if (view != null) {
            view.onPlaybackPaused();
        }
        if (player != null) {
            player.release();
        }
        loaded = false;
    }

    public boolean canSkip() {
        return skippable;
    }

    /** Reports event for this session's ad with a code and a playback position in milliseconds. */
    public void reportEvent(AdConstants.AdEvent event, int code, long position) {
        Report.report(event, record, posId, code, position, null);
    }

    /** The player's state (see VideoPlayer); 0 before the view is built. */
    public int getPlayerState() {
        return player != null ? player.getState() : 0;
    }
}
