package com.lanlano.exo;

/** The presence tracker's periodic tick (mode 1). */
public final class IndexedRunnable implements Runnable {
    public final int mode;
    public final ActivityPresenceTracker tracker;

    public IndexedRunnable(int mode, ActivityPresenceTracker tracker) {
        this.mode = mode;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (mode == 1) tracker.tick();
    }
}
