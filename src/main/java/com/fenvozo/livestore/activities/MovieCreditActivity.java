/*
 * Shows one catalog movie, found by the "stream_id" extra, and lets the user play it, open a
 * trailer search, pick another copy of the same title, toggle it in My List and browse its cast.
 * onCreate fills the catalog fields at once and then starts loadTmdb. The loadTmdb thread searches
 * TMDB by normalized title, stores the first hit's id in tmdbId and posts the description and cast
 * to the UI thread. Choosing a cast member runs loadCredits on another thread, which uses tmdbId
 * to drop this movie from that person's credits. Network failures are swallowed, so the screen
 * keeps its catalog details.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CastAdapter;
import app.adapter.ConnectAdapter;
import app.adapter.MovieCreditAdapter;

import com.bumptech.glide.Glide;
import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassState;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.CastModel;
import com.fenvozo.livestore.models.MovieCreditModel;
import com.fenvozo.livestore.models.MovieModel;
import com.google.gson.Gson;
import com.lanlano.discover.PlayerActivity;
import com.pumatv.one.R;

import config.Endpoints;
import data.ConnectModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONArray;
import org.json.JSONObject;

import screen.CreditScreenWrapper;
import storage.CatalogLoader;
import storage.RealmController;

/**
 * A movie's details: title, rating, TMDB's description and poster; play, trailer, more sources,
 * favourite and cast, and a cast member's other movies.
 */
public class MovieCreditActivity extends Activity {
    /**
     * The catalog row shown. It is non-null once onCreate passes its lookup, and every button
     * handler relies on that.
     */
    private MovieModel movie;
    /**
     * TMDB id of the first search hit, written by the loadTmdb thread. It stays 0 until that
     * search succeeds, and loadCredits compares credit ids against it.
     */
    private int tmdbId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the startup gate refuses entry, onCreate returns before any layout is set, so
        // nothing below runs.
        if (!PumaStartupGate.guardEntry(this)) return;
        setContentView(R.layout.activity_movie_credit);
        // findFirst gives null when no movie has this stream id. The screen then closes instead of
        // failing on the first getName call.
        movie = RealmController.getInstance().realm.where(MovieModel.class)
                .equalTo("stream_id", getIntent().getStringExtra("stream_id")).findFirst();
        if (movie == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txt_title)).setText(movie.getName());
        ((TextView) findViewById(R.id.txt_rating)).setText(movie.getRating());
        // The rating string is halved for the bar, so "7.4" gives 3.7. A null or non-numeric
        // rating throws, and the bar is hidden while the text still shows the raw string.
        try {
            ((RatingBar) findViewById(R.id.rating_bar)).setRating(Float.parseFloat(movie.getRating()) / 2f);
        } catch (RuntimeException noRating) {
            findViewById(R.id.rating_bar).setVisibility(View.GONE);
        }
        Glide.with(this).load(movie.getStream_icon()).into((ImageView) findViewById(R.id.image_poster));
        ((RecyclerView) findViewById(R.id.recycler_cast)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.recycler_credits)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One listener serves all six buttons and dispatches on the view id in onButton.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(v.getId());
            }
        };
        for (int id : new int[]{R.id.btn_play, R.id.btn_trailer, R.id.btn_more_sources, R.id.btn_fav, R.id.btn_show_cast, R.id.btn_back}) {
            findViewById(id).setOnClickListener(click);
        }
        // Needs movie to be set already, since the label comes from its favourite flag.
        showFavorite();
        PumaUiColors.detailsActivity(this);
        // Runs in the background; onCreate does not wait for it, so the plot and cast appear later
        // or not at all.
        loadTmdb();
    }

    private void onButton(int id) {
        if (id == R.id.btn_play) {
            play(movie);
        } else if (id == R.id.btn_trailer) {
            // Opens a YouTube search, not a particular video. The name plus " trailer" is
            // URL-encoded, so "Up" becomes search_query=Up%20trailer.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query="
                    + Uri.encode(movie.getName() + " trailer"))));
        } else if (id == R.id.btn_more_sources) {
            moreSources();
        } else if (id == R.id.btn_fav) {
            // Asks the controller to set the flag opposite to the current one, then relabels from
            // the movie's flag as it reads afterwards.
            RealmController.getInstance().setMovieFavorite(movie.getName(), !movie.isIs_favorite(), new GlassFavCb());
            showFavorite();
        } else if (id == R.id.btn_show_cast) {
            View cast = findViewById(R.id.recycler_cast);
            // Toggles the cast row between shown and gone. Until TMDB answers, the row has no
            // adapter and shows nothing.
            cast.setVisibility(cast.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    private void showFavorite() {
        ((TextView) findViewById(R.id.btn_fav)).setText(movie.isIs_favorite() ? "Remove from My List" : "Add to My List");
    }

    /**
     * Used for the opened movie and for any copy chosen in moreSources. It records the launch for
     * continue-watching, marks the row recent with the current time, and starts the player with
     * the stream URL, title, id and a get_vod_info URL for metadata.
     */
    void play(MovieModel m) {
        GlassHomeBinder.recordCwLaunch(this, "movie", m.getStream_id());
        m.is_recent = true;
        m.recent_mil = System.currentTimeMillis();
        startActivity(new Intent(this, PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_URL, CatalogLoader.streamUrl(this, "movie", m.getStream_id(), m.container_extension))
                .putExtra(PlayerActivity.EXTRA_TITLE, m.getName())
                .putExtra(PlayerActivity.EXTRA_MOVIE_ID, m.getStream_id())
                .putExtra(PlayerActivity.EXTRA_META_URL, CatalogLoader.playerApi(this, "action=get_vod_info&vod_id=" + m.getStream_id())));
    }

    /** The catalog's movies of the same title (other qualities or providers' copies). */
    private void moreSources() {
        // same and sources are filled in step, so an adapter position in sources indexes the
        // matching movie in same.
        final List<MovieModel> same = new ArrayList<>();
        String key = GlassState.normalizedTitle(movie.getName());
        List<ConnectModel> sources = new ArrayList<>();
        // Scans every movie row and groups those whose names are equal after
        // GlassState.normalizedTitle. The opened movie is among the scanned rows.
        for (MovieModel m : RealmController.getInstance().realm.where(MovieModel.class).findAll()) {
            if (GlassState.normalizedTitle(m.getName()).equals(key)) {
                same.add(m);
                sources.add(new ConnectModel(m.getName(), CatalogLoader.streamUrl(this, "movie", m.getStream_id(), m.container_extension)));
            }
        }
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recycler_sources);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The dialog is created before the adapter so the click callback can dismiss it before
        // starting the player.
        final AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("More sources").setView(list).create();
        list.setAdapter(new ConnectAdapter(sources, new Function3<ConnectModel, Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(ConnectModel source, Integer position, Boolean clicked) {
                if (clicked) {
                    dialog.dismiss();
                    play(same.get(position));
                }
                return Unit.INSTANCE;
            }
        }));
        dialog.show();
    }

    /** TMDB: the movie's description and cast. */
    private void loadTmdb() {
        // The search uses the normalized title, and only the first TMDB result is taken.
        final String title = GlassState.normalizedTitle(movie.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty results array makes getJSONObject(0) throw. The catch then leaves
                    // tmdbId unchanged and the catalog details in place.
                    JSONObject found = new JSONObject(CatalogLoader.get(Endpoints.TMDB_API + "search/movie?query=" + Uri.encode(title)))
                            .getJSONArray("results").getJSONObject(0);
                    tmdbId = found.getInt("id");
                    final String overview = found.optString("overview");
                    JSONArray castArr = new JSONObject(CatalogLoader.get(Endpoints.TMDB_API + "movie/" + tmdbId + "/credits"))
                            .getJSONArray("cast");
                    final List<CastModel> cast = new ArrayList<>();
                    // Gson maps each cast entry into CastModel, one new Gson per entry.
                    for (int i = 0; i < castArr.length(); i++) cast.add(new Gson().fromJson(castArr.getJSONObject(i).toString(), CastModel.class));
                    // Views may only be touched on the UI thread, so the overview and cast are
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.txt_plot)).setText(overview);
                            showCast(cast);
                        }
                    });
                } catch (Exception e) {
                    // Without TMDB the screen keeps the catalog's own details.
                }
            }
        }, "tmdb-details").start();
    }

    private void showCast(List<CastModel> cast) {
        // The TMDB answer may arrive after the user has left, and a finishing activity is not
        // updated.
        if (isFinishing()) return;
        ((RecyclerView) findViewById(R.id.recycler_cast)).setAdapter(new CastAdapter(this, cast,
                new Function3<CastModel, Integer, Boolean, Unit>() {
                    @Override
                    public Unit invoke(CastModel member, Integer position, Boolean clicked) {
                        // Only calls with clicked true load that person's credits.
                        if (clicked) loadCredits(member);
                        return Unit.INSTANCE;
                    }
                }));
    }

    /** A cast member's other movies. */
    private void loadCredits(final CastModel member) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MovieCreditModel> list = new ArrayList<>();
                try {
                    JSONArray arr = new JSONObject(CatalogLoader.get(Endpoints.TMDB_API + "person/" + member.id + "/movie_credits"))
                            .getJSONArray("cast");
                    for (int i = 0; i < arr.length(); i++) {
                        MovieCreditModel c = new Gson().fromJson(arr.getJSONObject(i).toString(), MovieCreditModel.class);
                        // Drops this movie by its TMDB id. If the search never succeeded, tmdbId
                        // is still 0 and nothing is dropped unless a credit has id 0.
                        if (c.id != tmdbId) list.add(c);
                    }
                } catch (Exception e) {
                    // Any failure, including one partway through the array, discards the whole
                    // list, so the user sees "No other movies" rather than a partial list.
                    list.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.isEmpty()) {
                            Toast.makeText(MovieCreditActivity.this, "No other movies", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MovieCreditAdapter adapter = new MovieCreditAdapter(MovieCreditActivity.this, list);
                        // The adapter's listener is a CreditScreenWrapper built around this
                        // activity.
                        adapter.listener = new CreditScreenWrapper(MovieCreditActivity.this);
                        ((RecyclerView) findViewById(R.id.recycler_credits)).setAdapter(adapter);
                        ((TextView) findViewById(R.id.txt_credit)).setText(member.getName());
                    }
                });
            }
        }, "tmdb-credits").start();
    }

    /** Shows the chosen credit under the list. */
    public void showCredit(MovieCreditModel credit) {
        ((TextView) findViewById(R.id.txt_credit)).setText(credit.getTitle());
    }
}
