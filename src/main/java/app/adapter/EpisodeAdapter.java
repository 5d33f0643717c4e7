/*
 * Lists a series' episodes in item_sort rows, each labelled from its season, episode number and
 * title. Focus goes through PosterFocusListener in mode 1. A click calls onEpisodeClick with the
 * episode, its position and true.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.EpisodeModel;
import com.pumatv.one.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** A series' episodes as "S1 E2 · Title"; focus and click report through onEpisodeClick. */
public final class EpisodeAdapter extends RecyclerView.Adapter {
    public List<EpisodeModel> episodes;
    public Function3<EpisodeModel, Integer, Boolean, Unit> onEpisodeClick;

    public EpisodeAdapter(List<EpisodeModel> episodes, Function3<EpisodeModel, Integer, Boolean, Unit> onEpisodeClick) {
        this.episodes = episodes;
        this.onEpisodeClick = onEpisodeClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EpisodeViewHolder h = (EpisodeViewHolder) holder;
        final EpisodeModel e = episodes.get(position);
        h.titleView.setText("S" + e.getSeason() + " E" + e.getEpisode_num() + " \u00b7 " + e.getTitle());
        // Rows must be focusable for remote focus to reach them and fire the focus listener.
        h.itemView.setFocusable(true);
        h.itemView.setOnFocusChangeListener(new PosterFocusListener(this, e, position, h, 1));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEpisodeClick.invoke(e, position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null episode list counts as empty.
        return episodes == null ? 0 : episodes.size();
    }

    public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public EpisodeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_name);
        }
    }
}
