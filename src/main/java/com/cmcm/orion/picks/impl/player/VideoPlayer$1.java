package com.cmcm.orion.picks.impl.player;

/**
 * Delivers one state change to the player's listener; the state is fixed when the runnable is
 * created.
 */
final class VideoPlayer$1 implements Runnable {
    private VideoPlayer player;
    private int state;

    VideoPlayer$1(VideoPlayer player, int state) {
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
