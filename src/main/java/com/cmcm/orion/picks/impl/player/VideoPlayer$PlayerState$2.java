package com.cmcm.orion.picks.impl.player;

/**
 * Records value as pending without applying it.
 */
final class VideoPlayer$PlayerState$2 implements Runnable {
    private VideoPlayer.PlayerState state;
    private int value;

    VideoPlayer$PlayerState$2(VideoPlayer.PlayerState state, int value) {
        this.state = state;
        this.value = value;
    }

    @Override
    public final void run() {
        state.pending = value;
    }
}
