/*
 * Handles focus changes for poster-style rows of three adapters, with mode choosing the branch: 0
 * for cast, 1 for episodes and any other value for search results. Each branch casts the stored
 * adapter, item and holder, so mode must match the adapter that created the listener. Focus gain
 * reports the item with its position and false through that adapter's callback, then applies the
 * focused look. Focus loss restores the plain look.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.CastModel;
import com.fenvozo.livestore.models.EpisodeModel;
import com.fenvozo.livestore.models.MovieModel;
import com.pumatv.one.R;

public final class PosterFocusListener implements View.OnFocusChangeListener {
    public final int mode;

    public final RecyclerView.Adapter adapter;
    public final Object item;
    public final int position;
    public final RecyclerView.ViewHolder holder;

    public PosterFocusListener(RecyclerView.Adapter adapter, Object item, int position, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
        case 0: // CastAdapter
            CastAdapter castAdapter = (CastAdapter) this.adapter;
            CastModel cast = (CastModel) this.item;
            CastAdapter.CastViewHolder castHolder = (CastAdapter.CastViewHolder) this.holder;

            // A focused cast row is drawn at full scale with the raised background. An unfocused
            // row shrinks to 95% with a transparent background; for example, a 200-pixel-wide row
            // is drawn 190 pixels wide.
            if (hasFocus) {
                castAdapter.onCastClick.invoke(cast, position, false);
                castHolder.itemView.setScaleX(1.0f);
                castHolder.itemView.setScaleY(1.0f);
                castHolder.itemView.setBackgroundResource(R.drawable.portal_bg_up);
            } else {
                castHolder.itemView.setScaleX(0.95f);
                castHolder.itemView.setScaleY(0.95f);
                castHolder.itemView.setBackgroundResource(R.color.trans_parent);
            }
            break;

        case 1: // EpisodeAdapter
            EpisodeAdapter episodeAdapter = (EpisodeAdapter) this.adapter;
            EpisodeModel episode = (EpisodeModel) this.item;
            EpisodeAdapter.EpisodeViewHolder episodeHolder = (EpisodeAdapter.EpisodeViewHolder) this.holder;

            // The episode is reported before its background changes, matching the order in the
            // cast branch.
            if (hasFocus) {
                episodeAdapter.onEpisodeClick.invoke(episode, position, false);
                PumaUiColors.rowResource(episodeHolder.itemView, R.drawable.item_episode_selected_bg);
            } else {
                PumaUiColors.rowResource(episodeHolder.itemView, R.drawable.item_episode_bg);
            }
            break;

        default: // SearchAdapter
            SearchAdapter searchAdapter = (SearchAdapter) this.adapter;
            MovieModel movie = (MovieModel) this.item;
            SearchAdapter.SearchViewHolder searchHolder = (SearchAdapter.SearchViewHolder) this.holder;

            // Search rows only switch between the focused and normal backgrounds, with no scaling.
            if (hasFocus) {
                searchAdapter.onMovieClick.invoke(movie, position, false);
                searchHolder.itemView.setBackgroundResource(R.drawable.search_focused_bg);
            } else {
                searchHolder.itemView.setBackgroundResource(R.drawable.search_item_bg);
            }
            break;
        }
    }
}
