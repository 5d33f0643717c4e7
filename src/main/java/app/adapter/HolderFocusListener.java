package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pumatv.one.R;

/**
 * Focus background of a row: mode 0 a language row, mode 1 a colour swatch or (with the adapter
 * form) the playlists' add card.
 */
public final class HolderFocusListener implements View.OnFocusChangeListener {
    public final RecyclerView.ViewHolder holder;
    public final int mode;

    public HolderFocusListener(RecyclerView.ViewHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    public HolderFocusListener(PlaylistAdapter adapter, int position, RecyclerView.ViewHolder holder, int mode) {
        this(holder, mode);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mode == 0) {
            holder.itemView.setBackgroundResource(hasFocus ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
        } else {
            holder.itemView.setBackgroundResource(hasFocus ? R.drawable.live_teim_focus_bg : R.drawable.portal_bg_up);
        }
    }
}
