/*
 * Opens a screen from a home card. Modes 1 and 2 ignore the item and open the movies or series
 * screen. Mode 0 opens the item's own screen and does nothing when there is no item.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvozo.livestore.activities.MovieActivity;
import com.fenvozo.livestore.activities.MovieCreditActivity;
import com.fenvozo.livestore.activities.SeriesActivity;

import org.json.JSONObject;

/**
 * A home card's click: mode 0 opens the card's movie (its details) or series (its episodes),
 * mode 1 the movies screen and mode 2 the series screen.
 */
public final class GlassRecentClick implements View.OnClickListener {
    private final Activity activity;
    private final JSONObject item;
    private final int mode;

    public GlassRecentClick(Activity activity, JSONObject item, int mode) {
        this.activity = activity;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (mode == 1) {
            intent = new Intent(activity, MovieActivity.class);
        } else if (mode == 2) {
            intent = new Intent(activity, SeriesActivity.class);
        } else if (item == null) {
            return;
        } else if ("series".equals(item.optString("kind"))) {
            intent = new Intent(activity, SeriesActivity.class).putExtra("series_id", item.optString("item_id"));
        } else {
            // optString gives "" for a missing item_id, so in that case the extra is empty rather
            // than absent.
            intent = new Intent(activity, MovieCreditActivity.class).putExtra("stream_id", item.optString("item_id"));
        }
        activity.startActivity(intent);
    }
}
