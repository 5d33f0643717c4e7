package com.fenvozo.glass;

import android.view.View;
import android.view.ViewGroup;

/** Sizes the continue-watching bar: the fill is the track's width times the percent watched. */
public final class GlassCwProgress implements Runnable {
    private final View fill;
    private final View track;
    private final int percent;

    public GlassCwProgress(View fill, View track, int percent) {
        this.fill = fill;
        this.track = track;
        this.percent = percent;
    }

    @Override
    public void run() {
        int p = Math.max(0, Math.min(100, percent));
        ViewGroup.LayoutParams lp = fill.getLayoutParams();
        if (lp == null) return;
        lp.width = track.getWidth() * p / 100;
        fill.setLayoutParams(lp);
    }
}
