package com.lanlano.exo;

import android.content.Context;

import com.google.android.exoplayer2.util.Clock;

import java.util.HashMap;

/** Settings of the shared BandwidthMeter: initial estimates by network type and the clock. */
public final class BandwidthMeterBuilder {
    public final Context context;
    public final HashMap<Integer, Long> estimates;
    public final Clock clock;
    public final int maxWeight = 2000;
    public final boolean resetOnNetworkChange = true;

    public BandwidthMeterBuilder(Context context) {
        this.context = context.getApplicationContext();
        HashMap<Integer, Long> map = new HashMap<>();
        // Network type 0 (unknown) and 1 (Wi-Fi) take the first default, 2 (mobile) the second.
        map.put(0, BandwidthMeter.DEFAULT_VALUES.get(0));
        map.put(1, BandwidthMeter.DEFAULT_VALUES.get(0));
        map.put(2, BandwidthMeter.DEFAULT_VALUES.get(1));
        this.estimates = map;
        this.clock = Clock.DEFAULT;
    }
}
