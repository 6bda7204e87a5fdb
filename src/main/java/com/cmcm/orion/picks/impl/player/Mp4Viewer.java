/*
 * Shows a local video file through a VideoPlayer, rendering onto a Surface built from this view's
 * SurfaceTexture, and sizes itself to the video's aspect ratio. Playback controls delegate to the
 * player, while setVideoPath also reads the file's dimensions, which onMeasure then uses. While
 * attached to a window, the view listens to VastReceiver: it pauses a playing video when the
 * screen turns off and resumes it when the user returns. It also forwards volume changes to the
 * listener given to setListener.
 */
package com.cmcm.orion.picks.impl.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.impl.AdUtils;
import com.cmcm.orion.picks.impl.PickLoader.DownloadListener;
import com.cmcm.orion.picks.impl.Utils;
import com.cmcm.orion.picks.impl.VastReceiver;

import java.io.File;

@TargetApi(14)
public class Mp4Viewer extends TextureView
        implements DownloadListener {
    private VideoPlayer player;
    /**
     * Receives only onVolumeChanged calls from this view.
     */
    private DownloadListener listener;
    // 1: fit inside the bounds, 2: fill the bounds
    private int scaleMode = 2;
    /**
     * These stay zero until setVideoPath succeeds; while either is zero, onMeasure keeps the
     * default size.
     */
    private int videoWidth, videoHeight;

    public Mp4Viewer(Context context) {
        super(context);
        initPlayer();
    }

    public Mp4Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public Mp4Viewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    /**
     * Every constructor runs this, so the player and the surface listener exist once construction
     * finishes.
     */
    private void initPlayer() {
        player = new VideoPlayer(getContext());
        setSurfaceTextureListener(surfaceListener);

        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setFocusable(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // TextureView does not accept a background on targets above 23, so the color is applied
        // only up to that level and is ignored otherwise, including the call in initPlayer.
        if(getContext().getApplicationInfo().targetSdkVersion <= 23) {
            super.setBackgroundColor(color);
        }
    }

    public final void seekTo(int time) {
       if (player != null) {
           player.seekTo(time);
       }
    }

    public final boolean setVideoPath(String url) {
        boolean success = false;
        // Only a path to an existing local file is accepted. If reading the size or calling the
        // player throws, the method returns false, though any dimensions read before the exception
        // stay set.
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            try {
                videoWidth = AdUtils.getVideoWidth(url);
                videoHeight = AdUtils.getVideoHeight(url);
                player.setVideoPath(url);
                success = true;
            } catch (Exception exception) {
            }
        }
        return success;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an unspecified spec and the spec size
        // otherwise; the cross products below compare the two aspect ratios without division.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (scaleMode == 1) {
            if (videoWidth > 0 && videoHeight > 0) {

                // Mode 1 shrinks one side to fit: a 1920x1080 video in 1000x1000 gives height
                // 1080*1000/1920+1 = 563.
                if (videoWidth * height > videoHeight * width) {
                    height = videoHeight * width / videoWidth + 1;

                } else if (videoWidth * height < videoHeight * width) {
                    width = videoWidth * height / videoHeight + 1;

                }
            }

        } else if (scaleMode == 2) {

            if (videoWidth > 0 && videoHeight > 0) {
                // Mode 2 grows one side instead: the same case gives width 1920*1000/1080+1 =
                // 1778, past the bounds. The +1 covers the fraction lost to integer division.
                if (videoWidth * height > videoHeight * width) {
                    width = videoWidth * height / videoHeight + 1;
                } else if (videoWidth * height < videoHeight * width) {
                    height = videoHeight * width / videoWidth + 1;
                }
            }

        }
        setMeasuredDimension(width, height);
    }

    public final void play() {
        player.setState(VideoPlayer.STATE_PLAYING);
    }

    public final void pause() {
        player.setState(VideoPlayer.STATE_PAUSED);
    }

    /** The ad's length in milliseconds, used while the file's own length is unknown. */
    public final void setDuration(int duration) {
        player.setDuration(duration);
    }

    public final void setStartPosition(int position) {
        player.setStartPosition(position);
    }

    public final void setVolume(int level) {
        player.setVolume(level);
    }

    public final void stop() {
        player.setState(VideoPlayer.STATE_STOPPED);
    }

    public final int getState() {
        return player.getState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow, which removes this listener and unregisters, so screen
        // and volume events arrive only while the view is attached.
        VastReceiver.register(getContext());
        VastReceiver.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from detaching or unregistering is swallowed.
        try {
            super.onDetachedFromWindow();
            VastReceiver.removeListener(this);
            VastReceiver.unregister(getContext());
        } catch (Throwable e) {
        }
    }

    public final void release() {
        player.release();
    }

    public final void setVolumeLevels(float leftVolume, float rightVolume) {
        player.setVolumeLevels(leftVolume, rightVolume);
    }

    public final void addCallback(DownloadListener listener) {
        player.addCallback(listener);
    }

    public final void removeCallback(DownloadListener listener) {
        player.removeCallback(listener);
    }

    private TextureView.SurfaceTextureListener surfaceListener
            = new TextureView.SurfaceTextureListener() {
        private Surface surface;

        public void onSurfaceTextureAvailable(SurfaceTexture theSurface, int w, int h) {
            if (player != null) {
                // The Surface wraps the view's texture, and the player draws video into it until
                // the texture is destroyed.
                surface = new Surface(theSurface);
                player.setSurface(surface);
            }
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture theSurface, int w, int h) {
        }

        // The player drops its surface before the texture goes away; both are then released.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture theSurface) {
            if (player != null) {
                player.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture theSurface) {
        }
    };

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    /**
     * Set only when this view paused the video itself, so onUserPresent never starts a video the
     * user stopped.
     */
    private boolean resumeOnFocus = false;

    @Override
    public final void onScreenOff() {
        // Nothing changes when the app is already in the background or the video isn't playing,
        // which leaves resumeOnFocus as it was.
        boolean isBack = Utils.isAppBackground(AdSdk.getContext());
        // pause a playing video (state 3) while the app stays in the foreground
        if (player != null && player.getState() == VideoPlayer.STATE_PLAYING && !isBack) {
            resumeOnFocus = true;
            player.setState(VideoPlayer.STATE_PAUSED);
        }
    }

    @Override
    public final void onUserPresent() {
        // The flag is cleared before play, so one user-present event resumes at most once; a
        // player in state 6 is left alone.
        if (player != null && player.getState() != 6 && resumeOnFocus) {
            resumeOnFocus = false;
            play();
        }
    }

    @Override
    public final void onVolumeChanged() {
        // If no listener is set, the event is dropped.
        if (listener != null) {
            listener.onVolumeChanged();
        }
    }
}
