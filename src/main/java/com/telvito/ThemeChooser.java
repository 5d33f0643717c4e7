package com.telvito;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvozo.livestore.models.AppInfoModel;
import com.pumatv.one.R;

import storage.AppInfoLoader;

/**
 * Chooses which home-screen theme this build shows, and remembers the local pick.
 *
 * The panel reports a theme; the viewer may pick another one locally, unless the panel
 * locks the theme, in which case the local pick is dropped and the panel's theme is used.
 *
 * Layouts:
 *   1 = Bento, 2 = Cards + featured hero panel, 3 = Fullscreen backdrop + cards,
 *   4 = Hero + Continue Watching + Trending, 5 = Side nav + Recently Added,
 *   6 = Hero + Recently Added, 7 = Custom Backgrounds + TMDB via activity_home_promo.
 */
public class ThemeChooser {

    /**
     * Indexed by theme - 1, so the order here is the theme order, not the order of the resource
     * name suffixes. Theme 7 has no entry and is resolved by name in layoutFor.
     */
    static final int[] LAYOUTS = {
            R.layout.activity_home,     // 1 - Bento (default)
            R.layout.activity_home_4,   // 2 - Cards + featured hero panel
            R.layout.activity_home_3,   // 3 - Fullscreen backdrop + cards
            R.layout.activity_home_2,   // 4 - Hero + Continue Watching + Trending
            R.layout.activity_home_5,   // 5 - Side nav + Recently Added
            R.layout.activity_home_6,   // 6 - Hero + Recently Added
    };

    static final String PREFS = "glass_theme";
    static final String KEY_LOCAL = "local_theme";  // the theme the viewer last picked
    static final String KEY_PANEL_SEEN = "panel_seen"; // the panel theme when we last picked

    /**
     * Static, so the resync below is tried at most once per process.
     */
    static boolean resyncTried;

    /** Layout resource for the theme to display right now. */
    public static int layoutFor(Context ctx) {
        // This call can also clear a stale local pick (see currentTheme).
        int theme = currentTheme(ctx);

        // Theme 7 (Custom Backgrounds + TMDB) uses the promo layout when it exists.
        if (theme == 7) {
            // A locked panel drops any local pick.
            if (isPanelLocked(ctx)) {
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit().remove(KEY_LOCAL).remove(KEY_PANEL_SEEN).apply();
            }
            // Looked up by name, so a build without this layout gets 0. Theme 7 then falls through
            // and fails the range check, which gives Bento.
            int promo = ctx.getResources().getIdentifier(
                    "activity_home_promo", "layout", ctx.getPackageName());
            if (promo != 0) return promo;
            // fall through to a safe layout if the promo XML is missing
        }

        // One-time resync: if the viewer picked a theme locally but the panel reports
        // another one, push the local pick back to the panel.
        if (isPanelLocked(ctx)) {
            // Panel-controlled: silently drop any earlier local choice.
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.contains(KEY_LOCAL)) {
                prefs.edit().remove(KEY_LOCAL).remove(KEY_PANEL_SEEN).apply();
            }
        } else if (!resyncTried && ctx != null) {
            resyncTried = true;
            int local = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getInt(KEY_LOCAL, 0);
            // Pushed on a background thread because SaveToPanel does network I/O. The application
            // context keeps the thread from holding the activity.
            if (local > 0 && panelTheme(ctx) != local) {
                new Thread(new ThemeSettings.SaveToPanel(ctx.getApplicationContext(), local),
                        "theme-resync").start();
            }
        }
        // Out-of-range values map to Bento, including 0 when the panel value is unreadable.
        if (theme < 1 || theme > LAYOUTS.length) theme = 1;
        return LAYOUTS[theme - 1];
    }

    /** The theme in effect: the local pick if still valid, the panel value otherwise. */
    public static int currentTheme(Context ctx) {
        int panel = panelTheme(ctx);
        if (isPanelLocked(ctx)) return panel;
        if (ctx == null) return panel;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int local = prefs.getInt(KEY_LOCAL, 0);
        if (local < 1) return panel;
        int seen = prefs.getInt(KEY_PANEL_SEEN, 0);
        // If the panel reports a non-zero theme that differs from both the local pick and the
        // panel value seen when picking, the panel moved on: clear our override and follow it.
        if (panel == local || panel == seen || panel == 0) return local;
        prefs.edit().remove(KEY_LOCAL).remove(KEY_PANEL_SEEN).apply();
        return panel;
    }

    /** Remember the local pick, noting the panel value it was made against. */
    public static void setLocalTheme(Context ctx, int theme) {
        // While locked, a pick is ignored silently.
        if (isPanelLocked(ctx)) return;
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_LOCAL, theme)
                .putInt(KEY_PANEL_SEEN, panelTheme(ctx))
                .apply();
    }

    /** Theme reported by the panel (app-info.theme), or 0 when unavailable. */
    static int panelTheme(Context ctx) {
        try {
            if (ctx == null) return 0;
            Class<?> loaderClass = Class.forName("storage.AppInfoLoader");
            Object loader = loaderClass.getConstructor(Context.class).newInstance(ctx);
            Object appInfo = loaderClass.getMethod("getAppInfoModel").invoke(loader);
            if (appInfo == null) return 0;
            String theme = (String) appInfo.getClass().getMethod("getTheme").invoke(appInfo);
            if (theme == null || theme.trim().isEmpty()) return 0;
            // A non-numeric theme throws NumberFormatException, which is caught below and returns
            // 0 like any other failure.
            return Integer.parseInt(theme.trim());
        } catch (Throwable t) {
            Log.e("GLASS_THEME", t.toString());
            return 0;
        }
    }

    public static boolean isPanelLocked(Context ctx) {
        try {
            if (ctx == null) return false;
            AppInfoModel appInfo = new AppInfoLoader(ctx).getAppInfoModel();
            // Any failure reading app info counts as unlocked.
            return appInfo != null && appInfo.puma_theme_locked;
        } catch (Throwable t) {
            return false;
        }
    }
}
