/*
 * Plain data holder for home-screen colour and opacity settings that Gson fills from JSON. Each
 * value is kept as a raw string with no parsing or validation, so a key absent from the JSON
 * leaves its field null.
 */
package com.fenvozo.glass;

import com.google.gson.annotations.SerializedName;

/**
 * Fields are public and mutable and there is no constructor logic, so anything reading a colour
 * must handle a null value itself.
 */
public final class PumaHomeColorsConfig {
    @SerializedName("primary_bg")
    public String primary_bg;
    public String primary_end;
    @SerializedName("primary_text")
    public String primary_text;
    @SerializedName("accent")
    public String accent;
    @SerializedName("focus")
    public String focus;
    public String focus_end;
    @SerializedName("text")
    public String text;
    @SerializedName("selected_text")
    public String selected_text;
    @SerializedName("icon")
    public String icon;
    public String logo_end;
    public String logo_start;
    public String nav_change_end;
    public String nav_change_start;
    public String nav_exit_end;
    public String nav_exit_start;
    public String nav_reload_end;
    public String nav_reload_start;
    public String button_end;
    public String nav_movie_end;
    public String nav_movie_start;
    public String nav_series_end;
    public String nav_series_start;
    @SerializedName("button")
    public String button;
    public String content_end;
    public String content_start;
    public String continue_end;
    public String continue_start;
    public String hero_info_end;
    public String hero_info_start;
    public String rating_end;
    @SerializedName("rating_text")
    public String rating_text;
    public String progress_badge_end;
    @SerializedName("progress_badge_text")
    public String progress_badge_text;
    @SerializedName("progress")
    public String progress;
    @SerializedName("progress_badge_bg")
    public String progress_badge_bg;
    @SerializedName("star")
    public String star;
    @SerializedName("detail_accent")
    public String detail_accent;
    public String nav_discover_end;
    public String nav_discover_start;
    public String nav_live_end;
    /**
     * Declaration order has no effect on mapping; Gson matches by key, so fields may be regrouped
     * freely as long as names and annotations stay the same.
     */
    @SerializedName("rating_bg")
    public String rating_bg;
    public String nav_live_start;
    public String nav_setting_end;
    public String nav_setting_start;
    public String nav_sports_end;
    public String nav_sports_start;
    @SerializedName("dropdown_bg")
    public String dropdown_bg;
    public String dropdown_end;
    @SerializedName("sort_text")
    public String sort_text;
    public String sort_end;
    public String sort_focus;
    public String sort_focus_end;
    public String sort_bg;
    public String recent_series_end;
    public String recent_series_start;
    @SerializedName("dialog_ok_text")
    public String dialog_ok_text;
    public String dialog_ok_end;
    public String featured_end;
    @SerializedName("dialog_cancel_text")
    public String dialog_cancel_text;
    public String dialog_cancel_end;
    @SerializedName("dialog_ok_bg")
    public String dialog_ok_bg;
    public String featured_start;
    public String hero_watch_end;
    @SerializedName("dialog_cancel_bg")
    public String dialog_cancel_bg;
    public String hero_watch_start;
    public String hero_start;
    public String hero_list_end;
    public String hero_list_start;
    public String trending_end;
    public String trending_start;
    public String info_end;
    public String info_start;
    public String recent_movies_end;
    public String recent_movies_start;
    public String date_end;
    /**
     * Opacity values are also held as String rather than a number, so whatever reads them has to
     * convert and range-check them.
     */
    public String date_opacity;
    public String date_start;
    public String clock_end;
    public String hero_end;
    public String weather_end;
    public String clock_start;
    public String weather_opacity;
    public String weather_start;
    public String clock_opacity;
    public String expiry_end;
    public String expiry_opacity;
    public String expiry_start;
    public String vpn_end;
    public String vpn_opacity;
    /**
     * The last of the many start/end/opacity groups; adding a new themed element means adding
     * matching fields with the exact keys the JSON uses.
     */
    public String vpn_start;
}
