/*
 * Changes a StringListAdapter row's background as focus moves: the focus drawable while the row is
 * focused, and the plain item background color once focus leaves.
 */
package app.adapter;

import android.view.View;

import com.pumatv.one.R;

public final class FocusBackgroundListener  implements View.OnFocusChangeListener {
    public final StringListAdapter.StringHolder holder;

    public FocusBackgroundListener(StringListAdapter.StringHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onFocusChange( View view,  boolean hasFocus) {
        // Writes to the holder's itemView rather than the view argument; both are the same view
        // because the listener is set on itemView.
        holder.itemView.setBackgroundResource(hasFocus ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
    }
}
