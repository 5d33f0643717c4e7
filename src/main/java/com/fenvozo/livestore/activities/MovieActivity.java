/*
 * Shows the movie catalog from Realm as a category list beside a poster grid. setUp, which also
 * accepts the series kind, builds the category list, and each category click or sort change calls
 * showMovies, which builds a new Realm query and a fresh adapter from selectedCategory and the
 * spinner position. Every key event passes through remoteKey before normal dispatch. Search opens
 * a fullscreen dialog whose results go through onItemClick like grid posters, and a long press
 * flips a movie's favourite flag in Realm.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieAdapter;
import app.adapter.SearchAdapter;
import app.adapter.SortAdapter;
import app.adapter.StringListAdapter;

import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.glass.PumaPosterGrid;
import com.fenvozo.glass.PumaSectionColors;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.glass.PumaVodRemote;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.pumatv.one.R;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import storage.AppStore;
import storage.RealmController;

/**
 * Movies: the categories (All, Favorites, then the provider's) and the chosen category's poster
 * grid, sorted as the sort spinner says; search, favourite on long press, a click opens the
 * movie's details.
 */
public class MovieActivity extends Activity implements MovieAdapter.MovieActionListener {
    /** Position of the chosen category. */
    public int selectedCategory;
    /** The poster grid. */
    public LiveVerticalGridView bodyGrid;
    /**
     * Filled once by setUp in onCreate.
     */
    private LiveVerticalGridView categoryGrid;
    /**
     * Index-aligned with the category rows: 0 All, 1 Favorites, then the provider's categories;
     * selectedCategory indexes it.
     */
    private final List<CategoryModel> categories = new ArrayList<>();
    private Spinner sortSpinner;
    private MovieAdapter adapter;

    /**
     * The order must match showMovies: position 0 keeps the query's order, 1 and 2 sort by name, 3
     * by rating highest first.
     */
    static final List<String> SORTS = Arrays.asList("Default", "Name A-Z", "Name Z-A", "Rating");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any layout when the gate refuses entry.
        if (!PumaStartupGate.guardEntry(this)) return;
        setContentView(R.layout.activity_movie);
        categoryGrid = findViewById(R.id.recycler_category);
        bodyGrid = findViewById(R.id.recycler_movie);
        sortSpinner = findViewById(R.id.sort_spinner);
        categories.addAll(setUp(this, bodyGrid, categoryGrid, "movie", new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer position, Boolean clicked) {
                // Focus moves report clicked false and leave the grid as it is; only a click
                // switches category.
                if (clicked) {
                    selectedCategory = position;
                    showMovies();
                }
                return Unit.INSTANCE;
            }
        }));

        sortSpinner.setAdapter(new SortAdapter(this, SORTS));
        // Each sort choice rebuilds the grid for the current category.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showMovies();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ly_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // First fill, with selectedCategory still 0, which is All.
        showMovies();
        PumaSectionColors.controls(this);
        PumaUiColors.initial(this);
    }

    /**
     * Sets up a VOD screen ("movie" or "series"): the grid's columns (the panel's on TV, the
     * phone's otherwise) and the category list, All, Favorites, then the provider's; onPick gets
     * a picked position. Gives the categories.
     */
    static List<CategoryModel> setUp(Activity screen, LiveVerticalGridView grid, LiveVerticalGridView categoryGrid,
                                     String kind, Function2<Integer, Boolean, Unit> onPick) {
        boolean series = kind.equals("series");
        // On TV the column count comes from PumaPosterGrid.configure, on phones from mobile; both
        // are told whether the grid shows series.
        grid.setNumColumns(AppStore.isTv(screen) ? PumaPosterGrid.configure(grid, 5, series) : PumaPosterGrid.mobile(grid, series));
        List<CategoryModel> categories = new ArrayList<>();
        // The two fixed rows use RealmController's ALL and FAVORITES ids, which showMovies checks
        // before treating an id as a provider category.
        categories.add(new CategoryModel(RealmController.ALL, "All", kind));
        categories.add(new CategoryModel(RealmController.FAVORITES, "Favorites", kind));
        categories.addAll(RealmController.getInstance().getCategories(kind));
        List<String> names = new ArrayList<>();
        for (CategoryModel c : categories) names.add(c.getName());
        // onPick receives the row position, which lines up with the returned list.
        categoryGrid.setAdapter(new StringListAdapter(names, 0, onPick));
        return categories;
    }

    /** D-pad keys of a VOD screen go through PumaVodRemote first. */
    static boolean remoteKey(Activity screen, KeyEvent event) {
        int key = event.getKeyCode();
        // KEYCODE_DPAD_UP to KEYCODE_DPAD_RIGHT is 19 to 22, the four arrow keys; the centre key
        // lies outside the range.
        boolean direction = key >= KeyEvent.KEYCODE_DPAD_UP && key <= KeyEvent.KEYCODE_DPAD_RIGHT;
        // categoryKey sees every event first; arrows reach handle only on key down. A true result
        // consumes the event, so the activity's normal dispatch never sees it.
        return PumaVodRemote.categoryKey(screen, event)
                || direction && event.getAction() == KeyEvent.ACTION_DOWN && PumaVodRemote.handle(screen, event);
    }

    /** The chosen category's movies, in the chosen order. */
    void showMovies() {
        CategoryModel category = categories.get(selectedCategory);
        RealmQuery<MovieModel> q = RealmController.getInstance().realm.where(MovieModel.class);
        // Favorites filters on the flag, All adds no filter, and any other id matches category_id.
        if (RealmController.FAVORITES.equals(category.id)) q.equalTo("is_favorite", true);
        else if (!RealmController.ALL.equals(category.id)) q.equalTo("category_id", category.id);
        // For example Name Z-A is position 2 and sorts by name descending; Default adds no sort at
        // all.
        int sort = sortSpinner.getSelectedItemPosition();
        if (sort == 1) q.sort("name", Sort.ASCENDING);
        else if (sort == 2) q.sort("name", Sort.DESCENDING);
        else if (sort == 3) q.sort("rating", Sort.DESCENDING);
        // A new adapter on every call, replacing the one onItemFocus and onItemLongClick work on.
        adapter = new MovieAdapter(this, q.findAll(), true);
        adapter.listener = this;
        bodyGrid.setAdapter(adapter);
    }

    /** A search box over the catalog's movies; a result opens like a grid poster. */
    void search() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText field = new EditText(this);
        field.setId(R.id.et_search);
        field.setHint("Search");
        final RecyclerView results = new RecyclerView(this);
        results.setId(R.id.recycler_search);
        // Results sit four to a row.
        results.setLayoutManager(new GridLayoutManager(this, 4));
        box.addView(field);
        box.addView(results);
        final Function3<MovieModel, Integer, Boolean, Unit> open = new Function3<MovieModel, Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(MovieModel movie, Integer position, Boolean clicked) {
                if (clicked) onItemClick(movie, position);
                return Unit.INSTANCE;
            }
        };
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The text is trimmed and matched case-insensitively as a substring, so " mat "
                // finds The Matrix; an empty box gives no results rather than every movie.
                List<MovieModel> found = text.isEmpty() ? new ArrayList<MovieModel>()
                        : new ArrayList<>(RealmController.getInstance().realm.where(MovieModel.class)
                                .contains("name", text, Case.INSENSITIVE).findAll());
                // A new adapter on each edit, given the results copied into a plain list.
                results.setAdapter(new SearchAdapter(MovieActivity.this, found, open));
            }
        });
        // The fullscreen theme makes the search dialog cover the whole screen.
        new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).setView(box).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return remoteKey(this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemClick(MovieModel movie, int position) {
        // Only the stream id is passed, in the stream_id extra.
        startActivity(new Intent(this, MovieCreditActivity.class).putExtra("stream_id", movie.getStream_id()));
    }

    @Override
    public void onItemFocus(MovieModel movie, int position) {
        // Records the focused row in the current adapter.
        adapter.selectedPosition = position;
    }

    @Override
    public void onItemLongClick(MovieModel movie, int position) {
        // Sets the flag to the opposite of the movie's current one, looked up by the movie's name,
        // with GlassFavCb as the callback.
        RealmController.getInstance().setMovieFavorite(movie.getName(), !movie.isIs_favorite(), new GlassFavCb());
        // Redraws only this poster so it reflects the new flag.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    protected void onDestroy() {
        // Ends any pending PumaVodRemote input before the activity is destroyed.
        PumaVodRemote.cancelInput();
        super.onDestroy();
    }
}
