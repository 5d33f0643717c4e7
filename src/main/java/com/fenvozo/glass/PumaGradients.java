/*
 * Styles a view tree by its tags, and supplies gradient helpers that other classes reuse. walk
 * visits each view before its children and passes the view's tag to applyRole. applyRole picks a
 * start/end color pair from PumaSectionColors for known role names, falling back to shared pairs.
 * It then paints through surface/surfaceAlpha (a gradient with a focus selector, keeping padding)
 * or scrim (a three-stop fade). Throughout, a color of 0 means unset, so a zero start usually
 * leaves the background alone.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.telvito.ThemeChooser;

import storage.AppStore;

/**
 * Applies gradient backgrounds to Puma views according to their tag role.
 */
public final class PumaGradients {

    /**
     * Starts the walk at the activity's content root, so each view under it is visited once.
     */
    public static void home(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        walk(root);
    }

    /**
     * Sets a two-stop gradient running from top-left to bottom-right; shape, corners and alpha
     * already on the drawable are left as they are.
     */
    public static void set(GradientDrawable drawable, int start, int end) {
        int[] colors = new int[]{start, end};
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        drawable.setColors(colors);
    }

    /**
     * Uses a flat fill when there is no distinct end color. For example, end 0 or start == end
     * gives setColor(start), while start A and end B give the gradient. Because 0 means "no end",
     * fully transparent black can't act as an end color.
     */
    public static void setSafe(GradientDrawable drawable, int start, int end) {
        if (end == 0 || start == end) {
            drawable.setColor(start);
        } else {
            set(drawable, start, end);
        }
    }

    /**
     * Checks the color in order against the known section base colors and uses the end color
     * paired with the first match. If two section colors are equal, the earlier check (focus
     * before button, and so on) decides. A color with no match, or whose paired end is 0, becomes
     * a flat fill.
     */
    public static void colorShape(GradientDrawable drawable, int color) {
        int end = 0;
        if (color == PumaSectionColors.focus) {
            end = PumaSectionColors.focus_end;
        } else if (color == PumaSectionColors.button) {
            end = PumaSectionColors.button_end;
        } else if (color == PumaSectionColors.primary_bg) {
            end = PumaSectionColors.primary_end;
        } else if (color == PumaSectionColors.rating_bg) {
            end = PumaSectionColors.rating_end;
        } else if (color == PumaSectionColors.dialog_ok_bg) {
            end = PumaSectionColors.dialog_ok_end;
        } else if (color == PumaSectionColors.dialog_cancel_bg) {
            end = PumaSectionColors.dialog_cancel_end;
        } else if (color == PumaSectionColors.progress_badge_bg) {
            end = PumaSectionColors.progress_badge_end;
        }

        if (end != 0) {
            setSafe(drawable, color, end);
        } else {
            drawable.setColor(color);
        }
    }

    /**
     * Each view is painted before its children are visited, and every descendant is reached
     * whether or not its parent had a role. Roles are matched with String.equals, so a tag that is
     * not an equal String leaves the view untouched.
     */
    public static void walk(View view) {
        if (view == null) return;
        Object role = view.getTag();
        // The generic info/content surface tags are tried only when applyRole did not claim the
        // view. applyRole claims every role name it knows, even when it ends up painting nothing.
        if (!applyRole(view, role)) {
            if ("puma_info_surface".equals(role)) {
                surface(view, PumaSectionColors.info_start, PumaSectionColors.info_end);
            } else if ("puma_content_surface".equals(role)) {
                surface(view, PumaSectionColors.content_start, PumaSectionColors.content_end);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                walk(group.getChildAt(i));
            }
        }
    }

    /**
     * Each role reads its own start/end pair. When its start is 0, it swaps in a whole fallback
     * pair and discards its own end, even if that end was set. For example, clock_start 0 with
     * clock_end X paints info_start to info_end, and X is dropped. Returns true for every known
     * role name.
     */
    private static boolean applyRole(View view, Object role) {
        if (role == null) return false;

        if ("puma_role_logo".equals(role)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        // Header panels fall back to the info colors, then to a fixed dark color.
        if ("puma_role_clock".equals(role)) {
            int start = PumaSectionColors.clock_start;
            int end = PumaSectionColors.clock_end;
            if (start == 0) {
                start = PumaSectionColors.info_start;
                end = PumaSectionColors.info_end;
            }
            if (start == 0) {
                start = -15263453;
            }
            // An end of 0 turns into start, giving a flat panel. Alpha comes from headerAlpha: for
            // example, clock_opacity -1 under theme 7 gives 56 out of 255.
            surfaceAlpha(view, start, end == 0 ? start : end,
                    headerAlpha(view, PumaSectionColors.clock_opacity));
            return true;
        }
        if ("puma_role_date".equals(role)) {
            int start = PumaSectionColors.date_start;
            int end = PumaSectionColors.date_end;
            if (start == 0) {
                start = PumaSectionColors.info_start;
                end = PumaSectionColors.info_end;
            }
            if (start == 0) {
                start = -15263453;
            }
            surfaceAlpha(view, start, end == 0 ? start : end,
                    headerAlpha(view, PumaSectionColors.date_opacity));
            return true;
        }
        if ("puma_role_weather".equals(role)) {
            int start = PumaSectionColors.weather_start;
            int end = PumaSectionColors.weather_end;
            if (start == 0) {
                start = PumaSectionColors.info_start;
                end = PumaSectionColors.info_end;
            }
            if (start == 0) {
                start = -15263453;
            }
            surfaceAlpha(view, start, end == 0 ? start : end,
                    headerAlpha(view, PumaSectionColors.weather_opacity));
            return true;
        }
        if ("puma_role_vpn".equals(role)) {
            int start = PumaSectionColors.vpn_start;
            int end = PumaSectionColors.vpn_end;
            if (start == 0) {
                start = PumaSectionColors.info_start;
                end = PumaSectionColors.info_end;
            }
            if (start == 0) {
                start = -15263453;
            }
            surfaceAlpha(view, start, end == 0 ? start : end,
                    headerAlpha(view, PumaSectionColors.vpn_opacity));
            return true;
        }
        if ("puma_role_expiry".equals(role)) {
            int start = PumaSectionColors.expiry_start;
            int end = PumaSectionColors.expiry_end;
            if (start == 0) {
                start = PumaSectionColors.info_start;
                end = PumaSectionColors.info_end;
            }
            if (start == 0) {
                start = -15263453;
            }
            surfaceAlpha(view, start, end == 0 ? start : end,
                    headerAlpha(view, PumaSectionColors.expiry_opacity));
            return true;
        }

        // Content rows fall back to the content pair but have no fixed last resort. If both starts
        // are 0, surface returns without touching the background, yet the role still counts as
        // handled.
        if ("puma_role_trending".equals(role)) {
            int start = PumaSectionColors.trending_start;
            int end = PumaSectionColors.trending_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_continue".equals(role)) {
            int start = PumaSectionColors.continue_start;
            int end = PumaSectionColors.continue_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_recent_movies".equals(role)) {
            int start = PumaSectionColors.recent_movies_start;
            int end = PumaSectionColors.recent_movies_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_recent_series".equals(role)) {
            int start = PumaSectionColors.recent_series_start;
            int end = PumaSectionColors.recent_series_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_featured".equals(role)) {
            int start = PumaSectionColors.featured_start;
            int end = PumaSectionColors.featured_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            // Featured and hero panels use scrim instead of a surface and skip painting when no
            // start color is found.
            if (start != 0) {
                scrim(view, start, end == 0 ? start : end);
            }
            return true;
        }
        if ("puma_role_hero".equals(role)) {
            int start = PumaSectionColors.hero_start;
            int end = PumaSectionColors.hero_end;
            if (start == 0) {
                start = PumaSectionColors.content_start;
                end = PumaSectionColors.content_end;
            }
            if (start != 0) {
                scrim(view, start, end == 0 ? start : end);
            }
            return true;
        }

        // Navigation tiles fall back to the shared button pair and are drawn fully opaque.
        // Focusable ones also get the focus selector from surfaceAlpha.
        if ("puma_role_nav_live".equals(role)) {
            int start = PumaSectionColors.nav_live_start;
            int end = PumaSectionColors.nav_live_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_movie".equals(role)) {
            int start = PumaSectionColors.nav_movie_start;
            int end = PumaSectionColors.nav_movie_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_series".equals(role)) {
            int start = PumaSectionColors.nav_series_start;
            int end = PumaSectionColors.nav_series_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_sports".equals(role)) {
            int start = PumaSectionColors.nav_sports_start;
            int end = PumaSectionColors.nav_sports_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_discover".equals(role)) {
            int start = PumaSectionColors.nav_discover_start;
            int end = PumaSectionColors.nav_discover_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_change".equals(role)) {
            int start = PumaSectionColors.nav_change_start;
            int end = PumaSectionColors.nav_change_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_setting".equals(role)) {
            int start = PumaSectionColors.nav_setting_start;
            int end = PumaSectionColors.nav_setting_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_reload".equals(role)) {
            int start = PumaSectionColors.nav_reload_start;
            int end = PumaSectionColors.nav_reload_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_nav_exit".equals(role)) {
            int start = PumaSectionColors.nav_exit_start;
            int end = PumaSectionColors.nav_exit_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        // The watch action falls back to the primary pair; the info and list actions fall back to
        // the button pair, like the nav tiles.
        if ("puma_role_hero_watch".equals(role)) {
            int start = PumaSectionColors.hero_watch_start;
            int end = PumaSectionColors.hero_watch_end;
            if (start == 0) {
                start = PumaSectionColors.primary_bg;
                end = PumaSectionColors.primary_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_hero_info".equals(role)) {
            int start = PumaSectionColors.hero_info_start;
            int end = PumaSectionColors.hero_info_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        if ("puma_role_hero_list".equals(role)) {
            int start = PumaSectionColors.hero_list_start;
            int end = PumaSectionColors.hero_list_end;
            if (start == 0) {
                start = PumaSectionColors.button;
                end = PumaSectionColors.button_end;
            }
            surface(view, start, end);
            return true;
        }
        return false;
    }

    /**
     * A negative stored value selects a theme default: 56 for theme 7 and 140 for any other theme.
     * Zero and positive values are returned unchanged, so 0 makes the header background fully
     * transparent.
     */
    public static int headerAlpha(View view, int stored) {
        // A negative value means unset: use a default that depends on the theme.
        if (stored >= 0) {
            return stored;
        }
        int theme = ThemeChooser.currentTheme(view.getContext());
        return theme == 7 ? 56 : 140;
    }

    private static void surface(View view, int start, int end) {
        surfaceAlpha(view, start, end, 255);
    }

    /**
     * Builds the idle layer from PumaSectionColors.shape, which must return a GradientDrawable for
     * the cast to succeed. It then fills the layer through setSafe and fades it by alpha. A start
     * of 0 leaves the view's current background in place.
     */
    private static void surfaceAlpha(View view, int start, int end, int alpha) {
        if (start == 0) {
            return;
        }
        if (end == 0) {
            end = start;
        }
        GradientDrawable base = (GradientDrawable) PumaSectionColors.shape(view, start);
        setSafe(base, start, end);
        // Only the idle layer is faded; the focus layer from PumaUiColors.focusShape is used
        // exactly as returned.
        base.setAlpha(alpha);
        Drawable drawable = base;
        // The focused entry must be added before the empty state set: StateListDrawable uses the
        // first entry that matches, and an empty set matches every state. An unset focus color
        // falls back to a fixed value.
        if (view.isFocusable()) {
            int focus = PumaSectionColors.focus != 0 ? PumaSectionColors.focus : -5227303;
            Drawable focusDrawable = PumaUiColors.focusShape(view, focus);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
            selector.addState(new int[]{}, base);
            drawable = selector;
        }
        // setBackground can replace the view's padding with the drawable's own padding, so the
        // relative padding is saved here and restored afterwards.
        int paddingStart = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int paddingEnd = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Repaints the VPN panel through the same role path that walk uses, replacing any background
     * set since.
     */
    public static void vpnIdle(View view) {
        applyRole(view, "puma_role_vpn");
    }

    /**
     * Keeps the current background and changes only its alpha. mutate() comes first so the change
     * does not spread to other drawables sharing the same constant state. With no background,
     * nothing happens.
     */
    public static void vpnActive(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setAlpha(headerAlpha(view, PumaSectionColors.vpn_opacity));
        }
    }

    /**
     * Raises the control to a minimum height of 60dp on TV.
     */
    public static void sizeSetting(View view) {
        Context context = view.getContext();
        if (!AppStore.isTv(context)) {
            return;
        }
        // Converts 60dp to pixels, for example 120 at density 2.0. Taking the max keeps any larger
        // minimum already set, so the minimum height is never lowered.
        int height = (int) (60f * context.getResources().getDisplayMetrics().density);
        view.setMinimumHeight(Math.max(height, view.getMinimumHeight()));
    }

    /**
     * On TV only, grows a fixed layout height by a fifth using integer math: 100px becomes 120,
     * and 101 becomes 121 (606/5). MATCH_PARENT and WRAP_CONTENT are negative and skipped. Each
     * call scales the current height again.
     */
    public static void categorySize(View view) {
        if (!AppStore.isTv(view.getContext())) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height = params.height * 6 / 5;
            view.setLayoutParams(params);
        }
    }

    /**
     * Keeps only the RGB of each input and applies fixed alphas. The left stop is start at 0xD9
     * (217), the middle is end at 0x55 (85), and the right is end at alpha 0, fully transparent.
     * For example, start 0xFF112233 gives a left stop of 0xD9112233.
     */
    private static void scrim(View view, int start, int end) {
        int left = 0xD9000000 | (start & 0x00FFFFFF);
        int middle = 0x55000000 | (end & 0x00FFFFFF);
        int right = end & 0x00FFFFFF;
        int[] colors = new int[]{left, middle, right};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        view.setBackground(gradient);
    }
}
