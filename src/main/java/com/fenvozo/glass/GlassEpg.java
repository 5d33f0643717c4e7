/*
 * Asks the provider's player API for one short-EPG listing of a stream. If that listing has a
 * non-empty title, the title goes into the continue panel's continue_meta_c field on the UI
 * thread, and continue_meta_dot2 is made visible. A null URL, no listing, an empty title or any
 * exception leave the panel untouched.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pumatv.one.R;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.CatalogLoader;
import util.DeviceId;

/** Shows the live channel's current programme, from the provider's short guide, in the continue panel. */
public final class GlassEpg implements Runnable {
    private final Activity activity;
    private final String streamId;
    private final String categoryId;

    public GlassEpg(Activity activity, String streamId, String categoryId) {
        this.activity = activity;
        this.streamId = streamId;
        this.categoryId = categoryId;
    }

    @Override
    public void run() {
        try {
            String url = CatalogLoader.playerApi(activity, "action=get_short_epg&stream_id=" + streamId + "&limit=1");
            // A null URL from playerApi ends the lookup with nothing shown.
            if (url == null) return;
            JSONArray listings = new JSONObject(CatalogLoader.get(url)).optJSONArray("epg_listings");
            JSONObject now = listings == null ? null : listings.optJSONObject(0);
            if (now == null) return;
            final String title = DeviceId.formatText(now.optString("title", ""));
            if (title.isEmpty()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = activity.findViewById(R.id.continue_meta_c);
                    View dot = activity.findViewById(R.id.continue_meta_dot2);
                    // The instanceof test also returns on null, so a layout without this view is
                    // skipped.
                    if (!(v instanceof TextView)) return;
                    ((TextView) v).setText(title);
                    v.setVisibility(View.VISIBLE);
                    // The dot is shown only once a title has been set, and only if the dot exists.
                    if (dot != null) dot.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ignored) {
            // Without a guide the panel shows the channel alone.
        }
    }
}
