/*
 * Plays a cached MP4 ad inside a view with skip, countdown, mute, progress, title, learn-more and
 * end-card controls, and turns player callbacks into tracking events. bindAd must run first: it
 * creates the AdTracker, sets the video path, starts playback muted, lays out the controls and
 * loads a cover thumbnail in the background. Progress and state callbacks from the Mp4Viewer then
 * drive the quartile, pause, completion, countdown and progress-bar updates, while clicks handle
 * skip, learn more, mute and replay. applyLayout applies each control's AdLayoutConfig entry and
 * holds back showing a control until currentPosition reaches that entry's showAfterMillis.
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

public class PickVideoView extends AbstractVideoAdView implements View.OnClickListener, PickLoader.DownloadListener {
    private static final String tag = (AdSession.class.getSimpleName() + " : " + PickVideoView.class.getSimpleName());
    private View backgroundView;
    private RelativeLayout bottomBar;
    /**
     * Last accepted playback position in milliseconds; it is also the resume point for
     * seekRunnable and the value that gates delayed controls.
     */
    private int currentPosition;
    private AdDetailProvider adItem;
    private AdSession adPlayer;
    private boolean createViewSent;
    private TextView countdownView;
    private View endCardView;
    private boolean firstQuartileSent;
    private Runnable seekRunnable;
    private AdLayoutConfig layoutConfig;
    private AdSession.Listener listener;
    private TextView learnMoreView;
    private boolean midpointSent;
    private boolean muted;
    private ImageButton muteButton;
    /**
     * State from the previous callback; onPlayerStateChanged compares the new state against it
     * before overwriting it.
     */
    private int playerState;
    private ProgressBar progressBar;
    /**
     * Video length in whole seconds from AdUtils.getDurationSeconds; it starts the countdown and,
     * times 1000, sets the skip threshold.
     */
    private int skipOffset;
    /**
     * Set when a PLAYING report arrives before the viewer itself is playing; while set, PAUSE is
     * not tracked.
     */
    private boolean seekPending;
    private boolean skipSent;
    private boolean thirdQuartileSent;
    private int totalLength;
    private AdTracker tracker;
    private TextView skipView;

    /**
     * True until the window first becomes visible; GET_VIEW is then reported once.
     */
    private boolean getViewSent;
    private String videoUrl;
    private TextView titleView;
    private Mp4Viewer videoView;

    public PickVideoView(Context context, AdLayoutConfig layoutConfig) {
        super(context);
        // Seeks back to the saved position once playback is running again.
        this.seekRunnable = new Runnable() {
            @Override 
            public final void run() {
                // Posted 100 ms after a PLAYING state with a nonzero position; if playback has
                // stopped by then, no seek happens and seekPending keeps its value.
                if (isPlaying()) {
                    PickVideoView.this.tracker.track(AdTracker.TrackEvent.RESUME, PickVideoView.this.totalLength, PickVideoView.this.currentPosition);
                    PickVideoView.this.videoView.seekTo(PickVideoView.this.currentPosition);
                    PickVideoView.this.seekPending = false;
                }
            }
        };
        firstQuartileSent = false;
        midpointSent = false;
        thirdQuartileSent = false;
        getViewSent = true;

        // With a null config every control falls back to the defaults: allowed to show, with no
        // delay and no margin overrides.
        if (layoutConfig != null) {
            this.layoutConfig = layoutConfig;
        } else {
            this.layoutConfig = new AdLayoutConfig();
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.map_pick_ad_video_view, this);
        // Consumes every touch that reaches the content view itself, so those touches do not pass
        // to views beneath the ad.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override 
            public final boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.videoView = (Mp4Viewer) findViewById(R.id.pick_video_container);
        this.skipView = (TextView) findViewById(R.id.notification_template_media_custom);
        this.countdownView = (TextView) findViewById(R.id.pick_video_countdown);
        this.learnMoreView = (TextView) findViewById(R.id.pick_video_learn_more);
        this.progressBar = (ProgressBar) findViewById(R.id.pick_video_progress);
        this.titleView = (TextView) findViewById(R.id.pick_video_title);
        this.muteButton = (ImageButton) findViewById(R.id.pick_video_mute);
        this.bottomBar = (RelativeLayout) findViewById(R.id.pick_video_bottom_bar);
        this.backgroundView = findViewById(R.id.pick_video_cover);
        this.endCardView = findViewById(R.id.pick_video_end_card);
        findViewById(R.id.pick_video_replay).setOnClickListener(this);
        this.learnMoreView.setOnClickListener(this);
        this.muteButton.setOnClickListener(this);
        this.skipView.setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.videoView.setListener(new PickLoader.DownloadListener() {
            @Override
            public final void onVolumeChanged() {
                // A zero ratio of current to maximum volume mutes the player; any other ratio goes
                // to restoreVolume, which unmutes when the level is above zero.
                if (AdUtils.getCurrentVolume(PickVideoView.this.getContext()) / AdUtils.getMaxVolume(PickVideoView.this.getContext()) == 0.0f) {
                    PickVideoView.this.mute();
                } else {
                    PickVideoView.this.restoreVolume();
                }
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override 
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                // Reports the player's what code, then returns false so that MediaPlayer treats
                // the error as unhandled.
                if (PickVideoView.this.adPlayer != null) {
                    PickVideoView.this.adPlayer.reportEvent(AdConstants.AdEvent.BS_PLAYBACK_ERROR, what, 0L);
                }
                return false;
            }
        });
    }

    @Override 
    public final void setAspectRatio(float aspectRatio) {
    }

    @Override
    public final AdTracker getTracker() {
        return this.tracker;
    }

    public final void setListener(AdSession.Listener adListener) {
        this.listener = adListener;
    }

    @Override 
    public final void onPlaybackPaused() {
        pauseVideo();
    }

    @Override 
    public final void showEndCardIfNeeded() {

        long videoLength = AdUtils.getDurationMillis(this.videoUrl);

        // With no reported length, or before the end of the file, playback is handed to
        // playVideo; only at or past the end are the cover and end card shown.
        if (this.totalLength == 0 || this.currentPosition < videoLength) {
            playVideo();
        } else if (this.currentPosition > 0 && this.currentPosition >= videoLength) {
            this.backgroundView.setVisibility(View.VISIBLE);
            this.endCardView.setVisibility(View.VISIBLE);
        }
    }

    public final boolean bindAd(AdSession adPlayer, String clientPos, AdRecord adCache, HashMap<String, String> videoFiles, AdDetailProvider adItem, String trackMarker) {
        // Returns false without binding when the record, the file map or the provider is null,
        // when the file mapped to adCache.getVideoKey() fails isValidVideoFile, or when the viewer
        // rejects the path; in the last two cases adPlayer and the tracker are already replaced.
        if (adCache == null || videoFiles == null || adItem == null) {
            return false;
        }
        this.adPlayer = adPlayer;
        this.adItem = adItem;
        this.tracker = new AdTracker(adItem);
        this.tracker.setPageId(trackMarker);
        String videoUrl = videoFiles.get(adCache.getVideoKey());
        if (!PickChecks.isValidVideoFile(videoUrl)) {
            return false;
        }
        if (!this.videoView.setVideoPath(videoUrl)) {
            return false;
        }
        this.videoUrl = videoUrl;
        this.videoView.release();
        this.videoView.setStartPosition((int) this.adItem.getStartPosition());
        // Playback always starts at zero volume, and muted is set to match, so the check below
        // always picks the muted icon.
        this.videoView.setVolumeLevels(0.0f, 0.0f);
        this.muted = true;
        if (!this.muted) {
            this.muteButton.setImageResource(R.drawable.btn_volume_on_unmute_ad);
        } else {
            this.muteButton.setImageResource(R.drawable.btn_volume_on_mute_ad);
        }
        // Removing the callback before adding it keeps a second bind from registering this view
        // twice.
        this.videoView.removeCallback(this);
        this.videoView.addCallback(this);
        if (hasClickUrl()) {
            String labelClick = this.adItem.getCtaText();
            // The label comes from the provider's CTA text, then from the string resource; "LEARN
            // MORE" is kept only if the resource lookup throws.
            if (TextUtils.isEmpty(labelClick)) {
                labelClick = "LEARN MORE";
                try {
                    labelClick = getContext().getString(R.string.map_empty_status);
                } catch (Exception ex) {
                }
            }
            this.learnMoreView.setText(labelClick);
        }
        this.skipOffset = AdUtils.getDurationSeconds(videoUrl);
        // For example, a 15-second file sets skipOffset to 15 and the countdown text to "15s".
        this.countdownView.setText(String.format("%ds", Integer.valueOf(this.skipOffset)));
        // An unset delay (-1) for the bottom bar or the learn-more view takes skipOffset's value.
        if (this.layoutConfig.containerConfig.showAfterMillis == -1) {
            this.layoutConfig.containerConfig.showAfterMillis = this.skipOffset;
        }
        if (this.layoutConfig.learnMoreConfig.showAfterMillis == -1) {
            this.layoutConfig.learnMoreConfig.showAfterMillis = this.skipOffset;
        }
        // GONE hides the bottom bar and the learn-more view until completion; the other controls
        // are asked to show, subject to their delays.
        applyLayout(this.bottomBar, this.layoutConfig.containerConfig, View.GONE);
        applyLayout(this.learnMoreView, this.layoutConfig.learnMoreConfig, View.GONE);
        applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.VISIBLE);
        applyLayout(this.progressBar, this.layoutConfig.progressConfig, View.VISIBLE);
        applyLayout(this.titleView, this.layoutConfig.titleConfig, View.VISIBLE);
        applyLayout(this.skipView, this.layoutConfig.skipConfig, View.VISIBLE);
        applyLayout(this.countdownView, this.layoutConfig.countdownConfig, View.VISIBLE);

        // The thumbnail is read off the UI thread, and any failure leaves the cover background
        // unchanged; onPostExecute runs on the UI thread and uses setBackground on API 16 and
        // later, where it exists.
        TaskExecutor.execute(new AsyncTask<Object, Object, Object>() {
            @Override
            protected final Object doInBackground(Object... params) {
                Bitmap videoCover = null;
                try {
                    videoCover = AdUtils.getVideoThumbnail(PickVideoView.this.videoUrl);
                } catch (Throwable ex) {
                }
                return videoCover;
            }

            @Override
            protected final void onPostExecute(Object response) {
                if (response != null && (response instanceof Bitmap)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        PickVideoView.this.backgroundView.setBackground(new BitmapDrawable((Bitmap) response));
                    } else {
                        PickVideoView.this.backgroundView.setBackgroundDrawable(new BitmapDrawable((Bitmap) response));
                    }
                }
            }
        });

        return true;
    }

    /**
     * A config with visible false always hides the view. A VISIBLE request takes effect only once
     * currentPosition reaches showAfterMillis, so a delay of 5000 at position 3000 leaves the view
     * as it is, while -1 always passes; any other request applies at once. Margins of -1 keep the
     * existing margin, and the layout params must be RelativeLayout params.
     */
    private void applyLayout(View view, AdLayoutConfig.ViewConfig viewConfig, int visibility) {
        if (view != null && viewConfig != null) {
            if (viewConfig.visible) {
                if (visibility == View.VISIBLE) {
                    if (this.currentPosition >= viewConfig.showAfterMillis) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setVisibility(visibility);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(viewConfig.leftMargin != -1 ? viewConfig.leftMargin : layoutParams.leftMargin,
                            viewConfig.topMargin != -1 ? viewConfig.topMargin : layoutParams.topMargin,
                            viewConfig.rightMargin != -1 ? viewConfig.rightMargin : layoutParams.rightMargin,
                            viewConfig.bottomMargin != -1 ? viewConfig.bottomMargin : layoutParams.bottomMargin);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasClickUrl() {
        return !TextUtils.isEmpty(this.adItem.getLandingUrl());
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.notification_template_media_custom) {
            // A tap is ignored unless the session allows skipping or the position has reached
            // skipOffset seconds; with skipOffset 15 that means 15000 ms.
            if (!this.adPlayer.canSkip() && this.currentPosition < this.skipOffset * 1000) return;
            if (this.listener != null) {
                this.listener.onSkipped();
            }
            // The listener hears every accepted tap, but SKIP is tracked and reported only once
            // per view.
            if (!this.skipSent) {
                this.tracker.track(AdTracker.TrackEvent.SKIP, this.totalLength, this.currentPosition);
                this.adPlayer.reportEvent(AdConstants.AdEvent.BS_SKIP, 0, this.currentPosition);
                this.skipSent = true;
            }
            pauseVideo();
        } else if (id == R.id.pick_video_learn_more) {
            handleClick();
        } else if (id == R.id.pick_video_mute) {
            // Mute toggling works only while the player is in the playing state.
            if (isPlaying()) {
                if (this.muted) {
                    restoreVolume();
                } else {
                    mute();
                }
            }
        } else if (id == R.id.pick_video_replay) {
            // The pending seek is removed so playback does not jump back to the old position, and
            // a zero position makes the next PLAYING state start fresh; the quartile flags stay
            // set, so quartiles are not sent again.
            removeCallbacks(this.seekRunnable);
            this.currentPosition = 0;
            this.backgroundView.setVisibility(View.GONE);
            this.endCardView.setVisibility(View.GONE);
            playVideo();
            applyLayout(this.bottomBar, this.layoutConfig.containerConfig, View.GONE);
            applyLayout(this.learnMoreView, this.layoutConfig.learnMoreConfig, View.GONE);
            applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.VISIBLE);
            if (this.listener != null) {
                this.listener.onReplay();
            }
        } else if (id == R.id.pick_video_container) {
        }

    }

    private void handleClick() {
        // Only an ad with a landing URL reacts; tracking and reporting also need a tracker, but
        // the video pauses either way.
        if (hasClickUrl()) {
            if (this.tracker != null) {
                if (this.listener != null) {
                    this.listener.onClicked(this.adItem.getLandingUrl());
                }
                this.tracker.setContext(getContext());
                this.tracker.track(AdTracker.TrackEvent.CLICK_TRACKING, this.totalLength, this.currentPosition);
                this.adPlayer.reportEvent(AdConstants.AdEvent.CLICKED, 0, this.currentPosition);
            }
            pauseVideo();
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

    public final void mute() {
        // Does nothing if already muted; otherwise it silences the player, swaps the icon and
        // tracks MUTE.
        if (!this.muted) {
            this.videoView.setVolumeLevels(0.0f, 0.0f);
            this.muted = true;
            this.muteButton.setImageResource(R.drawable.btn_volume_on_mute_ad);
            this.tracker.track(AdTracker.TrackEvent.MUTE, this.totalLength, this.currentPosition);
        }
    }

    @Override
    public final void restoreVolume() {
        // When not muted, this only reapplies the system volume ratio; when muted, it also unmutes
        // only if the ratio is above zero, so a current volume of 0 out of 15 keeps the muted
        // state.
        if (!this.muted) {
            float volumeLevel = AdUtils.getCurrentVolume(getContext()) / AdUtils.getMaxVolume(getContext());
            this.videoView.setVolumeLevels(volumeLevel, volumeLevel);
        } else {
            float volumeLevel = AdUtils.getCurrentVolume(getContext()) / AdUtils.getMaxVolume(getContext());
            this.videoView.setVolumeLevels(volumeLevel, volumeLevel);
            boolean stillMuted = !(volumeLevel > 0.0f);
            this.muted = stillMuted;
            if (!stillMuted) {
                this.muteButton.setImageResource(R.drawable.btn_volume_on_unmute_ad);
                this.tracker.track(AdTracker.TrackEvent.UNMUTE, this.totalLength, this.currentPosition);
            }
        }
    }

    @Override 
    public final void onPlayerStateChanged(int playerState) {
        // For a PLAYING state, a zero position needs no seek, a viewer already playing gets a seek
        // in 100 ms, and otherwise the seek waits with seekPending set.
        if (playerState == VideoPlayer.STATE_PLAYING) {
            if (this.currentPosition == 0) {
                this.seekPending = false;
            } else if (this.videoView.getState() == VideoPlayer.STATE_PLAYING) {
                postDelayed(this.seekRunnable, 100);
            } else {
                this.seekPending = true;
            }
        }

        // PAUSE is tracked only when leaving PLAYING for error, pause, release or stop, with no
        // seek pending, a position that is neither 0 nor the full length, and a tracker that has
        // not completed.
        if (this.playerState == VideoPlayer.STATE_PLAYING && !this.seekPending && (playerState == VideoPlayer.STATE_ERROR || playerState == VideoPlayer.STATE_PAUSED || playerState == VideoPlayer.STATE_RELEASED || playerState == VideoPlayer.STATE_STOPPED) && this.totalLength != this.currentPosition && this.currentPosition > 0 && !this.tracker.isCompleted()) {
            this.tracker.track(AdTracker.TrackEvent.PAUSE, this.totalLength, this.currentPosition);
        }

        if (playerState == VideoPlayer.STATE_COMPLETED) {
            this.tracker.onEnded(this.totalLength);
            if (this.listener != null) {
                this.listener.onCompleted();
            }
            // On completion the bottom bar is shown, the mute button and countdown are hidden,
            // learn more appears if there is a landing URL, and the end card is shown.
            applyLayout(this.bottomBar, this.layoutConfig.containerConfig, View.VISIBLE);
            applyLayout(this.muteButton, this.layoutConfig.muteConfig, View.GONE);
            if (hasClickUrl()) {
                applyLayout(this.learnMoreView, this.layoutConfig.learnMoreConfig, View.VISIBLE);
            }
            applyLayout(this.countdownView, this.layoutConfig.countdownConfig, View.GONE);
            this.endCardView.setVisibility(View.VISIBLE);
        }

        // Stored last, so every comparison above sees the previous state.
        this.playerState = playerState;
    }

    @Override 
    public final void onProgressUpdate(int total, int position) {
        this.totalLength = total;
        // totalLength is always taken, but a position is accepted only from 0 if it is at most
        // 500, or forward from a nonzero position: from 0 a report of 2000 is ignored, and from
        // 3000 a report of 2500 is ignored.
        if ((this.currentPosition == 0 || position >= this.currentPosition) && (this.currentPosition != 0 || position <= 500)) {
            this.currentPosition = position;
            if (this.totalLength > 0 && this.currentPosition > 0) {
                // For example, 5000 of 20000 ms gives 0.25, which is the first quartile. The event
                // is sent once, on the first update inside its band; the flags record that it was.
                float fraction = (((float) this.currentPosition) / 1000.0f) / (((float) this.totalLength) / 1000.0f);
                if (fraction >= 0.25f && fraction < 0.5f) {
                    if (!this.firstQuartileSent) {
                        this.tracker.track(AdTracker.TrackEvent.FIRSTQUARTILE, this.totalLength, this.currentPosition);
                        firstQuartileSent = true;
                    }
                } else if (fraction >= 0.5f && fraction < 0.75f) {
                    if (!midpointSent) {
                        this.tracker.track(AdTracker.TrackEvent.MIDPOINT, this.totalLength, this.currentPosition);
                        midpointSent = true;
                    }
                } else if (fraction >= 0.75f && fraction <= 1.0f) {
                    if (!thirdQuartileSent) {
                        this.tracker.track(AdTracker.TrackEvent.THIRDQUARTILE, this.totalLength, this.currentPosition);
                        thirdQuartileSent = true;
                    }
                }
            }
            // The first accepted update sends CREATE_VIEW and FULL_SCREEN at position 0 and calls
            // onLoaded, once per view.
            if (!this.createViewSent) {
                this.createViewSent = true;
                this.tracker.track(AdTracker.TrackEvent.CREATE_VIEW, this.totalLength, 0L);
                this.tracker.track(AdTracker.TrackEvent.FULL_SCREEN, this.totalLength, 0L);
                this.tracker.onLoaded(this.totalLength);
            }
            // Progress is forwarded to the tracker only while the player is playing or has
            // completed.
            if (this.playerState == VideoPlayer.STATE_PLAYING || this.playerState == VideoPlayer.STATE_COMPLETED) {
                this.tracker.updateProgress(total, position);
            }
            if (this.currentPosition != 0) {
                // For example, skipOffset 15 at position 4200 gives 15 - 4 = 11 and shows "11s";
                // at zero or below, the last text stays.
                int secondsLeft = this.skipOffset - (this.currentPosition / 1000);
                if (secondsLeft > 0) {
                    this.countdownView.setText(String.format("%ds", secondsLeft));
                    applyLayout(this.countdownView, this.layoutConfig.countdownConfig, View.VISIBLE);
                }
            }
            if (this.totalLength > 0) {
                // The bar's maximum is the duration in milliseconds, so its progress is the
                // position in milliseconds.
                this.progressBar.setMax(this.totalLength);
                this.progressBar.setProgress(this.currentPosition);
            }
        }
    }

    private boolean isPlaying()
    {
        return this.playerState == VideoPlayer.STATE_PLAYING;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // adPlayer is used without a null check, so bindAd must have set it before the window
        // first becomes visible.
        if ((visibility == View.VISIBLE) && (this.getViewSent)) {
            this.getViewSent = false;
            this.adPlayer.reportEvent(AdConstants.AdEvent.GET_VIEW, 0, 0L);
            if (this.adItem != null) {
                this.adItem.notifyVisible();
            }
            if (this.listener != null) {
                this.listener.onShown();
            }
        }
    }
}
