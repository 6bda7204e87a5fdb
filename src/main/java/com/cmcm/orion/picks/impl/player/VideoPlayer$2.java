package com.cmcm.orion.picks.impl.player;

/**
 * Delivers one video size to the size listener; nothing happens when none is set.
 */
final class VideoPlayer$2 implements Runnable {
    private VideoPlayer player;
    private int width, height;

    VideoPlayer$2(VideoPlayer player, int width, int height) {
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
