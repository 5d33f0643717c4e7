/*
 * Fills the home screen's continue-watching panel, hero banner, trending row and recently-added
 * rows from the local Realm catalog, the "glass_cache" SharedPreferences file and static fields in
 * GlassState. bindToActivity takes the cached matched JSON, or rebuilds it from stored TMDB day
 * results, splits it into hero and trending lists, tops both up from the newest catalog movies,
 * binds the first hero item and starts a main-looper rotation. bindContinueWatching prefers the
 * item saved by recordCwLaunch and otherwise falls back to the most recent movie, series or
 * channel. checkPlaylistChange wipes the shared preferences file and the GlassState caches when
 * the playlist id changes, so the next bind rebuilds everything. All members are static, so every
 * caller shares the hero handler and hero results.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.pumatv.one.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.AppInfoLoader;
import storage.RealmController;


import util.DeviceId;

/**
 * Holds no instance state; every binder reads and writes the static hero fields below and the
 * GlassState fields, so concurrent binds against different activities share them.
 */
public class GlassHomeBinder {

    // -----------------------------------------------------------------------
    // Continue Watching
    // -----------------------------------------------------------------------

    public static void bindContinueWatching(Activity act) {
        // Without the continue panel in the current layout nothing is bound, and only the colour
        // pass runs.
        View panel = (act != null) ? act.findViewById(R.id.continue_panel) : null;
        if (panel == null) {
            PumaUiColors.homeDynamicActivity(act);
            return;
        }

        // Set by whichever bind succeeds; when it stays false the panel falls through to the empty
        // "No watch history yet" state below.
        boolean applied = false;
        try {
            RealmController db = RealmController.getInstance();
            // A missing controller or Realm leaves applied false, so the empty state is shown
            // rather than an error.
            Realm r = (db != null) ? db.realm : null;
            if (r != null) {
                // Last launched item first, then the most recent movie, series or channel
                SharedPreferences sp = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
                // These two keys are written by recordCwLaunch; both must be present and non-empty
                // for the saved item to be tried.
                String last_kind = (sp != null) ? sp.getString("cw_last_kind", null) : null;
                String last_id   = (sp != null) ? sp.getString("cw_last_id", null)   : null;
                boolean cw_bound = false;
                if (last_kind != null && last_id != null
                        && last_kind.length() > 0 && last_id.length() > 0) {
                    // Only the exact kinds "movie", "series" and "live" are recognised; any other
                    // stored kind falls through to the recent-item pickers.
                    if (last_kind.equals("movie")) {
                        MovieModel m = r.where(MovieModel.class).equalTo("stream_id", last_id).findFirst();
                        if (m != null) { bindCwMovie(act, panel, m); applied = true; cw_bound = true; }
                    } else if (last_kind.equals("series")) {
                        // Series are matched on their name, not an id, so the id stored for kind
                        // "series" must be the series name for this lookup to find it.
                        SeriesModel s = r.where(SeriesModel.class).equalTo("name", last_id).findFirst();
                        if (s != null) { bindCwSeries(act, panel, s); applied = true; cw_bound = true; }
                    } else if (last_kind.equals("live")) {
                        EPGChannel ch = r.where(EPGChannel.class).equalTo("stream_id", last_id).findFirst();
                        if (ch != null) { bindCwLive(act, panel, ch); applied = true; cw_bound = true; }
                    }
                }
                // Reached when nothing was saved or the saved row no longer exists. All three
                // pickers run, but the priority is movie, then series, then live.
                if (!cw_bound) {
                    MovieModel movie = pickRecentMovie(r);
                    EPGChannel live = pickRecentLive(r);
                    SeriesModel series = pickRecentSeries(r);
                    if (movie != null) { bindCwMovie(act, panel, movie); applied = true; }
                    else if (series != null) { bindCwSeries(act, panel, series); applied = true; }
                    else if (live != null) { bindCwLive(act, panel, live); applied = true; }
                }
            }
        } catch (Throwable e) {
            // The early return skips the empty state, so a failure leaves the panel showing
            // whatever it showed before.
            Log.w("GlassHomeBinder", "cw_bind_err", e);
            PumaUiColors.homeDynamicActivity(act);
            return;
        }
        if (!applied) {
            // Clearing cwItem keeps the stored item JSON in step with the empty panel.
            GlassState.cwItem = null;
            panel.setVisibility(View.VISIBLE);
            cwSetText(act, R.id.continue_item_title, PumaArabicUi.tr(act, "No watch history yet"));
            cwHide(act, R.id.continue_meta_a);
            cwHide(act, R.id.continue_meta_dot);
            cwHide(act, R.id.continue_meta_b);
            cwHide(act, R.id.continue_meta_dot2);
            cwHide(act, R.id.continue_meta_c);
            cwHide(act, R.id.continue_time_left);
            cwHide(act, R.id.continue_progress_track);
            cwHide(act, R.id.continue_progress_fill);
            View pv = act.findViewById(R.id.continue_poster);
            // Clearing the drawable stops a previous item's poster from staying under the empty
            // message.
            if (pv != null && pv instanceof ImageView) { ((ImageView) pv).setImageDrawable(null); }
        }
        PumaUiColors.homeDynamicActivity(act);
    }

    /**
     * Among rows flagged is_recent, returns the one with the largest getRecent_mil; a null value
     * counts as 0. Because the comparison is strict, the first row reaching the maximum wins ties.
     */
    private static MovieModel pickRecentMovie(Realm r) {
        try {
            RealmResults rows = r.where(MovieModel.class)
                    .equalTo("is_recent", true)
                    .findAll();
            if (rows == null) return null;
            MovieModel best = null;
            // Starting at 0 means only positive timestamps can win. If every row has 0 or null,
            // best stays null and the fallback below applies.
            long bestMil = 0;
            for (int i = 0, n = rows.size(); i < n; i++) {
                MovieModel m = (MovieModel) rows.get(i);
                if (m == null) continue;
                Long mil = m.getRecent_mil();
                long v = (mil != null) ? mil.longValue() : 0L;
                if (v > bestMil) { bestMil = v; best = m; }
            }
            // Example: two recent rows, both with recent_mil 0, leave best null, so the second row
            // (the last one in query order) is returned.
            if (best == null && rows.size() > 0) {
                MovieModel any = (MovieModel) rows.get(rows.size() - 1);
                if (any != null) return any;
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same ranking by getRecent_pos, but with no fallback: if every recent channel has 0 or null,
     * this returns null even though rows exist.
     */
    private static EPGChannel pickRecentLive(Realm r) {
        try {
            RealmResults rows = r.where(EPGChannel.class)
                    .equalTo("is_recent", true)
                    .findAll();
            if (rows == null) return null;
            EPGChannel best = null;
            long bestPos = 0;
            for (int i = 0, n = rows.size(); i < n; i++) {
                EPGChannel c = (EPGChannel) rows.get(i);
                if (c == null) continue;
                Long p = c.getRecent_pos();
                long v = (p != null) ? p.longValue() : 0L;
                if (v > bestPos) { bestPos = v; best = c; }
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * No ranking here; the first is_recent series in query order is used.
     */
    private static SeriesModel pickRecentSeries(Realm r) {
        try {
            return r.where(SeriesModel.class)
                    .equalTo("is_recent", true)
                    .findFirst();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void bindCwMovie(Activity act, View panel, MovieModel m) {
        try {
            // Undoes the red pill background, text colour, padding and FIT_CENTER poster that
            // bindCwLive may have left on the shared views.
            cwPlainStyle(act);
            String name = m.getName();
            if (name == null) name = "";
            String sid = m.getStream_id();
            if (sid == null) sid = "";
            String cat = cleanCategoryName(m.getCategory_name());
            String poster = m.getStream_icon();
            if (poster == null) poster = "";
            // getPro is read as a whole-number percentage and is used below both for the time
            // calculation and for the progress bar.
            int percent = m.getPro();

            JSONObject js = new JSONObject();
            js.put("kind", "movie");
            js.put("item_name", name);
            js.put("item_id", sid);
            js.put("item_category_name", cat);
            js.put("poster_url", poster);
            // The panel's current item is published before any view is touched, so it is set even
            // if a later step throws.
            GlassState.cwItem = js;

            panel.setVisibility(View.VISIBLE);

            cwSetText(act, R.id.continue_item_title, name);

            // meta_a = category, meta_dot
            if (cat.length() > 0) {
                cwSetText(act, R.id.continue_meta_a, cat);
                cwShow(act, R.id.continue_meta_dot);
            } else {
                cwHide(act, R.id.continue_meta_a);
                cwHide(act, R.id.continue_meta_dot);
            }

            // meta_b = year extracted from movie name
            String year = null;
            try {
                // Matches a standalone four-digit year from 1900 to 2039 anywhere in the title.
                // Example: "Heat 1995 HD" gives "1995", while "Room 2101" gives nothing.
                Matcher ym = Pattern
                        .compile("\\b(19\\d{2}|20[0-3]\\d)\\b").matcher(name);
                if (ym.find()) year = ym.group();
            } catch (Throwable ignored) {}
            if (year != null) {
                cwSetText(act, R.id.continue_meta_b, year);
            } else {
                cwHide(act, R.id.continue_meta_b);
                // The first dot is also hidden when no year is found, even if a category was
                // shown.
                cwHide(act, R.id.continue_meta_dot);
            }

            // meta_c + time_left
            long pos = m.getTime();
            if (percent > 0) {
                // The total length is derived from the watched position and percent. Example: pos
                // 1,800,000 ms at 25% gives 7,200,000 ms, so "30m" is shown as watched and "1h 30m
                // left". Integer division truncates.
                long totalMs = (pos * 100L) / percent;
                String watchedHm = formatHm(pos);
                String leftHm = formatHm(totalMs - pos);
                cwSetText(act, R.id.continue_meta_c, watchedHm);
                cwShow(act, R.id.continue_meta_dot2);
                cwSetText(act, R.id.continue_time_left, leftHm + " left");
            } else {
                cwHide(act, R.id.continue_meta_c);
                cwHide(act, R.id.continue_meta_dot2);
                // With no positive percent, no total can be derived, so only the raw percent is
                // shown (for example "0% watched").
                cwSetText(act, R.id.continue_time_left, percent + "% watched");
            }

            // Stream poster first, then cached or fetched movie info
            View posterView = act.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                loadImage(act, (ImageView) posterView, poster);
            }
            String sidForTmdb = m.getStream_id();
            // A cached name/poster pair is applied at once. Otherwise a daemon thread runs
            // GlassCwArt for this stream id, so the panel is first shown with the stream's own
            // poster.
            if (sidForTmdb != null && !applyMovieInfoCached(act, sidForTmdb)) {
                Thread tt = new Thread(new GlassCwArt(act, sidForTmdb));
                tt.setDaemon(true);
                tt.start();
            }

            // Progress bar
            View fill = act.findViewById(R.id.continue_progress_fill);
            View track = act.findViewById(R.id.continue_progress_track);
            if (fill != null && track != null) {
                fill.setVisibility(View.VISIBLE);
                track.setVisibility(View.VISIBLE);
                // The progress runnable is posted through the track's message queue rather than
                // run inline, so it executes on the UI thread after this bind returns.
                track.post(new GlassCwProgress(fill, track, percent));
            }
        } catch (Throwable ignored) {}
        // Runs even when the try block threw, so colours are reapplied after a partial bind.
        if (act != null) PumaUiColors.homeDynamicActivity(act);
    }

    private static void bindCwSeries(Activity act, View panel, SeriesModel s) {
        try {
            cwPlainStyle(act);
            String name = s.getName();
            if (name == null) name = "";
            String sid = s.getSeries_id();
            if (sid == null) sid = "";
            // cat is reassigned below when the series has a genre, so the JSON keeps the category
            // while the panel may show the genre.
            String cat = cleanCategoryName(s.getCategory_name());
            String poster = s.getStream_icon();
            if (poster == null) poster = "";
            String release = s.getReleaseDate();
            // Season and episode positions are zero-based; every display adds one.
            int span = s.getSeason_pos();
            int epi = s.getEpisode_pos();

            JSONObject js = new JSONObject();
            js.put("item_name", name);
            js.put("kind", "series");
            String currentName = s.getName();
            String titleName = (currentName == null) ? "" : currentName;
            js.put("item_id", sid);
            js.put("item_category_name", cat);
            js.put("poster_url", poster);
            GlassState.cwItem = js;

            panel.setVisibility(View.VISIBLE);

            cwSetText(act, R.id.continue_item_title, titleName);

            // meta_a = genre (fall back to category)
            String catPref = s.getGenre();
            // A non-empty genre replaces the category for display, and is cleaned the same way.
            if (catPref != null && catPref.length() > 0) cat = cleanCategoryName(catPref);
            if (cat.length() > 0) {
                cwSetText(act, R.id.continue_meta_a, cat);
                cwShow(act, R.id.continue_meta_dot);
            } else {
                cwHide(act, R.id.continue_meta_a);
                cwHide(act, R.id.continue_meta_dot);
            }

            // meta_b = release year
            String year = (release != null && release.length() >= 4)
                    ? release.substring(0, 4) : null;
            if (year != null) {
                cwSetText(act, R.id.continue_meta_b, year);
            } else {
                cwHide(act, R.id.continue_meta_b);
                cwHide(act, R.id.continue_meta_dot);
            }

            // Per-episode resume
            ResumeModel resume = cwSeriesResume(act, sid);
            // cwSeriesResume returns the newest saved episode only when it is of this series.
            if (resume != null) {
                // title: name · S1 E3  (1-based display)
                String seriesName = s.getName();
                // Example: season position 0 and episode position 2 give "Name · S1 E3".
                String title = (seriesName == null ? "" : seriesName) + " \u00b7 S" + (span + 1) + " E" + (epi + 1);
                cwSetText(act, R.id.continue_item_title, title);

                long curMs = resume.getLast_position();
                int percent = resume.getPro();
                // percent is positive here because cwSeriesResume only returns entries whose
                // getPro() is above zero.
                long totalMs = (curMs * 100L) / percent;

                // meta_c + time_left (episode watched/left)
                cwSetText(act, R.id.continue_meta_c, formatHm(curMs));
                cwShow(act, R.id.continue_meta_dot2);
                cwSetText(act, R.id.continue_time_left, formatHm(totalMs - curMs) + " left");

                // Progress bar using episode total
                View fill = act.findViewById(R.id.continue_progress_fill);
                View track = act.findViewById(R.id.continue_progress_track);
                if (fill != null && track != null) {
                    fill.setVisibility(View.VISIBLE);
                    track.setVisibility(View.VISIBLE);
                    track.post(new GlassCwProgress(fill, track, percent));
                }
            } else {
                // With no matching resume point, the season and episode take the time-left slot
                // and the progress bar is hidden.
                String seriesName = s.getName();
                cwSetText(act, R.id.continue_item_title, seriesName == null ? "" : seriesName);
                cwHide(act, R.id.continue_meta_c);
                cwHide(act, R.id.continue_meta_dot2);
                cwSetText(act, R.id.continue_time_left, "S" + (span + 1) + " \u2022 E" + (epi + 1));
                cwHide(act, R.id.continue_progress_fill);
                cwHide(act, R.id.continue_progress_track);
            }

            View posterView = act.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                loadImage(act, (ImageView) posterView, poster);
            }
        } catch (Throwable ignored) {}
        if (act != null) PumaUiColors.homeDynamicActivity(act);
    }

    // Resume point of the first saved episode, only when the last launched item was a series and
    // the episode is of that series (resume ids are "<series id>/<episode id>")
    private static ResumeModel cwSeriesResume(Activity act, String seriesId) {
        try {
            // Reads the same key as bindContinueWatching, defaulting to "" so a missing key simply
            // fails the check.
            String kind = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getString("cw_last_kind", "");
            if (!"series".equals(kind)) return null;
            // A new AppInfoLoader is built per call, and only the list's first entry is
            // considered.
            List<ResumeModel> list = new AppInfoLoader(act).getResumeList();
            if (list == null || list.isEmpty()) return null;
            ResumeModel first = list.get(0);
            // The "/" in the prefix prevents partial id matches. Example: for series id "12", an
            // entry "123/45" is rejected and "12/45" is accepted.
            if (first.id == null || !first.id.startsWith(seriesId + "/")) return null;
            // Both a positive percent and a positive position are required, and callers rely on the
            // positive percent when they divide by it.
            if (first.getPro() > 0 && first.getLast_position() > 0L) return first;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void bindCwLive(Activity act, View panel, EPGChannel ch) {
        try {
            // Unlike the movie and series binds, this does not call cwPlainStyle, because it
            // applies its own pill styling below.
            String name = ch.getName();
            if (name == null) name = "";
            String sid = ch.getStream_id();
            if (sid == null) sid = "";
            String cat = cleanCategoryName(ch.getCategory_name());
            String poster = ch.getStream_icon();
            if (poster == null) poster = "";

            JSONObject js = new JSONObject();
            js.put("kind", "live");
            js.put("item_name", name);
            js.put("item_id", sid);
            js.put("item_category_name", cat);
            js.put("poster_url", poster);
            GlassState.cwItem = js;

            panel.setVisibility(View.VISIBLE);

            // title
            cwSetText(act, R.id.continue_item_title, name);
            // category
            if (cat.length() > 0) { cwSetText(act, R.id.continue_meta_a, cat); }
            else { cwHide(act, R.id.continue_meta_a); }
            cwHide(act, R.id.continue_meta_b);
            cwHide(act, R.id.continue_meta_dot);
            cwHide(act, R.id.continue_meta_c);
            cwHide(act, R.id.continue_meta_dot2);
            // time_left = LIVE indicator
            cwSetText(act, R.id.continue_time_left, "LIVE");

            // LIVE pill inline style: red background, red text, padding
            View liveView = act.findViewById(R.id.continue_time_left);
            if (liveView != null && liveView instanceof TextView) {
                TextView lv = (TextView) liveView;
                // This background, colour and padding, and the FIT_CENTER scale type below, stay
                // on the shared views until the movie and series binds set them back
                // (cwPlainStyle).
                lv.setBackgroundResource(R.drawable.bg_live_pill_red);
                lv.setTextColor(0xFFFF3B5C);
                // Converts 12 and 3 density-independent units to pixels. Example: at density 2.0,
                // the horizontal padding is 24 px and the vertical padding is 6 px.
                float d = act.getResources().getDisplayMetrics().density;
                int h = (int)(12f * d), v = (int)(3f * d);
                lv.setPadding(h, v, h, v);
            }

            View posterView = act.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                ImageView iv = (ImageView) posterView;
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loadImage(act, iv, poster);
            }

            // No progress bar for live; load the EPG programme in the background
            View fillEpg = act.findViewById(R.id.continue_progress_fill);
            View trackEpg = act.findViewById(R.id.continue_progress_track);
            if (fillEpg != null) fillEpg.setVisibility(View.GONE);
            if (trackEpg != null) trackEpg.setVisibility(View.GONE);
            // Starting the EPG thread has its own try, so a failure here is dropped after all
            // panel views are already set.
            try {
                String epgSid = ch.getStream_id();
                String epgCat = ch.getCategory_id();
                GlassEpg epgTask = new GlassEpg(act, epgSid, epgCat);
                Thread epgThread = new Thread(epgTask);
                epgThread.setName("GlassEpg");
                epgThread.setDaemon(true);
                epgThread.start();
            } catch (Throwable eEpg) {}
        } catch (Throwable ignored) {}
        if (act != null) PumaUiColors.homeDynamicActivity(act);
    }

    // -----------------------------------------------------------------------
    // Trending row
    // -----------------------------------------------------------------------

    private static final int[] TRENDING_CARD_IDS = {
        R.id.trending_card_1, R.id.trending_card_2, R.id.trending_card_3,
        R.id.trending_card_4, R.id.trending_card_5, R.id.trending_card_6,
        R.id.trending_card_7, R.id.trending_card_8, R.id.trending_card_9,
        R.id.trending_card_10, R.id.trending_card_11, R.id.trending_card_12,
    };
    /**
     * Parallel to TRENDING_CARD_IDS: the poster at index i belongs to the card at index i, and
     * both arrays hold twelve entries.
     */
    private static final int[] TRENDING_POSTER_IDS = {
        R.id.trending_poster_1, R.id.trending_poster_2, R.id.trending_poster_3,
        R.id.trending_poster_4, R.id.trending_poster_5, R.id.trending_poster_6,
        R.id.trending_poster_7, R.id.trending_poster_8, R.id.trending_poster_9,
        R.id.trending_poster_10, R.id.trending_poster_11, R.id.trending_poster_12,
    };

    // Trending Now — one-shot populate, no rotation
    private static void bindTrending(Activity act, JSONArray arr) {
        // Card i is shown only when item i exists and has a non-empty poster_url. Every other
        // card, including any beyond the array's length, is set to GONE, so a rebind with fewer
        // items hides the old ones.
        try {
            int[] ids = TRENDING_CARD_IDS;
            int[] posterIds = TRENDING_POSTER_IDS;
            int avail = arr.length();
            int total = ids.length;
            for (int i = 0; i < total; i++) {
                View card = act.findViewById(ids[i]);
                if (card == null) continue;
                if (i < avail) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item != null) {
                        String posterUrl = item.optString("poster_url");
                        if (posterUrl != null && posterUrl.length() > 0) {
                            card.setVisibility(View.VISIBLE);
                            // The tag holds the item JSON; a click opens the item.
                            card.setTag(item);
                            // Mode 0 is used for a single item; the view-all buttons in
                            // bindRecentlyAdded use modes 1 and 2 with no item.
                            card.setOnClickListener(new GlassRecentClick(act, item, 0));
                            View posterView = act.findViewById(posterIds[i]);
                            if (posterView != null && posterView instanceof ImageView) {
                                loadImage(act, (ImageView) posterView, posterUrl);
                            }
                            continue;
                        }
                    }
                }
                card.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {}
    }

    // -----------------------------------------------------------------------
    // Recently Added — movie and series rows
    // -----------------------------------------------------------------------

    private static final int[] REC_MOVIE_CARDS   = {R.id.movie_card_1, R.id.movie_card_2, R.id.movie_card_3, R.id.movie_card_4, R.id.movie_card_5};
    /**
     * The three movie arrays and the three series arrays are parallel, indexed together by
     * bindRecentRow, five cards per row.
     */
    private static final int[] REC_MOVIE_POSTERS = {R.id.movie_poster_1, R.id.movie_poster_2, R.id.movie_poster_3, R.id.movie_poster_4, R.id.movie_poster_5};
    private static final int[] REC_MOVIE_TITLES  = {R.id.movie_title_1, R.id.movie_title_2, R.id.movie_title_3, R.id.movie_title_4, R.id.movie_title_5};
    private static final int[] REC_SERIES_CARDS   = {R.id.series_card_1, R.id.series_card_2, R.id.series_card_3, R.id.series_card_4, R.id.series_card_5};
    private static final int[] REC_SERIES_POSTERS = {R.id.series_poster_1, R.id.series_poster_2, R.id.series_poster_3, R.id.series_poster_4, R.id.series_poster_5};
    private static final int[] REC_SERIES_TITLES  = {R.id.series_title_1, R.id.series_title_2, R.id.series_title_3, R.id.series_title_4, R.id.series_title_5};

    /**
     * Applies the same visible-only-with-poster rule as bindTrending, and also writes the
     * item_name into the card's title view.
     */
    private static void bindRecentRow(Activity act, JSONArray arr, int[] cards, int[] posters, int[] titles) {
        if (arr == null || cards == null) return;
        try {
            int total = cards.length;
            int avail = arr.length();
            for (int i = 0; i < total; i++) {
                View card = act.findViewById(cards[i]);
                if (card == null) continue;
                if (i < avail) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item != null) {
                        String poster = item.optString("poster_url");
                        if (poster != null && poster.length() > 0) {
                            card.setVisibility(View.VISIBLE);
                            card.setTag(item);
                            card.setOnClickListener(new GlassRecentClick(act, item, 0));
                            View pv = act.findViewById(posters[i]);
                            if (pv != null && pv instanceof ImageView) {
                                loadImage(act, (ImageView) pv, poster);
                            }
                            View tv = act.findViewById(titles[i]);
                            if (tv != null && tv instanceof TextView) {
                                ((TextView) tv).setText(item.optString("item_name"));
                            }
                            continue;
                        }
                    }
                }
                card.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {}
    }

    public static void bindRecentlyAdded(Activity act) {
        // The movie card's presence stands in for the whole section; layouts without it are left
        // alone.
        if (act.findViewById(R.id.movie_card_1) == null) return;
        try {
            Realm r = null;
            // A cached row is reused across binds; it is stored back only when non-empty, so an
            // empty result is rebuilt on the next call.
            JSONArray movies = GlassState.recentMoviesJson;
            if (movies == null) {
                RealmController db = RealmController.getInstance();
                if (db != null) r = db.realm;
                movies = GlassRecent.rowJson(r, 0);
                if (movies.length() > 0) GlassState.recentMoviesJson = movies;
            }
            JSONArray series = GlassState.recentSeriesJson;
            if (series == null) {
                // The Realm reference is fetched once and shared between the movie and series rows
                // when both need building.
                if (r == null) {
                    RealmController db2 = RealmController.getInstance();
                    if (db2 != null) r = db2.realm;
                }
                series = GlassRecent.rowJson(r, 1);
                if (series.length() > 0) GlassState.recentSeriesJson = series;
            }
            bindRecentRow(act, movies, REC_MOVIE_CARDS, REC_MOVIE_POSTERS, REC_MOVIE_TITLES);
            bindRecentRow(act, series, REC_SERIES_CARDS, REC_SERIES_POSTERS, REC_SERIES_TITLES);
            View mvv = act.findViewById(R.id.movies_view_all_t5);
            // Modes 1 and 2 pass no item, unlike the per-card listeners.
            if (mvv != null) mvv.setOnClickListener(new GlassRecentClick(act, null, 1));
            View svv = act.findViewById(R.id.series_view_all_t5);
            if (svv != null) svv.setOnClickListener(new GlassRecentClick(act, null, 2));
        } catch (Throwable ignored) {}
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static void cwSetText(Activity act, int viewId, CharSequence text) {
        // Besides setting the text, this makes the view VISIBLE, so a binder can hide a field and
        // later re-show it just by setting text; null text becomes "".
        if (act == null) return;
        View v = act.findViewById(viewId);
        if (v == null || !(v instanceof TextView)) return;
        TextView tv = (TextView) v;
        tv.setText(text == null ? "" : text);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden meta fields take no space in the row.
     */
    private static void cwHide(Activity act, int viewId) {
        if (act == null) return;
        View v = act.findViewById(viewId);
        if (v != null) v.setVisibility(View.GONE);
    }

    // The layout's own look of the time-left label and the poster, which bindCwLive changes
    private static void cwPlainStyle(Activity act) {
        View lv = act.findViewById(R.id.continue_time_left);
        // The instanceof check also covers a missing view, since null is not an instance of
        // TextView.
        if (lv instanceof TextView) {
            lv.setBackground(null);
            ((TextView) lv).setTextColor(0xFFFFFFFF);
            lv.setPadding(0, 0, 0, 0);
        }
        View pv = act.findViewById(R.id.continue_poster);
        if (pv instanceof ImageView) ((ImageView) pv).setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private static void cwShow(Activity act, int viewId) {
        if (act == null) return;
        View v = act.findViewById(viewId);
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    private static String cleanCategoryName(String raw) {
        if (raw == null) return "";
        try {
            // Strips leading and trailing runs of whitespace and ASCII punctuation. Example: "||
            // Action ||" gives "Action", and a value made only of dashes gives "".
            return raw.replaceAll("^[\\s\\p{Punct}]+", "").replaceAll("[\\s\\p{Punct}]+$", "").trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Milliseconds as "1h 5m" / "5m"
    private static String formatHm(long ms) {
        // Negative durations give an empty string, which happens when a derived remaining time
        // comes out below zero.
        if (ms < 0) return "";
        // Example: 3,900,000 ms gives 1 hour and 5 minutes, so "1h 5m"; 59,999 ms gives "0m",
        // because seconds are dropped.
        long h = ms / 3600000L, m = (ms % 3600000L) / 60000L;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append((int) h).append("h ");
        sb.append((int) m).append("m");
        return sb.toString();
    }

    private static void loadImage(Context ctx, ImageView iv, String url) {
        // Empty or null URLs are skipped, so the view keeps whatever image it had; callers clear
        // the drawable themselves when needed.
        if (ctx == null || iv == null || url == null || url.length() == 0) return;
        try {
            Glide.with(ctx)
                    .load(url.trim())
                    .into(iv);
        } catch (Throwable ignored) {}
    }

    // -----------------------------------------------------------------------
    // Hero banner rotation
    // -----------------------------------------------------------------------

    public static volatile Handler heroHandler;
    /**
     * Set by bindToActivity and read by bindHeroAt and refreshHomeIfEmpty; volatile so a write on
     * one thread is seen on others.
     */
    public static volatile JSONArray heroResults;
    /**
     * Reset to 0 whenever new hero results are bound.
     */
    public static volatile int heroIndex = 0;

    public static void bindHeroAt(Activity act, int idx) {
        if (act == null) return;
        try {
            JSONArray arr = heroResults;
            if (arr == null) return;
            // An index past the end yields null, and the method returns without changing the
            // banner or the dots.
            JSONObject item = arr.optJSONObject(idx);
            if (item == null) return;
            bindHero(act, item);
            updateHeroDots(act, idx);
        } catch (Throwable ignored) {}
    }

    private static void bindHero(Activity act, JSONObject item) {
        try {
            View titleView = act.findViewById(R.id.hero_title);
            if (titleView != null && titleView instanceof TextView) {
                ((TextView) titleView).setText(item.optString("title", ""));
            }
            View descView = act.findViewById(R.id.hero_description);
            if (descView != null && descView instanceof TextView) {
                ((TextView) descView).setText(item.optString("overview", ""));
            }
            // rating: keep one decimal place (e.g. 7.85 shows as "7.8")
            View rateView = act.findViewById(R.id.hero_rating_value);
            if (rateView != null && rateView instanceof TextView) {
                String r = item.optString("rating", "");
                int dot = r.indexOf('.');
                // Truncates rather than rounds: "7.89" also gives "7.8", while values like "7" or
                // "7.5" pass unchanged.
                if (dot >= 0 && r.length() > dot + 2) r = r.substring(0, dot + 2);
                ((TextView) rateView).setText(r);
            }
            // meta fields: year, genre, type
            View yrView = act.findViewById(R.id.hero_meta_year);
            if (yrView != null && yrView instanceof TextView) {
                ((TextView) yrView).setText(item.optString("year", ""));
            }
            View ggView = act.findViewById(R.id.hero_meta_genre);
            if (ggView != null && ggView instanceof TextView) {
                ((TextView) ggView).setText(PumaArabicUi.tr(act, item.optString("genre_name", "")));
            }
            View rtView = act.findViewById(R.id.hero_meta_runtime);
            if (rtView != null && rtView instanceof TextView) {
                ((TextView) rtView).setText(PumaArabicUi.tr(act, item.optString("type", "")));
            }
            View posterView = act.findViewById(R.id.hero_poster);
            if (posterView != null && posterView instanceof ImageView) {
                loadImage(act, (ImageView) posterView, item.optString("poster_url", ""));
            }
            // Remember the shown item (used by addHeroToMyList)
            GlassState.heroItem = item;
        } catch (Throwable ignored) {}
        if (act != null) PumaUiColors.homeDynamicActivity(act);
    }

    public static void addHeroToMyList(Activity act) {
        if (act == null) return;
        JSONObject item = GlassState.heroItem;
        if (item == null) return;
        try {
            String name = item.optString("item_name");
            // Favourites are keyed by item_name, so an item with no name is ignored.
            if (name.length() == 0) return;
            String kind = item.optString("kind");
            RealmController db = RealmController.getInstance();
            if (db == null) return;
            GlassFavCb cb = new GlassFavCb();
            // Only the kind "series" marks a series favourite; any other kind, including a missing
            // one, is treated as a movie.
            if (kind.equals("series")) {
                db.setSeriesFavorite(name, true, cb);
            } else {
                db.setMovieFavorite(name, true, cb);
            }
            // The toast appears right after the call and does not wait for the callback's result.
            Toast.makeText(act, "Added to My List", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
    }

    private static void updateHeroDots(Activity act, int active) {
        try {
            // Five dots match the hero limit of five; the active one is fully opaque and the rest
            // are at 0.4, so an index of 5 or more dims them all.
            int[] dots = {R.id.hero_dot_1, R.id.hero_dot_2, R.id.hero_dot_3, R.id.hero_dot_4, R.id.hero_dot_5};
            for (int i = 0; i < dots.length; i++) {
                View v = act.findViewById(dots[i]);
                if (v != null) v.setAlpha(i == active ? 1.0f : 0.4f);
            }
        } catch (Throwable ignored) {}
    }

    private static void startHeroRotation(Activity act) {
        try {
            Handler prev = heroHandler;
            // Removing every pending callback on the old handler keeps repeated binds from
            // stacking several rotations.
            if (prev != null) prev.removeCallbacksAndMessages(null);
            Handler h = new Handler(Looper.getMainLooper());
            heroHandler = h;
            // The first rotation step runs after 7.5 seconds on the main thread, and the rotator
            // receives this same handler.
            h.postDelayed(new GlassHeroRotator(act, h), 7500L);
        } catch (Throwable ignored) {}
    }

    public static void bindToActivity(Activity act) {
        if (act == null) return;
        try {
            SharedPreferences sp = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            String matchedJson = null;

            if (GlassState.isMatchedCacheFresh(act)) {
                // The freshness check decides whether the stored matched JSON is reused or
                // rebuilt.
                matchedJson = sp.getString("matched_data_json_v7", null);
                Log.d("GlassHomeBinder", "cache_hit len=" + (matchedJson != null ? matchedJson.length() : -1) + " json=" + matchedJson);
            } else {
                // Cache stale — rebuild from the stored TMDB day results
                String tmdbDay = sp.getString("tmdb_day", null);
                if (tmdbDay != null) {
                    // tmdb_day is expected to hold a JSON object with a "results" array; a parse
                    // failure lands in the outer catch, and nothing is bound.
                    JSONArray results = new JSONObject(tmdbDay).optJSONArray("results");
                    if (results != null) {
                        Log.d("GlassHomeBinder", "tmdb_results_len=" + results.length());
                        matchedJson = buildMatchedJson(results);
                        if (matchedJson != null) {
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("matched_data_json_v7", matchedJson);
                            // The build time is saved alongside the JSON under matched_at.
                            ed.putLong("matched_at", System.currentTimeMillis());
                            ed.apply();
                            Log.d("GlassHomeBinder", "cache_built len=" + matchedJson.length() + " json=" + matchedJson);
                        }
                    }
                }
            }

            if (matchedJson != null) {
                JSONObject obj = new JSONObject(matchedJson);
                JSONArray heroArr = obj.optJSONArray("hero");
                JSONArray trendArr = obj.optJSONArray("trending");
                if (heroArr == null) heroArr = new JSONArray();
                if (trendArr == null) trendArr = new JSONArray();
                // hero: up to 5 rotating items, trending: up to 12 static items
                pumaTrendingTitle(act, trendArr.length());
                // Appends to heroArr and trendArr in place, so the arrays bound below already
                // include catalog items.
                fillHomeFromCatalog(act, heroArr, trendArr);
                if (heroArr != null) {
                    heroResults = heroArr;
                    heroIndex = 0;
                    bindHeroAt(act, 0);
                    startHeroRotation(act);
                }
                if (trendArr != null) bindTrending(act, trendArr);
            } else {
                // Reached when no fresh cache and no stored day results exist, or when nothing in
                // them matched the local catalog.
                pumaFallbackTrending(act);
            }
        } catch (Throwable e) {
            Log.w("GlassHomeBinder", "bind_err", e);
        }
    }

    private static void pumaTrendingTitle(Activity act, int n) {
        View titleView = act.findViewById(R.id.trending_title);
        if (titleView == null || !(titleView instanceof TextView)) return;
        TextView tv = (TextView) titleView;
        boolean ar = PumaArabicUi.isArabic(act);
        String label = ar ? "\u0627\u0644\u0631\u0627\u0626\u062c \u0627\u0644\u0622\u0646" : "Trending Now";
        // Twelve or more trending items keep the "Trending Now" label, 1 to 11 give "Trending &
        // Recent", and 0 gives "Recently Added".
        if (n == 0) label = ar ? "\u0627\u0644\u0645\u0636\u0627\u0641 \u062d\u062f\u064a\u062b\u0627\u064b" : "Recently Added";
        else if (n < 12) label = ar ? "\u0627\u0644\u0631\u0627\u0626\u062c \u0648\u0627\u0644\u0645\u0636\u0627\u0641 \u062d\u062f\u064a\u062b\u0627\u064b" : "Trending & Recent";
        tv.setText(label);
    }

    /**
     * Walks rows from the end backwards, examining at most 1000 rows, and keeps up to cap items
     * that have a poster. Each item's item_name is copied into "title" so the hero binder can show
     * it.
     */
    private static JSONArray catalogNewestJson(Realm r, int kind, int cap) {
        JSONArray arr = new JSONArray();
        if (r == null) return arr;
        try {
            RealmResults rows = r.where(kind == 0 ? MovieModel.class : SeriesModel.class).findAll();
            if (rows == null) return arr;
            int n = rows.size();
            int scanCap = 1000;
            if (n <= 0) return arr;
            int i = 0;
            while (arr.length() < cap && i < scanCap) {
                // Example: with n = 3, idx runs 2, 1, 0, and the next step's idx of -1 stops the
                // loop.
                int idx = n - i - 1;
                if (idx < 0) break;
                i++;
                Object o = rows.get(idx);
                if (o == null) continue;
                JSONObject js = GlassRecent.itemJson(o, kind);
                if (js == null) continue;
                js.put("title", js.optString("item_name", ""));
                if (js.optString("poster_url", "").length() > 0) arr.put(js);
            }
        } catch (Throwable ignored) {}
        return arr;
    }

    // Newest five movies or series that have a poster
    private static JSONArray recentRowJson(Realm r, int kind) {
        JSONArray arr = new JSONArray();
        if (r == null) return arr;
        try {
            RealmResults rows = r.where(kind == 0 ? MovieModel.class : SeriesModel.class).findAll();
            if (rows == null) return arr;
            int n = rows.size();
            if (n <= 0) return arr;
            int i = 0;
            while (arr.length() < 5 && i < 1000) {
                int idx = n - i - 1;
                if (idx < 0) break;
                Object o = rows.get(idx);
                i++;
                if (o == null) continue;
                String name;
                String id;
                String category;
                String poster;
                String type;
                if (kind == 0) {
                    MovieModel m = (MovieModel) o;
                    name = m.getName();
                    id = m.getStream_id();
                    category = m.getCategory_name();
                    poster = m.getStream_icon();
                    type = "movie";
                } else {
                    SeriesModel s = (SeriesModel) o;
                    name = s.getName();
                    id = s.getSeries_id();
                    category = s.getCategory_name();
                    poster = s.getStream_icon();
                    type = "series";
                }
                if (poster == null || poster.length() == 0) continue;
                JSONObject js = new JSONObject();
                js.put("kind", type);
                js.put("item_name", name);
                js.put("item_id", id);
                js.put("item_category_name", category);
                js.put("poster_url", poster);
                arr.put(js);
            }
        } catch (Throwable ignored) {}
        return arr;
    }

    private static MovieModel movieFromCacheItem(JSONObject item) {
        if (item == null) return null;
        try {
            String sid = item.optString("movie_stream_id", "");
            if (sid.length() == 0) return null;
            MovieModel m = new MovieModel();
            m.setStream_id(sid);
            m.setName(item.optString("movie_name", ""));
            m.setCategory_name(item.optString("movie_category_name", ""));
            return m;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void fillHomeFromCatalog(Activity act, JSONArray heroArr, JSONArray trendArr) {
        if (heroArr == null || trendArr == null) return;
        try {
            boolean needHero = heroArr.length() == 0;
            // Top-up is skipped only when trending already has twelve items and the hero list is
            // non-empty; an empty hero list forces it.
            boolean needTrend = trendArr.length() < 12 || needHero;
            if (!needTrend) return;
            RealmController db = RealmController.getInstance();
            Realm r = (db != null) ? db.realm : null;
            if (r == null) return;
            // Only movies are used for top-up, at most the 20 newest with posters.
            JSONArray movies = catalogNewestJson(r, 0, 20);
            if (movies == null) return;
            int mi = 0;
            int mn = movies.length();
            int trendCap = 12;
            int heroCap = 5;
            while (trendArr.length() < trendCap && mi < mn) {
                JSONObject item = movies.optJSONObject(mi);
                mi++;
                if (item == null) continue;
                trendArr.put(item);
            }
            if (needHero) {
                // Hero continues from where trending stopped, so no movie appears in both.
                // Example: with 9 matched trending items and no hero, movies 0 to 2 go to trending
                // and 3 to 7 go to the hero.
                while (heroArr.length() < heroCap && mi < mn) {
                    JSONObject item = movies.optJSONObject(mi);
                    mi++;
                    if (item == null) continue;
                    heroArr.put(item);
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void pumaFallbackTrending(Activity act) {
        View tv = act.findViewById(R.id.trending_title);
        if (tv == null) return;
        pumaTrendingTitle(act, 0);
        JSONArray merged = new JSONArray();
        RealmController db = RealmController.getInstance();
        Realm r = (db != null) ? db.realm : null;
        if (r != null) {
            // Movies are tried first; series are used only when no movie with a poster is found.
            merged = catalogNewestJson(r, 0, 12);
            if (merged.length() <= 0) {
                merged = catalogNewestJson(r, 1, 12);
            }
        }
        bindTrending(act, merged);
    }

    // -----------------------------------------------------------------------
    // Movie Info — cache (glass_vodinfo_<sid>) and bind
    // -----------------------------------------------------------------------

    public static boolean applyMovieInfoCached(Activity act, String sid) {
        if (sid == null || sid.length() == 0) return false;
        try {
            SharedPreferences sp = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            // The cached value is the name, a newline, then the poster URL. Example:
            // "Title\n<url>" gives both parts, while a value with no newline is all name and has
            // an empty poster.
            String cached = sp.getString("glass_vodinfo_" + sid, null);
            if (cached == null) return false;
            int nl = cached.indexOf("\n");
            String name, poster;
            if (nl < 0) { name = cached; poster = ""; }
            else { name = cached.substring(0, nl); poster = cached.substring(nl + 1); }
            applyMovieInfo(act, name, poster);
            // Returns true whenever an entry exists, even if its parts are empty, so the
            // background art fetch is then skipped.
            return true;
        } catch (Throwable ignored) { return false; }
    }

    public static void applyMovieInfo(Activity act, String name, String poster) {
        if (act == null) return;
        try {
            if (name != null && name.length() > 0) {
                // The name goes into the meta_a slot, replacing the category that bindCwMovie put
                // there.
                cwSetText(act, R.id.continue_meta_a, name);
                cwShow(act, R.id.continue_meta_dot);
            }
            if (poster != null && poster.length() > 0) {
                View v = act.findViewById(R.id.continue_poster);
                if (v != null && v instanceof ImageView) {
                    loadImage(act, (ImageView) v, poster);
                }
            }
        } catch (Throwable ignored) {}
    }

    // -----------------------------------------------------------------------
    // Home refresh triggers
    // -----------------------------------------------------------------------
    public static void refreshHomeIfEmpty(Activity act) {
        if (act == null) return;
        // The flag is set before the thread starts and is cleared here only if starting it throws.
        if (GlassState.homeRefreshing) return;
        JSONArray current = heroResults;
        // Any bound hero results count as content, so no refresh starts.
        if (current != null && current.length() > 0) return;
        try {
            GlassState.homeRefreshing = true;
            GlassHomeRefresh task = new GlassHomeRefresh(act, 0);
            Thread t = new Thread(task);
            t.setName("GlassHomeRefresh");
            t.setDaemon(true);
            t.start();
        } catch (Throwable ignored) { GlassState.homeRefreshing = false; }
    }

    public static void bindExpiry(Activity act) {
        if (act == null) return;
        try {
            View v = act.findViewById(R.id.pill_playlist_value);
            if (v == null || !(v instanceof TextView)) return;
            AppInfoLoader login = new AppInfoLoader(act);
            LoginModel user = login.getLoginModel();
            if (user == null) return;
            String expRaw = user.getExp_date();
            // The raw expiry is formatted by DeviceId.formatExpDate and then localised by
            // PumaArabicUi.expiry.
            String display = PumaArabicUi.expiry(act, DeviceId.formatExpDate(expRaw));
            ((TextView) v).setText(display);
        } catch (Throwable ignored) {}
    }

    public static void checkPlaylistChange(Activity act) {
        if (act == null) return;
        try {
            AppInfoLoader login = new AppInfoLoader(act);
            String newPid = login.getPlaylistId();
            if (newPid == null) return;
            SharedPreferences sp = act.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            // On first run the stored id defaults to "", so any non-empty playlist id triggers the
            // wipe below.
            String oldPid = sp.getString("glass_pl_id", "");
            if (oldPid.equals(newPid)) return;
            // Clear cached data of the previous playlist
            SharedPreferences.Editor ed = sp.edit();
            // Clears the whole "glass_cache" file, including the matched JSON, the tmdb_day
            // results, the cw_last_* keys and every glass_vodinfo_ entry, before storing the new
            // id.
            ed.clear();
            ed.putString("glass_pl_id", newPid);
            ed.apply();
            // Drop in-memory references
            GlassState.recentMoviesJson = null;
            GlassState.recentSeriesJson = null;
            GlassState.cachedMovieIndexMap = null;
            GlassState.cachedMovieIndexMapWithYear = null;
            GlassState.cachedSeriesIndexMap = null;
            GlassState.cachedSeriesIndexMapWithYear = null;
            GlassState.cachedMovieIndexNames = null;
            GlassState.cachedMovieIndexRefs = null;
            GlassState.heroItem = null;
            GlassState.cwItem = null;
            GlassState.homeNeedsRefresh = true;
            // Rebuild the home screen in the background
            Thread t = new Thread(new GlassHomeRefresh(act, 0));
            t.setDaemon(true);
            t.start();
        } catch (Throwable ignored) {}
    }

    public static void recordCwLaunch(Context ctx, String kind, String sid) {
        // The kind should be one of "movie", "series" or "live" for bindContinueWatching to use
        // it. For "series", sid must be the series name, because that is the field the lookup
        // matches.
        if (ctx == null || kind == null || sid == null) return;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("cw_last_kind", kind);
            ed.putString("cw_last_id", sid);
            // cw_last_at is written together with the kind and id.
            ed.putLong("cw_last_at", System.currentTimeMillis());
            ed.apply();
        } catch (Throwable ignored) {}
    }

    private static String buildMatchedJson(JSONArray tmdbResults) {
        if (tmdbResults == null) return null;
        try {
            JSONArray hero = new JSONArray();
            JSONArray trending = new JSONArray();
            final int heroLimit = 5;
            final int trendingLimit = 12;
            int n = tmdbResults.length();
            for (int i = 0; i < n; i++) {
                // Stops once both lists are full. Unmatched results are skipped without taking a
                // slot, so the first five matches go to the hero and the next twelve to trending.
                if (hero.length() >= heroLimit && trending.length() >= trendingLimit) break;
                boolean isHero = hero.length() < heroLimit;
                JSONObject tmdb = tmdbResults.optJSONObject(i);
                if (tmdb == null) continue;

                String title = tmdb.optString("title", "");
                // TV results carry "name" rather than "title", and "first_air_date" rather than
                // "release_date", hence the fallbacks.
                if (title.length() == 0) title = tmdb.optString("name", "");
                String dateRaw = tmdb.optString("release_date", "");
                if (dateRaw.length() < 4) dateRaw = tmdb.optString("first_air_date", "");
                String year = (dateRaw.length() >= 4) ? dateRaw.substring(0, 4) : "";

                boolean isTv = tmdb.optString("media_type", "").equals("tv");
                Object local = null;
                // The local match is by title plus year, so a title whose year differs from the
                // catalog's finds nothing and is dropped.
                if (isTv) local = GlassState.lookupSeriesByYear(title, year);
                else local = GlassState.lookupMovieByYear(title, year);
                if (local == null) continue;

                JSONObject item = new JSONObject();
                item.put("title", title);
                item.put("overview", tmdb.optString("overview", ""));

                String dateStr = tmdb.optString("release_date", "");
                if (dateStr.length() < 4) dateStr = tmdb.optString("first_air_date", "");
                item.put("year", (dateStr.length() >= 4) ? dateStr.substring(0, 4) : "");
                item.put("rating", tmdb.optString("vote_average", ""));

                String poster;
                if (isHero) {
                    // Hero uses the w1280 backdrop, falling back to the poster path
                    String bp = tmdb.optString("backdrop_path", "");
                    if (bp.length() == 0) bp = tmdb.optString("poster_path", "");
                    // Hero images use the w1280 size and prefer the backdrop; trending uses the
                    // w500 poster. An empty path leaves just the size prefix.
                    poster = "https://image.tmdb.org/t/p/w1280" + bp;
                } else {
                    poster = "https://image.tmdb.org/t/p/w500" + tmdb.optString("poster_path", "");
                }
                item.put("poster_url", poster);

                final String mt = tmdb.optString("media_type", "");
                if (mt.equals("tv")) {
                    SeriesModel s = (SeriesModel) local;
                    item.put("kind", "series");
                    item.put("item_name", s.getName());
                    item.put("item_id", s.getSeries_id());
                    item.put("item_category_name", s.getCategory_name());
                } else {
                    MovieModel m = (MovieModel) local;
                    item.put("kind", "movie");
                    item.put("item_name", m.getName());
                    item.put("item_id", m.getStream_id());
                    item.put("item_category_name", m.getCategory_name());
                }
                JSONObject tmdbItem = tmdbResults.optJSONObject(i);
                JSONArray genreIds = null;
                String genreName = "";
                if (tmdbItem != null) {
                    genreIds = tmdbItem.optJSONArray("genre_ids");
                }
                if (genreIds != null && genreIds.length() > 0) {
                    // Only the first genre id is used; ids missing from genreName give an empty
                    // genre.
                    genreName = genreName(genreIds.optInt(0, 0));
                }
                item.put("genre_name", genreName);
                boolean isTvFlag = (tmdbItem != null && tmdbItem.optString("media_type", "").equals("tv"));
                item.put("type", isTvFlag ? "TV Show" : "Movie");

                if (isHero) hero.put(item); else trending.put(item);
            }
            // Returns null when nothing matched, so bindToActivity caches nothing and falls back
            // to the catalog row.
            if (hero.length() > 0 || trending.length() > 0) {
                JSONObject wrapper = new JSONObject();
                wrapper.put("hero", hero);
                wrapper.put("trending", trending);
                return wrapper.toString();
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static String genreName(int id) {
        // Maps a numeric genre id to an English label, which bindHero then passes through
        // PumaArabicUi.tr; unlisted ids give "".
        switch (id) {
            case 28: return "Action";
            case 12: return "Adventure";
            case 16: return "Animation";
            case 35: return "Comedy";
            case 80: return "Crime";
            case 99: return "Documentary";
            case 18: return "Drama";
            case 10751: return "Family";
            case 14: return "Fantasy";
            case 36: return "History";
            case 27: return "Horror";
            case 9648: return "Mystery";
            case 10749: return "Romance";
            case 878: return "Sci-Fi";
            case 10770: return "TV Movie";
            case 53: return "Thriller";
            case 10752: return "War";
            case 37: return "Western";
            case 10764: return "Reality";
            case 10767: return "Talk";
            case 10763: return "News";
            case 10762: return "Kids";
            case 10768: return "War & Politics";
            case 10759: return "Action & Adventure";
            case 10765: return "Sci-Fi & Fantasy";
            case 10766: return "Soap";
            case 10734: return "";
            case 10402: return "Music";
            default: return "";
        }
    }
}
