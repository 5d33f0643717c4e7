/*
 * Supplies AdapterView rows for a list of sort option labels. Each call to getView inflates a new
 * item_sort view, sets its label and styles it with PumaUiColors.sort. Item ids are the positions
 * themselves.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.glass.PumaUiColors;
import com.pumatv.one.R;

import java.util.List;

public final class SortAdapter extends BaseAdapter {
    public Context context;
    public List<String> items;

    public SortAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        }
        // A null list reports zero rows, so the view never asks getItem or getView for a position.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position,  View view,  ViewGroup viewGroup) {
        // The convertView argument is ignored, so no state carries over from an old row, but every
        // call pays for a full inflation.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_sort,  viewGroup, false);
        ((TextView) inflate.findViewById(R.id.txt_name)).setText(this.items.get(position));
        PumaUiColors.sort(inflate);
        return inflate;
    }
}
