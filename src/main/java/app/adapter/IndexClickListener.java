package app.adapter;

import android.view.View;

/** The playlists' add card (mode 1): reported through the adapter's callback with no playlist. */
public final class IndexClickListener implements View.OnClickListener {
    public final PlaylistAdapter adapter;
    public final int position;
    public final int mode;

    public IndexClickListener(PlaylistAdapter adapter, int position, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick.invoke(null, position, true);
    }
}
