/*
 * Binds movie rows from Realm results, read through RealmListAdapter's getItem, as poster cards in
 * a grid or list layout. Each row gets a title, rating, favorite icon, progress bar and poster.
 * The row at selectedPosition gets the selected background at full scale and triggers
 * listener.onItemSelected. The other rows get the group background and the scale that
 * PumaPosterGrid.idleScale returns. Clicks, focus changes and long clicks go to listener objects
 * built from this adapter, the position and the model.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaPosterGrid;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.MovieModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import image.ImageLoader;

public final class MovieAdapter extends RealmListAdapter {
    public Context context;
    /**
     * The constructor does not set this field. It must be assigned before the row at
     * selectedPosition is bound, because onItemSelected is called on it without a null check.
     */
    public MovieActionListener listener;
    public boolean showGrid;

    /**
     * -1 means no row is selected, because adapter positions start at 0.
     */
    public int selectedPosition = -1;

    public MovieAdapter( Context context,  io.realm.RealmResults<MovieModel> movies, boolean showGrid) {
        super(movies);
        this.context = context;
        this.showGrid = showGrid;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void onBindViewHolder(  RecyclerView.ViewHolder viewHolder, int position) {
        MovieHolder movieHolder = (MovieHolder) viewHolder;
        PumaUiColors.card(movieHolder.itemView);
        MovieModel movieModel = (MovieModel) getItem(position);
        movieHolder.titleView.setText(movieModel.getName());
        // Any exception from reading or setting the rating is caught, and the row shows "N/A"
        // instead of failing to bind.
        try {
            movieHolder.ratingView.setText(movieModel.getRating());
        } catch (Exception e) {
            movieHolder.ratingView.setText("N/A");

        }
        if (movieModel.isIs_favorite()) {
            movieHolder.favIcon.setVisibility(View.VISIBLE);
        } else {
            movieHolder.favIcon.setVisibility(View.GONE);
        }
        // A pro value of 0 hides the bar. Any other value, such as 40, becomes the bar's progress
        // and the bar is shown.
        if (movieModel.getPro() == 0) {
            movieHolder.progressBar.setVisibility(View.GONE);
        } else {
            movieHolder.progressBar.setProgress(movieModel.getPro());
            movieHolder.progressBar.setVisibility(View.VISIBLE);
        }
        ImageLoader.load(context, movieHolder.posterView, movieModel.getStream_icon(), movieHolder.logoView);
        // The three listeners are rebuilt on every bind so each one carries the current position
        // and model instead of those from the row the holder showed before.
        movieHolder.itemView.setOnClickListener( new ModelClickListener( this, position, movieModel, 4));


        movieHolder.itemView.setOnFocusChangeListener( new PositionFocusListener( this, movieHolder, position, 3));
        movieHolder.itemView.setOnLongClickListener( new  ModelLongClickListener( this, movieModel, position, 2));
        // Selected-row branch. It returns early so the idle background and scale below never
        // overwrite the selected styling.
        if (selectedPosition == position) {
            PumaUiColors.rowResource(movieHolder.itemView, R.drawable.item_vod_selected_bg);
            PumaUiColors.setText(movieHolder.titleView, context.getResources().getColor(R.color.white));
            movieHolder.titleView.setSelected(true);
            movieHolder.itemView.setScaleX(1.0f);
            movieHolder.itemView.setScaleY(1.0f);
            // Runs inside binding, so it fires every time the selected row is rebound, not only
            // when the selection changes.
            listener.onItemSelected(position);
            return;
        }
        PumaUiColors.rowResource(movieHolder.itemView, R.drawable.item_group_bg);
        PumaUiColors.setText(movieHolder.titleView, context.getResources().getColor(R.color.white));
        // Idle rows are scaled explicitly because a recycled holder may still carry the 1.0 scale
        // it had as the selected row.
        float idleScale = PumaPosterGrid.idleScale(movieHolder.itemView);
        movieHolder.itemView.setScaleX(idleScale);
        movieHolder.itemView.setScaleY(idleScale);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        // showGrid picks the layout only when a holder is created and viewType is ignored. Holders
        // that already exist keep the layout they were inflated with if the flag changes later.
        if (showGrid) {
            View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vod_grid, viewGroup, false);
            PumaPosterGrid.prepare(viewGroup, row);

            return new MovieHolder(row);
        }
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vod, viewGroup, false);
        PumaPosterGrid.prepare(viewGroup, row);

        return new MovieHolder(row);
    }


    /**
     * Callbacks for a movie row. onItemSelected receives only the position and is called from
     * binding. The other three take the model and the position.
     */
    public interface MovieActionListener {
        void onItemClick(MovieModel movieModel, int position);

        void onItemFocus(MovieModel movieModel, int position);

        void onItemLongClick(MovieModel movieModel, int position);

        void onItemSelected(int position);
    }

    /**
     * Caches the poster, logo, title, favorite icon, progress bar and rating views of one row so
     * that binding does not look them up again.
     */
    public final class MovieHolder extends RecyclerView.ViewHolder {
        public RoundedImageView posterView;
        public RoundedImageView logoView;


        public TextView titleView;
        public ImageView favIcon;
        public ProgressBar progressBar;
        public TextView ratingView;

        public MovieHolder( View view) {
            super(view);
            this.posterView = view.findViewById(R.id.image_vod);
            this.logoView = view.findViewById(R.id.image_logo);
            this.titleView = view.findViewById(R.id.txt_name);
            this.favIcon = view.findViewById(R.id.image_fav);
            this.progressBar = view.findViewById(R.id.seekBar);
            this.ratingView = view.findViewById(R.id.txt_rating);
        }


    }


}
