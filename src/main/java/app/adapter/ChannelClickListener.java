/*
 * Forwards a click on a channel row to the owning ChannelAdapter's onChannelClick callback, with
 * the channel and position captured when the listener was made.
 */
package app.adapter;

import android.view.View;

import com.fenvozo.livestore.models.EPGChannel;

/** A channel row's click (mode 1): reported through the adapter's callback with true. */
public final class ChannelClickListener implements View.OnClickListener {
    public final ChannelAdapter adapter;
    public final int position;
    public final EPGChannel channel;
    public final int mode;

    public ChannelClickListener(ChannelAdapter adapter, int position, EPGChannel channel, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.channel = channel;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // The third argument is true to mark a click rather than a focus; position is the one
        // captured at bind time, not looked up again.
        adapter.onChannelClick.invoke(channel, position, true);
    }
}
