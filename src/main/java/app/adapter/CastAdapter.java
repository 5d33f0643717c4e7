/*
 * Shows a list of cast members as rows of a profile picture and a name. Each bound row gets a
 * PosterFocusListener in mode 0 and a PosterClickListener. On focus gain the focus listener
 * reports the cast member and its position through onCastClick with false and restores the row to
 * full size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.models.CastModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pumatv.one.R;

import java.util.List;

import config.Endpoints;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CastAdapter extends RecyclerView.Adapter {
    public List<CastModel> casts;
    public Function3<CastModel, Integer, Boolean, Unit> onCastClick;
    public Context context;

    public CastAdapter(Context context, List<CastModel> casts, Function3<CastModel, Integer, Boolean, Unit> onCastClick) {
        this.casts = casts;
        this.context = context;
        this.onCastClick = onCastClick;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are row positions, so an id names a slot, not a cast member, and it moves if
        // the list is reordered.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CastViewHolder castViewHolder = (CastViewHolder) holder;
        CastModel cast = this.casts.get(position);
        // A null or empty profile path never reaches the network; the bundled cast icon is loaded
        // instead. Otherwise the path is appended to Endpoints.IMAGE_BASE_URL, and the same icon
        // is shown while loading and if the load fails.
        if (cast.getProfile_path() == null || cast.getProfile_path().equals("")) {
            Glide.with(this.context).load(R.drawable.cast_icon).into(castViewHolder.imageView);
        } else {
            Glide.with(this.context).load(Endpoints.IMAGE_BASE_URL + cast.getProfile_path()).placeholder(R.drawable.cast_icon).error(R.drawable.cast_icon).into(castViewHolder.imageView);
        }
        castViewHolder.nameView.setText(cast.getName());
        // Listeners are replaced on every bind so a recycled row reports its current cast member
        // and position. Mode 0 selects the cast branch in PosterFocusListener.
        castViewHolder.itemView.setOnFocusChangeListener(new PosterFocusListener(this, cast, position, castViewHolder, 0));
        castViewHolder.itemView.setOnClickListener(new PosterClickListener(this, cast, position, 0));
    }

    @Override
    public int getItemCount() {
        return casts == null ? 0 : casts.size();
    }

    public final class CastViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RoundedImageView imageView;

        public CastViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            imageView = itemView.findViewById(R.id.image_vod);
        }
    }
}
