package app.adapter;

import android.view.View;

/** A string row's click (mode 0): it becomes the checked row and is reported with true. */
public final class ItemClickListener implements View.OnClickListener {
    public final StringListAdapter adapter;
    public final int position;
    public final int mode;

    public ItemClickListener(StringListAdapter adapter, int position, int mode) {
        this.adapter = adapter;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
        adapter.onSelected.invoke(position, true);
    }
}
