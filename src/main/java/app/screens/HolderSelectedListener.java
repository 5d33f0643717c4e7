package app.screens;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

/** Keeps the view of the row that the grid selected in found[0]. */
public final class HolderSelectedListener extends OnChildViewHolderSelectedListener {
    public final android.view.View[] found;

    public HolderSelectedListener(android.view.View[] found) {
        this.found = found;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        found[0] = child != null ? child.itemView : null;
    }
}
