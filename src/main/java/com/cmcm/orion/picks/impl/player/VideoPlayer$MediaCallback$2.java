package com.cmcm.orion.picks.impl.player;

import android.media.MediaPlayer;

import com.cmcm.orion.utils.TaskRunner;

/**
 * The MediaPlayer's completion callback: posts state 5.
 */
final class VideoPlayer$MediaCallback$2 implements MediaPlayer.OnCompletionListener {
    VideoPlayer owner;

    VideoPlayer$MediaCallback$2(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TaskRunner.post(new VideoPlayer$MediaCallback$2$1(this));
    }
}
