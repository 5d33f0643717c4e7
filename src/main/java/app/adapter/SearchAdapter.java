/*
 * Shows search results as item_cast tiles with the movie's poster and name over search_item_bg.
 * Focus goes through PosterFocusListener in mode 2. A click calls onMovieClick with the movie, its
 * position and true. The list and callback are public fields that can be swapped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.MovieModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import java.util.List;

import image.ImageLoader;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Movies found by a search: poster and name; focus and click report through onMovieClick. */
public final class SearchAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<MovieModel> movies;
    public Function3<MovieModel, Integer, Boolean, Unit> onMovieClick;

    public SearchAdapter(Context context, List<MovieModel> movies, Function3<MovieModel, Integer, Boolean, Unit> onMovieClick) {
        this.context = context;
        this.movies = movies;
        this.onMovieClick = onMovieClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchViewHolder h = (SearchViewHolder) holder;
        final MovieModel movie = movies.get(position);
        h.nameView.setText(movie.getName());
        // The last argument is null here, whereas the guide's logo load passes a second image
        // view.
        ImageLoader.load(context, h.posterView, movie.getStream_icon(), null);
        h.itemView.setBackgroundResource(R.drawable.search_item_bg);
        // Listeners are created anew on every bind, so they capture this row's movie and position
        // rather than those of the row a recycled holder showed before.
        h.itemView.setOnFocusChangeListener(new PosterFocusListener(this, movie, position, h, 2));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMovieClick.invoke(movie, position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return movies == null ? 0 : movies.size();
    }

    public final class SearchViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView posterView;
        public final TextView nameView;

        public SearchViewHolder(View view) {
            super(view);
            posterView = view.findViewById(R.id.image_vod);
            nameView = view.findViewById(R.id.txt_name);
        }
    }
}
