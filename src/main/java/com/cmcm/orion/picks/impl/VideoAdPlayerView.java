/*
 * Binds one video ad to an Mp4Viewer, shows countdown, progress, mute, skip and call-to-action
 * controls, and reports playback to an AdTracker and the AdSession. bind() must run first: it
 * creates the tracker, loads and mutes the video, applies the layout config and fetches a
 * thumbnail for the background. The viewer then drives the view through onPlayerStateChanged and
 * onProgressUpdate, which track quartiles, pauses, completion and resume seeks using the shared
 * totalLength, currentPosition and playerState fields. User taps for skip, mute, replay or
 * click-through arrive in onClick, and events are passed on to the AdSession.Listener set with
 * setListener.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.picks.ads.AdSession;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.impl.player.Mp4Viewer;
import com.cmcm.orion.picks.impl.player.VideoPlayer;
import com.cmcm.orion.utils.TaskExecutor;
import com.googe.firebase.boat.R;

import java.util.HashMap;

public class VideoAdPlayerView extends AbstractVideoAdView implements View.OnClickListener, PickLoader.DownloadListener {
    private static final String tag = AdSession.class.getSimpleName() + " : " + VideoAdPlayerView.class.getSimpleName();
    private boolean createViewTracked;
    private Mp4Viewer videoView;
    private String videoUrl;
    private RelativeLayout controlsLayout;
    private TextView countdownText;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageButton muteButton;
    private TextView skipButton;
    /**
     * Set in bind to the video's length in seconds. The countdown counts down from it, and
     * skipping is allowed once playback reaches it unless the session allows skipping earlier.
     */
    private int skipSeconds = 0;
    private TextView ctaText;
    private View backgroundView;
    private View replayView;
    /**
     * Set to true by bind. mute() and restoreVolume() keep it in step with the mute button image.
     */
    private boolean muted;
    /**
     * Last state passed to onPlayerStateChanged. It is written at the end of that method, so the
     * method can compare the old state with the new one.
     */
    private int playerState;
    private AdSession playerController;
    private AdTracker tracker;
    private AdDetailProvider ad;
    private int totalLength;
    /**
     * Milliseconds as reported by onProgressUpdate. applyLayout also compares it with
     * showAfterMillis to decide when delayed controls appear.
     */
    private int currentPosition;
    private AdSession.Listener playerListener;
    /**
     * Keeps the SKIP track and report to one per view, although onSkipped fires on every accepted
     * tap.
     */
    private boolean skipped;
    /**
     * Each quartile flag keeps its event to one report per view; replay does not reset them.
     */
    private boolean firstQuartileSent;
    private boolean midpointSent;
    private boolean thirdQuartileSent;
    private Runnable seekRunnable;
    /**
     * True while a resume seek waits for the player; it suppresses the PAUSE track in
     * onPlayerStateChanged.
     */
    private boolean seekPending;
    private AspectRatioRelativeLayout aspectLayout;
    /**
     * Limits GET_VIEW, notifyVisible and onShown to the first time the window becomes visible.
     */
    private boolean firstVisible;
    private AdLayoutConfig layoutConfig;

    public VideoAdPlayerView(Context context, AdLayoutConfig config) {
        super(context);
        final VideoAdPlayerView self = this;
        // Resumes playback at the last known position once the player is ready.
        seekRunnable = new Runnable() {

            @Override
            public final void run() {
                if (self.playerState == VideoPlayer.STATE_PLAYING) {
                    self.tracker.track(AdTracker.TrackEvent.RESUME, self.totalLength, self.currentPosition);
                    self.videoView.seekTo(self.currentPosition);
                    self.seekPending = false;
                }
            }
        };
        firstQuartileSent = false;
        midpointSent = false;
        thirdQuartileSent = false;
        firstVisible = true;
        // A null config is replaced by a new default AdLayoutConfig.
        if (config != null) {
            layoutConfig = config;
        } else {
            layoutConfig = new AdLayoutConfig();
        }

        // A touch listener that returns true consumes every touch that no child takes, so no touch
        // passes to views behind the ad.
        LayoutInflater.from(context).inflate(R.layout.orion_video_ad_player_view, this).setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoView = findViewById(R.id.orion_video_player);
        skipButton = findViewById(R.id.notification_template_media_custom);
        countdownText = findViewById(R.id.orion_video_countdown);
        ctaText = findViewById(R.id.orion_video_cta);
        progressBar = findViewById(R.id.orion_video_progress);
        titleText = findViewById(R.id.orion_video_title);
        muteButton = findViewById(R.id.orion_video_mute);
        controlsLayout = findViewById(R.id.orion_video_controls);
        backgroundView = findViewById(R.id.orion_video_background);
        replayView = findViewById(R.id.orion_video_replay);
        aspectLayout = findViewById(R.id.orion_video_aspect);
        findViewById(R.id.orion_video_replay_button).setOnClickListener(this);
        ctaText.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        videoView.setListener(new PickLoader.DownloadListener() {
            @Override
            public final void onVolumeChanged() {
                // A volume ratio of zero mutes the player. Any other level goes through
                // restoreVolume, which also clears muted.
                if (AdUtils.getCurrentVolume(self.getContext()) / AdUtils.getMaxVolume(self.getContext()) == 0.0f) {
                    self.mute();
                } else {
                    self.restoreVolume();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false leaves MediaPlayer to its default error handling, which also
                // calls the completion listener.
                if (self.playerController != null) {
                    self.playerController.reportEvent(AdConstants.AdEvent.BS_PLAYBACK_ERROR, what, 0L);
                }
                return false;
            }
        });
    }

    @Override
    public final void onPlaybackPaused() {
        pauseVideo();
    }

    @Override
    public final void showEndCardIfNeeded() {
        // Duration is read from the file. If nothing has played yet, or the position is short of
        // the end, playback resumes; a finished video shows the background and the replay overlay
        // instead.
        long duration = AdUtils.getDurationMillis(this.videoUrl);
        if (this.totalLength == 0 || this.currentPosition < duration) {
            playVideo();
        } else if (this.currentPosition > 0 && this.currentPosition >= duration) {
            this.backgroundView.setVisibility(View.VISIBLE);
            this.replayView.setVisibility(View.VISIBLE);
        }
    }

    public final void setListener(AdSession.Listener listener) {
        this.playerListener = listener;
    }

    /**
     * Returns false when the record, the map or the ad is null, when the path mapped to the
     * record's video key fails PickChecks.isValidVideoFile, or when the player rejects that path. The session
     * and tracker are assigned before the path checks, so they hold the new ad even when false is
     * returned.
     */
    public final boolean bind(AdSession adSession, String placementId, AdRecord adRecord, HashMap<String,
            String> videoFiles, AdDetailProvider ad, String pageId) {
        if (adRecord == null || videoFiles == null || ad == null) {
            return false;
        }
        this.playerController = adSession;
        this.ad = ad;
        this.tracker = new AdTracker(ad);
        this.tracker.setPageId(pageId);
        String videoPath = videoFiles.get(adRecord.getVideoKey());
        if (!PickChecks.isValidVideoFile(videoPath)) {
            return false;
        }
        if (!this.videoView.setVideoPath(videoPath)) {
            return false;
        }
        this.videoUrl = videoPath;
        this.videoView.release();
        this.videoView.setDuration((int) this.ad.getDuration());
        // Each bind starts muted with the mute icon shown; unmuting goes through restoreVolume.
        this.videoView.setVolumeLevels(0.0f, 0.0f);
        this.muted = true;
        if (!this.muted) {
            this.muteButton.setImageResource(R.drawable.orion_video_unmute);
        } else {
            this.muteButton.setImageResource(R.drawable.orion_video_mute);
        }
        // Removing before adding keeps this view registered only once when bind runs again on the
        // same viewer.
        this.videoView.removeCallback(this);
        this.videoView.addCallback(this);
        // The button label is set only when there is a landing URL. Empty CTA text falls back to
        // the localized string resource, or to the literal English label if that lookup throws.
        if (this.hasCallToAction()) {
            String ctaLabel = ad.getCtaText();
            if (TextUtils.isEmpty(ctaLabel)) {
                ctaLabel = "LEARN MORE";
                try {
                    ctaLabel = this.getContext().getString(R.string.orion_learn_more);
                } catch (Exception ignored) {
                }
            }
            this.ctaText.setText(ctaLabel);
        }
        // Duration in seconds, which also fills any showAfterMillis left at -1. For example, a
        // 30-second video gives skipSeconds 30, countdown "30s" and showAfterMillis 30.
        int duration = AdUtils.getDurationSeconds(videoPath);
        this.skipSeconds = duration;
        this.countdownText.setText(String.format("%ds", this.skipSeconds));
        if (this.layoutConfig.containerConfig.showAfterMillis == -1) {
            this.layoutConfig.containerConfig.showAfterMillis = duration;
        }
        if (this.layoutConfig.learnMoreConfig.showAfterMillis == -1) {
            this.layoutConfig.learnMoreConfig.showAfterMillis = duration;
        }
        // The container and the CTA start hidden; the other controls become visible only if
        // currentPosition has already reached their showAfterMillis.
        this.applyLayout(this.controlsLayout, this.layoutConfig.containerConfig, View.GONE);
        this.applyLayout(this.ctaText, this.layoutConfig.learnMoreConfig, View.GONE);
        this.applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.VISIBLE);
        this.applyLayout(this.progressBar, this.layoutConfig.progressConfig, View.VISIBLE);
        this.applyLayout(this.titleText, this.layoutConfig.titleConfig, View.VISIBLE);
        this.applyLayout(this.skipButton, this.layoutConfig.skipConfig, View.VISIBLE);
        this.applyLayout(this.countdownText, this.layoutConfig.countdownConfig, View.VISIBLE);

        // Thumbnail extraction runs off the main thread, and onPostExecute applies it on the UI
        // thread. A failure leaves the background unset.
        TaskExecutor.execute(new AsyncTask<Object, Object, Object>() {

            @Override
            protected final Object doInBackground(Object... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = AdUtils.getVideoThumbnail(videoUrl);
                } catch (Throwable ignored) {

                }
                return bitmap;
            }

            @Override
            protected final void onPostExecute(Object result) {
                if (result != null && (result instanceof Bitmap)) {
                    // setBackground exists from API 16; older releases use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backgroundView.setBackground(new BitmapDrawable(
                                (Bitmap) result));
                    } else {
                        backgroundView.setBackgroundDrawable(new BitmapDrawable((Bitmap) result));
                    }
                }
            }
        });
        return true;
    }

    /**
     * Applies one ViewConfig and ignores a null view or config. A config marked not visible always
     * hides the view. Otherwise GONE and INVISIBLE apply at once, VISIBLE applies only once
     * currentPosition reaches showAfterMillis, and a margin of -1 keeps the current one. Example:
     * showAfterMillis 5000 at position 3000 leaves the view as it is.
     */
    private void applyLayout(View view, AdLayoutConfig.ViewConfig config, int visibility) {
        if (view != null && config != null) {
            if (config.visible) {
                if (visibility == View.VISIBLE) {
                    if (this.currentPosition >= config.showAfterMillis) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setVisibility(visibility);
                }
                // Assumes the view sits in a RelativeLayout, since the params are cast to that
                // type.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(config.leftMargin != -1 ? config.leftMargin : layoutParams.leftMargin,
                            config.topMargin != -1 ? config.topMargin : layoutParams.topMargin,
                            config.rightMargin != -1 ? config.rightMargin : layoutParams.rightMargin,
                            config.bottomMargin != -1 ? config.bottomMargin : layoutParams.bottomMargin);
                }
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A call to action exists only when the ad has a landing URL.
     */
    private boolean hasCallToAction() {
        return !TextUtils.isEmpty(this.ad.getLandingUrl());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notification_template_media_custom) {
            // Skip is accepted when the session allows it or playback has reached skipSeconds;
            // with skipSeconds 15, that needs currentPosition of at least 15000 ms. An accepted
            // tap pauses the video.
            if (this.playerController.canSkip() || this.currentPosition >= this.skipSeconds * 1000) {
                if (this.playerListener != null) {
                    this.playerListener.onSkipped();
                }
                if (!this.skipped) {
                    this.tracker.track(AdTracker.TrackEvent.SKIP, this.totalLength, this.currentPosition);
                    this.playerController.reportEvent(AdConstants.AdEvent.BS_SKIP, 0, this.currentPosition);
                    this.skipped = true;
                }
                this.pauseVideo();
            }
        } else if (id == R.id.orion_video_cta) {
            handleClick();
        } else if (id == R.id.orion_video_mute) {
            // Mute taps are ignored unless the last reported state is playing.
            if (isPlaying()) {
                if (this.muted) {
                    restoreVolume();
                } else {
                    mute();
                }
            }
        } else if (id == R.id.orion_video_replay_button) {
            // Cancels any pending resume seek and zeroes the position, so the video restarts from
            // the start and no seek follows when it reports playing.
            this.removeCallbacks(this.seekRunnable);
            this.currentPosition = 0;
            this.backgroundView.setVisibility(View.GONE);
            this.replayView.setVisibility(View.GONE);
            this.playVideo();
            this.applyLayout(this.controlsLayout, this.layoutConfig.containerConfig, View.GONE);
            this.applyLayout(this.ctaText, this.layoutConfig.learnMoreConfig, View.GONE);
            this.applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.VISIBLE);
            if (this.playerListener != null) {
                this.playerListener.onReplay();
            }
        } else if (id == R.id.orion_video_player) {
        }
    }

    /**
     * Ignores taps when there is no landing URL. With a tracker, it passes the landing URL to the
     * listener, gives the tracker this view's context, tracks the click and reports CLICKED to the
     * session. The video pauses whenever a landing URL exists.
     */
    private void handleClick() {
        if (hasCallToAction()) {
            if (tracker != null) {
                if (this.playerListener != null) {
                    this.playerListener.onClicked(this.ad.getLandingUrl());
                }
                this.tracker.setContext(this.getContext());
                this.tracker.track(AdTracker.TrackEvent.CLICK_TRACKING, this.totalLength,
                                this.currentPosition);


                this.playerController.reportEvent(AdConstants.AdEvent.CLICKED, 0, this.currentPosition);
            }
            this.pauseVideo();
        }
    }

    private void playVideo() {
        if (this.videoView != null) {
            this.videoView.play();
        }
    }

    private void pauseVideo() {
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    /**
     * Does nothing when already muted, so MUTE is tracked only on a real change.
     */
    public final void mute() {
        if (!this.muted) {
            this.videoView.setVolumeLevels(0.0f, 0.0f);
            this.muted = true;
            this.muteButton.setImageResource(R.drawable.orion_video_mute);
            this.tracker.track(AdTracker.TrackEvent.MUTE, this.totalLength, this.currentPosition);
        }
    }

    /**
     * Sets the player to the device's current volume ratio; for example, volume 5 of 15 gives
     * about 0.33 on both channels. When muted, it unmutes only if that ratio is above zero, then
     * swaps the icon and tracks UNMUTE. At zero device volume the view stays muted.
     */
    @Override
    public final void restoreVolume() {
        if (!this.muted) {
            float volumeLevel = AdUtils.getCurrentVolume(this.getContext()) / AdUtils.getMaxVolume(this.getContext());
            this.videoView.setVolumeLevels(volumeLevel, volumeLevel);
            return;
        }

        float volumeLevel = AdUtils.getCurrentVolume(this.getContext()) / AdUtils.getMaxVolume(this.getContext());
        this.videoView.setVolumeLevels(volumeLevel, volumeLevel);
        this.muted = !(volumeLevel > 0.0f);
        if (!this.muted) {
            this.muteButton.setImageResource(R.drawable.orion_video_unmute);
            this.tracker.track(AdTracker.TrackEvent.UNMUTE, this.totalLength, this.currentPosition);
        }
    }

    @Override
    public final void onPlayerStateChanged(int state) {
        // On entering playing: from position 0 no seek is needed. If the viewer is already
        // playing, the seek runs 100 ms later, after this call has set playerState, which
        // seekRunnable checks. Otherwise the seek is marked as pending.
        if (state == VideoPlayer.STATE_PLAYING) {
            if (this.currentPosition == 0) {
                this.seekPending = false;
            } else if (this.videoView.getState() == VideoPlayer.STATE_PLAYING) {
                this.postDelayed(this.seekRunnable, 100);
            } else {
                this.seekPending = true;
            }
        }
        // PAUSE is tracked only when the view leaves playing mid-video, meaning the position is
        // above 0 and short of the total. No seek may be pending and the tracker must not be
        // paused already.
        if (this.playerState == VideoPlayer.STATE_PLAYING && !this.seekPending && (state == VideoPlayer.STATE_ERROR || state == VideoPlayer.STATE_PAUSED || state == VideoPlayer.STATE_RELEASED || state == VideoPlayer.STATE_STOPPED) && this.totalLength != this.currentPosition && this.currentPosition > 0 && !this.tracker.isPaused()) {
            this.tracker.track(AdTracker.TrackEvent.PAUSE, this.totalLength,
                            this.currentPosition);
        }
        // On completion the end screen replaces the playback controls: container and replay shown,
        // mute and countdown hidden, CTA shown only with a landing URL.
        if (state == VideoPlayer.STATE_COMPLETED) {
            this.tracker.onEnded(this.totalLength);
            if (this.playerListener != null) {
                this.playerListener.onCompleted();
            }
            this.applyLayout(this.controlsLayout, this.layoutConfig.containerConfig, View.VISIBLE);
            this.applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.GONE);
            if (this.hasCallToAction()) {
                this.applyLayout(this.ctaText, this.layoutConfig.learnMoreConfig, View.VISIBLE);
            }
            this.applyLayout(this.countdownText, this.layoutConfig.countdownConfig, View.GONE);
            this.replayView.setVisibility(VISIBLE);
        }
        this.playerState = state;
    }

    @Override
    public final void onProgressUpdate(int totalLength, int currentPosition) {
        this.totalLength = totalLength;
        // Updates that go backwards, or a first update beyond 500 ms, are dropped, though
        // totalLength is still stored. Example: after 4000, a report of 3500 is ignored; from 0, a
        // first report of 800 is ignored.
        if ((this.currentPosition != 0 && currentPosition < this.currentPosition) ||
                (this.currentPosition == 0 && currentPosition > 500)) {
            return;
        }
        this.currentPosition = currentPosition;
        if (totalLength > 0 && currentPosition > 0) {
            // Example: 15000 of 40000 gives 0.375, which fires FIRSTQUARTILE once. An update that
            // jumps past a whole band never fires that band's event.
            float fraction = currentPosition / 1000.0F / (totalLength / 1000.0F);
            AdTracker.TrackEvent event;
            if (fraction >= 0.25F && fraction < 0.5F) {
                event = AdTracker.TrackEvent.FIRSTQUARTILE;

                if (!this.firstQuartileSent) {
                    this.tracker.track(event, totalLength, currentPosition);
                    this.firstQuartileSent = true;
                }
            } else if (fraction >= 0.5F && fraction < 0.75F) {
                event = AdTracker.TrackEvent.MIDPOINT;

                if (!this.midpointSent) {
                    this.tracker.track(event, totalLength, currentPosition);
                    this.midpointSent = true;
                }
            } else if (fraction >= 0.75F && fraction <= 1.0F) {
                event = AdTracker.TrackEvent.THIRDQUARTILE;

                if (!this.thirdQuartileSent) {
                    this.tracker.track(event, totalLength, currentPosition);
                    this.thirdQuartileSent = true;
                }
            }
        }

        // CREATE_VIEW and onLoaded fire once, on the first accepted progress update, with the
        // totalLength that update reported.
        if (!this.createViewTracked) {
            this.createViewTracked = true;
            tracker.track(AdTracker.TrackEvent.CREATE_VIEW, this.totalLength, 0L);
            this.tracker.onLoaded(this.totalLength);
        }

        if (playerState == VideoPlayer.STATE_PLAYING || playerState == VideoPlayer.STATE_COMPLETED) {
            tracker.updateProgress(totalLength, currentPosition);
        }

        if (currentPosition != 0) {
            // Example: skipSeconds 30 at 12400 ms leaves 30 - 12 = 18, shown as "18s". At zero or
            // below, the countdown text stops changing.
            int secondsLeft = skipSeconds - currentPosition / 1000;
            if (secondsLeft > 0) {
                this.countdownText.setText(String.format("%ds", secondsLeft));

                this.applyLayout(this.countdownText, this.layoutConfig.countdownConfig, VISIBLE);
            }
        }
        // The progress bar uses milliseconds as its units.
        if (this.totalLength > 0) {
            this.progressBar.setMax(this.totalLength);
            this.progressBar.setProgress(currentPosition);
        }
    }

    private boolean isPlaying() {
        return playerState == VideoPlayer.STATE_PLAYING;
    }

    /**
     * Also runs onPlayerStateChanged with the session's current player state on every visibility
     * change, so pause or completion handling can fire here. Needs bind to have set
     * playerController.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && firstVisible) {
            firstVisible = false;
            playerController.reportEvent(AdConstants.AdEvent.GET_VIEW, 0, 0L);
            if (ad != null) {
                ad.notifyVisible();
            }

            if (playerListener != null) {
                playerListener.onShown();
            }
        }
        onPlayerStateChanged(playerController.getPlayerState());
    }

    @Override
    public final void setAspectRatio(float aspectRatio) {
        aspectLayout.setAspectRatio(aspectRatio);
    }

    @Override
    public final AdTracker getTracker() {
        return tracker;
    }
}
