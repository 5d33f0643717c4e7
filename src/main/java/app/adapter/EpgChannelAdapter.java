/*
 * Binds the guide's channel list into item_add_channel rows, numbered from 1, each with its logo
 * loaded and a round marker on the playing row. Focus goes through ItemFocusListener in mode 2. A
 * click calls onChannelSelect with the channel, its position, true, and whether that position
 * equals playingPos. The list, the callback and playingPos are public fields a caller can replace,
 * after which the RecyclerView has to be notified to rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import java.util.List;

import image.ImageLoader;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * The guide's channels: number, logo and name. onChannelSelect gets the channel, its position,
 * whether it was clicked (false for focus) and whether it is the one playing.
 */
public final class EpgChannelAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<EPGChannel> channels;
    public Function4<EPGChannel, Integer, Boolean, Boolean, Unit> onChannelSelect;
    /**
     * Position of the playing channel; -1 matches no row, so no row shows the round marker until a
     * caller sets it.
     */
    public int playingPos = -1;

    public EpgChannelAdapter(Context context, List<EPGChannel> channels, Function4<EPGChannel, Integer, Boolean, Boolean, Unit> onChannelSelect) {
        this.context = context;
        this.channels = channels;
        this.onChannelSelect = onChannelSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpgViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EpgViewHolder h = (EpgViewHolder) holder;
        final EPGChannel channel = channels.get(position);
        // Numbers come from the list position, not from the channel's data: position 0 shows 1.
        h.numView.setText(String.valueOf(position + 1));
        h.nameView.setText(channel.getName());
        // Hidden on every bind so a recycled row never shows a check mark.
        h.checkView.setVisibility(View.GONE);
        // Set to visible or gone on every bind, because a recycled holder may still carry the
        // marker from the row it showed before.
        h.roundView.setVisibility(position == playingPos ? View.VISIBLE : View.GONE);
        ImageLoader.loadChannelLogo(context, h.imageView, channel.getStream_icon(), h.logoView);
        h.itemView.setFocusable(true);
        h.itemView.setOnFocusChangeListener(new ItemFocusListener(this, h, channel, position, 2));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position == playingPos is evaluated at click time, so a later change to
                // playingPos is reflected even before the row is rebound.
                onChannelSelect.invoke(channel, position, true, position == playingPos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return channels == null ? 0 : channels.size();
    }

    public final class EpgViewHolder extends RecyclerView.ViewHolder {
        public final TextView numView;
        public final TextView nameView;
        public final ImageView imageView;
        public final ImageView logoView;
        public final ImageView checkView;
        public final ImageView roundView;

        public EpgViewHolder(View view) {
            super(view);
            numView = view.findViewById(R.id.txt_num);
            nameView = view.findViewById(R.id.txt_name);
            imageView = view.findViewById(R.id.image_channel);
            logoView = view.findViewById(R.id.image_logo);
            checkView = view.findViewById(R.id.image_check);
            roundView = view.findViewById(R.id.image_round);
        }
    }
}
