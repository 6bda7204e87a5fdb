/*
 * Sets up a fixed 256-int buffer with offset and length counters at zero and an empty head
 * Segment, which pairs an int array and an object list with size and capacity counters; the
 * package constructor goes through Marker.
 */
package com.cmcm.orion.picks.impl;

import java.util.ArrayList;
import java.util.List;

class RingBuffer {
    private static final String tag = RingBuffer.class.getSimpleName();
    private final int[] buffer;
    private int bufferOffset;
    private int bufferLength;
    private Segment head;
    private RingBuffer(Marker marker) {
        this.buffer = new int[256];
        this.bufferOffset = 0;
        this.bufferLength = 0;
        this.head = new Segment();
    }

    RingBuffer() {
        this(new Marker());
    }

    public final class Segment {
        int[] values = null;
        int size = 0;
        List<Object> items = new ArrayList();
        int capacity = 0;
    }

    static final class Marker {
    }
}
