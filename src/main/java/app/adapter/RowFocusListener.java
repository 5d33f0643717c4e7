/*
 * Applies focus styling to a row. With a ChannelAdapter it delegates to the adapter's
 * applyFocusStyle with the holder and position. Otherwise it swaps the row background between the
 * focus drawable and portal_bg_up.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pumatv.one.R;

/** Focus of a channel row (mode 1, ChannelAdapter's focus style) or of a playlist row. */
public final class RowFocusListener implements View.OnFocusChangeListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int position;
    public final int mode;

    public RowFocusListener(ChannelAdapter adapter, RecyclerView.ViewHolder holder, int position, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.mode = mode;
    }

    public RowFocusListener(PlaylistAdapter adapter, int position, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        // The playlist form takes no mode and stores 0; onFocusChange picks its branch by adapter
        // type, not by mode.
        this.mode = 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The holder given with a ChannelAdapter must be its ChannelViewHolder, or the cast
        // throws.
        if (adapter instanceof ChannelAdapter) {
            ((ChannelAdapter) adapter).applyFocusStyle((ChannelAdapter.ChannelViewHolder) holder, position, hasFocus);
        } else {
            holder.itemView.setBackgroundResource(hasFocus ? R.drawable.live_teim_focus_bg : R.drawable.portal_bg_up);
        }
    }
}
