package com.cmcm.orion.picks.impl.player;

/**
 * Reports state 5 through the owning player when run.
 */
final class VideoPlayer$MediaCallback$2$1 implements Runnable {
    private VideoPlayer$MediaCallback$2 parent;

    VideoPlayer$MediaCallback$2$1(VideoPlayer$MediaCallback$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.owner.notifyState(5);
    }
}
