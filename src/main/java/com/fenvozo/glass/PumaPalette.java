/*
 * Applies colours from the static fields of PumaSectionColors to views and moves focus on TV-style
 * screens. style reads a bit mask and runs one colour step per set bit. sortFocus picks a gradient
 * pair from the view's focus state and writes it into the view's layered background. dialogChoice
 * walks a view tree and tints check marks, button marks and list selectors. The methods share no
 * state of their own; each reads the colour fields when it is called, and a zero colour usually
 * means "leave as is".
 */
package com.fenvozo.glass;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.pumatv.one.R;

public final class PumaPalette {

    /**
     * Each bit runs on its own, so bits can be combined, and they run in ascending order. For
     * example, flags 0x5 first calls state with a button colour of 0 and the focus colour, then
     * calls label with the accent colour.
     */
    public static void style(View view, int flags) {
        if (view == null) return;

        if ((flags & 0x1) != 0) {
            PumaUiColors.state(view, 0,
                    PumaSectionColors.focus);
        }

        if ((flags & 0x2) != 0) PumaUiColors.primary(view);

        if ((flags & 0x4) != 0) {
            PumaUiColors.label(view, PumaSectionColors.accent);
        }

        // View.getForeground exists only from API 23 (M). mutate() gives this view its own
        // drawable state, so the tint does not spread to other views that share the same drawable.
        if ((flags & 0x8) != 0
                && PumaSectionColors.focus != 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable foreground = view.getForeground();
            if (foreground != null) {
                foreground.mutate().setTint(PumaSectionColors.focus);
            }
        }

        if ((flags & 0x10) != 0) {
            PumaUiColors.tint(view, PumaSectionColors.accent);
        }

        if ((flags & 0x20) != 0
                && view instanceof ImageView
                && PumaSectionColors.accent != 0) {
            ((ImageView) view).setColorFilter(PumaSectionColors.accent);
        }

        if ((flags & 0x40) != 0) {
            PumaUiColors.label(view, PumaSectionColors.selected_text);
        }

        // Treats the view as a settings row. It colours the row's states, its txt_setting label
        // and, when an icon colour is set, its image_setting icon.
        if ((flags & 0x80) != 0) {
            PumaUiColors.state(view, PumaSectionColors.button,
                    PumaSectionColors.focus);
            PumaUiColors.label(view.findViewById(R.id.txt_setting),
                    PumaSectionColors.text);

            View imageView = view.findViewById(R.id.image_setting);
            if (imageView instanceof ImageView
                    && PumaSectionColors.icon != 0) {
                ((ImageView) imageView).setColorFilter(
                        PumaSectionColors.icon);
            }
        }

        if ((flags & 0x100) != 0) {
            PumaUiColors.tint(view, PumaSectionColors.progress);
        }
    }

    /**
     * Returns true only when some view actually took focus. It returns false when the view is not
     * a shown LiveVerticalGridView or its adapter is missing or empty.
     */
    public static boolean firstCategory(View list) {
        if (!(list instanceof LiveVerticalGridView) || !list.isShown()) {
            return false;
        }

        RecyclerView.Adapter adapter =
                ((LiveVerticalGridView) list).getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) return false;

        LiveVerticalGridView grid = (LiveVerticalGridView) list;
        // FOCUS_AFTER_DESCENDANTS lets the grid's children take focus before the grid itself.
        grid.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        grid.setSelectedPosition(0);

        RecyclerView.LayoutManager layoutManager =
                grid.getLayoutManager();
        // Position 0 may not be laid out yet, so findViewByPosition can return null. In that case
        // the loop below gives focus to the first shown child that accepts it.
        View first = layoutManager == null
                ? null : layoutManager.findViewByPosition(0);
        if (first != null && first.requestFocus()) {
            return true;
        }

        int count = grid.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = grid.getChildAt(index);
            if (child != null && child.isShown()
                    && child.requestFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page colour of 0 means "no override". For example, prefer(5, 0) gives 5 and prefer(5, 7)
     * gives 7.
     */
    public static int prefer(int theme, int page) {
        return page == 0 ? theme : page;
    }

    /**
     * When focused, uses the sort focus pair and falls back to the general focus pair if
     * sort_focus is 0. When not focused, uses the sort pair and falls back to the dropdown pair.
     * If the chosen start colour is still 0, nothing changes.
     */
    public static void sortFocus(View view) {
        int background;
        int end;
        if (view.isFocused()) {
            background = PumaSectionColors.sort_focus;
            end = PumaSectionColors.sort_focus_end;
            if (background == 0) {
                background = PumaSectionColors.focus;
                end = PumaSectionColors.focus_end;
            }
        } else {
            background = PumaSectionColors.sort_bg;
            end = PumaSectionColors.sort_end;
            if (background == 0) {
                background = PumaSectionColors.dropdown_bg;
                end = PumaSectionColors.dropdown_end;
            }
        }

        if (background == 0) return;

        Drawable drawable =
                view.getBackground();
        if (drawable == null) return;

        // mutate() comes before getCurrent(), so for a state-based background only the drawable
        // for the current state is edited, on a copy the view owns.
        drawable = drawable.mutate().getCurrent();
        // Only a GradientDrawable in the first layer is recoloured. Any other shape is left alone.
        if (drawable instanceof LayerDrawable) {
            Drawable first =
                    ((LayerDrawable) drawable).getDrawable(0);
            if (first instanceof GradientDrawable) {
                PumaGradients.setSafe(
                        (GradientDrawable) first, background, end);
            }
        }
    }

    /**
     * Recurses depth-first through the tree. A ListView is also a ViewGroup, so after its selector
     * is tinted, its attached rows are visited too.
     */
    public static void dialogChoice(View view) {
        if (view == null) return;

        if (view instanceof CompoundButton
                && PumaSectionColors.accent != 0) {
            ((CompoundButton) view).setButtonTintList(
                    ColorStateList.valueOf(PumaSectionColors.accent));
        }

        if (view instanceof CheckedTextView
                && PumaSectionColors.accent != 0) {
            ((CheckedTextView) view).setCheckMarkTintList(
                    ColorStateList.valueOf(PumaSectionColors.accent));
        }

        if (view instanceof ListView
                && PumaSectionColors.focus != 0) {
            Drawable selector =
                    ((ListView) view).getSelector();
            if (selector != null) {
                selector.mutate().setTint(
                        PumaSectionColors.focus);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int index = 0; index < count; index++) {
                dialogChoice(group.getChildAt(index));
            }
        }
    }
}
