/*
 * Loads the app info model and picks one swatch set from its puma_home_colors array by the current
 * theme. It then restyles a fixed list of Home view ids. Nav tiles get idle and focus shapes plus
 * text and icon recoloring; hero, row and card views get only a focus shape; an accent color
 * recolors three labels. Swatches are "#RRGGBB" strings, and any unparsable value counts as unset.
 * Any exception aborts the pass and leaves the rest of the views as they were.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.livestore.models.AppInfoModel;
import com.telvito.ThemeChooser;
import com.pumatv.one.R;

import storage.AppInfoLoader;

/** Applies server-delivered Puma Home swatches in one small Home-only pass. */
public final class PumaHomeColors {

    public static void apply(Activity activity) {
        try {
            AppInfoModel info = new AppInfoLoader(activity).getAppInfoModel();
            PumaHomeColorsConfig[] configs = info == null ? null : info.puma_home_colors;
            if (configs == null) {
                return;
            }
            // Maps the theme to an array index. Theme 4 uses entry 1; themes 2 and 3 use their own
            // number; themes 1, 5, 6 and 7 use theme minus 1 (for example, 6 gives 5); anything
            // else uses 0.
            int theme = ThemeChooser.currentTheme(activity);
            int index;
            if (theme == 4) {
                index = 1;
            } else if (theme == 2 || theme == 3) {
                index = theme;
            } else if (theme >= 1 && theme <= 7) {
                index = theme - 1;
            } else {
                index = 0;
            }
            // An array too short for the index, or a null entry, leaves every view unchanged.
            if (index >= configs.length || configs[index] == null) {
                return;
            }
            PumaHomeColorsConfig colors = configs[index];
            tile(activity.findViewById(R.id.ly_live), colors, true);
            tile(activity.findViewById(R.id.ly_movie), colors, true);
            tile(activity.findViewById(R.id.ly_series), colors, true);
            tile(activity.findViewById(R.id.ly_sports), colors, true);
            tile(activity.findViewById(R.id.ly_change), colors, true);
            tile(activity.findViewById(R.id.ly_setting), colors, true);
            tile(activity.findViewById(R.id.ly_reload), colors, true);
            tile(activity.findViewById(R.id.ly_exit), colors, true);
            tile(activity.findViewById(R.id.ly_discover), colors, true);

            // Hero and row actions only get a focus shape; their idle background stays.
            tile(activity.findViewById(R.id.btn_watch), colors, false);
            tile(activity.findViewById(R.id.btn_info), colors, false);
            tile(activity.findViewById(R.id.btn_my_list_t6), colors, false);
            tile(activity.findViewById(R.id.continue_panel), colors, false);
            tile(activity.findViewById(R.id.movies_view_all_t5), colors, false);
            tile(activity.findViewById(R.id.series_view_all_t5), colors, false);
            for (int id : new int[]{
                    R.id.trending_card_1, R.id.trending_card_2, R.id.trending_card_3, R.id.trending_card_4,
                    R.id.trending_card_5, R.id.trending_card_6, R.id.trending_card_7, R.id.trending_card_8,
                    R.id.trending_card_9, R.id.trending_card_10, R.id.trending_card_11, R.id.trending_card_12,
                    R.id.movie_card_1, R.id.movie_card_2, R.id.movie_card_3, R.id.movie_card_4, R.id.movie_card_5,
                    R.id.series_card_1, R.id.series_card_2, R.id.series_card_3, R.id.series_card_4, R.id.series_card_5}) {
                tile(activity.findViewById(id), colors, false);
            }

            // Only ids that resolve to TextViews are recolored, and only when the accent parses.
            int accent = color(colors.accent);
            if (accent != 0) {
                View genre = activity.findViewById(R.id.hero_meta_genre);
                if (genre instanceof TextView) {
                    ((TextView) genre).setTextColor(accent);
                }
                View movies = activity.findViewById(R.id.movies_view_all_t5);
                if (movies instanceof TextView) {
                    ((TextView) movies).setTextColor(accent);
                }
                View series = activity.findViewById(R.id.series_view_all_t5);
                if (series instanceof TextView) {
                    ((TextView) series).setTextColor(accent);
                }
            }
        } catch (Exception skipped) {
            // Colors are cosmetic; errors are ignored.
        }
    }

    /**
     * Builds a selector only when a focus or base color is set. The focus shape covers the
     * focused, pressed and selected states, and the base shape covers the default state. A missing
     * shape keeps the existing background, or transparent if there is none. When styled is false,
     * base is forced to 0, so idle looks stay. Styled tiles have their children recolored even if
     * the background is unchanged.
     */
    private static void tile(View view, PumaHomeColorsConfig colors, boolean styled) {
        if (view == null) {
            return;
        }
        int focus = color(colors.focus);
        int base = styled ? color(colors.button) : 0;
        if ((focus | base) != 0) {
            Drawable existing = view.getBackground();
            Drawable background = existing == null ? new ColorDrawable(Color.TRANSPARENT) : existing;
            Drawable normal = background;
            if (focus != 0) {
                normal = shape(view, focus);
            }
            Drawable selected = background;
            if (base != 0) {
                selected = shape(view, base);
            }
            StateListDrawable state = new StateListDrawable();
            state.addState(new int[]{android.R.attr.state_focused}, normal);
            state.addState(new int[]{android.R.attr.state_pressed}, normal);
            state.addState(new int[]{android.R.attr.state_selected}, normal);
            state.addState(new int[]{}, selected);
            // Padding is saved and restored because setBackground can replace it with the
            // drawable's padding.
            int start = view.getPaddingStart();
            int top = view.getPaddingTop();
            int end = view.getPaddingEnd();
            int bottom = view.getPaddingBottom();
            view.setBackground(state);
            view.setPaddingRelative(start, top, end, bottom);
        }
        if (styled) {
            children(view, color(colors.text), color(colors.icon));
        }
    }

    /**
     * colorShape gives a gradient only when the server color equals one of the section base colors
     * in PumaSectionColors; otherwise the fill is flat. Corners are 8dp, for example 16px at
     * density 2.
     */
    private static Drawable shape(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        PumaGradients.colorShape(drawable, color);
        drawable.setCornerRadius(8f * view.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Recolors the view itself and every descendant. TextViews get the text color and ImageViews a
     * color filter; a color of 0 skips that kind of view.
     */
    private static void children(View view, int textColor, int iconColor) {
        if (view == null) {
            return;
        }
        if (textColor != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        if (iconColor != 0 && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(iconColor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                children(group.getChildAt(i), textColor, iconColor);
            }
        }
    }

    /**
     * Accepts only "#RRGGBB": "#1A2B3C" parses to opaque 0xFF1A2B3C, while "#FF1A2B3C", "1A2B3C"
     * and null all give 0. Parsed values always carry alpha 0xFF and so are never 0, which lets
     * callers treat 0 as unset.
     */
    private static int color(String value) {
        return value != null && value.matches("^#[0-9A-Fa-f]{6}$") ? Color.parseColor(value) : 0;
    }
}
