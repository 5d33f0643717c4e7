package com.lanlano.iboaio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The panel's app settings (menu, live TV style, more sources, the Discover card), kept in the
 * "aio_panel" preferences, and the main-thread handler that monitoring runs on.
 */
public final class Aio {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** The screen the settings were last applied for, if any. */
    public static WeakReference<Activity> reference = new WeakReference<>(null);

    /** Stores the settings that the object carries; keys it lacks keep their stored value. */
    public static void configure(Context context, JSONObject object) {
        SharedPreferences.Editor ed = context.getSharedPreferences("aio_panel", Context.MODE_PRIVATE).edit();
        if (object.has("menu")) put(ed, "menu", object.optString("menu"));
        if (object.has("live_style")) put(ed, "live_style_panel", object.optString("live_style"));
        if (object.has("more_sources")) put(ed, "more_sources", object.optBoolean("more_sources"));
        JSONObject discover = object.optJSONObject("discover");
        if (discover != null) {
            put(ed, "discover_enabled", discover.optBoolean("enabled"));
            if (discover.has("title")) put(ed, "discover_nav_title", discover.optString("title"));
        }
        ed.apply();
    }

    private static void put(SharedPreferences.Editor ed, String key, Object value) {
        if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else ed.putString(key, (String) value);
    }
}
