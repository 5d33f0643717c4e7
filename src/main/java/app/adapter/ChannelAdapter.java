/*
 * Lists channels for picking, each row with a logo, a name and a check icon driven by a parallel
 * boolean array. Focus changes go to RowFocusListener in mode 1 and clicks go to
 * ChannelClickListener. applyFocusStyle draws the focused or plain look, and it also runs on every
 * bind so a recycled row matches its current focus. setChannels swaps both the list and the flags
 * and redraws every row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ChannelAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<EPGChannel> channels;
    public Function3<EPGChannel, Integer, Boolean, Unit> onChannelClick;
    /**
     * Indexed like channels, so it must be at least as long as the list, because each bind reads
     * checked[position].
     */
    public boolean[] checked;

    public ChannelAdapter(Context context, List<EPGChannel> channels, boolean[] checked, Function3<EPGChannel, Integer, Boolean, Unit> onChannelClick) {
        this.context = context;
        this.channels = channels;
        this.onChannelClick = onChannelClick;
        this.checked = checked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_channel, parent, false));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        EPGChannel channel = this.channels.get(position);
        viewHolder.roundView.setVisibility(View.VISIBLE);
        // The check icon is hidden when the flag is true and shown when it is false.
        if (this.checked[position]) {
            viewHolder.checkView.setVisibility(View.GONE);
        } else {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        }
        ImageLoader.loadChannelLogo(this.context, viewHolder.imageView, channel.getStream_icon(), viewHolder.logoView);
        viewHolder.nameView.setText(channel.getName());
        viewHolder.itemView.setOnFocusChangeListener(new RowFocusListener(this, viewHolder, position, 1));
        applyFocusStyle(viewHolder, position, viewHolder.itemView.isFocused());
        viewHolder.itemView.setOnClickListener(new ChannelClickListener(this, position, channel, 1));
    }

    public void applyFocusStyle(ChannelViewHolder holder, int position, boolean focused) {
        // Positions past the end are ignored. For example, position 5 with 5 channels changes
        // nothing.
        if (position >= getItemCount()) return;

        if (focused) {
            // 焦点时显示边框背景
            holder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
            // The name's selected state follows focus; it is set here and cleared in the other
            // branch.
            holder.nameView.setSelected(true);
        } else {
            // 默认背景和普通文本（不显示边框）
            holder.itemView.setBackgroundResource(R.color.item_channel_bg);
            holder.nameView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify slots rather than channels.
        return position;
    }

    public void setChannels(List<EPGChannel> channels, boolean[] checked) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // show here. The flag array is kept as passed, so the caller's later writes to it do show.
        this.channels = new ArrayList<>(channels);
        this.checked = checked;
        // A full redraw is used because both the rows and their flags may have changed.
        notifyDataSetChanged();
    }

    public final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkView;
        public ImageView imageView;
        public ImageView logoView;
        public TextView nameView;
        public ImageView roundView;

        public ChannelViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_name);
            this.imageView = view.findViewById(R.id.image_channel);
            this.checkView = view.findViewById(R.id.image_check);
            this.roundView = view.findViewById(R.id.image_round);
            this.logoView = view.findViewById(R.id.image_logo);
        }
    }
}
