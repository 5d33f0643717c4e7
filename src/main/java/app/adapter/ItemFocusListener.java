/*
 * Handles focus changes for rows of three adapters, with mode choosing the branch: 0 for catch-up
 * programmes, 1 for categories and any other value for EPG channels. Each branch casts the stored
 * adapter, holder and model to that adapter's types, so mode must match the objects passed in. On
 * focus gain a branch swaps the row background and reports the item through the adapter's callback
 * with false. On focus loss it restores the plain background.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import util.DeviceId;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final int mode;

    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final Object model;
    public final int position;

    public ItemFocusListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, Object model, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.model = model;
        this.position = position;
    }

    /**
     * Fixes mode at 0 for catch-up rows. Note that its parameter order differs from the general
     * constructor.
     */
    public ItemFocusListener(CatchUpAdapter adapter, CatchUpEpg epg, int position, CatchUpAdapter.CatchUpViewHolder holder) {
        this.mode = 0;

        this.adapter = adapter;
        this.model = epg;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
        case 0:
            CatchUpAdapter catchUpAdapter = (CatchUpAdapter) this.adapter;
            CatchUpEpg catchUpEpg = (CatchUpEpg) this.model;
            CatchUpAdapter.CatchUpViewHolder holder = (CatchUpAdapter.CatchUpViewHolder) this.holder;

            // Focus gain counts as a selection: the programme is reported before the row is
            // repainted.
            if (hasFocus) {
                catchUpAdapter.onProgramClick.invoke(catchUpEpg, position, false);
                holder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
                holder.descriptionView.setText(DeviceId.formatText(catchUpEpg.getDescription()));
                // The description text is set before this check, so getDescription must not return
                // null. An empty description hides the view.
                if (!catchUpEpg.getDescription().isEmpty()) {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
            } else {
                // Focus loss paints a transparent background and hides the description again.
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.descriptionView.setVisibility(View.GONE);
            }
            break;

        case 1:
            CategoryAdapter categoryAdapter = (CategoryAdapter) this.adapter;
            CategoryAdapter.CategoryViewHolder catHolder = (CategoryAdapter.CategoryViewHolder) this.holder;
            CategoryModel category = (CategoryModel) this.model;

            if (hasFocus) {
                // Grid tiles and list rows use different focused and normal backgrounds, and only
                // list mode honours skipFocus.
                if (categoryAdapter.gridMode) {
                    catHolder.nameView.setSelected(true);
                    categoryAdapter.onCategoryClick.invoke(category, position, false);
                    catHolder.itemView.setBackgroundResource(R.drawable.item_channel_grid_selected_bg);
                } else {
                    // While skipFocus is set, the list-mode focus gain is dropped entirely,
                    // including the callback and the repaint. The flag is then cleared so later
                    // gains go through.
                    if (categoryAdapter.skipFocus) {
                        categoryAdapter.skipFocus = false;
                        return;
                    }
                    catHolder.nameView.setSelected(true);
                    categoryAdapter.onCategoryClick.invoke(category, position, false);
                    catHolder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
                }
            } else {
                if (categoryAdapter.gridMode) {
                    catHolder.itemView.setBackgroundResource(R.drawable.item_channel_grid_bg);
                } else {
                    catHolder.itemView.setBackgroundResource(R.color.item_channel_bg);
                }
                catHolder.nameView.setSelected(false);
            }
            break;

        default: // EPG
            EpgChannelAdapter epgAdapter = (EpgChannelAdapter) this.adapter;
            EpgChannelAdapter.EpgViewHolder epgHolder = (EpgChannelAdapter.EpgViewHolder) this.holder;
            EPGChannel channel = (EPGChannel) this.model;

            if (hasFocus) {
                epgHolder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
                // 调用回调
                epgAdapter.onChannelSelect.invoke(channel, position, false, false);
            } else {
                epgHolder.itemView.setBackgroundResource(R.color.item_channel_bg);
            }
            break;
        }

    }
}
