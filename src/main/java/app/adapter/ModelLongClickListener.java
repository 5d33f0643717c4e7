/*
 * Passes a long press on a movie to its MovieAdapter's listener.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.MovieModel;

/** A movie's long press (mode 2): handed to the adapter's listener. */
public final class ModelLongClickListener implements View.OnLongClickListener {
    public final MovieAdapter adapter;
    public final MovieModel movie;
    public final int position;
    public final int mode;

    public ModelLongClickListener(MovieAdapter adapter, MovieModel movie, int position, int mode) {
        this.adapter = adapter;
        this.movie = movie;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when no listener is set tells Android the long press was not handled;
        // returning true after the call consumes it.
        if (adapter.listener == null) return false;
        adapter.listener.onItemLongClick(movie, position);
        return true;
    }
}
