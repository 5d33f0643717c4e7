/*
 * Serves one PlayerActivity: create() builds an object chosen by variant, and seekToFraction turns
 * a seek bar fraction into a position label and, for user seeks, a seek. loadSubtitles fills the
 * activity's subtitle list from JSON metadata and may auto-select a saved language.
 */
package com.lanlano.exo;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.lanlano.discover.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerTaskProvider implements JsonCallback {
    public final int variant;

    public final PlayerActivity activity;

    public PlayerTaskProvider(PlayerActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    /**
     * Variant 0 returns ExoPlayer's default extractors, 1 a new PlayerHelper for the activity, and
     * any other value the process-wide BandwidthMeter.
     */
    public Object create() {
        switch (variant) {
            case 0: return new DefaultExtractorsFactory();
            case 1: return new PlayerHelper(activity);
            default: {
                // Locking on the class lets concurrent callers create at most one shared meter.
                synchronized (BandwidthMeter.class) {
                    if (BandwidthMeter.instance == null) {
                        BandwidthMeterBuilder builder = new BandwidthMeterBuilder(activity);
                        BandwidthMeter.instance = new BandwidthMeter(builder.context, builder.estimates, builder.maxWeight, builder.clock, builder.resetOnNetworkChange);
                    }
                    return BandwidthMeter.instance;
                }
            }
        }
    }

    public void seekToFraction(float fraction, boolean fromUser) {
        long duration = activity.getDuration();
        // Needs a ready player and a positive duration; example: fraction 0.25 of 200000 ms gives
        // 50000.
        if (activity.ready && duration > 0) {
            int position = (int) (fraction * duration);
            // Cancels a pending hide so the label just shown stays visible.
            MainThread.handler.removeCallbacks(activity.seekLabelHider);
            activity.seekLabel.setText(PlayerActivity.formatTime(position));
            activity.seekLabel.setVisibility(View.VISIBLE);
            // Only user seeks move the player: the queued seekTask is dropped and the seek runs at
            // once.
            if (fromUser) {
                activity.pendingSeek = position;
                MainThread.handler.removeCallbacks(activity.seekTask);
                activity.performSeek();
            }
        }
    }

    @Override
    public void loadSubtitles(JSONObject meta, String playUrl) {
        JSONArray subtitles = meta == null ? null : meta.optJSONArray("subtitles");
        // Missing meta or array returns early, leaving the previous list in place.
        if (subtitles == null) return;
        ArrayList<String[]> list = activity.subtitles;
        list.clear();
        for (int i = 0; i < subtitles.length(); i++) {
            JSONObject subtitle = subtitles.optJSONObject(i);
            // Non-object entries and entries without a url are skipped; lang defaults to und.
            if (subtitle == null) continue;
            final String url = subtitle.optString("url");
            if (url.isEmpty()) continue;
            list.add(new String[]{subtitle.optString("lang", "und"), url});
        }
        // Auto-select preferred language, else leave subs off
        String preferred = activity.getSharedPreferences("discover_resume", Context.MODE_PRIVATE)
                .getString("discover_sub_lang", "off");
        // Auto-selects at most once: the first entry whose language equals the saved one exactly.
        // With no match the flag stays unset, so a later load can try again.
        if (!activity.subtitleAutoSelected && !"off".equals(preferred)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0].equals(preferred)) {
                    activity.subtitleAutoSelected = true;
                    activity.selectSubtitle(i);
                    return;
                }
            }
        }
    }
}
