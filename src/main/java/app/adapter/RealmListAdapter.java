/*
 * Base for adapters backed by Realm query results: item count and lookup come from results, while
 * subclasses supply row creation and binding.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

/** A RecyclerView adapter over query results, one row an object. */
public abstract class RealmListAdapter extends RecyclerView.Adapter {
    public RealmResults results;

    public RealmListAdapter(RealmResults results) {
        this.results = results;
    }

    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getItemCount() {
        // Null results count as zero rows.
        return results == null ? 0 : results.size();
    }
}
