/*
 * Re-posts itself on its handler every 7.5 s to advance the shared heroIndex and rebind the hero.
 * It stops for good once its activity ends, the hero list is empty, or GlassHomeBinder.heroHandler
 * points at another handler.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.os.Handler;

/** Shows the next hero item every 7.5 s while its activity lives and its handler is current. */
public final class GlassHeroRotator implements Runnable {
    private final Activity activity;
    private final Handler handler;

    public GlassHeroRotator(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed() || GlassHomeBinder.heroHandler != handler) return;
        org.json.JSONArray items = GlassHomeBinder.heroResults;
        if (items == null || items.length() == 0) return;
        // Wraps around: with 4 items, index 3 goes back to 0.
        GlassHomeBinder.heroIndex = (GlassHomeBinder.heroIndex + 1) % items.length();
        GlassHomeBinder.bindHeroAt(activity, GlassHomeBinder.heroIndex);
        handler.postDelayed(this, 7500L);
    }
}
