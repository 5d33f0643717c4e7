/*
 * Lists series by category in a grid; for a chosen series it fetches the episodes from the
 * provider and plays the one picked. MovieActivity.setUp builds both grids and returns the
 * categories. Its callback stores the clicked position in selectedCategory and reruns showSeries,
 * which queries Realm for that category. A grid click or a "series_id" extra starts episodes,
 * whose background thread flattens all seasons into one list and hands it to showEpisodes on the
 * UI thread for a dialog. Key events go first to MovieActivity.remoteKey, and onDestroy cancels
 * the remote's pending input.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EpisodeAdapter;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.PumaPosterGrid;
import com.fenvozo.glass.PumaSectionColors;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.glass.PumaVodRemote;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EpisodeModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.google.gson.Gson;
import com.lanlano.discover.PlayerActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import image.ImageLoader;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.CatalogLoader;
import storage.RealmController;

/**
 * Series: the categories and the chosen category's series grid, with the movies' D-pad routing;
 * a series lists its episodes from the provider, and an episode plays.
 */
public class SeriesActivity extends Activity {
    /** Position of the chosen category. */
    public int selectedCategory;
    /** The series grid. */
    public LiveVerticalGridView bodyGrid;
    /**
     * Filled once from setUp. showSeries indexes it by selectedCategory, so it must hold at least
     * one entry before showSeries runs.
     */
    private final List<CategoryModel> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PumaStartupGate.guardEntry(this)) return;
        setContentView(R.layout.activity_series);
        LiveVerticalGridView categoryGrid = findViewById(R.id.recycler_category);
        bodyGrid = findViewById(R.id.recycler_series);
        // setUp configures both grids for the "series" section. The callback ignores calls with
        // clicked false.
        categories.addAll(MovieActivity.setUp(this, bodyGrid, categoryGrid, "series", new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer position, Boolean clicked) {
                if (clicked) {
                    selectedCategory = position;
                    showSeries();
                }
                return Unit.INSTANCE;
            }
        }));
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts at selectedCategory 0, the first category setUp returned.
        showSeries();
        // A series id in the intent opens that series' episode list right after the grid is shown.
        // An unknown id is ignored.
        String opened = getIntent().getStringExtra("series_id");
        if (opened != null) {
            SeriesModel s = RealmController.getInstance().realm.where(SeriesModel.class).equalTo("series_id", opened).findFirst();
            if (s != null) episodes(s);
        }
        PumaSectionColors.controls(this);
        PumaUiColors.initial(this);
    }

    void showSeries() {
        CategoryModel category = categories.get(selectedCategory);
        // Favourites filters on the flag, All applies no filter, and any other category filters on
        // its category_id.
        RealmQuery<SeriesModel> q = RealmController.getInstance().realm.where(SeriesModel.class);
        if (RealmController.FAVORITES.equals(category.id)) q.equalTo("is_favorite", true);
        else if (!RealmController.ALL.equals(category.id)) q.equalTo("category_id", category.id);
        bodyGrid.setAdapter(new SeriesGridAdapter(q.findAll()));
    }

    /** The series' episodes from the provider's series info, in a list; an episode plays. */
    void episodes(final SeriesModel series) {
        // The URL is built on the calling thread before the worker starts.
        final String url = CatalogLoader.playerApi(this, "action=get_series_info&series_id=" + series.getSeries_id());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<EpisodeModel> list = new ArrayList<>();
                try {
                    // "episodes" holds one array per season key. The arrays are appended into one
                    // list in the order the JSON keys iterate.
                    JSONObject seasons = new JSONObject(CatalogLoader.get(url)).getJSONObject("episodes");
                    for (Iterator<String> it = seasons.keys(); it.hasNext(); ) {
                        JSONArray arr = seasons.getJSONArray(it.next());
                        for (int i = 0; i < arr.length(); i++) {
                            list.add(new Gson().fromJson(arr.getJSONObject(i).toString(), EpisodeModel.class));
                        }
                    }
                } catch (Exception e) {
                    // Any failure drops what was read so far, so the user sees "No episodes"
                    // instead of a partial list.
                    list.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEpisodes(series, list);
                    }
                });
            }
        }, "series-info").start();
    }

    private void showEpisodes(final SeriesModel series, List<EpisodeModel> list) {
        // The reply may land after the user has left, and nothing is shown then.
        if (isFinishing()) return;
        if (list.isEmpty()) {
            Toast.makeText(this, "No episodes", Toast.LENGTH_SHORT).show();
            return;
        }
        RecyclerView rv = new RecyclerView(this);
        rv.setId(R.id.recycler_episodes);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new EpisodeAdapter(list, new Function3<EpisodeModel, Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(EpisodeModel e, Integer position, Boolean clicked) {
                if (clicked) play(series, e);
                return Unit.INSTANCE;
            }
        }));
        // The dialog is not kept in a field; picking an episode starts the player without
        // dismissing it.
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(series.getName()).setView(rv).show();
    }

    private void play(SeriesModel series, EpisodeModel e) {
        // Continue-watching is recorded under the series name, whereas MovieCreditActivity uses
        // the stream id.
        GlassHomeBinder.recordCwLaunch(this, "series", series.getName());
        // Turns the provider's one-based numbers into zero-based positions, so season 2 episode 5
        // gives season_pos 1 and episode_pos 4.
        series.season_pos = e.getSeason() - 1;
        series.episode_pos = e.getEpisode_num() - 1;
        // The resume id joins series and episode ids with a slash, as in "12/345". The title joins
        // the series and episode names with a middle dot.
        startActivity(new Intent(this, PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_URL, CatalogLoader.streamUrl(this, "series", e.getId(), e.getContainer_extension()))
                .putExtra(PlayerActivity.EXTRA_TITLE, series.getName() + " \u00b7 " + e.getTitle())
                .putExtra(PlayerActivity.EXTRA_RESUME_ID, series.getSeries_id() + "/" + e.getId()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // remoteKey sees every key first, and normal dispatch runs only when it returns false.
        return MovieActivity.remoteKey(this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending remote input before the activity is torn down.
        PumaVodRemote.cancelInput();
        super.onDestroy();
    }

    /** Poster and name of each series; a click lists its episodes. */
    final class SeriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The query's results, indexed by adapter position.
         */
        final List<SeriesModel> rows;

        SeriesGridAdapter(List<SeriesModel> rows) {
            this.rows = rows;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_grid, parent, false);
            // Each new cell passes through PumaPosterGrid.prepare with its parent before it is
            // bound.
            PumaPosterGrid.prepare(parent, v);
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SeriesModel s = rows.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.txt_name)).setText(s.getName());
            // The shared VOD cell's progress bar is hidden for series.
            v.findViewById(R.id.seekBar).setVisibility(View.GONE);
            v.findViewById(R.id.image_fav).setVisibility(s.is_favorite ? View.VISIBLE : View.GONE);
            ImageLoader.load(SeriesActivity.this, (RoundedImageView) v.findViewById(R.id.image_vod), s.getStream_icon(),
                    (RoundedImageView) v.findViewById(R.id.image_logo));
            // The listener is set again on each bind, so a recycled cell opens the series it now
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    episodes(s);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
