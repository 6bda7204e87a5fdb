package com.cmcm.orion.picks.impl.player;

import android.media.MediaPlayer;

import com.cmcm.orion.utils.TaskRunner;

/**
 * The MediaPlayer's error callback: posts state 8 and hands the error to the player's error
 * listener. The error counts as handled, so no completion follows it.
 */
final class VideoPlayer$MediaCallback$1 implements MediaPlayer.OnErrorListener {
    VideoPlayer owner;

    VideoPlayer$MediaCallback$1(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        TaskRunner.post(new VideoPlayer$MediaCallback$1$1(this));
        if (owner.errorListener != null) {
            owner.errorListener.onError(mp, what, extra);
        }
        return true;
    }
}
