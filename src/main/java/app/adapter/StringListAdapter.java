/*
 * Shows strings as checkable rows and checks and focuses the row at selectedIndex when it is
 * bound. Clicks go to an ItemClickListener built from this adapter, the position and a fixed
 * integer argument. Focus changes go to a FocusBackgroundListener, which swaps the row background.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pumatv.one.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringListAdapter extends RecyclerView.Adapter {


    public List<String> items;
    /**
     * Position of the checked row. A value outside the list, such as -1, leaves every row
     * unchecked and no row requests focus.
     */
    public int selectedIndex;
    public Function2<Integer, Boolean, Unit> onSelected;

    public StringListAdapter(List<String> items, int selectedIndex, Function2<Integer, Boolean, Unit> onSelected) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.onSelected = onSelected;

    }

    @Override
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }


    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void onBindViewHolder(  RecyclerView.ViewHolder viewHolder,  @SuppressLint({"RecyclerView"}) final int position) {
        StringHolder stringHolder = (StringHolder) viewHolder;
        stringHolder.label.setText(items.get(position));
        // Both branches set the checked state so a recycled row drops a stale check. Only the
        // selected row requests focus, and it does so on every rebind.
        if (selectedIndex == position) {
            stringHolder.label.setChecked(true);
            stringHolder.itemView.requestFocus();
        } else {
            stringHolder.label.setChecked(false);
        }
        // Listeners are rebuilt on every bind so the click listener carries this bind's position.
        stringHolder.itemView.setOnClickListener( new ItemClickListener( this, position, 0));
        stringHolder.itemView.setOnFocusChangeListener( new FocusBackgroundListener( stringHolder));
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        return new StringHolder( LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_hide_category, viewGroup, false));
    }


    /**
     * Caches the CheckedTextView label. FocusBackgroundListener reaches the row through this
     * holder's itemView.
     */
    public final class StringHolder extends RecyclerView.ViewHolder {
        public CheckedTextView label;

        public StringHolder( View view) {
            super(view);
            this.label = view.findViewById(R.id.txt_name);
        }


    }
}
