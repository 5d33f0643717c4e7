/*
 * Refreshes Home. In mode 0 it first stores TMDB's trending day; then, in every mode, it clears
 * the refresh flags on the UI thread. If the activity is still alive, it also rebinds through
 * bindToActivity, bindRecentlyAdded and bindContinueWatching.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import config.Endpoints;

import org.json.JSONObject;

import storage.CatalogLoader;

/**
 * Fetches TMDB's trending titles of the day into glass_cache "tmdb_day" (mode 0), then binds
 * Home again on the main thread; homeRefreshing is cleared whatever happens.
 */
public final class GlassHomeRefresh implements Runnable {
    private final Activity activity;
    private final int mode;

    public GlassHomeRefresh(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** Stores the trending day; false when TMDB can't be read. */
    public static boolean fetchTmdbDay(Context context) {
        try {
            String body = CatalogLoader.get(Endpoints.TMDB_API + "trending/all/day");
            // Parsing only validates the body: a body that is not JSON throws, so the old tmdb_day
            // is kept and false is returned.
            new JSONObject(body);
            SharedPreferences sp = context.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            // A tmdb_day_at newer than matched_at makes GlassState.isMatchedCacheFresh report the
            // matched data as stale.
            sp.edit().putString("tmdb_day", body).putLong("tmdb_day_at", System.currentTimeMillis()).apply();
            return true;
        } catch (Exception e) {
            Log.w("GlassHomeRefresh", "tmdb day: " + e);
            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (mode == 0) fetchTmdbDay(activity);
        } finally {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flags are cleared before the liveness check, so a later refresh can
                    // start even if this activity is gone.
                    GlassState.homeRefreshing = false;
                    GlassState.homeNeedsRefresh = false;
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    GlassHomeBinder.bindToActivity(activity);
                    GlassHomeBinder.bindRecentlyAdded(activity);
                    GlassHomeBinder.bindContinueWatching(activity);
                }
            });
        }
    }
}
