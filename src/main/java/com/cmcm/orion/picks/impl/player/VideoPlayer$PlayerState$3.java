package com.cmcm.orion.picks.impl.player;

/**
 * Sets the current state before apply() so apply sees the new value.
 */
final class VideoPlayer$PlayerState$3 implements Runnable {
    private VideoPlayer.PlayerState state;
    private int value;

    VideoPlayer$PlayerState$3(VideoPlayer.PlayerState state, int value) {
        this.state = state;
        this.value = value;
    }

    @Override
    public final void run() {
        state.currentState = value;
        state.apply();
    }
}
