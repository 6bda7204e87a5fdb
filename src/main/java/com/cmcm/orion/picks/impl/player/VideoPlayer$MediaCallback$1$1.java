package com.cmcm.orion.picks.impl.player;

/**
 * Reports state 8 through the owning player when run.
 */
final class VideoPlayer$MediaCallback$1$1 implements Runnable {
    private VideoPlayer$MediaCallback$1 parent;

    VideoPlayer$MediaCallback$1$1(VideoPlayer$MediaCallback$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.owner.notifyState(8);
    }
}
