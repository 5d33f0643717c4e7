package app.adapter;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import util.DeviceId;

/**
 * A single focus listener serves three adapters, chosen by mode: 0 is catch-up, 1 is category, and
 * any other value is an EPG channel.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final int mode;

    public final RecyclerView.Adapter adapter;
    public final Object item;
    public final Object extra;
    public final int position;

    /**
     * With this constructor, item holds the ViewHolder and extra holds the model. The catch-up
     * constructor stores them the other way round, and onFocusChange reads each field by mode.
     */
    public ItemFocusListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, Object item, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = holder;
        this.extra = item;
        this.position = position;
    }

    public ItemFocusListener(CatchUpAdapter adapter, CatchUpEpg epg, int position, CatchUpAdapter.CatchUpViewHolder holder) {
        this.mode = 0;

        this.adapter = adapter;
        this.item = epg;
        this.position = position;
        this.extra = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
        case 0:
            CatchUpAdapter catchUpAdapter = (CatchUpAdapter) this.adapter;
            CatchUpEpg catchUpEpg = (CatchUpEpg) this.item;
            int pos = this.position;
            CatchUpAdapter.CatchUpViewHolder holder = (CatchUpAdapter.CatchUpViewHolder) this.extra;

            if (hasFocus) {
                // Focus goes through the same callback a click uses, with false as the flag, so
                // moving focus also reports the program.
                catchUpAdapter.onProgramClick.invoke(catchUpEpg, pos, false);
                holder.itemView.setBackgroundResource(R.drawable.live_teim_focus_bg);
                holder.descriptionView.setText(DeviceId.formatText(catchUpEpg.getDescription()));
                // The description is shown only when it is non-empty. A null description would
                // throw here.
                if (!catchUpEpg.getDescription().isEmpty()) {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
            } else {
                // "#00FFFFFF" has an alpha of 00, so the row background becomes fully transparent.
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.descriptionView.setVisibility(View.GONE);
            }
            break;

        case 1:
            CategoryAdapter categoryAdapter = (CategoryAdapter) this.adapter;
            CategoryAdapter.CategoryViewHolder catHolder = (CategoryAdapter.CategoryViewHolder) this.item;
            CategoryModel category = (CategoryModel) this.extra;
            int index = this.position;

            if (hasFocus) {
                if (categoryAdapter.gridMode) {
                    catHolder.nameView.setSelected(true);
                    categoryAdapter.onCategoryClick.invoke(category, index, false);
                    catHolder.itemView.setBackgroundResource(R.drawable.item_channel_grid_selected_bg);
                } else {
                    // skipFocus starts true in CategoryAdapter. The first focus in list mode is
                    // dropped without a callback or highlight, and only that one is dropped
                    // because the flag is cleared. Grid mode never checks it.
                    if (categoryAdapter.skipFocus) {
                        categoryAdapter.skipFocus = false;
                        return;
                    }
                    catHolder.nameView.setSelected(true);
                    categoryAdapter.onCategoryClick.invoke(category, index, false);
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

        // Every mode other than 0 and 1 lands here and expects an EpgChannelAdapter.
        default: // EPG
            EpgChannelAdapter epgAdapter = (EpgChannelAdapter) this.adapter;
            RecyclerView.ViewHolder epgHolder = (EpgChannelAdapter.EpgViewHolder) this.item;
            EPGChannel channel = (EPGChannel) this.extra;
            int position = this.position;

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
