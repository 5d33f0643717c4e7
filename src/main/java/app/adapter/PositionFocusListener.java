/*
 * Scales a movie poster to full size on focus and back to PumaPosterGrid's idle scale for that
 * view on blur. On focus it also passes the movie at the stored position to the adapter's
 * listener.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.glass.PumaPosterGrid;
import com.fenvozo.livestore.models.MovieModel;

/** A movie poster's focus (mode 3): full size while focused, and the adapter's listener is told. */
public final class PositionFocusListener implements View.OnFocusChangeListener {
    public final MovieAdapter adapter;
    public final MovieAdapter.MovieHolder holder;
    public final int position;
    public final int mode;

    public PositionFocusListener(MovieAdapter adapter, MovieAdapter.MovieHolder holder, int position, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float scale = hasFocus ? 1.0f : PumaPosterGrid.idleScale(holder.itemView);
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        // The bound check covers a position captured before the results shrank; without it getItem
        // could read past the end.
        if (hasFocus && adapter.listener != null && position < adapter.getItemCount()) {
            adapter.listener.onItemFocus((MovieModel) adapter.getItem(position), position);
        }
    }
}
