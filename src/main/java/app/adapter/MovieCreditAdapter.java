/*
 * Lists movie credits as poster cards and loads each poster from Endpoints.IMAGE_BASE_URL joined
 * with the credit's poster path. The row at selectedPosition gets the selected background at full
 * scale and makes the screen show that credit. The other rows get the group background at 0.95
 * scale. Clicks and focus changes go to listener objects built from this adapter, the position and
 * the model.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.MovieCreditModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import java.util.List;

import config.Endpoints;
import image.ImageLoader;
import screen.CreditScreenWrapper;

public final class MovieCreditAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * When the row at selectedPosition is bound, this field is cast to CreditScreenWrapper. A null
     * value throws NullPointerException and any other implementation throws ClassCastException.
     */
    public CreditActionListener listener;
    public List<MovieCreditModel> credits;
    /**
     * -1 marks no selected row, because no position is negative.
     */
    public int selectedPosition = -1;

    public MovieCreditAdapter(Context context, List<MovieCreditModel> credits) {
        this.context = context;
        this.credits = credits;
    }

    @Override
    public final int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return credits == null ? 0 : credits.size();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
            int position) {
        final MovieCreditHolder movieCreditHolder = (MovieCreditHolder) viewHolder;
        final MovieCreditModel movieCreditModel = this.credits.get(position);
        movieCreditHolder.titleView.setText(movieCreditModel.getTitle());
        // The progress bar is hidden on every bind, and no path in this adapter shows it.
        movieCreditHolder.progressBar.setVisibility(View.GONE);
        // The poster address is plain string concatenation of the base URL and the credit's path,
        // with no separator added.
        ImageLoader.load(context, movieCreditHolder.posterView,
                Endpoints.IMAGE_BASE_URL + movieCreditModel.getPoster_path(), movieCreditHolder.logoView);
        movieCreditHolder.itemView.setOnClickListener( new CreditClickListener( this, position, movieCreditModel, 0));
        movieCreditHolder.itemView.setOnFocusChangeListener(new CreditFocusListener(this, movieCreditHolder, movieCreditModel, position));
        if (this.selectedPosition == position) {
            movieCreditHolder.itemView.setBackgroundResource(R.drawable.item_vod_selected_bg);
            PumaUiColors.setText(movieCreditHolder.titleView, context.getResources().getColor(R.color.white));
            movieCreditHolder.titleView.setSelected(true);
            movieCreditHolder.itemView.setScaleX(1.0f);
            movieCreditHolder.itemView.setScaleY(1.0f);
            ((CreditScreenWrapper) this.listener).activity.showCredit(movieCreditModel);
            return;
        }
        movieCreditHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
        PumaUiColors.setText(movieCreditHolder.titleView, context.getResources().getColor(R.color.white));
        // Resets to the fixed idle scale of 0.95 because a recycled holder may keep the 1.0 scale
        // from being the selected row.
        movieCreditHolder.itemView.setScaleX(0.95f);
        movieCreditHolder.itemView.setScaleY(0.95f);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MovieCreditHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_vod_credit, viewGroup, false));
    }

    /**
     * Declares no methods. The field typed with it is used only through the cast in
     * onBindViewHolder.
     */
    public interface CreditActionListener {
    }

    /**
     * Holds the poster, logo, title and progress bar views, found once when the row is inflated.
     */
    public final class MovieCreditHolder extends RecyclerView.ViewHolder {
        public RoundedImageView posterView;
        public RoundedImageView logoView;



        public TextView titleView;

        public ProgressBar progressBar;
        public MovieCreditHolder(View view) {
            super(view);
            this.posterView = view.findViewById(R.id.image_vod);
            this.logoView = view.findViewById(R.id.image_logo);
            this.titleView = view.findViewById(R.id.txt_name);
            this.progressBar = view.findViewById(R.id.seekBar);
        }



    }
}
