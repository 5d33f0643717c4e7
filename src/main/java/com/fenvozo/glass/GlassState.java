package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.RealmController;

/**
 * Home screen state shared by the Glass helpers: the shown items, the cached rows, and the
 * title and title+year indexes that match TMDB titles to the local catalog.
 */
public final class GlassState {
    /** How long matched TMDB data stays fresh. */
    static final long MATCHED_TTL_MS = 6 * 3600 * 1000L;
    private static final Pattern YEAR = Pattern.compile("\\b(19\\d{2}|20[0-3]\\d)\\b");

    public static volatile JSONObject cwItem;
    public static volatile JSONObject heroItem;
    public static volatile JSONArray recentMoviesJson;
    public static volatile JSONArray recentSeriesJson;
    public static volatile Map<String, MovieModel> cachedMovieIndexMap;
    public static volatile Map<String, MovieModel> cachedMovieIndexMapWithYear;
    public static volatile Map<String, SeriesModel> cachedSeriesIndexMap;
    public static volatile Map<String, SeriesModel> cachedSeriesIndexMapWithYear;
    /** Normalised movie names and, at the same index, their movies, for prefix matches. */
    public static volatile List<String> cachedMovieIndexNames;
    public static volatile List<MovieModel> cachedMovieIndexRefs;
    public static volatile boolean homeNeedsRefresh;
    public static volatile boolean homeRefreshing;

    /** Matched data is fresh when it is younger than 6 hours and newer than the TMDB day it came from. */
    public static boolean isMatchedCacheFresh(Activity act) {
        SharedPreferences sp = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
        if (!sp.contains("matched_data_json_v7")) return false;
        long at = sp.getLong("matched_at", 0L);
        return System.currentTimeMillis() - at < MATCHED_TTL_MS && sp.getLong("tmdb_day_at", 0L) <= at;
    }

    /**
     * Lower case letters and digits, single spaces, with the year, quality tags and anything in
     * brackets removed: "Dune (2021)" and "Dune 2021 4K" both give "dune".
     */
    public static String normalizedTitle(String title) {
        if (title == null) return "";
        String t = title.toLowerCase(Locale.ROOT).replaceAll("[\\(\\[][^\\)\\]]*[\\)\\]]", " ");
        t = YEAR.matcher(t).replaceAll(" ").replaceAll("\\b(4k|8k|uhd|fhd|hd|sd|hdr|\\d{3,4}p)\\b", " ");
        return t.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    static String yearOf(String... texts) {
        for (String text : texts) {
            if (text == null) continue;
            Matcher m = YEAR.matcher(text);
            if (m.find()) return m.group();
        }
        return "";
    }

    private static Realm realm() {
        RealmController db = RealmController.getInstance();
        return db != null ? db.realm : null;
    }

    private static synchronized void buildMovieIndex() {
        if (cachedMovieIndexMap != null) return;
        Map<String, MovieModel> byName = new HashMap<>();
        Map<String, MovieModel> byNameYear = new HashMap<>();
        List<String> names = new ArrayList<>();
        List<MovieModel> refs = new ArrayList<>();
        Realm r = realm();
        if (r != null) {
            for (MovieModel m : r.where(MovieModel.class).findAll()) {
                String key = normalizedTitle(m.getName());
                if (key.isEmpty()) continue;
                byName.putIfAbsent(key, m);
                String year = yearOf(m.getName(), m.year);
                if (!year.isEmpty()) byNameYear.putIfAbsent(key + "|" + year, m);
                names.add(key);
                refs.add(m);
            }
        }
        cachedMovieIndexMapWithYear = byNameYear;
        cachedMovieIndexNames = names;
        cachedMovieIndexRefs = refs;
        cachedMovieIndexMap = byName;
    }

    private static synchronized void buildSeriesIndex() {
        if (cachedSeriesIndexMap != null) return;
        Map<String, SeriesModel> byName = new HashMap<>();
        Map<String, SeriesModel> byNameYear = new HashMap<>();
        Realm r = realm();
        if (r != null) {
            for (SeriesModel s : r.where(SeriesModel.class).findAll()) {
                String key = normalizedTitle(s.getName());
                if (key.isEmpty()) continue;
                byName.putIfAbsent(key, s);
                String year = yearOf(s.getName(), s.getReleaseDate());
                if (!year.isEmpty()) byNameYear.putIfAbsent(key + "|" + year, s);
            }
        }
        cachedSeriesIndexMapWithYear = byNameYear;
        cachedSeriesIndexMap = byName;
    }

    /**
     * The local movie for a TMDB title: same title and year first, then the same title, then a
     * local name that starts with the title.
     */
    public static MovieModel lookupMovieByYear(String title, String year) {
        buildMovieIndex();
        String key = normalizedTitle(title);
        if (key.isEmpty()) return null;
        MovieModel m = year == null || year.isEmpty() ? null : cachedMovieIndexMapWithYear.get(key + "|" + year);
        if (m == null) m = cachedMovieIndexMap.get(key);
        if (m != null) return m;
        List<String> names = cachedMovieIndexNames;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(key + " ")) return cachedMovieIndexRefs.get(i);
        }
        return null;
    }

    /** The local series for a TMDB title: same title and year first, then the same title. */
    public static SeriesModel lookupSeriesByYear(String title, String year) {
        buildSeriesIndex();
        String key = normalizedTitle(title);
        if (key.isEmpty()) return null;
        SeriesModel s = year == null || year.isEmpty() ? null : cachedSeriesIndexMapWithYear.get(key + "|" + year);
        return s != null ? s : cachedSeriesIndexMap.get(key);
    }
}
