/*
 * Shows saved connections by name. Each row's click goes to a ListClickListener with the row
 * position and mode 0.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pumatv.one.R;

import java.util.List;

import data.ConnectModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ConnectAdapter extends RecyclerView.Adapter {
    public List<ConnectModel> connections;
    public Function3<ConnectModel, Integer, Boolean, Unit> onClick;

    /**
     * Takes raw List and Function3 types. The list is stored as passed, and its elements are read
     * as ConnectModel when bound.
     */
    public ConnectAdapter(List connects, Function3 onClick) {
        this.connections = connects;
        this.onClick = onClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConnectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_connect, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConnectViewHolder viewHolder = (ConnectViewHolder) holder;
        viewHolder.nameView.setText(this.connections.get(position).name);
        viewHolder.itemView.setOnClickListener(new ListClickListener(this, position, 0));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null once the adapter is attached, because its size is read without
        // a null check.
        return this.connections.size();
    }

    public final class ConnectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ConnectViewHolder(View v) {
            super(v);
            this.nameView = v.findViewById(R.id.txt_name);
        }
    }
}
