/*
 * Dispatches a row click by the adapter's runtime type. A CatchUpAdapter gets its programme
 * callback. A CategoryAdapter first marks the clicked row as selected and redraws, then calls its
 * callback. A MovieAdapter calls its listener's onItemClick when a listener is set. An adapter of
 * any other type makes the click do nothing.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;

/**
 * A row's click, reported with true: mode 4 a category row (CategoryAdapter) or a movie
 * (MovieAdapter), mode 3 a catch-up programme.
 */
public final class ModelClickListener implements View.OnClickListener {
    public final Object adapter;
    public final int position;
    public final Object model;
    public final int mode;

    public ModelClickListener(Object adapter, int position, Object model, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.model = model;
        this.mode = mode;
    }

    /**
     * This constructor takes the model before the position, the reverse of the main constructor,
     * and swaps them when delegating.
     */
    public ModelClickListener(CatchUpAdapter adapter, CatchUpEpg epg, int position, int mode) {
        this(adapter, position, epg, mode);
    }

    @Override
    public void onClick(View v) {
        if (adapter instanceof CatchUpAdapter) {
            ((CatchUpAdapter) adapter).onProgramClick.invoke((CatchUpEpg) model, position, true);
        } else if (adapter instanceof CategoryAdapter) {
            CategoryAdapter categories = (CategoryAdapter) adapter;
            categories.selectedIndex = position;
            // The whole list is redrawn so the previously selected row loses its highlight, since
            // its index is not kept here.
            categories.notifyDataSetChanged();
            categories.onCategoryClick.invoke((CategoryModel) model, position, true);
        } else if (adapter instanceof MovieAdapter) {
            MovieAdapter movies = (MovieAdapter) adapter;
            if (movies.listener != null) movies.listener.onItemClick((MovieModel) model, position);
        }
    }
}
