package com.lanlano.exo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.util.Clock;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;

/**
 * Process-wide initial bitrate estimate for the player, taken from the estimate for the current
 * network type; a change of network type starts again from that type's estimate.
 */
public final class BandwidthMeter {
    /** Initial estimates in bits per second: Wi-Fi or unknown, then mobile. */
    public static final ImmutableList<Long> DEFAULT_VALUES = ImmutableList.of(3_000_000L, 1_000_000L);
    public static BandwidthMeter instance;

    private final Context context;
    private final HashMap<Integer, Long> estimates;
    public final int maxWeight;
    public final Clock clock;
    private final boolean resetOnNetworkChange;
    private int networkType = -1;
    private long estimate;

    public BandwidthMeter(Context context, HashMap<Integer, Long> estimates, int maxWeight, Clock clock, boolean resetOnNetworkChange) {
        this.context = context;
        this.estimates = estimates;
        this.maxWeight = maxWeight;
        this.clock = clock;
        this.resetOnNetworkChange = resetOnNetworkChange;
    }

    private int networkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) return 0;
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Throwable t) {
            return 0;
        }
    }

    public synchronized long getBitrateEstimate() {
        int type = networkType();
        if (type != networkType && (resetOnNetworkChange || networkType == -1)) {
            networkType = type;
            Object initial = estimates.get(type);
            estimate = initial instanceof Long ? (Long) initial : DEFAULT_VALUES.get(0);
        }
        return estimate;
    }
}
