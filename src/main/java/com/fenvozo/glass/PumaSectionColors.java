/*
 * Loads one process-wide palette for the home and section screens from the per-theme color configs
 * in the stored app info, then restyles views with it. init resets every field to its unset value,
 * picks the config slot for the current theme, parses each hex color and percentage opacity, and
 * derives several colors from base ones when they are missing. The public methods read these
 * static fields and skip any step whose color is still 0. controls finds a fixed set of views and
 * hands each to row, text or spinner; row and spinner build their backgrounds from the focus and
 * dropdown colors.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvozo.livestore.models.AppInfoModel;
import com.telvito.ThemeChooser;
import com.pumatv.one.R;

import storage.AppInfoLoader;

public final class PumaSectionColors {

    /**
     * Colors are opaque ARGB ints from parse, and 0 means unset; a real color is never 0 because
     * parse always returns full alpha.
     */
    public static int focus, selected_text, rating_bg, rating_text, dropdown_bg, sort_text;
    /**
     * The *_opacity fields hold an alpha from 0 to 255, or -1 when unset, so 0 is a valid, fully
     * transparent value for them.
     */
    public static int button, text, icon, accent, clock_opacity, date_opacity, weather_opacity, vpn_opacity, expiry_opacity;
    public static int primary_bg, primary_text, dialog_ok_bg, dialog_ok_text, dialog_cancel_bg, dialog_cancel_text;
    public static int progress, progress_badge_bg, progress_badge_text, detail_accent, star;

    /**
     * Second colors that go with a single color above; for example, spinner passes dropdown_end
     * together with dropdown_bg to PumaGradients.setSafe. They are also 0 when unset.
     */
    public static int button_end, focus_end, primary_end;
    public static int info_start, info_end, content_start, content_end, dropdown_end;
    public static int sort_bg, sort_end, sort_focus, sort_focus_end, rating_end;
    public static int dialog_ok_end, dialog_cancel_end, progress_badge_end;

    /**
     * Start and end color pairs; both stay 0 unless the config gives them.
     */
    public static int logo_start, logo_end;
    public static int clock_start, clock_end, date_start, date_end;
    public static int weather_start, weather_end, vpn_start, vpn_end, expiry_start, expiry_end;
    public static int trending_start, trending_end, continue_start, continue_end;
    public static int recent_movies_start, recent_movies_end, recent_series_start, recent_series_end;
    public static int featured_start, featured_end, hero_start, hero_end;
    public static int nav_live_start, nav_live_end, nav_movie_start, nav_movie_end;
    public static int nav_series_start, nav_series_end, nav_sports_start, nav_sports_end;
    public static int nav_discover_start, nav_discover_end, nav_change_start, nav_change_end;
    public static int nav_setting_start, nav_setting_end, nav_reload_start, nav_reload_end;
    public static int nav_exit_start, nav_exit_end;
    public static int hero_watch_start, hero_watch_end, hero_list_start, hero_list_end;
    public static int hero_info_start, hero_info_end;

    /**
     * Every field is reset before loading, so calling this again after a theme change keeps
     * nothing from the previous palette where the new config has no value.
     */
    public static void init(Context context) {
        // -1 marks an opacity as unset, since 0 is a valid alpha.
        clock_opacity = -1;
        date_opacity = -1;
        weather_opacity = -1;
        vpn_opacity = -1;
        expiry_opacity = -1;
        focus = selected_text = rating_bg = rating_text = dropdown_bg = sort_text = 0;
        button = text = icon = accent = primary_bg = primary_text = 0;
        dialog_ok_bg = dialog_ok_text = dialog_cancel_bg = dialog_cancel_text = 0;
        progress = progress_badge_bg = progress_badge_text = detail_accent = star = 0;
        button_end = focus_end = primary_end = info_start = info_end = 0;
        content_start = content_end = dropdown_end = sort_bg = sort_end = 0;
        sort_focus = sort_focus_end = rating_end = dialog_ok_end = dialog_cancel_end = 0;
        progress_badge_end = logo_start = logo_end = clock_start = clock_end = 0;
        date_start = date_end = weather_start = weather_end = vpn_start = vpn_end = 0;
        expiry_start = expiry_end = trending_start = trending_end = continue_start = continue_end = 0;
        recent_movies_start = recent_movies_end = recent_series_start = recent_series_end = 0;
        featured_start = featured_end = hero_start = hero_end = 0;
        nav_live_start = nav_live_end = nav_movie_start = nav_movie_end = 0;
        nav_series_start = nav_series_end = nav_sports_start = nav_sports_end = 0;
        nav_discover_start = nav_discover_end = nav_change_start = nav_change_end = 0;
        nav_setting_start = nav_setting_end = nav_reload_start = nav_reload_end = 0;
        nav_exit_start = nav_exit_end = 0;
        hero_watch_start = hero_watch_end = hero_list_start = hero_list_end = 0;
        hero_info_start = hero_info_end = 0;
        // Loading and parsing share one try, so any failure leaves the palette partly or wholly
        // unset instead of reaching the caller.
        try {
            AppInfoModel info = new AppInfoLoader(context).getAppInfoModel();
            // Without app info or a color array, the method returns with every field still at its
            // reset value.
            if (info == null || info.puma_home_colors == null) return;
            int theme = ThemeChooser.currentTheme(context);
            // Themes 2 and 3 keep their own slot, theme 4 uses slot 1, the rest are shifted down by one
            int slot = theme == 4 ? 1 : (theme == 2 || theme == 3 ? theme : (theme >= 1 && theme <= 7 ? theme - 1 : 0));
            // A slot past the end of the array gives null and an unchanged reset palette; for
            // example, theme 7 maps to slot 6, which is absent when there are only 5 configs.
            // Themes outside 1 to 7 all use slot 0.
            PumaHomeColorsConfig c = slot < info.puma_home_colors.length
                    ? info.puma_home_colors[slot] : null;
            if (c == null) return;
            // Every color below goes through parse, so a missing or malformed string yields 0.
            clock_opacity = opacity(c.clock_opacity);
            date_opacity = opacity(c.date_opacity);
            weather_opacity = opacity(c.weather_opacity);
            vpn_opacity = opacity(c.vpn_opacity);
            expiry_opacity = opacity(c.expiry_opacity);
            focus = parse(c.focus);
            selected_text = parse(c.selected_text);
            rating_bg = parse(c.rating_bg);
            rating_text = parse(c.rating_text);
            dropdown_bg = parse(c.dropdown_bg);
            sort_text = parse(c.sort_text);
            button = parse(c.button);
            text = parse(c.text);
            icon = parse(c.icon);
            accent = parse(c.accent);
            primary_bg = parse(c.primary_bg);
            primary_text = parse(c.primary_text);
            dialog_ok_bg = parse(c.dialog_ok_bg);
            dialog_ok_text = parse(c.dialog_ok_text);
            dialog_cancel_bg = parse(c.dialog_cancel_bg);
            dialog_cancel_text = parse(c.dialog_cancel_text);
            progress = parse(c.progress);
            progress_badge_bg = parse(c.progress_badge_bg);
            progress_badge_text = parse(c.progress_badge_text);
            detail_accent = parse(c.detail_accent);
            star = parse(c.star);
            button_end = parse(c.button_end);
            focus_end = parse(c.focus_end);
            primary_end = parse(c.primary_end);
            info_start = parse(c.info_start);
            info_end = parse(c.info_end);
            content_start = parse(c.content_start);
            content_end = parse(c.content_end);
            dropdown_end = parse(c.dropdown_end);
            sort_bg = parse(c.sort_bg);
            sort_end = parse(c.sort_end);
            sort_focus = parse(c.sort_focus);
            sort_focus_end = parse(c.sort_focus_end);
            rating_end = parse(c.rating_end);
            dialog_ok_end = parse(c.dialog_ok_end);
            dialog_cancel_end = parse(c.dialog_cancel_end);
            progress_badge_end = parse(c.progress_badge_end);
            logo_start = parse(c.logo_start);
            logo_end = parse(c.logo_end);
            clock_start = parse(c.clock_start);
            clock_end = parse(c.clock_end);
            date_start = parse(c.date_start);
            date_end = parse(c.date_end);
            weather_start = parse(c.weather_start);
            weather_end = parse(c.weather_end);
            vpn_start = parse(c.vpn_start);
            vpn_end = parse(c.vpn_end);
            expiry_start = parse(c.expiry_start);
            expiry_end = parse(c.expiry_end);
            trending_start = parse(c.trending_start);
            trending_end = parse(c.trending_end);
            continue_start = parse(c.continue_start);
            continue_end = parse(c.continue_end);
            recent_movies_start = parse(c.recent_movies_start);
            recent_movies_end = parse(c.recent_movies_end);
            recent_series_start = parse(c.recent_series_start);
            recent_series_end = parse(c.recent_series_end);
            featured_start = parse(c.featured_start);
            featured_end = parse(c.featured_end);
            hero_start = parse(c.hero_start);
            hero_end = parse(c.hero_end);
            nav_live_start = parse(c.nav_live_start);
            nav_live_end = parse(c.nav_live_end);
            nav_movie_start = parse(c.nav_movie_start);
            nav_movie_end = parse(c.nav_movie_end);
            nav_series_start = parse(c.nav_series_start);
            nav_series_end = parse(c.nav_series_end);
            nav_sports_start = parse(c.nav_sports_start);
            nav_sports_end = parse(c.nav_sports_end);
            nav_discover_start = parse(c.nav_discover_start);
            nav_discover_end = parse(c.nav_discover_end);
            nav_change_start = parse(c.nav_change_start);
            nav_change_end = parse(c.nav_change_end);
            nav_setting_start = parse(c.nav_setting_start);
            nav_setting_end = parse(c.nav_setting_end);
            nav_reload_start = parse(c.nav_reload_start);
            nav_reload_end = parse(c.nav_reload_end);
            nav_exit_start = parse(c.nav_exit_start);
            nav_exit_end = parse(c.nav_exit_end);
            hero_watch_start = parse(c.hero_watch_start);
            hero_watch_end = parse(c.hero_watch_end);
            hero_list_start = parse(c.hero_list_start);
            hero_list_end = parse(c.hero_list_end);
            hero_info_start = parse(c.hero_info_start);
            hero_info_end = parse(c.hero_info_end);

            // Fallbacks run only after every field is parsed, so the base colors focus, text,
            // accent and button are already known. If the base is also 0, the derived color stays
            // 0. Example: with no primary_bg and focus #336699, primary_bg gets the same value as
            // focus.
            if (primary_bg == 0) primary_bg = focus;
            if (primary_text == 0) primary_text = text;
            if (dialog_ok_bg == 0) dialog_ok_bg = focus;
            if (dialog_ok_text == 0) dialog_ok_text = text;
            if (dialog_cancel_bg == 0) dialog_cancel_bg = focus;
            if (dialog_cancel_text == 0) dialog_cancel_text = text;
            if (progress == 0) progress = accent;
            if (progress_badge_bg == 0) progress_badge_bg = button;
            if (progress_badge_text == 0) progress_badge_text = text;
            if (detail_accent == 0) detail_accent = button;
            if (star == 0) star = accent;
            if (dropdown_bg == 0) dropdown_bg = focus;
        } catch (Throwable ignored) {
            Log.w("PumaColors", "Unable to load section palette");
        }
    }

    /**
     * Only the strings 0 to 100 are accepted, with no leading zeros or spaces, so "05" or "101"
     * give -1. The percentage becomes an alpha rounded to nearest: 50 gives (50*255+50)/100 = 128,
     * 100 gives 255, and 0 gives 0.
     */
    private static int opacity(String value) {
        if (value == null || !value.matches("^(100|[1-9]?[0-9])$")) return -1;
        return (Integer.parseInt(value) * 255 + 50) / 100;
    }

    /**
     * Only the #RRGGBB form is accepted, so #AARRGGBB, color names or short forms give 0.
     * Color.parseColor adds full alpha, so #000000 becomes 0xFF000000 and stays distinct from the
     * 0 that means unset.
     */
    private static int parse(String value) {
        return value != null && value.matches("^#[0-9A-Fa-f]{6}$")
                ? Color.parseColor(value) : 0;
    }

    /**
     * Only the yellow resource is replaced, and only when selected_text is configured; any other
     * id is read from resources unchanged.
     */
    public static int selectedColor(Resources resources, int id) {
        return id == R.color.yellow && selected_text != 0 ? selected_text : resources.getColor(id);
    }

    /**
     * Does nothing while focus is unset. The four listed selected-item drawables get the focus
     * shape as a fixed background; any other id, including the 0 that controls passes, gets a
     * state list.
     */
    public static void row(View view, int defaultDrawable) {
        if (focus == 0) return;
        Drawable background = view.getBackground();
        // A transparent default keeps the state list's fallback entry non-null when the view had
        // no background.
        if (background == null) background = new ColorDrawable(Color.TRANSPARENT);
        Drawable drawable;
        if (defaultDrawable == R.drawable.item_episode_selected_bg
                || defaultDrawable == R.drawable.item_vod_selected_bg
                || defaultDrawable == R.drawable.item_channel_grid_selected_bg
                || defaultDrawable == R.drawable.live_teim_focus_bg) {
            drawable = shape(view, focus);
        } else {
            // Each state gets its own shape instance. The empty state set goes last because a
            // state list uses the first entry that matches, and an empty set matches every state.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_focused}, shape(view, focus));
            states.addState(new int[]{android.R.attr.state_pressed}, shape(view, focus));
            states.addState(new int[]{android.R.attr.state_selected}, shape(view, focus));
            states.addState(new int[0], background);
            drawable = states;
        }
        // Padding is read before setBackground and reapplied after it, because setting a
        // background can replace the view's padding with the drawable's.
        int left = view.getPaddingStart();
        int top = view.getPaddingTop();
        int right = view.getPaddingEnd();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPaddingRelative(left, top, right, bottom);
    }

    public static void controls(Activity activity) {
        // Each id may be absent on a given screen; a view that is not found is skipped, and the
        // instanceof checks also reject null.
        View value = activity.findViewById(R.id.ly_back);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.ly_search);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_catch_up);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_search);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_fav);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_full_catch);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_full_fav);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.btn_full_search);
        if (value != null) row(value, 0);
        value = activity.findViewById(R.id.txt_home);
        if (value instanceof TextView) text((TextView) value);
        value = activity.findViewById(R.id.txt_live);
        if (value instanceof TextView) text((TextView) value);
        value = activity.findViewById(R.id.txt_movie);
        if (value instanceof TextView) text((TextView) value);
        value = activity.findViewById(R.id.txt_series);
        if (value instanceof TextView) text((TextView) value);
        value = activity.findViewById(R.id.sort_spinner);
        if (value instanceof Spinner) spinner((Spinner) value);
    }

    /**
     * The rating view gets a tinted background and rating_text. Any other view is recolored only
     * when its current text color is exactly 0xFFB03CD9. If the chosen color is 0, the text color
     * is left as it is.
     */
    public static void text(TextView view) {
        int value = 0;
        if (view.getId() == R.id.txt_rating) {
            if (rating_bg != 0) {
                Drawable bg = view.getBackground();
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views that share the same background resource.
                if (bg != null) bg.mutate().setTint(rating_bg);
            }
            value = rating_text;
        } else if (view.getCurrentTextColor() == 0xFFB03CD9) {
            value = selected_text;
        }
        if (value != 0) view.setTextColor(value);
    }

    public static void spinner(Spinner spinner) {
        // Spinners other than the sort spinner are left alone.
        if (spinner.getId() != R.id.sort_spinner) return;
        PumaPalette.sortFocus(spinner);
        if (dropdown_bg != 0) {
            GradientDrawable drawable = new GradientDrawable();
            // dropdown_end may still be 0 here; it is passed as is.
            PumaGradients.setSafe(drawable, dropdown_bg, dropdown_end);
            spinner.setPopupBackgroundDrawable(drawable);
        }
    }

    public static Drawable shape(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        PumaGradients.colorShape(drawable, color);
        // The corner radius is 8 dp converted to pixels, for example 16 px at density 2.0.
        drawable.setCornerRadius(8 * view.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
