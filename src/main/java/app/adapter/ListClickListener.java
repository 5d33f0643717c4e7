package app.adapter;

import android.view.View;

/** A source row's click (mode 0): reported through the adapter's callback with true. */
public final class ListClickListener implements View.OnClickListener {
    public final ConnectAdapter adapter;
    public final int position;
    public final int mode;

    public ListClickListener(ConnectAdapter adapter, int position, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        adapter.onClick.invoke(adapter.connections.get(position), position, true);
    }
}
