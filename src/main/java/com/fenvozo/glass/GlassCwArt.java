/*
 * Gives the continue-watching panel TMDB's title and poster for a catalog movie. It finds the
 * movie by stream_id in Realm, searches TMDB with its normalised title and year, and caches the
 * first hit. It then hands that hit to GlassHomeBinder on the UI thread. A missing movie, no
 * result or any exception leaves the panel as it was.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.fenvozo.livestore.models.MovieModel;

import config.Endpoints;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.CatalogLoader;
import storage.RealmController;

/**
 * Looks up the continue-watching movie on TMDB by its title and year, keeps its TMDB title and
 * poster in glass_cache "glass_vodinfo_<sid>" ("name\nposter") and shows them.
 */
public final class GlassCwArt implements Runnable {
    private final Activity activity;
    private final String streamId;

    public GlassCwArt(Activity activity, String streamId) {
        this.activity = activity;
        this.streamId = streamId;
    }

    @Override
    public void run() {
        try {
            MovieModel m = RealmController.getInstance().realm.where(MovieModel.class)
                    .equalTo("stream_id", streamId).findFirst();
            if (m == null) return;
            // The year comes from the name first, then from the movie's year field: "Dune (2021)"
            // gives query "dune" plus "&year=2021", and with no year the year parameter is left
            // out.
            String year = GlassState.yearOf(m.getName(), m.year);
            String url = Endpoints.TMDB_API + "search/movie?query=" + Uri.encode(GlassState.normalizedTitle(m.getName()))
                    + (year.isEmpty() ? "" : "&year=" + year);
            JSONArray results = new JSONObject(CatalogLoader.get(url)).optJSONArray("results");
            JSONObject first = results == null ? null : results.optJSONObject(0);
            if (first == null) return;
            final String name = first.optString("title", "");
            String path = first.optString("poster_path", "");
            // A missing poster_path stays an empty poster rather than becoming the bare image base
            // URL.
            final String poster = path.isEmpty() ? "" : Endpoints.IMAGE_BASE_URL + path;
            activity.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
                    .putString("glass_vodinfo_" + streamId, name + "\n" + poster).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlassHomeBinder.applyMovieInfo(activity, name, poster);
                }
            });
        } catch (Exception ignored) {
            // Without movie info the panel keeps the catalog's own name and poster.
        }
    }
}
