package com.lanlano.exo;

/** The presence tracker's background report (mode 7), sent once no screen is in the foreground. */
public final class IndexedTask implements Runnable {
    public final int mode;
    public final ActivityPresenceTracker tracker;

    public IndexedTask(int mode, ActivityPresenceTracker tracker) {
        this.mode = mode;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (mode == 7) tracker.background();
    }
}
