package com.lanlano.exo;

/** The presence tracker's background report, sent once no screen is in the foreground. */
public final class BackgroundReportTask implements Runnable {
    public final ActivityPresenceTracker tracker;

    public BackgroundReportTask(ActivityPresenceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.background();
    }
}
