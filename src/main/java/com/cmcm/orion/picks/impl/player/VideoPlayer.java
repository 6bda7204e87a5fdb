/*
 * Wraps one MediaPlayer so callers can ask for play, pause or stop at any moment. setState goes
 * through PlayerState, which applies the request at once when the file is prepared, or stores it
 * as pending; a play request also starts an asynchronous prepare whose end applies the pending
 * request. State changes are reported through notifyState, which posts them to the listener (by
 * default fanning out to the registered callbacks) and, while playing, polls progress on the main
 * looper. Completion, error and size callbacks from the MediaPlayer are posted to the main thread
 * before they touch state. Volume, surface and start position are kept in fields so a player
 * created later by prepare picks them up.
 */
package com.cmcm.orion.picks.impl.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.cmcm.orion.picks.impl.PickLoader.DownloadListener;
import com.cmcm.orion.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one local video file through a MediaPlayer and tells its callbacks the player's state and,
 * while playing, its progress. States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed, 6 stopped, 7 released, 8 error.
 */
public class VideoPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_RELEASED = 7;
    public static final int STATE_ERROR = 8;

    /**
     * Milliseconds between progress reports while playing, about four a second.
     */
    private static final int PROGRESS_INTERVAL = 250;

    interface StateListener {
        void onStateChanged(int state);
    }

    interface SizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    /** Hears every state change, posted; it hands the state on to the callbacks. */
    StateListener listener;
    /** Hears the decoder's video size, posted; none is set by default. */
    SizeListener sizeListener;
    /**
     * Told of each MediaPlayer error at once, before the posted state 8 reaches notifyState.
     */
    MediaPlayer.OnErrorListener errorListener;

    /**
     * Bound to the main looper like TaskRunner's handler, so a progress post queues behind a state
     * task posted just before it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> callbacks = new ArrayList<DownloadListener>();
    private final PlayerState playerState = new PlayerState();
    private final Runnable progressTask = this::updateProgress;
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next releasePlayer; seekTo, totalLength and
     * PlayerState.request depend on it.
     */
    private boolean prepared;
    private String path;
    private Surface surface;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private int duration;
    private int startPosition;
    /**
     * The last state given to notifyState, which apply compares with the target; setVideoPath
     * resets it to 0 without telling the callbacks.
     */
    private int state = STATE_IDLE;

    public VideoPlayer(Context context) {
        listener = this::dispatchState;
    }

    /** Takes the file to play; an earlier file's player is released. */
    public void setVideoPath(String path) {
        // With the old player gone, the next play request prepares the new path.
        releasePlayer();
        this.path = path;
        state = STATE_IDLE;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            // A player already made takes the surface now; otherwise prepare applies the stored
            // one.
            mediaPlayer.setSurface(surface);
        }
    }

    /** level in percent of the stream's volume. */
    public void setVolume(int level) {
        // Example: level 50 sets both channels to 0.5f.
        setVolumeLevels(level / 100f, level / 100f);
    }

    public void setVolumeLevels(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /** The length reported with the progress while the file's own length is unknown. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Where playback starts once the file is prepared, in milliseconds. */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void seekTo(int position) {
        // Before prepare ends a seek is ignored; setStartPosition sets the first position instead.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /** Asks for state 3 (play), 4 (pause) or 6 (stop); playing first prepares the file. */
    public void setState(int target) {
        playerState.request(target);
    }

    public int getState() {
        return state;
    }

    /** Frees the MediaPlayer; the file is kept, so a later play prepares it again. */
    public void release() {
        releasePlayer();
        notifyState(STATE_RELEASED);
    }

    public void addCallback(DownloadListener callback) {
        // Null and an already added callback are ignored, so each callback hears each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownloadListener callback) {
        callbacks.remove(callback);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Takes a new state and posts it to the listener; progress is polled while playing. */
    void notifyState(int newState) {
        if (newState == STATE_COMPLETED && mediaPlayer != null) {
            // The end is the last progress.
            int total = totalLength();
            dispatchProgress(total, total);
        }
        state = newState;
        // Polling stops on every change; only a new state 3 restarts it below.
        handler.removeCallbacks(progressTask);
        // The state reaches the listeners before the first progress.
        TaskRunner.post(new StateTask(this, newState));
        if (newState == STATE_PLAYING) {
            handler.post(progressTask);
        }
    }

    private void dispatchState(int newState) {
        // Iterates a copy, so a callback may add or remove callbacks while being told.
        for (DownloadListener callback : new ArrayList<DownloadListener>(callbacks)) {
            callback.onPlayerStateChanged(newState);
        }
    }

    private void updateProgress() {
        // Polling ends by itself once the state leaves 3 or the player is freed; otherwise it
        // reschedules.
        if (mediaPlayer != null && state == STATE_PLAYING) {
            dispatchProgress(totalLength(), mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressTask, PROGRESS_INTERVAL);
        }
    }

    private void dispatchProgress(int total, int position) {
        for (DownloadListener callback : new ArrayList<DownloadListener>(callbacks)) {
            callback.onProgressUpdate(total, position);
        }
    }

    private int totalLength() {
        // Example: before prepare, or when the file reports no length, setDuration(15000) makes
        // the total 15000; once prepared, a positive length from the file wins.
        int total = prepared ? mediaPlayer.getDuration() : 0;
        return total > 0 ? total : duration;
    }

    private void prepare() {
        // A player already made is kept, so repeated play requests build no second one; without a
        // path nothing is prepared.
        if (mediaPlayer != null || path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(new CompletionCallback(this));
        mediaPlayer.setOnErrorListener(new ErrorCallback(this));
        // Size changes arrive on the MediaPlayer's thread and are posted to the main thread for
        // sizeListener.
        mediaPlayer.setOnVideoSizeChangedListener(
                (mp, width, height) -> TaskRunner.post(new SizeTask(this, width, height)));
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            // Returns at once; onPrepared runs when the file is ready.
            mediaPlayer.prepareAsync();
            notifyState(STATE_PREPARING);
        } catch (Exception e) {
            // A bad path or failed setup frees the half-built player and reports state 8.
            releasePlayer();
            notifyState(STATE_ERROR);
        }
    }

    private void onPrepared() {
        prepared = true;
        // The seek comes before any pending play is applied, so playback begins at startPosition.
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition);
        }
        notifyState(STATE_PREPARED);
        playerState.onPrepared();
    }

    private void releasePlayer() {
        // Polling stops first so no progress task reads a freed player.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * The state asked for: applied at once when the file is prepared, else kept as pending until
     * it is.
     */
    final class PlayerState {
        /**
         * -1 means no request is waiting.
         */
        int pending = -1;
        /**
         * The last target applied, not the player's actual state, which is the outer state field.
         */
        int currentState = STATE_IDLE;

        void request(int target) {
            if (prepared) {
                // On the main thread execute runs this inline, so the change is applied before
                // request returns.
                TaskRunner.execute(new ApplyTask(this, target));
            } else {
                // Only a play request starts preparing; a later request made before the file is
                // ready replaces this pending one.
                TaskRunner.execute(new PendingTask(this, target));
                if (target == STATE_PLAYING) {
                    prepare();
                }
            }
        }

        void onPrepared() {
            if (pending != -1) {
                int target = pending;
                pending = -1;
                TaskRunner.execute(new ApplyTask(this, target));
            }
        }

        void apply() {
            if (mediaPlayer == null) {
                return;
            }
            // Start only when not already playing and pause only while playing, so repeated
            // requests cause no double start or pause; any other pairing changes nothing.
            if (currentState == STATE_PLAYING && state != STATE_PLAYING) {
                mediaPlayer.start();
                notifyState(STATE_PLAYING);
            } else if (currentState == STATE_PAUSED && state == STATE_PLAYING) {
                mediaPlayer.pause();
                notifyState(STATE_PAUSED);
            } else if (currentState == STATE_STOPPED) {
                // Stop frees the player; a later play prepares the file again, from startPosition.
                releasePlayer();
                notifyState(STATE_STOPPED);
            }
        }
    }

    static final class PendingTask implements Runnable {
        private PlayerState state;
        private int value;

        PendingTask(PlayerState state, int value) {
            this.state = state;
            this.value = value;
        }

        @Override
        public final void run() {
            state.pending = value;
        }
    }

    static final class ApplyTask implements Runnable {
        private PlayerState state;
        private int value;

        ApplyTask(PlayerState state, int value) {
            this.state = state;
            this.value = value;
        }

        @Override
        public final void run() {
            state.currentState = value;
            state.apply();
        }
    }

    /**
     * The listener is read when the task runs, not when it is posted.
     */
    static final class StateTask implements Runnable {
        private VideoPlayer player;
        private int state;

        StateTask(VideoPlayer player, int state) {
            this.player = player;
            this.state = state;
        }

        @Override
        public final void run() {
            if (player.listener != null) {
                player.listener.onStateChanged(state);
            }
        }
    }

    static final class SizeTask implements Runnable {
        private VideoPlayer player;
        private int width, height;

        SizeTask(VideoPlayer player, int width, int height) {
            this.player = player;
            this.width = width;
            this.height = height;
        }

        @Override
        public final void run() {
            if (player.sizeListener != null) {
                player.sizeListener.onVideoSizeChanged(width, height);
            }
        }
    }

    /**
     * The MediaPlayer's error callback: posts state 8 and hands the error to the player's error
     * listener. The error counts as handled, so no completion follows it.
     */
    static final class ErrorCallback implements MediaPlayer.OnErrorListener {
        VideoPlayer owner;

        ErrorCallback(VideoPlayer owner) {
            this.owner = owner;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The error listener below runs before this posted state 8 reaches notifyState and the
            // callbacks.
            TaskRunner.post(new ErrorStateTask(this));
            if (owner.errorListener != null) {
                owner.errorListener.onError(mp, what, extra);
            }
            return true;
        }
    }

    static final class ErrorStateTask implements Runnable {
        private ErrorCallback parent;

        ErrorStateTask(ErrorCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            parent.owner.notifyState(STATE_ERROR);
        }
    }

    /**
     * The MediaPlayer's completion callback: posts state 5.
     */
    static final class CompletionCallback implements MediaPlayer.OnCompletionListener {
        VideoPlayer owner;

        CompletionCallback(VideoPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Posted so notifyState, and its final progress report, run on the main thread.
            TaskRunner.post(new CompletionStateTask(this));
        }
    }

    static final class CompletionStateTask implements Runnable {
        private CompletionCallback parent;

        CompletionStateTask(CompletionCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            parent.owner.notifyState(STATE_COMPLETED);
        }
    }
}
