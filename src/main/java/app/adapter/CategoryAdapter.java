/*
 * Shows channel categories as a list or, in grid mode, as tiles, each with a name and a channel
 * count taken from RealmController. Positions 0 to 4, and those after the block of groups, are
 * looked up as categories. The positions in between map to AppInfoLoader's group names and count
 * the channels whose ids that group lists. ItemFocusListener's mode-1 branch handles focus using
 * gridMode and skipFocus from here, and selectedIndex picks the row drawn in yellow.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.glass.PumaGradients;
import com.fenvozo.glass.PumaSectionColors;
import com.fenvozo.glass.PumaUiColors;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import java.util.List;

import io.realm.RealmResults;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import storage.AppInfoLoader;
import storage.RealmController;

public final class CategoryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<CategoryModel> categories;
    public Function3<CategoryModel, Integer, Boolean, Unit> onCategoryClick;
    public boolean includeAll;
    /**
     * Starts true, so ItemFocusListener ignores the first focus gain in list mode and then clears
     * the flag. Grid mode never reads it.
     */
    public boolean skipFocus = true;
    public int selectedIndex;
    public boolean gridMode;
    public AppInfoLoader appInfoLoader;
    /**
     * Holds only the result of the most recent bind. It is written and then read within
     * onBindViewHolder and is not kept per row.
     */
    public RealmResults<EPGChannel> channels;

    public CategoryAdapter(Context context, List<CategoryModel> categories, boolean includeAll, boolean grid, int selected, Function3<CategoryModel, Integer, Boolean, Unit> onCategoryClick) {
        this.context = context;
        this.categories = categories;
        this.onCategoryClick = onCategoryClick;
        this.includeAll = includeAll;
        this.selectedIndex = selected;
        this.gridMode = grid;
        appInfoLoader = new AppInfoLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.gridMode) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_live_category_grid, parent, false));
        }

        // Only list rows are resized after inflation; grid tiles keep their layout size.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_category, parent, false);
        // 调整分类项尺寸
        PumaGradients.categorySize(itemView);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        CategoryModel category = this.categories.get(position);
        viewHolder.nameView.setText(category.getName());

        // With g group names, positions 5 to g+4 are groups and every other position is a
        // category. For g = 3, positions 0-4 and 8 onward query by category, while positions 5, 6
        // and 7 take group indexes 0, 1 and 2.
        if (position <= 4 || position >= appInfoLoader.getGroupNames().size() + 5) {
            channels = RealmController.getInstance().getChannelsByCategory(category, "", includeAll, 0);
        } else {
            if (appInfoLoader.getGroupNames().size() > 0) {
                String group = appInfoLoader.getGroupNames().get(position - 5);
                List<String> channelIds = appInfoLoader.getGroupChannelIds(group);
                channels = RealmController.getInstance().getChannelsByIds(channelIds, "");
            }
        }

        if (this.gridMode) {
            // Grid tiles show text such as "12 channels"; list rows show the bare number "12".
            viewHolder.countView.setText(channels.size() + " channels");
        } else {
            viewHolder.countView.setText(String.valueOf(channels.size()));
        }

        // The first row never shows a count. Other positions set the view visible again, so a
        // recycled row regains its count.
        if (position == 0) {
            viewHolder.countView.setVisibility(View.GONE);
        } else {
            viewHolder.countView.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnFocusChangeListener(new ItemFocusListener(this, viewHolder, category, position, 1));
        viewHolder.itemView.setOnClickListener(new ModelClickListener(this, position, category, 4));

        // ★ 选中项（第 0 项除外）显示黄色，其余白色
        if (this.selectedIndex == position && position != 0) {
            PumaUiColors.setText(
                    viewHolder.nameView,
                    PumaSectionColors.selectedColor(context.getResources(), R.color.yellow));

            PumaUiColors.setText(
                    viewHolder.countView,
                    PumaSectionColors.selectedColor(context.getResources(), R.color.yellow));
        } else {
            PumaUiColors.setText(
                    viewHolder.nameView,
                    PumaSectionColors.selectedColor(context.getResources(), R.color.white));

            PumaUiColors.setText(
                    viewHolder.countView,
                    PumaSectionColors.selectedColor(context.getResources(), R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView countView;
        public TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_name);
            this.countView = view.findViewById(R.id.txt_count);
        }
    }
}
