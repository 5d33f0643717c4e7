/*
 * Lists playlist entries and, when PumaPlaylistPolicy.card allows it, an extra Add Playlist card
 * after the last entry. View type 0 is the card at position urls.size() and type 1 is an entry;
 * each type has its own layout, click listener and focus listener. Entry rows show a name, an
 * expiry, a connected marker at selectedIndex, and a URL line. The URL line's text and visibility
 * depend on protection, on the policy and on DeviceId.shouldHideUrl. The app info the policy reads
 * comes only from a ChangePlaylistActivity context and stays null for any other context.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.GlassExpiry;
import com.fenvozo.glass.PumaLoginUi;
import com.fenvozo.glass.PumaPlaylistPolicy;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.WordModels;
import com.telvito.UrlDisplay;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import storage.AppStore;
import util.DeviceId;

public final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int selectedIndex;
    public List<AppInfoModel.UrlModel> urls;
    public Function3<AppInfoModel.UrlModel, Integer, Boolean, Unit> onItemClick;
    public WordModels words;
    private boolean pumaArabic;
    private AppInfoModel pumaInfo;

    public PlaylistAdapter(List<AppInfoModel.UrlModel> urls, Context context, int selected, Function3<AppInfoModel.UrlModel, Integer, Boolean, Unit> onItemClick) {
        // For any other context pumaInfo is never set, so PumaPlaylistPolicy receives null.
        if (context instanceof ChangePlaylistActivity) {
            this.pumaInfo = ((ChangePlaylistActivity) context).appInfoModel;
        }
        this.pumaArabic = PumaLoginUi.ar(context);
        // The entries are copied, so later changes to the caller's list do not reach the adapter.
        this.urls = new ArrayList<>(urls);
        this.onItemClick = onItemClick;
        this.selectedIndex = selected;
        this.words = AppStore.getWords(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AddViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portal_item_add, parent, false));
        }
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.portal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The card and entry branches are separate checks on the view type, and each casts the
        // holder created for that type in onCreateViewHolder.
        if (holder.getItemViewType() == 0) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            addHolder.nameView.setText(words.getAdd_playlist());
            addHolder.itemView.setOnClickListener(new IndexClickListener(this, position, 1));
            addHolder.itemView.setOnFocusChangeListener(new HolderFocusListener(this, position, holder, 1));
        }

        if (holder.getItemViewType() == 1) {
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            // The URL line is made visible first on every bind, so a row recycled from a hidden
            // state shows it again unless a branch below hides it.
            viewHolder.urlView.setVisibility(View.VISIBLE);
            // Protection takes priority: an is_protected value equal to "1" shows a Protected
            // label, in Arabic when PumaLoginUi.ar says so, and skips both URL rules below. The
            // value must not be null.
            if (this.urls.get(position).getIs_protected().equalsIgnoreCase("1")) {
                viewHolder.urlView.setText(pumaArabic ? "محمية" : "Protected");
            } else if (PumaPlaylistPolicy.hide(pumaInfo)) {
                viewHolder.urlView.setText("");
                viewHolder.urlView.setVisibility(View.GONE);
            } else {
                // Only the service name taken from the URL is shown, and the device-wide hide
                // setting can still remove the line.
                viewHolder.urlView.setText(UrlDisplay.serviceNameOf(this.urls.get(position).getUrl()));
                if (DeviceId.shouldHideUrl()) {
                    viewHolder.urlView.setVisibility(View.GONE);
                }
            }
            viewHolder.nameView.setText(this.urls.get(position).getName());
            viewHolder.expiredView.setText(GlassExpiry.fmt(viewHolder.itemView.getContext(), this.urls.get(position).getExpiry()));
            viewHolder.expiredView.setVisibility(View.VISIBLE);
            // Only the row at selectedIndex shows the connected marker; every other row hides it.
            if (this.selectedIndex == position) {
                viewHolder.connectedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.connectedView.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new PositionClickListener(this, position, 1));
            viewHolder.itemView.setOnFocusChangeListener(new RowFocusListener(this, position, holder));
        }
    }

    @Override
    public int getItemCount() {
        if (urls == null) {
            return 0;
        }
        int count = urls.size();
        // With the card shown, 3 entries give 4 items: positions 0 to 2 are entries and position 3
        // is the card.
        if (PumaPlaylistPolicy.card(pumaInfo, urls)) {
            return count + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A position counts as the card only when it equals urls.size(). That position exists only
        // when getItemCount has added the card.
        if (position == urls.size()) return 0; // Add Playlist
        return 1;                               // Playlist item
    }


    public final class AddViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public AddViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_name);
        }
    }

    public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView connectedView;
        public TextView expiredView;
        public TextView nameView;
        public TextView urlView;

        public PlaylistViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_name);
            this.urlView = view.findViewById(R.id.txt_url);
            this.expiredView = view.findViewById(R.id.txt_expired);
            this.connectedView = view.findViewById(R.id.txt_connected);
        }
    }
}
