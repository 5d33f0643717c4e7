/*
 * Drives the movie and series screens under Robolectric, each test first calling behindGate so an
 * app info is accepted and playlist 0 is loaded. The movie test moves focus between the category
 * list and the poster grid with D-pad keys, filters by category, re-sorts, marks a favourite,
 * searches in a dialog, then opens details and leaves with Back. The series test opens a series'
 * episode dialog and starts an episode in the player. Every check reads counts or label texts from
 * rows that row lays out.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.discover.PlayerActivity;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The movies and series screens. */
public class VodTest extends AppTest {


    /**
     * Reads the name label of one row; row lays the list out first, and a position outside that
     * layout gives a null holder.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.txt_name)).getText().toString();
    }

    /**
     * Sends a full press, down then up, straight to the activity's dispatchKeyEvent.
     */
    private static void key(MovieActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Wait.until(() -> true);
    }

    @Test
    public void moviesGridRoutingCategoriesSortSearchFavouriteAndDetails() throws Exception {
        behindGate();
        MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        RecyclerView categories = movies.findViewById(R.id.recycler_category);
        // Before any category is picked there are four categories and five movies, three posters
        // to a grid row.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(5, movies.bodyGrid.getAdapter().getItemCount());
        assertEquals(3, movies.bodyGrid.pumaColumns);

        row(categories, 0).itemView.requestFocus();
        // Right from the first category must move focus into the grid, and Left must bring it
        // back.
        key(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
        Wait.until(movies.bodyGrid::hasFocus);
        key(movies, KeyEvent.KEYCODE_DPAD_LEFT);
        Wait.until(categories::hasFocus);

        // Clicking category 2 records the selection and narrows the grid from five movies to four.
        row(categories, 2).itemView.performClick();
        assertEquals(2, movies.selectedCategory);
        assertEquals(4, movies.bodyGrid.getAdapter().getItemCount());
        ((Spinner) movies.findViewById(R.id.sort_spinner)).setSelection(1);
        // Sort option 1 reorders those four so Arrival comes first and Inception last.
        Wait.until(() -> "Arrival (2016)".equals(name(movies.bodyGrid, 0)));
        assertEquals("Inception (2010)", name(movies.bodyGrid, 3));

        // A long press on poster 1 makes its favourite image visible.
        row(movies.bodyGrid, 1).itemView.performLongClick();
        Wait.until(() -> row(movies.bodyGrid, 1).itemView.findViewById(R.id.image_fav).getVisibility() == View.VISIBLE);

        // The search area opens an AlertDialog; typing filters at once, since the result count is
        // read with no wait.
        movies.findViewById(R.id.ly_search).performClick();
        Wait.until(() -> alert() != null);
        ((EditText) alert().findViewById(R.id.et_search)).setText("dune");
        RecyclerView found = alert().findViewById(R.id.recycler_search);
        assertEquals(2, found.getAdapter().getItemCount());

        // The remote's OK opens the focused poster; Back from the grid closes the screen.
        row(movies.bodyGrid, 0).itemView.requestFocus();
        // OK on poster 0 starts MovieCreditActivity with stream_id 203; nextStarted takes that
        // intent off the queue.
        key(movies, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent details = nextStarted();
        assertEquals(MovieCreditActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("203", details.getStringExtra("stream_id"));
        key(movies, KeyEvent.KEYCODE_BACK);
        assertTrue(movies.isFinishing());
    }

    @Test
    public void aSeriesListsItsEpisodesAndAnEpisodePlays() throws Exception {
        behindGate();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        assertEquals(2, series.bodyGrid.getAdapter().getItemCount());
        row(series.bodyGrid, 0).itemView.requestFocus();
        // key() takes only a MovieActivity, so the press is sent here by hand, and the dialog is
        // then awaited by its title.
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Wait.until(() -> alert() != null && "Chernobyl".equals(title(alert())));
        RecyclerView episodes = alert().findViewById(R.id.recycler_episodes);
        // Row 1 ends with its episode title; clicking it starts PlayerActivity with a URL ending
        // in the episode id 3012 and .mp4.
        assertEquals(2, episodes.getAdapter().getItemCount());
        assertTrue(name(episodes, 1).endsWith("Please Remain Calm"));
        row(episodes, 1).itemView.performClick();
        Intent play = nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://provider.example:8080/series/demo/demo/3012.mp4", play.getStringExtra(PlayerActivity.EXTRA_URL));
    }
}
