package com.lanlano.exo;

/** The presence tracker's periodic tick. */
public final class PresenceTick implements Runnable {
    public final ActivityPresenceTracker tracker;

    public PresenceTick(ActivityPresenceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.tick();
    }
}
