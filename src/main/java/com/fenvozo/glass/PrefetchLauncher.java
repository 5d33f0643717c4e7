package com.fenvozo.glass;

import android.content.Context;

/** After an approved start, fetches the day's TMDB titles for Home in the background when they are older than 6 hours. */
public final class PrefetchLauncher implements Runnable {
    private final Context context;

    public PrefetchLauncher(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        long at = context.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getLong("tmdb_day_at", 0L);
        if (System.currentTimeMillis() - at < GlassState.MATCHED_TTL_MS) return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                GlassHomeRefresh.fetchTmdbDay(context);
            }
        }, "PrefetchLauncher");
        t.setDaemon(true);
        t.start();
    }
}
