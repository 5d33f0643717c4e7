package app.adapter;

import android.view.View;

/**
 * A row's click by position, reported with true: a playlist (mode 1, PlaylistAdapter), a
 * subtitle language (mode 1, LanguageAdapter) or a subtitle colour (mode 3, ColorAdapter). The
 * language and colour rows become the checked ones.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final Object adapter;
    public final int position;
    public final int mode;

    public PositionClickListener(Object adapter, int position, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (adapter instanceof PlaylistAdapter) {
            PlaylistAdapter playlists = (PlaylistAdapter) adapter;
            playlists.onItemClick.invoke(playlists.urls.get(position), position, true);
        } else if (adapter instanceof LanguageAdapter) {
            LanguageAdapter languages = (LanguageAdapter) adapter;
            languages.selectedIndex = position;
            languages.notifyDataSetChanged();
            languages.onSelected.invoke(position, true);
        } else if (adapter instanceof ColorAdapter) {
            ColorAdapter colors = (ColorAdapter) adapter;
            colors.selectedIndex = position;
            colors.notifyDataSetChanged();
            colors.onSelected.invoke(position, true);
        }
    }
}
