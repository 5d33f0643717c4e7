/*
 * Applies the colours held in the static fields of PumaSectionColors to buttons, cards, detail and
 * home screens, dialogs and text views, and moves the first D-pad focus into the browse grids.
 * Most public methods find views by id and pass them to four helpers. state builds a
 * focus/press/select background selector, tint recolours an existing background, label sets a text
 * colour, and children pushes a text colour through a whole subtree. A colour of 0 means "not
 * configured" and skips that change, so nothing visible happens until the fields have been filled
 * in; standardDialog calls PumaSectionColors.init first for that reason.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.pumatv.one.R;

public final class PumaUiColors {

    /**
     * Any other id gets a focus-only background in the shared focus colour and no text colour. The
     * two dialog ids use their own colour pair instead. Passing 0 as the normal colour makes state
     * keep the view's current background as the unfocused layer.
     */
    public static void button(View view) {
        if (view == null) {
            return;
        }
        int normal = PumaSectionColors.focus;
        int text = 0;
        int id = view.getId();
        if (id == R.id.btn_ok) {
            normal = PumaSectionColors.dialog_ok_bg;
            text = PumaSectionColors.dialog_ok_text;
        } else if (id == R.id.btn_cancel) {
            normal = PumaSectionColors.dialog_cancel_bg;
            text = PumaSectionColors.dialog_cancel_text;
        }
        state(view, 0, normal);
        children(view, text);
    }

    /**
     * Makes the card reachable by D-pad and recolours its rating badge and progress bar. A card
     * without those children is fine, because tint and label ignore null views and the seek bar is
     * only touched when it really is a ProgressBar.
     */
    public static void card(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        View rating = view.findViewById(R.id.txt_rating);
        tint(rating, PumaSectionColors.rating_bg);
        label(rating, PumaSectionColors.rating_text);
        View seek = view.findViewById(R.id.seekBar);
        if (seek instanceof ProgressBar
                && PumaSectionColors.progress != 0) {
            ((ProgressBar) seek).setProgressTintList(
                    ColorStateList.valueOf(PumaSectionColors.progress));
        }
    }

    /**
     * Works depth-first and includes the root itself, so every TextView at any depth gets the
     * colour, while other views are only walked through. A text colour of 0 returns at once.
     */
    public static void children(View view, int text) {
        if (view == null || text == 0) {
            return;
        }
        label(view, text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                children(group.getChildAt(i), text);
            }
        }
    }

    /**
     * root must not be null, because it is dereferenced directly; detailsActivity is the
     * null-tolerant entry point. Play gets primary styling and the other buttons get the default
     * focus-only style.
     */
    public static void details(View root) {
        primary(root.findViewById(R.id.btn_play));
        button(root.findViewById(R.id.btn_trailer));
        button(root.findViewById(R.id.btn_more_sources));
        button(root.findViewById(R.id.btn_fav));
        button(root.findViewById(R.id.btn_show_cast));
        button(root.findViewById(R.id.btn_back));
        // btn_view keeps its own background shape and only has its colour changed.
        tint(root.findViewById(R.id.btn_view), PumaSectionColors.detail_accent);
        label(root.findViewById(R.id.btn_show_cast), PumaSectionColors.accent);
        // Unlike card, which tints the existing badge background, this replaces the badge
        // background with a new shape in rating_bg.
        View rating = root.findViewById(R.id.txt_rating);
        if (rating != null && PumaSectionColors.rating_bg != 0) {
            rating.setBackground(PumaSectionColors.shape(rating, PumaSectionColors.rating_bg));
            label(rating, PumaSectionColors.rating_text);
        }
        View star = root.findViewById(R.id.rating_bar);
        if (star instanceof RatingBar && PumaSectionColors.star != 0) {
            ((RatingBar) star).setProgressTintList(ColorStateList.valueOf(PumaSectionColors.star));
        }
    }

    public static void detailsActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // android.R.id.content is the frame that holds the layout set with setContentView, so
        // every id looked up by details lies below it.
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        details(root);
    }

    /**
     * PumaSectionColors.shape must return a GradientDrawable, or the cast throws. The stroke is
     * 2dp converted to pixels and truncated. For example, at density 1.5 it is (int) 3.0 = 3 px,
     * and at density 2.625 it is (int) 5.25 = 5 px.
     */
    public static Drawable focusShape(View view, int color) {
        GradientDrawable focused = (GradientDrawable) PumaSectionColors.shape(view, color);
        focused.setStroke((int) (2 * view.getResources().getDisplayMetrics().density),
                Color.WHITE);
        return focused;
    }

    /**
     * Returns whether some view took focus. Movie and series grids that do not already hold focus
     * select position 0 and try to focus its item view. If item 0 is not laid out yet or refuses
     * focus, the code falls through and focuses the grid itself.
     */
    public static boolean focusTarget(final View root) {
        if (root == null) {
            return false;
        }
        if (root.getId() == R.id.recycler_category) {
            return PumaPalette.firstCategory(root);
        }
        if (root instanceof LiveVerticalGridView
                && (root.getId() == R.id.recycler_movie || root.getId() == R.id.recycler_series)
                && !root.hasFocus()) {
            LiveVerticalGridView grid = (LiveVerticalGridView) root;
            RecyclerView.Adapter adapter = grid.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                grid.setSelectedPosition(0);
                RecyclerView.LayoutManager layout = grid.getLayoutManager();
                // findViewByPosition returns null when item 0 has no view in the current layout,
                // for example when the adapter was filled but the next layout pass has not run
                // yet.
                View first = layout != null ? layout.findViewByPosition(0) : null;
                if (first != null && first.requestFocus()) {
                    return true;
                }
            }
        }
        return root.requestFocus();
    }

    /**
     * root must be non-null. The colouring matches homeDynamic, plus primary styling for the watch
     * button.
     */
    public static void home(View root) {
        primary(root.findViewById(R.id.btn_watch));
        label(root.findViewById(R.id.hero_meta_genre), PumaSectionColors.accent);
        label(root.findViewById(R.id.continue_meta_a), PumaSectionColors.accent);
        tint(root.findViewById(R.id.continue_progress_fill), PumaSectionColors.progress);
        // continue_time_left is treated as a badge, so it gets both a background tint and a text
        // colour.
        tint(root.findViewById(R.id.continue_time_left), PumaSectionColors.progress_badge_bg);
        label(root.findViewById(R.id.continue_time_left), PumaSectionColors.progress_badge_text);
        tint(root.findViewById(R.id.hero_rating), PumaSectionColors.rating_bg);
        label(root.findViewById(R.id.hero_rating_value), PumaSectionColors.rating_text);
    }

    public static void homeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            home(root);
        }
    }

    /**
     * Gives the same colouring as home without restyling btn_watch, so the watch button's current
     * background is left unchanged.
     */
    public static void homeDynamic(View root) {
        label(root.findViewById(R.id.hero_meta_genre), PumaSectionColors.accent);
        label(root.findViewById(R.id.continue_meta_a), PumaSectionColors.accent);
        tint(root.findViewById(R.id.continue_progress_fill), PumaSectionColors.progress);
        tint(root.findViewById(R.id.continue_time_left), PumaSectionColors.progress_badge_bg);
        label(root.findViewById(R.id.continue_time_left), PumaSectionColors.progress_badge_text);
        tint(root.findViewById(R.id.hero_rating), PumaSectionColors.rating_bg);
        label(root.findViewById(R.id.hero_rating_value), PumaSectionColors.rating_text);
    }

    public static void homeDynamicActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            homeDynamic(root);
        }
    }

    /**
     * activity must be non-null. The movie grid is preferred over the series grid. Nothing happens
     * in touch mode or while the grid has no items, because there is no item to focus.
     */
    public static void initial(Activity activity) {
        View grid = activity.findViewById(R.id.recycler_movie);
        if (grid == null) {
            grid = activity.findViewById(R.id.recycler_series);
        }
        if (grid == null || grid.isInTouchMode()) {
            return;
        }
        if (grid instanceof LiveVerticalGridView) {
            RecyclerView.Adapter adapter = ((LiveVerticalGridView) grid).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                focusTarget(grid);
            }
        }
    }

    /**
     * A null view or a view that is not a TextView is skipped without error.
     */
    public static void label(View view, int color) {
        if (color != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * If primary_bg is 0, state keeps the button's existing background for the unfocused layer and
     * only adds the focus colour.
     */
    public static void primary(View button) {
        state(button, PumaSectionColors.primary_bg, PumaSectionColors.focus);
        children(button, PumaSectionColors.primary_text);
    }

    /**
     * target must be non-null. The resource is applied first, and PumaColorRow instances skip the
     * extra PumaSectionColors.row pass.
     */
    public static void rowResource(View target, int resId) {
        target.setBackgroundResource(resId);
        if (!(target instanceof PumaColorRow)) {
            PumaSectionColors.row(target, resId);
        }
    }

    /**
     * Exactly one incoming colour value is swapped for selected_text, and only when selected_text
     * is configured. Every other colour passes through unchanged.
     */
    public static void setText(TextView view, int color) {
        if (color == -5227303 && PumaSectionColors.selected_text != 0) {
            color = PumaSectionColors.selected_text;
        }
        view.setTextColor(color);
    }

    public static void sort(View root) {
        if (root == null) {
            return;
        }
        label(root.findViewById(R.id.txt_name), PumaSectionColors.sort_text);
    }

    public static void standardDialog(Dialog dialog) {
        // Loads the colour fields from the dialog's context before any of them are read below.
        PumaSectionColors.init(dialog.getContext());
        // button1, button2 and button3 are the platform ids for an AlertDialog's positive,
        // negative and neutral buttons.
        View ok = dialog.findViewById(android.R.id.button1);
        state(ok, 0, PumaSectionColors.dialog_ok_bg);
        label(ok, PumaSectionColors.dialog_ok_text);
        View cancel = dialog.findViewById(android.R.id.button2);
        state(cancel, 0, PumaSectionColors.dialog_cancel_bg);
        label(cancel, PumaSectionColors.dialog_cancel_text);
        // The neutral button gets only the shared focus colour and no text colour.
        state(dialog.findViewById(android.R.id.button3), 0, PumaSectionColors.focus);
        Window window = dialog.getWindow();
        if (window != null) {
            PumaPalette.dialogChoice(window.getDecorView());
        }
    }

    /**
     * Does nothing when both colours are 0. The unfocused layer is a new shape in normal when one
     * is given, otherwise the current background, or transparent when there is none. The focused
     * colour falls back to normal. For example, state(v, 0, F) keeps v's current background and
     * shows F with a stroke when focused; state(v, N, 0) uses N for both layers, and only the
     * stroke marks focus.
     */
    public static void state(View view, int normal, int focused) {
        if (view == null || (normal | focused) == 0) {
            return;
        }
        Drawable base = view.getBackground();
        if (base == null) {
            base = new ColorDrawable(Color.TRANSPARENT);
        }
        if (normal != 0) {
            base = PumaSectionColors.shape(view, normal);
        }
        int normal_focus = focused;
        if (normal_focus == 0) {
            normal_focus = normal;
        }
        if (normal_focus != 0) {
            // A StateListDrawable uses the first entry whose states match, so the empty state set
            // has to be added last as the catch-all. Each state gets its own focusShape instance.
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_focused},
                    focusShape(view, normal_focus));
            selector.addState(new int[]{android.R.attr.state_pressed},
                    focusShape(view, normal_focus));
            selector.addState(new int[]{android.R.attr.state_selected},
                    focusShape(view, normal_focus));
            selector.addState(new int[0], base);
            // setBackground may reset padding, so keep the original values
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackground(selector);
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * mutate() gives this view its own copy of the drawable state, so the tint does not spread to
     * other views that share the same drawable resource. Views without a background are left
     * alone.
     */
    public static void tint(View view, int color) {
        if (view == null || color == 0) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setTint(color);
        }
    }
}
