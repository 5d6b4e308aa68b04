package com.camera.utils;

import java.util.LinkedList;

/**
 * FIFO of audio frames between the device callback thread and the player thread.
 */
public class CustomBuffer {

    private final LinkedList<CustomBufferData> list = new LinkedList<>();

    /**
     * Unbounded: frames pile up while no player removes them.
     */
    public synchronized boolean addData(CustomBufferData data) {
        return list.add(data);
    }

    /** The oldest frame, or null when empty. */
    public synchronized CustomBufferData RemoveData() {
        // Returns null instead of blocking, so the player polls.
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized void ClearAll() {
        list.clear();
    }
}
